/*
 * Besides forwarding calls, the class handles the game-list cache itself. readGameListCache
 * prefers caches/gamelist.json under the app's files directory and falls back to the bundled
 * gamelist.json asset. writeGameListCache creates the caches directory and saves the data there as
 * UTF-8. Both take their Context from PersistenceData, which must already hold one.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;

import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.http.FakerHttp;
import com.example.littleGame.http.HttpBase;
import com.example.littleGame.http.MainHttp;
import com.example.littleGame.model.PersistenceData;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * Static facade: every call forwards to httpBase, which init chooses from
 * GameConst.IS_YYWL_MAIN_ACCOUNT. httpBase stays null until init runs, so init must come before any
 * other method here.
 */
public class HttpUtils {
    /**
     * Written only by init; calling init again switches the implementation for all later calls.
     */
    static HttpBase httpBase ;
    public  static  void init(){
        if(GameConst.IS_YYWL_MAIN_ACCOUNT){
            httpBase = new MainHttp();
        }else{
            httpBase = new FakerHttp();
        }
    }
    static public void post(String http_url, String params, HttpResponseCall callBack) {
        httpBase.post(http_url,params,callBack);
    }

    static public void sendCollectInfo(String appId) {
        httpBase.sendCollectInfo(appId);
    }


    static public void onResume(GameUtil context) {
        httpBase.onResume(context);
    }


    static public void onPause(GameUtil context) {
        httpBase.onPause(context);
    }

    /**
     * Callback type for registerLoginCallback. What data holds is up to the HttpBase
     * implementation.
     */
    public interface HttpUtilsDataCallBack {
        void onData(Object data);
    }

    public static void registerLoginCallback(HttpUtilsDataCallBack loginCallback) {
        httpBase.registerLoginCallback(loginCallback);
    }


    public static void androidLogin(final HttpResponseCall callback) {
        httpBase.androidLogin(callback) ;
    }


    static void sendRequestErrInfo(String err_url, String err_info) {

    }

    /**
     * Returns "" when neither source exists. The file wins whenever it exists, even if it is
     * empty. ReadFile ends every line with \n, while readAssetFile joins lines with no separator,
     * so the two sources can give different text for the same JSON.
     */
    static String readGameListCache() {
        String str = "";
        Context context = PersistenceData.getInstance().getContext();
        String filePath = context.getFilesDir().getPath() + "/caches/gamelist.json";
        if (FileInner.Exists(filePath)) {
            str = FileInner.ReadFile(filePath, "utf-8");
        } else if (FileInner.ExistsAsset(context, "gamelist.json")) {
            str = FileInner.readAssetFile(context, "gamelist.json");
        }
        return str;
    }

    static void writeGameListCache(String data) {
        Context context = PersistenceData.getInstance().getContext();
        // getFilesDir is app-private storage, so the cache is kept per app and read back by
        // readGameListCache from the same path.
        String directoryPath = context.getFilesDir().getPath() + "/caches";
        File file = new File(directoryPath);
        // The directory is made first because WriteFile's FileOutputStream fails when the parent
        // is missing. WriteFile's boolean result is not passed back to the caller.
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = directoryPath + "/gamelist.json";
        FileInner.WriteFile(filePath, data, "utf-8");
    }

    static public void allYYGamedata(HttpResponseCall call) {
        httpBase.allYYGamedata(call);


    }

    static public void updateUserInfo(String device_token) {
        httpBase.updateUserInfo(device_token);
    }

    static public void rechargeInfo(final HttpResponseCall callback)
    {

        httpBase.rechargeInfo(callback);
    }
    /**
     * Same as rechargeInfo(callback), but passes mydataversion through to httpBase.
     */
    static public void rechargeInfo(final HttpResponseCall callback,int mydataversion)
    {

        // mydataversion is passed through without any check or change here.
        httpBase.rechargeInfo(callback,mydataversion);
    }


    /**
     * The Activity is handed to the HttpBase implementation together with the product id and the
     * result callback.
     */
    static public void payLogic_other_google(String product_id, final CompletionHandler<String> resultCall, Activity activity) {
        httpBase.payLogic_other_google(product_id,resultCall,activity);
    }



    static public void verify_sms() {
        // Both outcomes are discarded, so the caller learns nothing about the result.
        HttpUtils.post("/erge_api.php?act=verify_sms", "{}", new HttpResponseCall() {
            @Override
            public void onResponse(Object result) {
            }

            @Override
            public void onError(Exception result) {
            }
        });
    }

    static public void useCoin(int coin_count,HttpResponseCall callback)
    {
        httpBase.useCoin(coin_count,callback);
    }

    static public void findUserBack(final HttpResponseCall callback)
    {
        httpBase.findUserBack(callback);
    }

    static public void onSubGameShow(String game_name) {
        httpBase.onSubGameShow(game_name);
    }

    static public void onSubGameHide() {
        httpBase.onSubGameHide();
    }



    static public void requstPayResult(final String orderID, final String token) {
        httpBase.requstPayResult(orderID,token);
    }

    static public void add_navigate_click(final int to_appid, final int navigateType, final int show_type) {
        httpBase.add_navigate_click(to_appid, navigateType, show_type);
    }
}
