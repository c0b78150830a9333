// Stand-in for the Tenjin SDK (not served): takes the settings and connects to nothing. It keeps
// what the last getInstance call and its instance were given (context, api key, app store, whether
// connect followed), readable through getLastInstance.
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {
    public enum AppStoreType {
        googleplay
    }

    private static TenjinSDK instance;
    private Context context;
    private String apiKey;
    private AppStoreType appStore;
    private boolean connected;

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        instance.context = context;
        instance.apiKey = apiKey;
        instance.appStore = null;
        instance.connected = false;
        return instance;
    }

    public static synchronized TenjinSDK getLastInstance() {
        return instance;
    }

    public void setAppStore(AppStoreType appStoreType) {
        appStore = appStoreType;
    }

    public void connect() {
        connected = true;
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public AppStoreType getAppStore() {
        return appStore;
    }

    public boolean isConnected() {
        return connected;
    }
}
