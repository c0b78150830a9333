/*
 * Runs the app's startup steps in sequence and serves two script-facing actions: logging a
 * Firebase Analytics event whose name is built by joining its parts, and opening a native edit box
 * whose text is later handed to a stored completion handler. The handler is kept in a static field
 * between onShowEditReturn and onEditReturn.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.HttpUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.utils.AnalyticsHaiwi;

import wendu.dsbridge.CompletionHandler;

public class AllAppTask {

    public static void DoAllTask(Application application, Context context){

        GameUtil.initMaxWindowCount(context);

        AnalyticsHaiwi.getInstance().initContext(context);

        //登录账号
        HttpUtils.androidLogin(null);

        InitALLSdks(application,context);


    }

    //初始化其他三方sdk就在这里，方法名随意起的，你可以自已修改
    public static void InitALLSdks(Application application, Context context){
        AdSdkInterfaceManager.getInstance().initSdk(application);
    }


    /**
     * Joins arg and each entry of vars with underscores, so "level" with ["2","win"] logs
     * "level_2_win". An empty list logs arg unchanged.
     */
    public static void logEvent(Activity activity, String arg, List<String> vars){
        String eventTag = arg;
        for(String item :  vars){
            eventTag += "_" + item;
        }
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The event is sent with a null parameters bundle, so only its name is recorded.
        mFirebaseAnalytics.logEvent(eventTag, null);
    }


    /**
     * Holds only the latest handler. Each onShowEditReturn call replaces it, and it is never
     * cleared.
     */
    private static CompletionHandler<String> editHandle;
    private static Activity editActivity;
    /**
     * Does nothing until some handler has been stored.
     */
    public static void onEditReturn(String res){
        if(editHandle != null){
            editHandle.complete(res);
        }
    }

    // Shows the edit box on the UI thread; the entered text comes back through onEditReturn
    public static void onShowEditReturn(final Activity activity, CompletionHandler<String> handler){
        // Stored before the UI task is posted, so the handler is in place before the edit box
        // appears.
        editHandle = handler;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity must be a BaseActivity, or this cast throws on the UI thread.
                BaseActivity baseActivity = (BaseActivity)activity;
                baseActivity.showEdit();
            }
        });
    }

}
