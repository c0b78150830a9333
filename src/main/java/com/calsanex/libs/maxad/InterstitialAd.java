/*
 * Wraps MaxInterstitialAd for two uses: load only caches an ad, and showInterstitialAd loads one
 * and shows it as soon as it arrives. Both go through loadAd, which replaces mInterstitialAd and
 * attaches a listener that reads the shared fields mIsNeedShow, sceneName and mAdStatusListener.
 * The listener turns SDK events into analytics reports and into onAdShow, onAdClose or onAdError
 * calls on the stored status listener.
 */
package com.calsanex.libs.maxad;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.calsanex.libs.maxad.util.AnalyticsHaiwi;

import java.lang.ref.WeakReference;

import wendu.dsbridge.ifc.AdStatusListener;

/**
 * Each show request builds a new MaxInterstitialAd and shows it once it loads. mIsAdComplete
 * becomes true on hide or on any failure.
 */
public class InterstitialAd {
    MaxInterstitialAd mInterstitialAd;
    WeakReference<Activity> mWeakReference;
    boolean mIsAdComplete = false;
    /**
     * True only after showInterstitialAd; onAdLoaded then shows at once. load resets it, so a
     * preload only caches the ad.
     */
    boolean mIsNeedShow = false;
    private String sceneName = "preload";
    /**
     * Null until the first showInterstitialAd, so callbacks from a plain preload reach no
     * listener; every use is null-checked.
     */
    private AdStatusListener mAdStatusListener = null;

    public InterstitialAd(Activity activity) {
        mWeakReference = new WeakReference<Activity>(activity);
    }

    //插屏广告预加载
    public void load(Activity activity, final String id) {
        Log.d("MAXAD", "InterstitialAd load: " + id);
        mIsNeedShow = false;
        loadAd(activity, id);
    }

    void loadAd(Activity activity, final String id) {

        // The settings are built from the activity argument, while the context comes from the weak
        // reference held since construction.
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(AdHelper.SdkKey, new AppLovinSdkSettings(activity), mWeakReference.get());
        // Each call replaces mInterstitialAd, and the listener's onAdLoaded checks and shows
        // whichever ad the field holds at that moment.
        mInterstitialAd = new MaxInterstitialAd(id, appLovinSdk, activity);
        mInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdHidden(MaxAd maxAd) {
                mIsAdComplete = true;
                Log.d("MAXAD", "InterstitialAd : onAdHidden");
                if (mAdStatusListener != null) {
                    mAdStatusListener.onAdClose();
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                mIsAdComplete = true;
                if (mAdStatusListener != null) {
                    mAdStatusListener.onAdError();
                }
                Log.d("MAXAD", "InterstitialAd : onAdLoadFailed");
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.d("MAXAD", "InterstitialAd : onAdLoaded");
                // isReady is checked as well, so a load callback for an ad that cannot be shown
                // yet does not call showAd.
                if (mIsNeedShow && mInterstitialAd.isReady()) {
                    _showAd();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                mIsAdComplete = true;
                if (mAdStatusListener != null) {
                    mAdStatusListener.onAdError();
                }
                Log.d("MAXAD", "InterstitialAd : onAdDisplayFailed");
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                AnalyticsHaiwi.getInstance().onAdShow(maxAd);
                AnalyticsHaiwi.getInstance().onAdShow("interstitial");
                // sceneName is the value set by the latest showInterstitialAd, or "preload" if none
                // has run.
                AnalyticsHaiwi.getInstance().AdShow("interstitial", sceneName);
                if (mAdStatusListener != null) {
                    mAdStatusListener.onAdShow();
                }
                // Called once per displayed interstitial, the same as the rewarded video's
                // onAdDisplayed.
                AdHelper.addAdTag();
                Log.d("MAXAD", "InterstitialAd : onAdDisplayed");
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                AnalyticsHaiwi.getInstance().AdClick("interstitial");
                AnalyticsHaiwi.getInstance().AdClick(maxAd);
            }
        });
        mInterstitialAd.loadAd();
    }

    //显示插屏广告
    public void showInterstitialAd(Activity _mActivity, final String _mPlacementId, String _sceneName, AdStatusListener listener) {

        // The listener and scene are stored before the load starts, so callbacks from this load
        // already see them.
        mAdStatusListener = listener;
        sceneName = _sceneName;
        mIsNeedShow = true;
        // A new load always starts, even when an earlier load already cached a ready ad.
        loadAd(_mActivity, _mPlacementId);

    }

    /**
     * This is only valid after loadAd has created mInterstitialAd.
     */
    void _showAd() {
        mInterstitialAd.showAd();
    }
}
