/*
 * Loads and shows a rewarded video and returns the result to a CompletionHandler as a string.
 * showVideoAd stores the handler, then either shows a ready ad or sets mIsNeedShow, opens a
 * loading dialog and loads, in which case onAdLoaded does the showing. onUserRewarded sets
 * resultCode to 1, and failures set it to -1. onAdHidden or a failure sends resultCode once
 * through sendVideoReward. Hiding also tells RewardVideoAdManager to drop this instance and
 * preload another.
 */
package com.calsanex.libs.maxad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.calsanex.libs.maxad.util.AnalyticsHaiwi;

import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;

public class RewardVideoAd {
 final String TAG = "AppLovinSdk-VIDEO";
    MaxRewardedAd mRewardVideoAd;
    /**
     * Replaced on each show and cleared after its first result, so each handler receives at most
     * one value.
     */
    CompletionHandler<String> mHandler = null;
    /**
     * Starts at -1 and becomes 1 only in onUserRewarded. A video closed before the reward sends
     * "-1", and one closed after it sends "1".
     */
    int resultCode = -1;
    ProgressDialog dialog;

    WeakReference<Activity> mWeakReference;
    boolean mIsNeedShow = false;//广告加载完毕后是否需要立即显示
    boolean mIsAdComplete = false;//当前视频广告是否已经播放完毕
    String sceneName = "preload";

    public RewardVideoAd(Activity activity) {
        mWeakReference = new WeakReference<Activity>(activity);
    }

    void setHandle(CompletionHandler<String> handler) {
        mHandler = handler;
    }

    public void sendVideoReward(final int r) {
        Log.d(TAG, "sendVideoReward: result " + r);
        // With the handler already cleared, a second report is a no-op, for example when a display
        // failure is followed by another event.
        if (mHandler != null) {
            mHandler.complete(String.valueOf(r));
            mHandler = null;
            mIsAdComplete = true;
        }
    }

    void showLoading() {
        mWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = ProgressDialog.show(mWeakReference.get(), "", "loading…");
                // The dialog closes itself after 2000 ms even if the ad is still loading.
                // closeLoading ends it sooner when the ad arrives first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, 2000);
            }
        });

    }

    void closeLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Nulling the field stops the delayed dismiss runnable from dismissing it again.
        dialog = null;
    }

    //加载视频广告
    public void loadVideoAd(Activity activity, String id) {
        // Like the interstitial, it uses AdHelper.SdkKey with settings built from the stored
        // activity.
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(AdHelper.SdkKey, new AppLovinSdkSettings(mWeakReference.get()), mWeakReference.get());
        mRewardVideoAd = MaxRewardedAd.getInstance(id, appLovinSdk, activity);
        mRewardVideoAd.setListener(adListener);
        mRewardVideoAd.loadAd();
    }

    //显示视频广告
    public void showVideoAd(Activity activity, String id, CompletionHandler<String> handler, String _sceneName) {
        sceneName = _sceneName;
        setHandle(handler);
        // A missing or not-yet-ready ad takes the load-then-show path. Only a ready preloaded ad
        // is shown directly.
        if (mRewardVideoAd == null || mRewardVideoAd.isReady() == false) {
            mIsNeedShow = true;
            showLoading();
            loadVideoAd(activity, id);
        } else {
            _showAd();
        }
    }

    void _showAd() {
        mRewardVideoAd.showAd();
    }

    MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {
            Log.w(TAG, "onRewardedVideoStarted: ");
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {
            Log.w(TAG, "onRewardedVideoCompleted: ");
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            // Only stored here; the value leaves through sendVideoReward when the ad is hidden.
            resultCode = 1;
            Log.w(TAG, "onUserRewarded: ");
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            Log.w(TAG, "onAdLoaded: ");
            // A preload leaves mIsNeedShow false, so the loaded ad waits for showVideoAd.
            if (mIsNeedShow) {
                closeLoading();
                _showAd();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            AdHelper.addAdTag();
            AnalyticsHaiwi.getInstance().onAdShow("video");
            AnalyticsHaiwi.getInstance().onAdShow(maxAd);
            AnalyticsHaiwi.getInstance().AdShow("video", sceneName);
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            // The result is sent first, then the manager drops this instance and schedules the
            // next preload.
            sendVideoReward(resultCode);
            RewardVideoAdManager.getInstance().onAdComplete();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            AnalyticsHaiwi.getInstance().AdClick("video");
            AnalyticsHaiwi.getInstance().AdClick(maxAd);

        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            // A failed load clears any earlier reward code and answers the waiting handler with
            // "-1".
            resultCode = -1;
            sendVideoReward(resultCode);
            // A load that fails before any network is asked carries no waterfall.
            if (maxError.getWaterfall() != null) {
                for (MaxNetworkResponseInfo info : maxError.getWaterfall().getNetworkResponses()) {
                    Log.e(TAG, "onAdLoadFailed: " + info.toString());
                }
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            resultCode = -1;
            sendVideoReward(resultCode);
        }
    };
}
