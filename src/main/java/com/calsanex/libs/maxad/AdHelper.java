/*
 * Static entry point for AppLovin MAX ads. init registers a lifecycle listener that remembers the
 * last resumed activity, wires storage and analytics to the application context and starts the
 * SDK. The SDK's callback creates the app-open manager and reports completion through initHandler.
 * Show methods read ad unit IDs from adData, so initArgs belongs before them. Banners go through
 * the BannerManager singleton, rewarded video through RewardVideoAdManager, and each interstitial
 * uses a fresh InterstitialAd; the latest native ad is kept so clear, hideAll and showAll can act
 * on it together with the banner.
 */
package com.calsanex.libs.maxad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.calsanex.libs.ads.R;
import com.calsanex.libs.maxad.util.AnalyticsHaiwi;
import com.calsanex.libs.maxad.util.PersistenceData;

import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.ifc.AdStatusListener;

public class AdHelper {
    public static final String TAG = "MAXAD";

    /**
     * Replaced whole by initArgs, never edited field by field here.
     */
    public static AdData adData = new AdData();

    public static String SdkKey = "YOUR_APPLOVIN_SDK_KEY";

    /**
     * Set by init before initSdk runs, so the SDK callback can find it; null means completion is
     * not reported.
     */
    static CompletionHandler<String> initHandler;

    public static void initArgs() {
        adData = new AdData();
    }

    /**
     * Each empty or null argument is swapped for a fixed fallback before building the new AdData,
     * so no field ends up empty; e.g. an empty BANNER becomes "2".
     */
    public static void initArgs(String VIDEO, String INTERSTITIAL, String BANNER, String NATIVE, String SPLASH) {
        if (TextUtils.isEmpty(VIDEO)) {
            VIDEO = "1";
        }
        if (TextUtils.isEmpty(INTERSTITIAL)) {
            INTERSTITIAL = "2";
        }
        if (TextUtils.isEmpty(BANNER)) {
            BANNER = "2";
        }
        if (TextUtils.isEmpty(NATIVE)) {
            NATIVE = "3";
        }
        if (TextUtils.isEmpty(SPLASH)) {
            SPLASH = "3";
        }
        adData = new AdData(VIDEO, INTERSTITIAL, BANNER, NATIVE, SPLASH);
    }

    static boolean onlineversion = false;

