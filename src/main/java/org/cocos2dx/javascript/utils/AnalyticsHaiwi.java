package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's own analytics events, sent to Firebase Analytics. The ad events live in
 * com.calsanex.libs.maxad.util.AnalyticsHaiwi. initContext must run before any event.
 */
public class AnalyticsHaiwi {
    private static AnalyticsHaiwi instance;
    Context context;

    public static synchronized AnalyticsHaiwi getInstance() {
        if (instance == null) {
            instance = new AnalyticsHaiwi();
        }
        return instance;
    }

    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * Seconds the app ran in this session, sent when the app finishes.
     */
    public void saveAppUseTime(int seconds) {
        Bundle bundle = new Bundle();
        bundle.putInt("seconds", seconds);
        FirebaseAnalytics.getInstance(context).logEvent("app_use_time", bundle);
    }

    /**
     * Sent when the network drops; isMainGame tells whether the app's own game was on screen.
     */
    public void saveNetStatus(boolean isMainGame) {
        Bundle bundle = new Bundle();
        bundle.putString("main_game", isMainGame ? "1" : "0");
        FirebaseAnalytics.getInstance(context).logEvent("net_disconnect", bundle);
    }
}
