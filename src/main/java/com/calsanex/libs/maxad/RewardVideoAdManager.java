/*
 * Singleton that keeps one preloaded RewardVideoAd for the VIDEO unit. setActivity must be called
 * first, because preloadAd returns early without a live activity. showAd uses the preloaded
 * instance when one exists, otherwise a fresh one. onAdComplete, called when a video is hidden,
 * drops the instance and preloads another after 2000 ms.
 */
package com.calsanex.libs.maxad;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;

public class RewardVideoAdManager {
    private static RewardVideoAdManager instance = null;
    private WeakReference<Activity> activityWeakReference;

    private RewardVideoAd rewardVideoAd = null;

    /**
     * Lazy creation is synchronized, so concurrent first calls get the same instance.
     */
    public static synchronized RewardVideoAdManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoAdManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    public void preloadAd() {
        // A missing or collected activity skips the preload, and loadNext gives no later retry.
        if (activityWeakReference == null || activityWeakReference.get() == null) {
            return;
        }
        rewardVideoAd = new RewardVideoAd(activityWeakReference.get());
        rewardVideoAd.loadVideoAd(activityWeakReference.get(), AdHelper.adData.VIDEO);
    }

    public void showAd(Activity activity, CompletionHandler<String> handler, String sceneName) {
        if (rewardVideoAd != null) {
            rewardVideoAd.showVideoAd(activity, AdHelper.adData.VIDEO, handler, sceneName);
        } else {
            // This fresh instance is not stored, but its onAdHidden still calls onAdComplete,
            // which starts the next preload.
            RewardVideoAd videoAd = new RewardVideoAd(activity);
            videoAd.showVideoAd(activity, AdHelper.adData.VIDEO, handler, sceneName);
        }
    }

    public void onAdComplete() {
        rewardVideoAd = null;
        loadNext();
    }

    public void loadNext() {
        // new Handler() binds to the calling thread's looper, so loadNext must run on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadAd();
            }
        }, 2000);
    }
}
