/*
 * Singleton that places one banner at the top or bottom of the current activity. showBanner runs
 * on the UI thread, makes or reuses a container in the activity's content view and calls
 * showBannerAd, which tears down the previous BannerAd and starts a new one. The MAX listener
 * turns display, hide and failure events into calls on the AdStatusListener set by AdHelper, and
 * adds a close button once a banner is displayed. Clicking that button removes the banner and
 * forwards the click to the listener passed to showBanner.
 */
package com.calsanex.libs.maxad;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.calsanex.libs.ads.R;
import com.calsanex.libs.maxad.util.AnalyticsHaiwi;

import java.lang.ref.WeakReference;

import wendu.dsbridge.ifc.AdStatusListener;

public class BannerManager {
    String TAG = "AppLovinSdk-Banner";
    BannerAd mBannerAd;
    private static BannerManager _instance;


    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized BannerManager getInstance() {
        if (_instance == null) {
            _instance = new BannerManager();
        }
        return _instance;
    }

    /**
     * Held weakly so the singleton, which lives as long as its class, does not keep a finished
     * activity or its views alive.
     */
    WeakReference<Activity> activityWeakReference;
    WeakReference<FrameLayout> frameLayoutWeakReference;
    View.OnClickListener mListener;
    int gravity;
    String sceneName;
    public void showBanner(Activity activity, LinearLayout linearLayout, int gravity, View.OnClickListener mListener,String sceneName)
    {
        // The scene name is stored for the analytics report sent when the banner is displayed.
        this.sceneName=sceneName;
        showBanner(activity,linearLayout,gravity,mListener);
    }


