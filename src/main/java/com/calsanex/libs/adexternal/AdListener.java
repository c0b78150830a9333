package com.calsanex.libs.adexternal;

/**
 * Events of the banner, interstitial and native ads of this package.
 */
public interface AdListener {
    void onAdClick();

    void onAdClose();

    void onAdFailed(String message);

    void onAdShow();
}
