/*
 * Sends HTTP requests to endpoints under GameConst.URL through OkHttpUtils and passes the results
 * to HttpResponseCall callbacks, running GET responses through AESUtil.Decrypt before delivery. It
 * also builds JSON reports of how long a user stayed, using a static timer that measures the
 * seconds between successive calls. It keeps a per-instance list of login callbacks, which are
 * fired at once when DataManager already holds login data or held until dispatchedRegisterCallback
 * delivers "android_login". The game list is cached as gamelist.json under the app's files
 * directory, and readGameListCache falls back to a bundled asset of the same name.
 */
package com.example.littleGame.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.AESUtil;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.UUtils;
import com.zendavo.zendavo.BuildConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import wendu.dsbridge.CompletionHandler;

/**
 * Instance methods share the callBacks list, while the timer fields, get, get4lhs and
 * getRandomString are static and shared by all instances.
 */
public class HttpBase {
    public static final String TAG = "HttpUtils";
    /**
     * Time in milliseconds of the last getStayorleaveSecond call; 0 means no call yet, so the
     * first call only starts the timer.
     */
    private static long sendTime = 0L;
    /**
     * Last measured duration in whole seconds; it is still 0 when the first call returns it.
     */
    private static int value;
    // 类中成员变量：回调列表
    public List<HttpUtils.HttpUtilsDataCallBack> callBacks = new ArrayList<>();

