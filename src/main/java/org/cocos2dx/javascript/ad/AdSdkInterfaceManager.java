/*
 * Process-wide access point for ads. The first getInstance call builds it and picks one provider
 * from SdkManager: AdMob, MaxAd or HuaWeiAd, checked in that order, or none with an error logged.
 * Most public methods forward to that provider only when it exists. Displayed ads are also gated
 * on network connectivity, and the native, lifecycle and show/hide calls on isOnlineVersion. The
 * two callback-style show methods forward with no checks at all.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.PersistenceData;

import org.cocos2dx.javascript.service.SdkManager;

import wendu.dsbridge.CompletionHandler;

public class AdSdkInterfaceManager {
    /**
     * Chosen once in the constructor; null when SdkManager reports none of the three, and every
     * guarded method then does nothing.
     */
    AdSdkInterfaceBase adSdkInterface;
    boolean isOnlineVersion = false;
    private static AdSdkInterfaceManager instance;
    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AdSdkInterfaceManager getInstance() {
        if (instance == null) {
            instance = new AdSdkInterfaceManager();
        }
        return instance;
    }

    public void initActivity(Activity activity){
        if(adSdkInterface != null){
            adSdkInterface.initActivity(activity);
        }
    }

    /**
     * Reads showInsertAdTime from a MaxAd provider; any other provider, or none, gives 0.
     */
    public long getPreShowInsertAdTimestamp(){
        if(adSdkInterface instanceof MaxAd){
            return ((MaxAd)adSdkInterface).showInsertAdTime;
        } else {
            return 0;
        }
    }

    public AdSdkInterfaceManager(){
        isOnlineVersion = PersistenceData.getInstance().getIsOnlineVersionCache();
        SdkManager sdkManager = SdkManager.getInstance();
        // If more than one of these checks is true, the first one wins.
        if(sdkManager.isGoogleAdMob()){
            adSdkInterface = new AdMob();
        }else if(sdkManager.isMaxAd()){
            adSdkInterface = new MaxAd();
        }else if(sdkManager.isHWAd()){
            adSdkInterface = new HuaWeiAd();
        }  else {
            Log.e("AdSdkInterfaceManager", "广告初始化失败");
        }
    }

    public void initSdk(Context context){
        if(adSdkInterface != null){
            adSdkInterface.initSdk(context);
        }
    }

    public void initSdk(Activity activity) {
        if(adSdkInterface != null){
            adSdkInterface.initSdk(activity);
        }
    }

    public void initSdk(Application app) {
        if(adSdkInterface != null){
            adSdkInterface.initSdk(app);
        }
    }

    public void showSplashAd(Activity activity){
        // Ads that display content also require a network connection. The activity must be a
        // BaseActivity because of the cast in isNetConnected.
        if(isOnlineVersion() && adSdkInterface != null && isNetConnected(activity)){
            adSdkInterface.showSplashAd(activity);
        }
    }

    public void showInterstitialAd(Activity activity){
        // Needs a provider and a network connection; with either missing the call is dropped
        // silently.
        if(adSdkInterface != null && isNetConnected(activity)){
            adSdkInterface.showInterstitialAd(activity);
        }
    }

    public void showInterstitialAdNeedCallback(Activity activity){
        // Unlike showInterstitialAd, it skips the provider and network checks, so a provider must
        // exist when this is called.
        adSdkInterface.showInterstitialAd(activity);
    }

    public void showBannerAds(Activity activity, LinearLayout banner_container, View.OnClickListener onClickListener, int anchorViewId){
        if(adSdkInterface != null && isNetConnected(activity)){
            adSdkInterface.showBannerAds(activity, banner_container, onClickListener,anchorViewId);
        }
    }


    public void setBannerAgainShowTime(int milliSecond) {
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.setBannerAgainShowTime(milliSecond);
        }
    }

    public void showRewardVideoAd(Activity activity, CompletionHandler<String> handler){
        // Forwards with no null check, so a provider must exist; through the base forwarding, a
        // failed reflective call completes the handler with -1.
        adSdkInterface.showRewardVideoAd(activity, handler);
    }

    public void showNativeNotificationAd(Activity activity){
        if(adSdkInterface != null && isNetConnected(activity)){
            adSdkInterface.showNativeNotificationAd(activity);
        }
    }

    public void createNaviteAd(Activity activity,final String id,int rX,int rY){
        // The native ad family is gated on the provider and isOnlineVersion only, not on network
        // state.
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.createNaviteAd(activity, id, rX, rY);
        }
    }

    public void loadNaviteAd(Activity activity,final String id){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.loadNaviteAd(activity,id);
        }
    }

    public void updateNaviteAd(final String id,int rX,int rY){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.updateNaviteAd(id,rX,rY);
        }
    }

    public void setNaviteAdOnError(final String id, CompletionHandler<String> call){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.setNaviteAdOnError(id,call);
        }
    }
    public void setNaviteAdOnLoad(final String id, CompletionHandler<String> call){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.setNaviteAdOnLoad(id,call);
        }
    }

    public void setNaviteAdOnDestory(final String id,CompletionHandler<String> call){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.setNaviteAdOnDestory(id,call);
        }
    }

    public void nativeAdShow(final String id){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.nativeAdShow(id);
        }
    }

    public void nativeAdHide(final String id){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.nativeAdHide(id);
        }
    }

    /**
     * Forwards to the String overload of destroyNativeAd; destroyNativeAd(Activity) below reaches
     * the other, empty overload.
     */
    public  void destoryNativeAd(final String id){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.destroyNativeAd(id);
        }
    }

    public void preLoad(Activity activity){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.preLoad(activity);
        }
    }

    public void onResume(Activity activity){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.onResume(activity);
        }
    }
    public void onPause(Activity activity){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.onPause(activity);
        }
    }

    public void clear(Activity activity){
        // Ignores the activity and, unlike most methods, has no isOnlineVersion check.
        if(adSdkInterface != null){
            adSdkInterface.clear();
        }
    }

    public void showNativeAd(Activity activity){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.showNativeAd(activity);
        }
    }
    public void destroyNativeAd(Activity activity){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.destroyNativeAd(activity);
        }
    }

    boolean isNetConnected(Activity activity){
        return ((BaseActivity)activity).isNetConnected();
    }

    public AdSdkInterfaceBase getAdSdkInterface() {
        return adSdkInterface;
    }

    public void hideAll(){
        // MatrixInterstitial calls this when it opens and showAll when it closes.
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.hideAll();
        }
    }

    public void showAll(){
        if(adSdkInterface != null && isOnlineVersion()){
            adSdkInterface.showAll();
        }
    }


    /**
     * Always true, so every isOnlineVersion() guard reduces to the provider null check.
     */
    boolean isOnlineVersion(){
        return true;
    }

}
