package com.calsanex.libs.adexternal;

/**
 * Splash ad events. onAdShow gets the package name the splash advertises.
 */
public interface ISplashAdListener {
    void onAdShow(String packageName);

    void onAdDismissed();

    void onAdClick();
}