    /**
     * Can be called on its own, so it sets up storage and analytics itself; the mediation provider
     * is set before initializeSdk.
     */
    public static void initSdk(Context context) {
        PersistenceData.getInstance().setContext(context);
        //初始化AnalyticsHaiwi
        AnalyticsHaiwi.getInstance().initContext(context);

        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                } else if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                } else {
                }
                // The app-open manager exists only after SDK initialization, so showSplashAd does
                // nothing until this callback has run.
                appOpenManager = new ExampleAppOpenManager(context);
                if (initHandler != null) {
                    initHandler.complete();
                }


            }
        });
    }

    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {


        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityPreStarted(Activity activity) {

        }

        @Override
        public void onActivityPostStarted(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityPreResumed(Activity activity) {

        }

        @Override
        public void onActivityPostResumed(Activity activity) {

        }

        // Each resume overwrites the reference, so addAdTag draws on whichever activity was
        // resumed most recently; the reference is weak so a destroyed activity can be collected.
        @Override
        public void onActivityResumed(Activity activity) {
            //这里时时监听Activity变化，使得activity栈顶的activity为自己设置的activity
            currentActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPrePaused(Activity activity) {

        }

        @Override
        public void onActivityPostPaused(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityPreStopped(Activity activity) {

        }

        @Override
        public void onActivityPostStopped(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityPreDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPostDestroyed(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Registers the lifecycle listener first so activity tracking starts before any ad is shown;
     * storage and analytics are set up here and again inside initSdk.
     */
    public static void init(Application application, CompletionHandler<String> initComplete, boolean onlineversionin) {

        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        PersistenceData.getInstance().setContext(application);
        //初始化AnalyticsHaiwi
        AnalyticsHaiwi.getInstance().initContext(application);

        onlineversion = onlineversionin;
        initHandler = initComplete;
        initSdk(application);
    }

    /**
     * Only rewarded video is preloaded here.
     */
    public static void preLoad(Activity activity) {
        RewardVideoAdManager.getInstance().setActivity(activity);
        RewardVideoAdManager.getInstance().preloadAd();

    }


    private static ExampleAppOpenManager appOpenManager;

    public static void showSplashAd() {
        Log.d(TAG, "showSplashAd: 11111111111");
        if (appOpenManager != null) {
            Log.d(TAG, "showSplashAd: 22222222222");
            appOpenManager.showAdIfReady();
        }
    }

    /**
     * A new InterstitialAd is built per call, so no state carries between calls from this method.
     */
    public static void showInterstitialAd(Activity activity, String sceneName, AdStatusListener handler) {
        InterstitialAd is = new InterstitialAd(activity);
        is.showInterstitialAd(activity, AdHelper.adData.INTERSTITIAL, sceneName, handler);

    }


    public static void showRewardVideoAd(Activity activity, CompletionHandler<String> handler, String sceneName) {
        RewardVideoAdManager.getInstance().showAd(activity, handler, sceneName);
    }


    public static void showBannerAds(Activity activity, LinearLayout linearLayout, int gravity, View.OnClickListener listener, String sceneName) {
        BannerManager.getInstance().showBanner(activity, linearLayout, gravity, listener, sceneName);
    }

    public static WeakReference<Activity> currentActivityWeakReference;

    public static void setBannerListener(AdStatusListener handler) {
        BannerManager.getInstance().setBannerAdStatusListener(handler);
    }


    /**
     * Compares the raw display size in pixels; a square screen counts as portrait, e.g. 1920x1080
     * gives true and 1080x1920 gives false.
     */
    public static boolean isScreenLandscape(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;// 屏幕宽度（像素）
        int height = metrics.heightPixels;// 屏幕高度（像素）
        if (width > height) {
            return true;
        }
        return false;

    }

    private static String getNativeTopOnPlacementID() {


        return adData.NATIVE;
    }

    private static CustomNativeAd customNativeAd;

    /**
     * Replaces the stored native ad, so clear, hideAll and showAll reach only the newest one.
     */
    public static void showNativeAd(Activity activity, AdStatusListener handler) {
        customNativeAd = new CustomNativeAd(activity, handler);
        customNativeAd.showAd(AdHelper.adData.NATIVE);
    }

    /**
     * Does nothing until an activity has been resumed; otherwise posts to the UI thread and adds a
     * 100x30 pixel image to the root content view of the last resumed activity, one more on each
     * call.
     */
    public static void addAdTag() {

        if (currentActivityWeakReference != null) {
            currentActivityWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup viewGroup = currentActivityWeakReference.get().findViewById(android.R.id.content);

                    ImageView imageView = new ImageView(currentActivityWeakReference.get());
                    imageView.setImageResource(R.drawable.nad);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                            (100, 30);
                    imageView.setLayoutParams(layoutParams);
                    viewGroup.addView(imageView);
                }
            });

        }

    }

    /**
     * Closes the native ad and the banner; closing the banner also fires onAdClose on the banner
     * status listener.
     */
    public static void clear() {
        if (customNativeAd != null) {
            customNativeAd.close();
        }
        BannerManager.getInstance().closeBannerAd();

    }

    /**
     * Hides without destroying, so showAll can bring both back without reloading.
     */
    public static void hideAll() {
        BannerManager.getInstance().setVisible(false);
        if (customNativeAd != null) {
            customNativeAd.hide();
        }
    }

    public static void showAll() {
        BannerManager.getInstance().setVisible(true);
        if (customNativeAd != null) {
            customNativeAd.show();
        }
    }

}
