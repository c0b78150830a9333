package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import com.calsanex.libs.maxad.AdHelper;
import com.example.littleGame.game.GameUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.ifc.AdStatusListener;

/**
 * AppLovin MAX backend: calls com.calsanex.libs.maxad.AdHelper directly with its own signatures.
 * Native ads by id and the notification ad have no MAX counterpart and keep the base behaviour.
 */
public class MaxAd extends AdSdkInterfaceBase {

    /**
     * When the last interstitial was shown, in milliseconds; 0 until one shows.
     */
    public long showInsertAdTime = 0;

    @Override
    public void initSdk(Application app) {
        AdHelper.init(app, new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {
                complete();
            }

            @Override
            public void complete() {
                GameUtil.setIsAdSdkInited(true);
                // Preload the rewarded ad for the activity resumed most recently, if there is one.
                if (AdHelper.currentActivityWeakReference != null) {
                    AdHelper.preLoad(AdHelper.currentActivityWeakReference.get());
                }
            }

            @Override
            public void setProgressData(String value) {
            }
        }, GameUtil.isOnlineVersion());
    }

    @Override
    public void preLoad(Activity activity) {
        AdHelper.preLoad(activity);
    }

    @Override
    public void showSplashAd(Activity activity) {
        AdHelper.showSplashAd();
    }

    /**
     * anchorViewId is the banner position: 1 puts it at the top, anything else at the bottom.
     */
    @Override
    public void showBannerAds(Activity activity, LinearLayout banner_container, View.OnClickListener onClickListener, int anchorViewId) {
        AdHelper.showBannerAds(activity, banner_container, anchorViewId, onClickListener, getSceneName(activity));
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        AdHelper.showInterstitialAd(activity, getSceneName(activity), new AdStatusListener() {
            @Override
            public void onAdShow() {
                showInsertAdTime = System.currentTimeMillis();
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdError() {
            }
        });
    }

    /**
     * The handler gets "1" once the user is rewarded, "-1" otherwise.
     */
    @Override
    public void showRewardVideoAd(Activity activity, CompletionHandler<String> handler) {
        AdHelper.showRewardVideoAd(activity, handler, getSceneName(activity));
    }

    @Override
    public void showNativeAd(Activity activity) {
        AdHelper.showNativeAd(activity, new AdStatusListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdError() {
            }
        });
    }

    @Override
    public void clear() {
        AdHelper.clear();
    }

    @Override
    public void hideAll() {
        AdHelper.hideAll();
    }

    @Override
    public void showAll() {
        AdHelper.showAll();
    }
}
