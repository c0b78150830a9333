/*
 * Calls methods of other SDK classes by class and method name through reflection, so a class that
 * is absent only produces a log line and never stops the app. Each public wrapper builds the exact
 * parameter-type array of one target method and passes it, with the arguments, to call. call loads
 * the class, makes a new instance and invokes the method, swallowing any failure. Most wrappers
 * target one helper in a global_pay package, and three target a second helper class. initGooglePay
 * registers the lost-order handler before it calls that helper's init.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.utils.HttpUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import wendu.dsbridge.CompletionHandler;

public class ReflectionCallUtil {
    /**
     * Looks up a public method by name and by the exact types in param, so a primitive parameter
     * needs int.class or Boolean.TYPE rather than its wrapper class. The result is the method's
     * return value, or null when it returns nothing or when any step throws.
     */
    public static Object call(final String className,final String methodName,Class<?>[] param,Object... args){
        Object result=null;
            try {
                Class<?> clazz = Class.forName(className);
                Method method = clazz.getMethod(methodName, param);
                // A new object is made with the no-argument constructor on every call, even for a
                // static method, so values kept in instance fields don't carry over from one
                // wrapper call to the next, and a class without that constructor makes the call
                // fail.
                Object object = clazz.newInstance();
                result=method.invoke(object, args);
            }catch (Exception e){
                // A missing class, a missing method, a failed constructor and an exception thrown
                // by the target all end here. Only the two names are logged, not the cause, and
                // the caller gets null.
                Log.d("ReflectionCall","ERR: className :"+className+" m:"+methodName);
            }
        return result;
    }



    /**
     * Passes the activity to a stepContext method that takes one Activity; when that class is
     * absent, this and the two methods below only log.
     */
    @Deprecated
    public static void stepSdkContext(Activity activity) {

        Class<?>[] paramTypes = new Class[1];
        paramTypes[0] =Activity.class;
        call("com.calsanex.libs.ads.BannerAdBuider","stepContext",paramTypes,activity);
    }
    @Deprecated
    public static void setATDebug(boolean value){
        Class<?>[] paramTypes = new Class[1];
        // Boolean.TYPE is the primitive boolean, matching a setToastDebug(boolean) signature;
        // value is boxed into the varargs and unboxed again by invoke.
        paramTypes[0] =Boolean.TYPE;
        call("com.calsanex.libs.ads.AdsHelper","setToastDebug",paramTypes,value);
    }

    @Deprecated
    public static void initGameanalyticsSdk(Activity activity) {
        Class<?>[] paramTypes = new Class[3];
        paramTypes[0]=Activity.class;
        paramTypes[1]=String.class;
        paramTypes[2]=String.class;
        call("com.calsanex.libs.gameanalytics.YYWLGameanalytics", "initSdk", paramTypes,activity,"","");

    }

    //统一调用
    public static void initGooglePay(Activity activity) {
        // Tokens GooglePay saved for unfinished orders are checked again on the server once it connects
        registerLostOrderHandler(new CompletionHandler<String>() {
            @Override
            public void complete(String orderInfo) {
                // The order info arrives as a JSON string; its orderid and token fields are what
                // go to HttpUtils.requstPayResult.
                JSONObject order = JSON.parseObject(orderInfo);
                HttpUtils.requstPayResult(order.getString("orderid"), order.getString("token"));
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
            }
        });
        // The handler above is passed before init, but call uses a new helper object each time, so
        // it reaches init only if the helper class keeps it beyond that one object.
        Class<?>[] paramTypes = new Class[1];
        paramTypes[0]=Activity.class;
        call("com.calsanex.libs.global_pay.Helper", "init", paramTypes,activity);

    }
    public static void registerLostOrderHandler(CompletionHandler<String> handler){
        Class<?>[] paramTypes = new Class[1];
        paramTypes[0]= CompletionHandler.class;
        call("com.calsanex.libs.global_pay.Helper", "registerLostOrderHandler", paramTypes,handler);
    }
    public static void notificationLostOrderCheckOver(){
        // A zero-length type array selects the overload that takes no parameters.
        Class<?>[] paramTypes = new Class[0];
        call("com.calsanex.libs.global_pay.Helper", "notificationLostOrderCheckOver", paramTypes);
    }
    public static void onGooglePay(Activity activity, String jsonStr, CompletionHandler<String> handlers) {
        Class<?>[] paramTypes = new Class[3];
        paramTypes[0]=Activity.class;
        paramTypes[1]=String.class;
        paramTypes[2]= CompletionHandler.class;
        call("com.calsanex.libs.global_pay.Helper", "pay", paramTypes,activity,jsonStr,handlers);
    }
    /**
     * Uses the same target name as the overload above; the four-type array selects the
     * pay(Activity, String, int, CompletionHandler) signature instead.
     */
    public static void onGooglePay(Activity activity, String productID, int requestCode, CompletionHandler<String> handlers){
        Class<?>[] paramTypes = new Class[4];
        paramTypes[0]=Activity.class;
        paramTypes[1]=String.class;
        // int.class matches a primitive int parameter; requestCode is boxed in the varargs and
        // unboxed by invoke.
        paramTypes[2]=int.class;
        paramTypes[3]= CompletionHandler.class;
        call("com.calsanex.libs.global_pay.Helper", "pay", paramTypes,activity,productID,requestCode,handlers);
    }
    public static void onGoogleSubscribe(Activity activity, String productID, String mPlanId, CompletionHandler<String> handlers){
        Class<?>[] paramTypes = new Class[4];
        paramTypes[0]=Activity.class;
        paramTypes[1]=String.class;
        paramTypes[2]=String.class;
        paramTypes[3]=CompletionHandler.class;
        call("com.calsanex.libs.global_pay.Helper", "subscribe", paramTypes,activity,productID,mPlanId,handlers);
    }
    /**
     * The parameter named call does not hide the static method: Java keeps variable and method
     * names apart, so call(...) below still invokes the reflection helper.
     */
    public static void getGoogleGoodsInfo(ArrayList<String> inAppSkuInfo, CompletionHandler<String> call){
        Class<?>[] paramTypes = new Class[2];
        // The target must declare ArrayList itself, since a List parameter would not match this
        // exact type.
        paramTypes[0]=ArrayList.class;
        paramTypes[1]= CompletionHandler.class;
        call("com.calsanex.libs.global_pay.Helper", "getGoodsInfo", paramTypes,inAppSkuInfo,call);
    }
    public static void googleInit(Activity activity, String web_client_id){
        Class<?>[] paramTypes = new Class[2];
        paramTypes[0]=Activity.class;
        paramTypes[1]=String.class;
        call("com.calsanex.libs.global_pay.Helper", "googleInit", paramTypes,activity,web_client_id);

    }
    public static void googleSigin(Activity activity, CompletionHandler<String> call){
        Class<?>[] paramTypes = new Class[2];
        paramTypes[0]=Activity.class;
        paramTypes[1]= CompletionHandler.class;
        call("com.calsanex.libs.global_pay.Helper", "googleSigin", paramTypes,activity,call);

    }
    /**
     * Forwards activity results to the global_pay helper only; onActivityResult below sends the
     * same three values to the other helper, so a caller needing both must call both.
     */
    public static void googleOnActivityResult(int requestCode,int resultCode,Intent data){
        Class<?>[] paramTypes = new Class[3];
        paramTypes[0]=int.class;
        paramTypes[1]=int.class;
        paramTypes[2]=Intent.class;
        call("com.calsanex.libs.global_pay.Helper", "googleOnActivityResult", paramTypes,requestCode,resultCode,data);


    }
    public static void googleOnStart(){
        Class<?>[] paramTypes = new Class[0];
        call("com.calsanex.libs.global_pay.Helper", "googleOnStart", paramTypes);


    }
    public static void fbTest(Context context){
        Class<?>[] paramTypes = new Class[1];
        paramTypes[0]= Context.class;
        call("com.calsanex.libs.fbscheme.InitHelper", "test", paramTypes,context);

    }

    //使用统一调用  吐司提示
    public static void showToast(Activity activity, String tag, String msg) {
        // Tag and msg go through unchanged; this second helper class also serves selectImage and
        // onActivityResult.
        Class<?>[] paramTypes = new Class[3];
        paramTypes[0]=Activity.class;
        paramTypes[1]=String.class;
        paramTypes[2]=String.class;
        call("com.calsanex.libs.novel.Helper", "showToast", paramTypes,activity,tag,msg);


    }

    //调用相册
    public static void selectImage(Activity activity,CompletionHandler<String> callback) {
        Class<?>[] paramTypes = new Class[2];
        paramTypes[0]=Activity.class;
        paramTypes[1]= CompletionHandler.class;
        call("com.calsanex.libs.novel.Helper", "selectImage", paramTypes,activity,callback);
    }

    //对接类onActivityResult统一接口调用
    public static void onActivityResult(int requestCode,int resultCode,Intent data) {
        Class<?>[] paramTypes = new Class[3];
        paramTypes[0]=int.class;
        paramTypes[1]=int.class;
        paramTypes[2]=Intent.class;
        call("com.calsanex.libs.novel.Helper", "onActivityResult", paramTypes,requestCode,resultCode,data);
    }
}
