// Stand-in for DSBridge-Android's wendu.dsbridge.DWebView (not served): a small working
// replacement written from the project's callers.
//
// JS -> Java: the page calls window._dsbridge.call("namespace.method", argStr), where argStr is
// JSON {"data": <arg>, "_dscbstub": "<callback name>"} (no dot in the name = the "" namespace).
// The registered object's public @JavascriptInterface method (Object) is called synchronously, or
// (Object, CompletionHandler) asynchronously when a callback name is given. The answer is JSON
// {"code":0,"data":<return value>}, or {"code":-1,"message":...} on failure. An async method
// answers by window.<cbname>(<value>), and complete(value) then deletes window.<cbname>.
//
// Java -> JS: callHandler evaluates window._handleMessageFromNative({"method":..,"data":"[args]"})
// (data is the JSON text of the argument array, which the page's dsbridge.js JSON.parses) and
// hands the value the page returns to the OnReturnValue.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(this, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    // The one entry point of JS calls into Java (see the top of this file).
    @JavascriptInterface
    public String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            JSONObject args = new JSONObject(argStr);
            Object data = args.opt("data");
            String cb = args.has("_dscbstub") ? args.getString("_dscbstub") : null;
            Object jsb = javaScriptNamespaceInterfaces.get(namespace);
            if (jsb == null) {
                return error("Js bridge called, but can't find a corresponding JavascriptObject: " + methodName);
            }
            ret.put("code", 0);
            Method method = findMethod(jsb.getClass(), name, Object.class, CompletionHandler.class);
            if (method != null) {
                if (cb == null) {
                    return error("Async method " + methodName + " called without a callback");
                }
                method.invoke(jsb, data, jsCallback(cb));
            } else {
                method = findMethod(jsb.getClass(), name, Object.class);
                if (method == null) {
                    return error("Not find method \"" + methodName + "\" implementation");
                }
                ret.put("data", method.invoke(jsb, data));
            }
            return ret.toString();
        } catch (Exception e) {
            return error("Call failed: " + methodName + ": " + e);
        }
    }

    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("data", new JSONArray(Arrays.asList(args)).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ValueCallback<String> callback = handler == null ? null : new ValueCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceiveValue(String value) {
                try {
                    handler.onValue((T) (value == null ? null : new JSONTokener(value).nextValue()));
                } catch (JSONException e) {
                    handler.onValue((T) value);
                }
            }
        };
        evaluate("window._handleMessageFromNative(" + info + ")", callback);
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... types) {
        try {
            Method method = cls.getMethod(name, types);
            return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("code", -1).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The handler an async method gets: each answer goes to the page's window.<cb>.
    private CompletionHandler<Object> jsCallback(final String cb) {
        return new CompletionHandler<Object>() {
            @Override
            public void complete(Object retValue) {
                send(retValue, true);
            }

            @Override
            public void complete() {
                send(null, true);
            }

            @Override
            public void setProgressData(Object value) {
                send(value, false);
            }

            private void send(Object value, boolean last) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 0).put("data", value);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                String script = "window." + cb + "(" + ret + ".data);";
                evaluate(last ? script + "delete window." + cb + ";" : script, null);
            }
        };
    }

    private void evaluate(final String script, final ValueCallback<String> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, callback);
                }
            });
        }
    }
}