    /**
     * Builds a string of length characters, each picked with equal odds from uppercase letters,
     * lowercase letters or digits; a length of 0 or less yields "". For a letter,
     * Math.random()*25+65 is rounded, so 0.5 gives 77.5, which rounds to 78, 'N'; the result spans
     * 65..90, and the two end letters are half as likely as the others.
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(3);
            switch (number) {
                case 0:
                    sb.append((char) Math.round(Math.random() * 25 + 65));
                    break;
                case 1:
                    sb.append((char) Math.round(Math.random() * 25 + 97));
                    break;
                case 2:
                    sb.append(String.valueOf(new Random().nextInt(10)));
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }

    //----------------------------post 请求  封装接口    --------------------
    public void post(final String api, String data, final HttpResponseCall callback) {
        // Parses data as a JSON object and adds random 20- and 16-character strings under "a" and
        // "z" before posting, so the body sent differs from the logged data and changes on every
        // call; data must be JSON object text. The callback gets the raw response body string,
        // with no decryption, unlike get.
        String url = GameConst.URL + api;
        Log.d(TAG, "post: " + url + " data:" + data);
        JSONObject json = JSON.parseObject(data);
        String a = getRandomString(20);
        String z = getRandomString(16);

        json.put("a", a);
        json.put("z", z);
        data = json.toJSONString();
        // The try covers only building and starting the request; failures of the request itself
        // reach the callback through onError.
        try {
            OkHttpUtils
                    .postString()
                    .url(url)
                    .content(data)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }

                        @Override
                        public Object parseNetworkResponse(Response response, int i) throws Exception {
                            // The body is read as a string here so that onResponse receives a
                            // String.
                            return response.body().string();
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "post: api:" + api, e);
        }
    }

    /**
     * Sends a GET to GameConst.URL plus api; the body is read as text and decrypted with
     * AESUtil.Decrypt in onResponse, so the callback receives plaintext.
     */
    public static void get(final String api, final HttpResponseCall callback) {
        String url = GameConst.URL + api;
        Log.d("jsw", "get: " + url);
        // 解密api返回的实体

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        String aesStr = AESUtil.Decrypt(response.toString());
                        if (callback != null) {
                            callback.onResponse(aesStr);
                        }
                    }
                });

    }

    /**
     * Works like get, but decryption happens inside parseNetworkResponse, so onResponse already
     * holds the decrypted string.
     */
    public static void get4lhs(final String api, final HttpResponseCall callback) {
        String url = GameConst.URL + api;
        Log.d("jsw", "get: " + url);
        // 解密api返回的实体
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String string = response.body().string();
                        return AESUtil.Decrypt(string);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                });

    }

    /**
     * Returns the whole seconds since the previous call and restarts the timer. Calls at 10000 ms
     * and 13500 ms give 3500 / 1000 = 3; the very first call only records the time and returns 0.
     * The state is static, so every caller shares one timer.
     */
    public static int getStayorleaveSecond() {

        if (sendTime == 0) {
            sendTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            long second = now - sendTime;
            value = (int) (second / 1000);
            sendTime = now;
        }
        return value;
    }

    /**
     * Serializes a report with app_type 1 as JSON; appid goes into "content", while the install
     * time is looked up by util.getAppId(). device_token is always sent as "".
     */
    public String getOnShowHideData(String appid, int stayorleave_second, GameUtil util) {
        HashMap obj = new HashMap();
        obj.put("app_type", 1);
        obj.put("app_id", "732");
        obj.put("version", BuildConfig.VERSION_NAME);
        obj.put("userid", UUtils._openid);
        obj.put("content", appid);
        obj.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(util.getAppId()));
        obj.put("stayorleave_second", stayorleave_second);
        obj.put("device_token", "");

        return JSON.toJSONString(obj);
    }

    /**
     * Game-level variant with app_type 3, which also reads the GameInfo for util.getAppId() to
     * fill "aaid". Here stayorleave_second is the last parameter, but in getOnShowHideData it is
     * the second.
     */
    public String getOnShowHideGameData(String appid, GameUtil util, int stayorleave_second) {
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(util.getAppId());
        HashMap obj = new HashMap();
        obj.put("app_type", 3);
        obj.put("gameName", util.getAppId());
        obj.put("userid", UUtils._openid);
        obj.put("content", appid);
        obj.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(util.getAppId()));
        obj.put("stayorleave_second", stayorleave_second);
        obj.put("aaid", gameInfo.getAid());
        obj.put("android_version", BuildConfig.VERSION_NAME);
        obj.put("version", util.getGameVersion(util.getAppId()));

        return JSON.toJSONString(obj);
    }

    public void sendRequestErrInfo(String url, String data) {
    }

    public void sendCollectInfo(String message) {
    }

    public void add_navigate_click(final int to_appid, final int navigateType, final int show_type) {
    }

    public void payLogic_other_google(String pay_type, CompletionHandler<String> resultCall, Activity pActivity) {
    }

    public void requstPayResult(final String orderId, final String callback) {
    }

    public void useCoin(int num, HttpResponseCall cb) {
    }

    /**
     * Calls back synchronously when login data already exists; otherwise the callback waits in
     * callBacks until dispatchedRegisterCallback empties the list.
     */
    public void registerLoginCallback(HttpUtils.HttpUtilsDataCallBack callback) {
        if (DataManager.getInstance().isAndroidLogin()) {
            // 如果数据已经存在，直接回调
            callback.onData(DataManager.getInstance().getAndroidLoginData());
        } else {
            // 否则保存回调，等待数据后续通过 dispatch 触发
            callBacks.add(callback);
        }
    }

    /**
     * Only the type "android_login" is handled; any other type leaves queued callbacks in place.
     * Each waiting callback receives the same res once, then the list is cleared so a later
     * dispatch does not call them again.
     */
    public void dispatchedRegisterCallback(String type, Object res) {
        if ("android_login".equals(type)) {
            for (HttpUtils.HttpUtilsDataCallBack cb : callBacks) {
                cb.onData(res);
            }
            callBacks.clear(); // 数据下发后清空
        }
    }

    /**
     * Prefers the copy written by writeGameListCache, then the bundled asset gamelist.json;
     * returns "" when neither exists, so callers must handle empty text.
     */
    public String readGameListCache() {
        Context context = PersistenceData.getInstance().getContext();
        String filePath = context.getFilesDir().getPath() + "/caches/gamelist.json";
        if (FileInner.Exists(filePath)) {
            return FileInner.ReadFile(filePath, "utf-8");
        } else {
            if (FileInner.ExistsAsset(context, "gamelist.json")) {
                return FileInner.readAssetFile(context, "gamelist.json");
            }
            return "";
        }
    }

    public void writeGameListCache(String json) {
        Context context = PersistenceData.getInstance().getContext();

        // The caches directory is created first because the write targets a file inside it.
        String filePath = context.getFilesDir().getPath() + "/caches";
        File cacheFile = new File(filePath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        filePath = filePath + "/gamelist.json";
        // This path must match the one readGameListCache checks first, or cached lists will never
        // be read back.
        FileInner.WriteFile(filePath, json, "utf-8");
    }

    public void onResume(GameUtil gameUtil) {
        // The returned duration is discarded; the call only restarts the shared timer so the next
        // reading counts from this resume.
        HttpBase.getStayorleaveSecond();
    }

    public void onSubGameShow(String a) {
    }

    public void onSubGameHide() {
    }

    public void onPause(GameUtil gameUtil) {
    }

    public void updateUserInfo(String s) {
    }

    public void findUserBack(HttpResponseCall cb) {
    }

    public void rechargeInfo(HttpResponseCall cb, int res) {
    }

    public void rechargeInfo(HttpResponseCall cb) {
    }

    public void allYYGamedata(HttpResponseCall cb) {
    }

    public void androidLogin(HttpResponseCall cb) {
    }

    public interface HttpUtilsDataCallBack {
        void onData(Object data);
    }

}
