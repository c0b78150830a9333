package com.example.littleGame.http;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.littleGame.MyApplication;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import gameserver.StandInServer;
import gameserver.TestServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import wendu.dsbridge.CompletionHandler;

/** Test helper: starts the app again from a clean state and waits for its HTTP replies. */
final class ServerJobs {
    private ServerJobs() {
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until no HTTP call is running or queued and nothing is pending (at most 10 s). */
    static void await() {
        try {
            Field f = OkHttpUtils.class.getDeclaredField("client");
            f.setAccessible(true);
            Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        fail("HTTP replies did not arrive");
    }

    /**
     * Lets the start of the test's application finish, forgets what earlier starts kept (login data,
     * stored values, the game list cache), chooses FakerHttp or MainHttp and runs MyApplication.onCreate
     * again. Returns what the login listeners got (registered before the reply).
     */
    static List<Object> start(boolean mainHttp) {
        await();
        GameConst.IS_YYWL_MAIN_ACCOUNT = mainHttp;
        resetDataManager();
        setStatic(LocalStorageHelp.class, "_instance");                   // it may still hold an earlier test's store
        LocalStorageHelp.getInstance(app()).clear();
        deleteAll(new File(app().getFilesDir(), "caches"));
        app().onCreate();
        List<Object> got = new ArrayList<>();
        HttpUtils.registerLoginCallback(got::add);
        await();
        return got;
    }

    /** A new stand-in server (no users yet), or with up false none, once the app's own start is done. */
    static StandInServer newServer(boolean up) throws IOException {
        await();
        TestServer.stop();
        return up ? TestServer.get() : null;
    }

    /** With the stand-in server stopped, one on its port that answers every request with reply. */
    static HttpServer badServer(String reply) throws IOException {
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("zendavo.server")).getPort()), 0);
        bad.createContext("/", ex -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        return bad;
    }

    /** A purchase's caller that keeps each result in got. */
    static CompletionHandler<String> buyer(List<String> got) {
        return new CompletionHandler<String>() {
            public void complete(String value) { got.add(value); }
            public void complete() {}
            public void setProgressData(String value) {}
        };
    }

    /** Back to the default FakerHttp with no login data, as the other tests expect. */
    static void reset() {
        await();
        GameConst.IS_YYWL_MAIN_ACCOUNT = false;
        resetDataManager();
        HttpUtils.init();
    }

    /** A new DataManager, as at the next start of the app. */
    static void resetDataManager() {
        setStatic(DataManager.class, "instance");
    }

    private static void setStatic(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String userId() {
        return PersistenceData.getInstance().getTempOpenId();
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }
}
