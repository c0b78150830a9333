/*
 * Shows one native ad in a small floating box near the bottom-right of an activity, with a close
 * button on it. The constructor posts creation of a full-screen FrameLayout into the activity's
 * content view, and every later view call goes through that container. loadAd builds a loader
 * whose listener swaps in each loaded ad, renders it unless close has run, and reports the show.
 * renderAd places the view, adds the close button and tells the listener. hide and show only
 * toggle the container's visibility, while close tears everything down and reports onAdClose.
 */
package com.calsanex.libs.maxad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.calsanex.libs.ads.R;
import com.calsanex.libs.maxad.util.AnalyticsHaiwi;

import java.lang.ref.WeakReference;

import wendu.dsbridge.ifc.AdStatusListener;

public class CustomNativeAd {
    /**
     * Gets onAdShow after each render, onAdError on a load failure and onAdClose from close.
     */
    private AdStatusListener handler;
    private MaxNativeAdLoader nativeAdLoader;

    private final String TAG = "AppLovinSdk-Native";

    /**
     * Set only by close and never cleared here, so once closed, later loads are still stored and
     * reported to analytics but never rendered.
     */
    private boolean isDestroyed = false;
    /**
     * The activity is held weakly, and most methods call get() without a null check, so they
     * assume the activity is still alive.
     */
    private WeakReference<Activity> mWeakReference;


    public CustomNativeAd(Activity activity, AdStatusListener adStatusListener) {
        handler = adStatusListener;
        mWeakReference = new WeakReference<Activity>(activity);
        // The container is created through runOnUiThread, which suits callers off the UI thread.
        // The load callback uses nativeAdContainer, so the posted runnable must have run before
        // any ad arrives.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                nativeAdContainer = new FrameLayout(mWeakReference.get());
                nativeAdContainer.setLayoutParams(params);
                // android.R.id.content is the activity's content FrameLayout; the MATCH_PARENT
                // container sits on top of the app's own views.
                FrameLayout rootLayout = mWeakReference.get().findViewById(android.R.id.content);
                rootLayout.addView(nativeAdContainer);
            }
        });
    }

    private MaxAd nativeAd = null;
    private FrameLayout nativeAdContainer = null;

    /**
     * Each call goes to loadAd, which builds a new MaxNativeAdLoader and replaces the
     * nativeAdLoader field.
     */
    public void showAd(String adID) {
        loadAd(adID);
    }

    public CustomNativeAd loadAd(String adID) {
        Log.d(TAG, "loadAd: " + adID);
        if (mWeakReference == null) {
            return this;
        }
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(AdHelper.SdkKey, new AppLovinSdkSettings(mWeakReference.get()), mWeakReference.get());
        nativeAdLoader = new MaxNativeAdLoader(adID, appLovinSdk, mWeakReference.get());
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                Log.d(TAG, "onNativeAdLoaded: ");
                // The previous ad is destroyed through the current nativeAdLoader before the new
                // one replaces it in nativeAd.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }
                // Clears the old ad view and its close button before the new one is stored.
                nativeAdContainer.removeAllViews();
                nativeAd = maxAd;
                if (isDestroyed == false) {
                    renderAd(maxNativeAdView);
                }
                // Runs even when isDestroyed skipped rendering, so analytics also counts ads
                // loaded after close.
                AnalyticsHaiwi.getInstance().onAdShow(maxAd);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
                Log.e(TAG, "onNativeAdLoadFailed: " + maxError.getWaterfall());
                // No retry follows a failure; the listener decides what to do.
                handler.onAdError();
            }

            @Override
            public void onNativeAdClicked(MaxAd maxAd) {
                Log.e(TAG, "onNativeAdClicked: ");
                AnalyticsHaiwi.getInstance().AdClick("native");
                AnalyticsHaiwi.getInstance().AdClick(maxAd);
            }
        });
        nativeAdLoader.loadAd();
        return this;
    }

    private void renderAd(View nativeAdView) {

        // A null view skips placement, the close button and both show reports.
        if (nativeAdView != null) {
            // 200x200 ad placed 60px from the bottom-right corner of the screen
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(200, 200);
            DisplayMetrics displayMetrics = mWeakReference.get().getResources().getDisplayMetrics();
            // On a 1080x1920 screen, leftMargin = 1080 - 200 - 60 = 820 and topMargin = 1920 - 200
            // - 60 = 1660.
            frameLayoutParams.leftMargin = displayMetrics.widthPixels - frameLayoutParams.width - 60;
            frameLayoutParams.topMargin = displayMetrics.heightPixels - frameLayoutParams.height - 60;

            nativeAdContainer.addView(nativeAdView, frameLayoutParams);
            nativeAdView.setVisibility(View.VISIBLE);
            // The cast requires the rendered ad view to be a ViewGroup so the button can be added
            // as its child.
            addCloseBtn((ViewGroup) nativeAdView);
            AnalyticsHaiwi.getInstance().onAdShow("native");
            handler.onAdShow();
        }
    }


    public void hide() {
        mWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeAdContainer != null) {
                    nativeAdContainer.setVisibility(View.INVISIBLE);
                }

            }
        });

    }

    public void show() {
        mWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeAdContainer != null) {
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void addCloseBtn(ViewGroup viewGroup) {
        ImageView imageView = new ImageView(mWeakReference.get());

        // With leftMargin 160 and width 40, the button's right edge falls at 160 + 40 = 200, the
        // ad width renderAd uses, and 15px below its top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40);
        params.topMargin = 15;
        params.leftMargin = 160;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.btn_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        viewGroup.addView(imageView);
    }

    /**
     * This sets isDestroyed so later loads are not rendered. onAdClose is always called, even if the
     * container never existed.
     */
    public void close() {
        // Set first so a load callback that arrives during or after teardown does not render.
        isDestroyed = true;
        if (nativeAd != null) {
            // The ad is destroyed through the loader that produced it and then cleared, so a
            // second close skips this step.
            nativeAdLoader.destroy(nativeAd);
            nativeAd = null;
        }
        if (nativeAdContainer != null) {
            // The container is detached from the content view but the field keeps its reference.
            FrameLayout rootLayout = mWeakReference.get().findViewById(android.R.id.content);
            rootLayout.removeView(nativeAdContainer);
        }
        handler.onAdClose();
    }
}
