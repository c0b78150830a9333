// Stand-in for the AppLovin MAX SDK (not served): one SDK instance; initialisation completes at once.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands out one shared instance whatever key or settings are passed; initialisation only posts
 * success, and the mediation provider is stored unread.
 */
public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private boolean initialized;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            instance.initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
