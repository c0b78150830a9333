/*
 * Declares the ad operations the app asks of a provider. They cover splash, banner, interstitial,
 * native notification and reward video ads, and the banner reshow time. A family of native ads
 * addressed by string id can be created, loaded, moved, given error, load and destroy callbacks,
 * shown, hidden and destroyed. Results the caller waits for come back through dsbridge
 * CompletionHandler objects.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import wendu.dsbridge.CompletionHandler;

public interface AdSdkInterface {

    /**
     * 广告相关接口
     */
    void showSplashAd(Activity activity);
    void showBannerAds(Activity activity, LinearLayout banner_container, View.OnClickListener onClickListener, int anchorViewId);
    void destroyBannerAds(Activity activity);
    void showInterstitialAd(Activity activity);
    void showNativeNotificationAd(Activity activity);
    /**
     * The handler receives the outcome as a string; the base implementation answers -1 when the
     * reflective call fails.
     */
    void showRewardVideoAd(Activity activity, CompletionHandler<String> handler);
    void setBannerAgainShowTime(int milliSecond);
    void createNaviteAd(Activity activity,final String id,int rX,int rY);
    void loadNaviteAd(Activity activity,final String id);
    void updateNaviteAd(final String id,int rX,int rY);
    void setNaviteAdOnError(final String id,CompletionHandler<String> call);
    void setNaviteAdOnLoad(final String id,CompletionHandler<String> call);
    void setNaviteAdOnDestory(final String id,CompletionHandler<String> call);
    void nativeAdShow(final String id);
    void nativeAdHide(final String id);
    void destroyNativeAd(final String id);
}
