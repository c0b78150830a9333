// Stand-in for the Tenjin SDK (not served): takes the settings and connects to nothing.
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {
    public enum AppStoreType {
        googleplay
    }

    private static TenjinSDK instance;

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public void setAppStore(AppStoreType appStoreType) {
    }

    public void connect() {
    }
}