    public void showBanner(Activity activity, LinearLayout linearLayout, int gravity, View.OnClickListener mListener) {
        this.mListener = mListener;
        activityWeakReference = new WeakReference<>(activity);
        // Only 1 means top; any other value, including 0, puts the banner at the bottom.
        this.gravity = gravity == 1 ? Gravity.TOP : Gravity.BOTTOM;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The container is created once per activity and reused; later calls from that
                // activity only update its gravity.
                if (frameLayoutWeakReference == null || frameLayoutWeakReference.get() == null
                        || frameLayoutWeakReference.get().getContext() != activityWeakReference.get()) {
                    // Tears down any banner in the old container before a new one is made for this
                    // activity.
                    clear();
                    FrameLayout viewGroup = activityWeakReference.get().findViewById(android.R.id.content);
                    FrameLayout frameLayout = new FrameLayout(activityWeakReference.get());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                            (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                    // CENTER combined with TOP or BOTTOM centers the container horizontally at
                    // that edge.
                    layoutParams.gravity = Gravity.CENTER | BannerManager.this.gravity;
                    frameLayout.setLayoutParams(layoutParams);
                    viewGroup.addView(frameLayout);
                    frameLayoutWeakReference = new WeakReference<>(frameLayout);
                } else {
                    FrameLayout frameLayout = frameLayoutWeakReference.get();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                            (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.gravity = Gravity.CENTER | BannerManager.this.gravity;
                    frameLayout.setLayoutParams(layoutParams);
                }

                showBannerAd();
            }
        });

    }

    private static int dip2px(float dpValue, Activity activity) {
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The 30dp close button is added after the banner in the same container, at its top-left, so
     * clear removes it along with the banner.
     */
    private void createNoAdButton() {
        ImageView imageView = new ImageView(activityWeakReference.get());
        int WHdp = 30;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (dip2px(WHdp, activityWeakReference.get()), dip2px(WHdp, activityWeakReference.get()));
        imageView.setImageResource(R.drawable.btn_close);
        imageView.setLayoutParams(layoutParams);
        frameLayoutWeakReference.get().addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is closed before the caller's listener runs, which also fires
                // onAdClose on the status listener.
                closeBannerAd();
                mListener.onClick(v);
            }
        });
    }

    void onLoadFail() {
        if (statusListener != null) {
            statusListener.onAdError();
        }
    }


    int bannerStatus = -1;


    /**
     * Sets bannerStatus to 1 and shows a new banner after REOPEN_INTERVAL, 20000 ms; the Handler
     * uses the calling thread's looper, so this must be called on a thread that has one.
     */
    void onCloseReOpen() {
        bannerStatus = 1;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBannerAd();
            }
        }, REOPEN_INTERVAL);

    }


    // 空广告重试次数
    int CURRENT_RETRY_COUNT;

    // 最大重试次数
    int MAX_RETRY_COUNT = 3;
    int REOPEN_INTERVAL = 20 * 1000;

    private MaxAdViewAdListener listener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(MaxAd ad) {
            Log.d(TAG, "onAdExpanded: ");
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            Log.d(TAG, "onAdCollapsed: ");
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            Log.d(TAG, "onAdLoaded: ");

        }

        // Each display adds a close button and sends three analytics reports, one with the ad, one
        // with the format and one with the format and scene, before notifying the status listener.
        @Override
        public void onAdDisplayed(MaxAd ad) {
            Log.d(TAG, "onAdDisplayed: ");
            createNoAdButton();
            // 展示AD
            AnalyticsHaiwi.getInstance().onAdShow(ad);
            //上报AD在当前游戏中被展示
            AnalyticsHaiwi.getInstance().onAdShow("banner");
            AnalyticsHaiwi.getInstance().AdShow("banner",sceneName);
            if (statusListener != null) {
                statusListener.onAdShow();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Log.d(TAG, "onAdHidden: ");
            if (statusListener != null) {
                statusListener.onAdClose();
            }

        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.d(TAG, "onAdClicked: ");
            // 点击AD
            AnalyticsHaiwi.getInstance().AdClick("banner");
            AnalyticsHaiwi.getInstance().AdClick(ad);
        }

        // A failed load is reported as an error; nothing here retries or reopens the banner.
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Log.d(TAG, "onAdLoadFailed: " + error.getMessage() + "  " + error.getWaterfall());
            onLoadFail();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Log.d(TAG, "onAdDisplayFailed: ");
            if (statusListener != null) {
                statusListener.onAdError();
            }

        }
    };

    /**
     * Destroys the current ad and empties the container but keeps the container in place, so a
     * following showBannerAd can reuse it.
     */
    void clear()
    {
        if (BannerManager.this.mBannerAd != null) {
            BannerManager.this.mBannerAd.destroy();
            BannerManager.this.mBannerAd = null;
        }
        if (frameLayoutWeakReference != null && frameLayoutWeakReference.get() != null) {
            frameLayoutWeakReference.get().removeAllViews();
        }
    }

    /**
     * Assumes showBanner has set the activity and container; it replaces any existing banner
     * rather than adding a second one.
     */
    public void showBannerAd() {
        Log.d(TAG, "showBannerAd: ");
        clear();
        BannerManager.this.mBannerAd = new BannerAd();
        BannerManager.this.mBannerAd.showBannerAd(BannerManager.this.activityWeakReference.get(), BannerManager.this.frameLayoutWeakReference.get(), AdHelper.adData.BANNER, listener);
    }

    void closeBannerAd() {
        Log.d(TAG, "closeBannerAd: ");
        clear();
        if (statusListener != null) {
            statusListener.onAdClose();
        }
    }

    AdStatusListener statusListener;

    void setBannerAdStatusListener(AdStatusListener handler) {
        this.statusListener = handler;
    }

    /**
     * Hides both the ad view and its container, so the close button is hidden too.
     */
    public void setVisible(boolean visible) {
        if (mBannerAd != null) {
            mBannerAd.setVisible(visible);
        }

        if (frameLayoutWeakReference != null && frameLayoutWeakReference.get() != null) {
            frameLayoutWeakReference.get().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
