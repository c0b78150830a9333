/*
 * Exposes Android features to the game's web page through the DSBridge bridge: each
 * @JavascriptInterface method takes the JS call's argument, reads what it needs after casting it
 * to an org.json JSONObject, and returns a value or answers later through a CompletionHandler.
 * Calls go on to UUtils, GameUtil, DataManager and the ad SDK manager, and maps or models are
 * returned as fastjson JSON text. Several methods cast mContext to BaseActivity or Activity, so
 * the bridge needs such a context.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.zendavo.zendavo.BuildConfig;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.model.DeviceInfo;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class AdApi {
    Context mContext;
    GameUtil mGameUtil;
    /**
     * The Handler argument is not stored; update() resolves GameUtil from the context right away.
     */
    public AdApi(Context con,Handler handler){
        mContext = con;
        update();
    }

    /**
     * Leaves mGameUtil unchanged unless mContext is a BaseActivity, so methods that use mGameUtil
     * throw NullPointerException when the bridge was built with another context; calling it again
     * re-reads what getGameUtil returns at that time.
     */
    public void update(){

        if(mContext instanceof BaseActivity){
            mGameUtil = ((BaseActivity) mContext).getGameUtil();
        }
    }

    /**
     * 拉起激励广告
     */
    @JavascriptInterface
    public void showVideoAd(Object data,CompletionHandler<String> handler) throws JSONException {
        // Outside the online version no ad is shown and JS immediately receives "1" through the
        // handler.
        if(GameUtil.isOnlineVersion() == false){
            handler.complete("1");
            return;
        }
        final BaseActivity ac = (BaseActivity)mContext;
        // Bridge calls arrive off the main thread, so the ad SDK is invoked on the UI thread, and
        // the same handler is passed to it.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdSdkInterfaceManager.getInstance().showRewardVideoAd(ac,handler);
            }
        });
    }

    /**
     * 复制到剪贴板
     */
    @JavascriptInterface
    public void setPtimatyClip(Object data) throws JSONException {
        // As in the readers below, a missing key makes getString throw JSONException out of this
        // method.
        JSONObject json = (JSONObject) data;
        String msg = json.getString("content");
        UUtils.setPrimaryClip(mContext,msg);
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String get_android_info(Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String isHasOpenId = json.getString("isHasOpenId");
        // isHasOpenId arrives as a string and must hold an integer, or parseInt throws
        // NumberFormatException.
        return UUtils.get_android_info(mContext,Integer.parseInt(isHasOpenId));
    }

    /**
     * 保存至相册
     */
    @JavascriptInterface
    public int saveAlbum(Object data) throws JSONException{
        JSONObject json = (JSONObject) data;
        String path = json.getString("path");
        return UUtils.saveAlbum(mContext,path);
    }

    @JavascriptInterface
    public void add_userlog(Object data) throws JSONException{

    }

    @JavascriptInterface
    public void add_userlog_erge(Object data) throws JSONException{
        JSONObject json = (JSONObject) data;
        String content = json.getString("content");
        String event_id = json.getString("evnet_id");
        String event_label = json.getString("event_label").replace(" ","");

    }

    @JavascriptInterface
    public String getApkVersion(Object data) throws JSONException{
        return BuildConfig.VERSION_NAME;
    }

    @JavascriptInterface
    public void setMinigameList(Object data) throws JSONException {
        JSONObject json = (JSONObject)data;
        String json_data = json.getString("data");

        // The "data" field carries GameInfo as JSON text, parsed again by fastjson; the info is
        // stored in DataManager before downloadMiniGameIcons runs.
        GameInfo gameInfo = com.alibaba.fastjson.JSONObject.parseObject(json_data, GameInfo.class);
        DataManager.getInstance().addGameInfo(gameInfo);
        mGameUtil.downloadMiniGameIcons();
    }

    @JavascriptInterface
    public String getGameInfo(Object data) throws JSONException {
        // Looks up the GameInfo for mGameUtil's app id and returns it as fastjson JSON text.
        return com.alibaba.fastjson.JSONObject.toJSONString(DataManager.getInstance().getGameInfo(mGameUtil.getAppId()));
    }

    @JavascriptInterface
    public String getGameInfoFirstGame(Object data) throws JSONException {
        Map<String,Object> map = new HashMap<>();
        // Builds {"aid":"732","id":<app id>}, where aid is a fixed string; HashMap gives no fixed
        // key order in the output.
        map.put("aid","732");
        map.put("id",mGameUtil.getAppId());
        return com.alibaba.fastjson.JSONObject.toJSONString(map);
    }

    @JavascriptInterface
    public boolean isNetworkAvailable(Object data){
        return UUtils.isNetworkAvailable((BaseActivity)mContext);
    }

    @JavascriptInterface
    public boolean getIsVip(Object data){
        return mGameUtil.getIsVip();
    }

    @JavascriptInterface
    public boolean getEducationVip(Object data){
        return mGameUtil.getIsEducationVip();
    }

    @JavascriptInterface
    public void notifyPayResult(Object data) throws JSONException {
        JSONObject object = (JSONObject)data;
        boolean status = object.getBoolean("status");
        // Forwards the boolean to the page's onPayComplete JS handler, with no callback for its
        // reply.
        mGameUtil.getDWebView().callHandler("onPayComplete",new Object[]{status},null);
    }

    @JavascriptInterface
    public void setPlatformVersion(Object data) throws JSONException {
        JSONObject object = (JSONObject)data;
        Object dataObj = object.getString("version");
    }

    @JavascriptInterface
    public void downLoadApk(Object data,CompletionHandler<String> handler) throws JSONException{
        JSONObject object = (JSONObject)data;
        String url = object.getString("url");
        // The handler is passed on to GameUtil.downLoadApk to answer the JS call.
        GameUtil.downLoadApk(mContext,url,handler);
    }

    @JavascriptInterface
    public void showBannerWithPosType(Object data) throws JSONException{
        JSONObject object = (JSONObject)data;
        // The JS field is named dc_yy_banner_pos; its integer is passed unchanged as the banner
        // position.
        int dc_apk_banner_pos = object.getInt("dc_yy_banner_pos");
        ((BaseActivity)mContext).showBannerAd(dc_apk_banner_pos);
    }

    @JavascriptInterface
    public String getSystemInfo(Object data) throws JSONException{
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
        Map<String,Object> map = new HashMap<>();
        // Reports pixel sizes of the default display, e.g.
        // {"screenWidth":1080,"screenHeight":2340,"platform":"android"}, with key order not fixed
        // by HashMap.
        map.put("screenWidth" , metric.widthPixels);
        map.put("screenHeight", metric.heightPixels);
        map.put("platform" ,"android");
        return com.alibaba.fastjson.JSONObject.toJSONString(map);
    }

    @JavascriptInterface
    public void get_android_info_more(Object data,CompletionHandler<String> handler) throws JSONException{
        DeviceInfo deviceInfo = new DeviceInfo();
        String str_android_info = com.alibaba.fastjson.JSONObject.toJSONString(deviceInfo);
        // The DeviceInfo JSON is serialized a second time as a string, so object text {"a":1}
        // reaches JS as the quoted string "{\"a\":1}" and must be parsed twice.
        handler.complete(com.alibaba.fastjson.JSONObject.toJSONString(str_android_info));

    }

    @JavascriptInterface
    public void showInterstitial(Object data) throws JSONException{
    }

    @JavascriptInterface
    public void loadInterstitial(Object data) throws JSONException{
    }

    @JavascriptInterface
    public void showBanner(Object data) throws JSONException{
    }

    @JavascriptInterface
    public void destroyBanner(Object data) throws JSONException{
    }

    @JavascriptInterface
    public int getParentCenterMode(Object data) throws JSONException{
        return 0;
    }

    @JavascriptInterface
    public String getUserId(Object data) throws JSONException{
        return "";
    }

    @JavascriptInterface
    public boolean isApplicationFirstLaunch(Object data) throws JSONException {
        return mGameUtil.isApplicationFirstLaunch();
    }

    @JavascriptInterface
    public void loadNaviteAd(Object data) throws JSONException{

    }

    @JavascriptInterface
    public void updateNaviteAd(Object data) throws JSONException{

    }

    @JavascriptInterface
    public void destoryNativeAd(Object data) throws JSONException{
    }

    @JavascriptInterface
    public void nativeAdHide(Object data) throws JSONException{
    }

    @JavascriptInterface
    public void loadVideoAd(Object data) throws JSONException{

    }

    @JavascriptInterface
    public void showNativeAd(Object data) throws JSONException{
    }

    @JavascriptInterface
    public void showNativeNotificationAd(Object data) throws JSONException{
        // Unlike showVideoAd, this call is not posted to the UI thread; it runs on the thread that
        // delivered the bridge call.
        AdSdkInterfaceManager.getInstance().showNativeNotificationAd((Activity)mContext);
    }

    @JavascriptInterface
    public void destroyNativeAd(Object data) throws JSONException {
    }

    @JavascriptInterface
    public void createNaviteAd(Object data) throws JSONException{
    }

    @JavascriptInterface
    public void nativeAdShow(Object data) throws JSONException{
    }

    @JavascriptInterface
    public void setNaviteAdOnError(Object data,CompletionHandler<String> handler) throws JSONException{
    }

    @JavascriptInterface
    public void setNaviteAdOnLoad(Object data,CompletionHandler<String> handler) throws JSONException{
    }


}
