/*
 * Default provider in which most ad operations are forwarded by reflection to the class named in
 * ClassesName, or in BannerClassName for the banner reshow time. Each forward packs parameter
 * types and arguments into arrays for call, which loads the class, creates a fresh instance and
 * invokes the named method. Any failure is logged and swallowed, and call returns null. Both names
 * are left null here, so a forward finds no target and only logs until they are assigned.
 * Lifecycle hooks and several other methods are empty here and can be overridden.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.example.littleGame.BaseActivity;

import java.lang.reflect.Method;

import wendu.dsbridge.CompletionHandler;

public class AdSdkInterfaceBase implements AdSdkInterface {

    /**
     * Target of nearly every forward; a new instance is created on each call, so its instance
     * fields do not carry over between calls.
     */
    protected String ClassesName;
    /**
     * Used only by setBannerAgainShowTime, which invokes setCloseResumeTime on it.
     */
    protected String BannerClassName;
    public interface CustomAdEventHandle{
        void OnAdCloseShowBuyGuide();
    }
    public AdSdkInterfaceBase(){

    }
    // Instantiates the given class reflectively and invokes the named method on it
    public Object call(final String className, final String m, Class<?>[] argTypes, Object... args)
    {
        // getMethod matches public methods by exact parameter types, so a primitive must be
        // declared as int.class; invoke unboxes the Integer held in args.
        try {
            Class<?> cls = Class.forName(className);
            Method met = cls.getMethod(m, argTypes);
            // newInstance needs an accessible no-argument constructor.
            Object inst = cls.newInstance();

            return met.invoke(inst, args);
        }catch (Exception err) {
            // Catches every failure, including an exception thrown by the invoked method itself,
            // which arrives wrapped by invoke.
            Log.d("ReflectionCall", "ERR: className :" + className + " m:" + m);
            // For device ids from this one helper class, a failure still completes the waiting
            // handler with an empty string; args[1] must be that CompletionHandler.
            if (m.equals("getDeviceIds") && className.equals("com.calsanex.libs.oaid.MiitHelper")) {
                CompletionHandler<String> c = (CompletionHandler<String>) args[1];
                c.complete("");
            } else if (m.equals("showRewardVideoAd")) {
                // No video was shown, so no reward.
                ((CompletionHandler<String>) args[1]).complete("-1");
            }
        }
        return null;
    }
    public void initActivity(Activity activity){
    }
    public void initSdk(Context context){
    }

    public void initSdk(Application app) {
    }

    public void initSdk(Activity activity) {
    }

    public void preLoad(Activity activity){
        Class<?>[] cls = {Activity.class};
        Object[] objs = {activity};
        this.call(ClassesName, "preLoad", cls, objs);
    }



    /**
     * Returns the scene name of a BaseActivity, or an empty string for any other activity type.
     */
    public String getSceneName(Activity act){
        if(act instanceof BaseActivity){
            return  ((BaseActivity) act).getSceneName();
        } else {
            return "";
        }
    }
    public void showSplashAd(Activity activity) {
        Class<?>[] cls = {Activity.class};
        Object[] objs = {activity};
        this.call(ClassesName, "showSplashAd", cls, objs);
    }

    public void showBannerAds(Activity activity, LinearLayout banner_container, View.OnClickListener onClickListener, int anchorViewId){
        // anchorViewId is boxed into the Object array but matched through int.class.
        Class<?>[] cls = {Activity.class, LinearLayout.class, View.OnClickListener.class,int.class};
        Object[] objs = {activity, banner_container, onClickListener,anchorViewId};
        this.call(ClassesName, "showBannerAds", cls, objs);
    }

    /**
     * Does nothing at this level, unlike showBannerAds, which forwards.
     */
    public void destroyBannerAds(Activity activity){
    }

    public void showInterstitialAd(Activity activity){
        Class<?>[] cls = {Activity.class};
        Object[] objs = {activity};
        this.call(ClassesName, "showInterstitialAd", cls, objs);
    }

    public void showRewardVideoAd(Activity activity, CompletionHandler<String> handler) {
        Class<?>[] cls = {Activity.class, CompletionHandler.class};
        Object[] objs = {activity, handler};
        this.call(ClassesName, "showRewardVideoAd", cls, objs);
    }

    public void setBannerAgainShowTime(int milliSecond){
        Class<?>[] cls = {int.class};
        Object[] objs = {milliSecond};
        // Goes to BannerClassName rather than ClassesName, under the method name
        // setCloseResumeTime.
        this.call(BannerClassName, "setCloseResumeTime", cls, objs);
    }

    public void showNativeAd(Activity activity){
    }

    public void showNativeNotificationAd(Activity activity){
        Class<?>[] cls = {Activity.class};
        Object[] objs = {activity};
        this.call(ClassesName, "showNativeNotificationAd", cls, objs);
    }

    public void clear(){
    }


    public void createNaviteAd(Activity activity, String id, int rX, int rY){
        Class<?>[] cls = {Activity.class, String.class, int.class, int.class};
        Object[] objs = {activity,id,rX,rY};
        this.call(ClassesName, "createNaviteAd", cls, objs);
    }

    public void loadNaviteAd(Activity activity,String id){
        Class<?>[] cls = {Activity.class, String.class};
        Object[] objs = {activity,id};
        this.call(ClassesName, "loadNaviteAd", cls, objs);
    }

    public void updateNaviteAd(String id,int rX,int rY){
        Class<?>[] cls = {String.class, int.class, int.class};
        Object[] objs = {id,rX,rY};
        this.call(ClassesName, "updateNaviteAd", cls, objs);
    }

    public void setNaviteAdOnError(String id, CompletionHandler<String> call){
        Class<?>[] cls = {String.class, CompletionHandler.class};
        Object[] objs = {id,call};
        this.call(ClassesName, "setNaviteAdOnError", cls, objs);
    }
    public void setNaviteAdOnLoad(String id, CompletionHandler<String> call){
        Class<?>[] cls = {String.class, CompletionHandler.class};
        Object[] objs = {id,call};
        this.call(ClassesName, "setNaviteAdOnLoad", cls, objs);
    }

    public void setNaviteAdOnDestory(String id,CompletionHandler<String> call){
        Class<?>[] cls = {String.class, CompletionHandler.class};
        Object[] objs = {id,call};
        this.call(ClassesName, "setNaviteAdOnDestory", cls, objs);
    }

    public void nativeAdShow(String id){
        Class<?>[] cls = {String.class};
        Object[] objs = {id};
        this.call(ClassesName, "nativeAdShow", cls, objs);
    }

    public void nativeAdHide(String id){
        Class<?>[] cls = {String.class};
        Object[] objs = {id};
        this.call(ClassesName, "nativeAdHide", cls, objs);
    }

    /**
     * The Activity overload does nothing here; the String overload below forwards the id.
     */
    public void destroyNativeAd(Activity activity){
    }

    public void destroyNativeAd(String id){
        Class<?>[] cls = {String.class};
        Object[] objs = {id};
        this.call(ClassesName, "destroyNativeAd", cls, objs);
    }

    public void onResume(Activity activity){
    }

    public void onPause(Activity activity){
    }

    public void hideAll() {
    }

    public void showAll() {
    }

    /**
     * Compares pixel width with height on the default display; 1920 by 1080 gives true, and a
     * square screen counts as not landscape.
     */
    public boolean isScreenLandscape(Activity act){
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels>dm.heightPixels;

    }

}
