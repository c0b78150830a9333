package org.cocos2dx.javascript.service;

/**
 * Says which ad backend this build ships. AdSdkInterfaceManager asks in the order AdMob, MAX,
 * HuaWei; only the AppLovin MAX library is in this build.
 */
public class SdkManager {
    private static SdkManager instance;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public boolean isGoogleAdMob() {
        return false;
    }

    public boolean isMaxAd() {
        return true;
    }

    public boolean isHWAd() {
        return false;
    }
}
