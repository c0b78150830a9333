/*
 * Keeps one process-wide object that wraps the app's key-value store, LocalStorageHelp, which is
 * opened with the same fixed pair of arguments almost everywhere. It persists install time, open
 * counts, daily flags, favourites, VIP state, cached config, the rating-prompt state and a
 * consecutive-day streak. setContext must run before the instance methods that use mContext,
 * because those pass it to the store. setContext then, in order, bumps the open count, records the
 * install time on first run, clears the session ad flag, stamps the launch time and updates the
 * streak. Calendar-day comparisons go through getDayInterval, and a few answers are memoised in
 * fields so later calls skip the store.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.operation.MainTimer;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zendavo.zendavo.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.DateTimeUtils;

public class PersistenceData {
    /**
     * Created lazily by getInstance; the synchronized accessor keeps two threads from each
     * building their own instance.
     */
    private static PersistenceData instance;
    private Context mContext;

    public static synchronized PersistenceData getInstance() {
        if (instance == null) {
            instance = new PersistenceData();
        }
        return instance;
    }

    /**
     * The application context is kept rather than the caller's, so holding it in this long-lived
     * singleton does not pin an Activity.
     */
    public void setContext(Context ctx) {
        mContext = ctx.getApplicationContext();
        updateAppOpenCount();
        // Called only for its side effect: on the very first launch it writes the install
        // timestamp that later day-interval checks read.
        getApkInstallMillis();
        initIsShowedAdFlag();

        //记录app启动时间戳
        appLaunchTime = System.currentTimeMillis();

        //连续登录
        checkConsecutiveDay();
    }

    /**
     * Example: launched 90,500 ms ago gives 90, since the long division already drops the fraction
     * before Math.floor.
     */
    public int appUseTime() {
        //计算app使用时长s
        return (int) Math.floor((System.currentTimeMillis() - appLaunchTime)/1000);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns true when no flag exists, storing now as the flag; otherwise it does not update the
     * flag, so callers use updateDayTimeFlag to mark the day as handled.
     */
    public boolean isNewDay() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String LastUserDayFlag = mlocalStorageHelp.getItem("TIME_DAY_FLAG");
        if (TextUtils.isEmpty(LastUserDayFlag)) {
            mlocalStorageHelp.setItem("TIME_DAY_FLAG",String.valueOf(System.currentTimeMillis()));
            return true;
        }
        long millisecond = Long.parseLong(LastUserDayFlag);
        Date lastFlag = new Date(millisecond);
        Date curDate = new Date();
        SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd");
        try {
            // The format-then-parse round trip drops the time of day in the local zone, so 23:50
            // on one day and 00:10 the next compare as different days.
            lastFlag = df.parse(df.format(lastFlag));
            curDate = df.parse(df.format(curDate));
        }catch (Exception e){
        }
        // If parsing failed, both dates keep their time of day and after() compares exact instants
        // instead.
        return curDate.after(lastFlag);
    }

    public void updateDayTimeFlag() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("TIME_DAY_FLAG",String.valueOf(System.currentTimeMillis()));
    }

    public  boolean isShowBMatrixDialog() {
        // A stored install time from any earlier calendar day gives an interval above 0; installs
        // from today never show the dialog.
        int intervalDay = PersistenceData.getDayInterval(getApkInstallMillis());
        // isNewDay runs only when the interval test passes, because && short-circuits, so the
        // first-time flag write happens only then.
        if (intervalDay > 0 &&  isNewDay()) {
            return true;
        }
        return false;
    }

    public long getApkInstallMillis() {
        LocalStorageHelp mlocalStorageHelp =LocalStorageHelp.getInstance(mContext,"100000","100000");
        // The first call stores now and returns it; every later call returns that stored value
        // unchanged.
        String time = mlocalStorageHelp.getItem("FIRST_OPPEN_TIME_01");
        if (TextUtils.isEmpty(time)) {
            mlocalStorageHelp.setItem("FIRST_OPPEN_TIME_01",System.currentTimeMillis() + "");
            return System.currentTimeMillis();
        } else {
            return Long.parseLong(time);
        }
    }
    public boolean isAllowPushDayPlayInfo(int playDay ) {
        // Each playDay up to 2 answers true once ever, because its key is written on that first
        // true; larger days always answer false.
        if (playDay > 2) {
            return false;
        }
        String key="firebase-loginday_" + playDay;
        LocalStorageHelp mlocalStorageHelp =LocalStorageHelp.getInstance(mContext,"100000","100000");
        String time = mlocalStorageHelp.getItem(key);
        if (TextUtils.isEmpty(time)) {
            mlocalStorageHelp.setItem(key,"1");
            return true;
        }else {
            return false;
        }
    }

    /**
     * Both instants are cut to local calendar days first. Example: old at 23:00, cur at 01:00 the
     * next day gives 1, even though only two hours passed. The result is negative when curMillis
     * is the earlier day, and 0 if parsing fails.
     */
    public static int getDayInterval(long curMillis, long oldMillis) {
        SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd");
        Date oldDate = new Date(oldMillis);
        Date curDate = new Date(curMillis);
        try {
            oldDate = df.parse(df.format(oldDate));
            curDate = df.parse(df.format(curDate));
        }catch (Exception e){
            return  0;
        }
        // Rounded, since a day across a daylight-saving change is an hour short or long.
        return (int) Math.round((curDate.getTime() - oldDate.getTime())/(1000.0 * 60 * 60 *24));
    }

    public static int getDayInterval(long oldMillis) {
        return getDayInterval(System.currentTimeMillis(), oldMillis);
    }

    public static int getDayIntervalWithAppInstallTime() {
        return getDayInterval(System.currentTimeMillis(), PersistenceData.getInstance().getApkInstallMillis());
    }

    public boolean isNewUserWithTime() {
        // True only while the current local calendar day is the install day.
        return getDayIntervalWithAppInstallTime() == 0;
    }

    //是否收藏
    public boolean isGameCollect(String name) {
        // Favourites live under "collect" as a JSON array of GameRealData and are matched on
        // game_name.
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String collectStr = mlocalStorageHelp.getItem("collect");
        if (collectStr == null || collectStr.length() == 0) {
            return false;
        }
        List<GameRealData> collectData = JSONArray.parseArray(collectStr, GameRealData.class);
        for (GameRealData gameInfo: collectData) {
            if (gameInfo.game_name.equals(name)) {
                return true;
            }
        }
        return false;
    }
    //收藏
    public boolean CollectGameOrDisCollect(String name) {
        // Toggles a favourite. An absent name is added at the front from DataManager's GameInfo
        // and reported through HttpUtils, and a present one is removed.
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String collectStr = mlocalStorageHelp.getItem("collect");
        List<GameRealData> collectData;
        if (collectStr == null || collectStr.length() == 0) {
            collectData = new ArrayList<>();
        } else {
            collectData = JSONArray.parseArray(collectStr, GameRealData.class);
        }
        GameRealData cacheData = null;
        // If several entries share the name, the last match is the one chosen, and only it is
        // removed.
        for (GameRealData gameInfo: collectData) {
            if (gameInfo.game_name.equals(name)) {
                cacheData = gameInfo;
            }
        }
        if (cacheData == null) {
            GameInfo info = DataManager.getInstance().getGameInfo(name);
            // When DataManager has no info for the name, nothing is added, yet the report is still
            // sent.
            if (info != null) {
                collectData.add(0, new GameRealData(info.getId(), info.getName(), info.getImgurl(), info.getDownUrl(), info.getVersion(), "1"));
            }
            HttpUtils.sendCollectInfo(name);
        } else {
            collectData.remove(cacheData);
        }

        mlocalStorageHelp.setItem("collect", JSON.toJSONString(collectData));
        // The new state is re-read from the store, so the caller gets what was actually saved.
        return isGameCollect(name);
    }

    public void saveRejectUserAgreementTime() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("saveRejectUserAgreementTime",System.currentTimeMillis()+"");

    }

    public boolean isAllowAgainShowUserAgreement() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        // Missing timestamp means never rejected, so the agreement may be shown.
        String value = mlocalStorageHelp.getItem("saveRejectUserAgreementTime");
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        long prevTime = Long.parseLong(value);
        // 86,400,000 ms fits in int, so the int multiplication does not overflow. Example:
        // rejected at T, the check is false at T+23h and true at T+25h, because the comparison is
        // strict.
        long spaceTime = 1000 * 60 * 60 *24;
        long curTime = System.currentTimeMillis();
        return  curTime - spaceTime > prevTime;
    }

    public void saveRequestPermissionsTime() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("saveRequestPermissionsTime",System.currentTimeMillis()+"");
    }

    public boolean isAllowAgainRequestPermissions() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String value = mlocalStorageHelp.getItem("saveRequestPermissionsTime");
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        long prevTime = Long.parseLong(value);
        // Two days is 172,800,000 ms, which still fits in int.
        long spaceTime = 1000 * 60 * 60 *24 * 2;
        long curTime = System.currentTimeMillis();
        return  curTime - spaceTime > prevTime;
    }


    public void saveUserAgreementStatus() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("UserAgreementStaus","1");
    }

    public boolean isConfirmUserAgreement() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String value = mlocalStorageHelp.getItem("UserAgreementStaus");
        if (TextUtils.isEmpty(value)) {
            return  false;
        }
      // Only the exact value "1" written by saveUserAgreementStatus counts as confirmed.
      return value.equals("1");
    }

    public void InitDefaultList() {
        // The list is rebuilt from the "history" cache only when DataManager's game list is empty,
        // so a populated list is never overwritten.
        if (DataManager.getInstance().getGameList().size() == 0) {
            LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
            String str1 = mlocalStorageHelp.getItem("history");
            List<GameInfo> gameList = new ArrayList<>();
            List<GameRealData> cacheData = JSONArray.parseArray(str1, GameRealData.class);
            // The null guard turns a missing or unparsable history into an empty list, so
            // DataManager still receives a list.
            for (GameRealData gameInfo: cacheData == null ? new ArrayList<GameRealData>() : cacheData) {
                gameList.add(new GameInfo(gameInfo.game_name, gameInfo.real_name, gameInfo.pic_url, gameInfo.down_url, gameInfo.version));
            }
            DataManager.getInstance().setGameList(gameList);
        }
    }
    public  Boolean _getIsFakeVip() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String value = mlocalStorageHelp.getItem("vip");
        if (value != null && value.length() != 0) {
            return value.equals("1");
        } else {
            return false;
        }
    }

    public  Boolean getIsVip() {
        // True when either the local "vip" flag set by setVip is "1" or a paid period is still
        // running.
        return  _getIsFakeVip() ||  _getIsVipReal();

    }

    /**
     * Needs a stored login whose openId is non-empty, plus a "vipEndTime" in seconds.
     */
    public Boolean _getIsVipReal() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String loginStr = mlocalStorageHelp.getItem("login");
        if (loginStr != null && loginStr.length() != 0) {
            LoginInfo loginInfo = JSONObject.parseObject(loginStr, LoginInfo.class);
            if (loginInfo.getOpenId().length() == 0) {
                return false;
            }
            String value = mlocalStorageHelp.getItem("vipEndTime");
            // A stored "0" is treated the same as no end time.
            if (value != null && value.length() != 0 && !value.equals("0")) {
                Date date = new Date();
                // Seconds are scaled to milliseconds before comparing. Example: "1000" becomes
                // 1,000,000 ms, long past, so the result is false.
                return Long.parseLong(value) * 1000 - date.getTime() > 0;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void setVip(Boolean state) {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("vip", state ? "1" : "0");
    }

    public Boolean getIsEducationVip() {
        // A running paid period counts, but unlike getIsVip the local "vip" flag does not.
        if (_getIsVipReal()) {
            return true;
        }
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String value = mlocalStorageHelp.getItem("educationvip");
        if (value != null && value.length() != 0) {
            return value.equals("1");
        } else {
            return false;
        }
    }

    public void setEducationVip(Boolean state) {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("educationvip", state ? "1" : "0");
    }

    /**
     * Returns "" when there is no login or its openId is empty, so callers never get null from
     * this method.
     */
    public String getLoginOpenId() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String str = mlocalStorageHelp.getItem("login");
        if (str == null || str.length() == 0) {
            return "";
        }else {
            LoginInfo loginInfo = JSONObject.parseObject(str, LoginInfo.class);
            if (loginInfo.getOpenId().length() == 0) {
                return "";
            }
            return loginInfo.getOpenId();
        }

    }

    public void saveGameMd5(Context mContext,String md5) {
        // Uses the context argument, not mContext, to open the store.
        LocalStorageHelp tsLs=LocalStorageHelp.getInstance(mContext,"100000","100000");
        tsLs.setItem("firstGameMd5",md5);
    }

    public boolean isNeedUpdateInstall(Context mContext, String md5) {
        LocalStorageHelp tsLs=LocalStorageHelp.getInstance(mContext,"100000","100000");
        String oldMd5 =  tsLs.getItem("firstGameMd5");
        // No stored hash means nothing was installed yet, so an install is needed.
        if (oldMd5 == null || oldMd5.length() == 0) {
            return true;
        } else {
            return !oldMd5.equals(md5);
        }
    }

    public void setNavigateList(String list) {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("NavigateList", list);
    }

    public String getNavigateList() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        return  mlocalStorageHelp.getItem("NavigateList");
    }

    /**
     * The object's toString is stored as-is, and getDynamicAdConfig parses it back with
     * JSON.parseObject, so it must yield JSON object text.
     */
    public void cacheDynamicAdConfig(Object data) {
        if (data == null) {
            return;
        }
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("cacheAdData", data.toString());
    }

    public JSONObject getDynamicAdConfig() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String cache = mlocalStorageHelp.getItem("cacheAdData");
        if (TextUtils.isEmpty(cache)) {
            return null;
        }

        // Missing cache gives null rather than an empty object; callers must check.
        return JSON.parseObject(cache);
    }

    public void cacheDynamicConfig(Object data) {
        if (data == null) {
            return;
        }
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("cacheLoginData", data.toString());
    }

    public Map<String,Object> getDynamicConfig() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String cache = mlocalStorageHelp.getItem("cacheLoginData");
        if (TextUtils.isEmpty(cache)) {
            return  null;
        }
        // Reads the same way as getDynamicAdConfig but from "cacheLoginData", which
        // cacheDynamicConfig writes.
        return JSON.parseObject(cache);
    }

    public String getTempOpenId() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String cache = mlocalStorageHelp.getItem("tempOpenId");
        // Never returns null; a missing id reads as "".
        return TextUtils.isEmpty(cache) ? "" : cache;
    }

    public  void setTempOpenId(String tempOpenId) {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        mlocalStorageHelp.setItem("tempOpenId", tempOpenId);
    }

    /**
     * Appends the hash without de-duplication, so repeated calls with the same value store it more
     * than once.
     */
    public void updateQuietDownloadOkList(String gameWebMd5) {
        List<String> list = new ArrayList<>();
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String cache = mlocalStorageHelp.getItem("QuietDownloadOkList");
        if (cache != null && cache.length() != 0) {
            list = JSONObject.parseArray(cache, String.class);
            list.add(gameWebMd5);
        }else {
            list.add(gameWebMd5);
        }
        mlocalStorageHelp.setItem("QuietDownloadOkList",  JSON.toJSONString(list));
    }

    /**
     * Pops the first entry of GAME_PLAY_INFO, writes the remaining entries back and returns that
     * game's folder under the app's files directory. Each call removes exactly one entry; it
     * returns null when the list is missing or empty.
     */
    public String getDeleteGamePath() {
        LocalStorageHelp mlocalStorageHelp = LocalStorageHelp.getInstance(mContext,"100000","100000");
        String  str = mlocalStorageHelp.getItem("GAME_PLAY_INFO");
        if (str == null || str.length() == 0) {
            return null;
        }
        List<HashMap<String,Object>> data = new ArrayList<>();
        JSONArray myArray =  (JSONArray) JSON.parse(str);
        for(int i=0;i<myArray.size();i++){
            // Each element is re-serialized and parsed into a plain HashMap so "gameId" can be
            // read by key.
            HashMap<String,Object> temp = JSONObject.parseObject(JSONObject.toJSONString(myArray.get(i)),HashMap.class);
            data.add(temp);
        }
        if (data.size() > 0) {
            HashMap<String,Object> info =  data.remove(0);
            String gameId = info.get("gameId").toString();
            mlocalStorageHelp.setItem("GAME_PLAY_INFO",JSON.toJSONString(data));
            data.clear();
            return mContext.getFilesDir().getPath() + "/games/" + gameId;

        }
        return null;
    }

    public void saveDownLoadFailInfo(int code) {
        try {


        String status[] = {
                "",
                "连接服务器失败",
                "重复下载（已经有一个相同下载任务开启）",
                "磁盘空间不足",
                "设置了非WIFI环境不可以下载"
        };
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveDownLoadFailInfo(int code, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            String status[] = {
                    "",
                    "连接服务器失败",
                    "重复下载（已经有一个相同下载任务开启）",
                    "磁盘空间不足",
                    "设置了非WIFI环境不可以下载"
            };

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getMiniGameInstallTime(String appid) {
        // This store is opened with the appid rather than the fixed value, so each mini game keeps
        // its own install time.
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,appid,"100000");
        String dayFlag = lh.getItem("MiniGameInstallTime");
        if (TextUtils.isEmpty(dayFlag)) {
            // Stored in seconds, unlike getApkInstallMillis, which keeps milliseconds.
            long nowSec = System.currentTimeMillis()/1000;
            lh.setItem("MiniGameInstallTime",String.valueOf(nowSec));
            return nowSec;
        }
        return Long.valueOf(dayFlag);

    }

    /**
     * setContext increments AppOpenCount before anyone asks, so "1" means this is the first
     * launch.
     */
    public boolean isNewuser() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String dayFlag = lh.getItem("AppOpenCount");
        if (TextUtils.isEmpty(dayFlag)) {
            return true;
        }
        return dayFlag.equals("1");
    }

    /**
     * Memoised value; isOnlineVersionCacheUpdate stays false until saveIsOnlineVersionCache runs,
     * and until then every read goes to the store.
     */
    boolean isOnlineVersionCacheUpdate = false;
    boolean isOnlineVersionCache = false;
    public boolean getIsOnlineVersionCache() {
        if (isOnlineVersionCacheUpdate) {
            return  isOnlineVersionCache;
        }else {
            LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
            String dayFlag = lh.getItem("IsOnlineVersionCache");
            if (TextUtils.isEmpty(dayFlag)) {
                return false;
            }
            return dayFlag.equals("1");
        }


    }

    public void saveIsOnlineVersionCache(boolean state) {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        lh.setItem("IsOnlineVersionCache",state ? "1" :"0");
        isOnlineVersionCacheUpdate = true;
        isOnlineVersionCache = state;

    }

    /**
     * The first launch writes "1" and each later launch adds one to the stored count.
     */
    void updateAppOpenCount() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String dayFlag = lh.getItem("AppOpenCount");
        if (TextUtils.isEmpty(dayFlag)) {
            lh.setItem("AppOpenCount","1");
        }else {
            int count = Integer.parseInt(dayFlag);
            lh.setItem("AppOpenCount", String.valueOf(count + 1));
        }

    }

    public void saveAudioLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        lh.setItem("LanguageMode",language);
    }

    public String getAudioLanguage() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String result = lh.getItem("LanguageMode");
        // Only a null value falls back to "en"; saveAudioLanguage never stores an empty string.
        return result == null ? "en" : result;
    }

    /**
     * Reads the accumulated "Duration" and also loads it into _useTime; returns -1 when the value
     * is missing or not a number.
     */
    private int getDuration() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String dayFlag = lh.getItem("Duration");
        if (!TextUtils.isEmpty(dayFlag)) {
            try {
                _useTime = Integer.parseInt(dayFlag);
                return _useTime;
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        return -1;
    }

    public void statisticalsDuration(int value) {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        // A missing Duration counts as 0. Example: a first call with 30 stores 30.
        int duration =  Math.max(getDuration(), 0) + value;
        lh.setItem("Duration",String.valueOf(duration));
    }

    /**
     * Latched true once the prompt has ended, so later checks skip the store.
     */
    private boolean isShowAppraiseEnd = false  ;
    /**
     * Cached accumulated duration; 0 means not loaded, so a stored 0 is re-read on every check.
     */
    private int _useTime = 0;
    /**
     * Server setting DC_SCORE_WINDOW chooses the rule. 1 always shows, 2 shows once stored
     * duration plus the current run time reaches 600, and any other value never shows.
     */
    public boolean isShowAppraise() {
        if (isShowAppraiseEnd) {
            return false;
        }
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String dayFlag = lh.getItem("Appraise_end");
        if (!TextUtils.isEmpty(dayFlag)) {
            isShowAppraiseEnd = true;
            return false;
        }else {
            if (DataManager.getInstance().getServerAdConfig(DataManager.DC_SCORE_WINDOW) == 1) {
                return true;
            }else if (DataManager.getInstance().getServerAdConfig(DataManager.DC_SCORE_WINDOW) == 2){
                // getDuration is called for its side effect of filling _useTime; its return value
                // is ignored.
                if (_useTime == 0) {
                    getDuration();
                }
                if (_useTime + MainTimer.getInstance().getAppRunTime() >= 60*10) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Same as isShowAppraise(), but the caller gives the threshold and the server setting is not
     * consulted.
     */
    public boolean isShowAppraise(long useTime) {
        if (isShowAppraiseEnd) {
            return false;
        }
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String dayFlag = lh.getItem("Appraise_end");
        if (!TextUtils.isEmpty(dayFlag)) {
            isShowAppraiseEnd = true;
            return false;
        }else {
            if (_useTime == 0) {
                getDuration();
            }
            if (_useTime + MainTimer.getInstance().getAppRunTime() >= useTime) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void saveAppraiseEndState() {
        isShowAppraiseEnd = true;
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        // Any non-empty value marks the end; "over" is just what is written here.
        lh.setItem("Appraise_end","over");
    }

    /**
     * Returns a JSON array of only the gameId strings; a missing value or any parse or cast
     * failure gives "[]".
     */
    public String getGamePlayInfo() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String ret = lh.getItem("GAME_PLAY_INFO");
        if (TextUtils.isEmpty(ret)) {
            return "[]";
        }
        JSONArray array = null;
        try {
            array = (JSONArray)JSON.parse(ret);
            List<String> values = new ArrayList();
            for(int i=0;i<array.size();i++){
                JSONObject temp = (JSONObject) array.get(i);
                values.add(temp.getString("gameId"));
            }
            return JSON.toJSONString(values);
        }catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }

    public boolean isAllowRequestGameList() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String dayFlag = lh.getItem("REQUST_GAMELIST_DATE");
        if (TextUtils.isEmpty(dayFlag)) {
            return true;
        }
        // Day numbers here are whole days since the epoch in UTC, unlike getDayInterval, which
        // uses local calendar days. Example: last request at 23:00 UTC and now 01:00 UTC the next
        // day give different numbers, so a request is allowed.
        long nowDay = (long) Math.floor(System.currentTimeMillis()/(24*60*60*1000));
        long lastDay = (long) Math.floor((Long.valueOf(dayFlag))/(24*60*60*1000));
        return nowDay != lastDay;
    }

    public void updateRequestGameListTime() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        lh.setItem("REQUST_GAMELIST_DATE", System.currentTimeMillis() + "");
    }

    /**
     * Stores the flag as "1" or "0" under "MiAutoLogin".
     */
    @Deprecated
    public void setMiAutoLoginEnable( Boolean value) {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        lh.setItem("MiAutoLogin",value ? "1":"0");
    }

    @Deprecated
    public boolean IsMiAutoLogin() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String value = lh.getItem("MiAutoLogin");
        if (value != null && value.length() != 0) {
            return value.equals("1");
        } else {
            return false;
        }
    }

    /**
     * A game with no stored version is not reported as needing an update; only a stored version
     * that differs counts.
     */
    public boolean isNeedUpdateMinigame(String appid, String version) {
        if (version == null || appid == null) {
            return  false;
        }
        String oldVersion = getGameVersion(appid);
        if (TextUtils.isEmpty(oldVersion)) {
            return false;
        } else {
            return !oldVersion.equals(version);
        }
    }
    public void setGameVersion(String id, String Version) {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        // The raw id is the key in the shared store, so it shares a namespace with every other key
        // here.
        lh.setItem(id, Version);
    }
    public String getGameVersion(String id) {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        return lh.getItem(id);
    }

    private void saveDayKeepFlag(int day) {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        lh.setItem("keep_send_" + day,"1");
    }

    private boolean isAllowSendDayKeepEvent(int day) {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String  value =  lh.getItem("keep_send_" + day);
        if (!TextUtils.isEmpty(value)) {
            // Any stored value other than "1" still allows the event.
            return !"1".equals(value);
        } else {
            return true;
        }
    }

    public void checkNextDayKeep() {
        int day = PersistenceData.getDayIntervalWithAppInstallTime();
        // The "keep2" event goes out only on the calendar day right after install, and at most
        // once, because of the keep_send_1 flag.
        if (day == 1) {
            if (isAllowSendDayKeepEvent(day)) {
                Bundle bundle =new Bundle();
                bundle.putString("appVersion", BuildConfig.VERSION_NAME);
                FirebaseAnalytics.getInstance(MyApplication.getContext()).
                        logEvent("keep2", bundle);
                saveDayKeepFlag(day);
            }
        }
    }

    /**
     * Reset on every launch, so isShowedAdFlag reports on the current session only.
     */
    void  initIsShowedAdFlag() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        lh.setItem("HAIWAI_AD_SHOW","0");
    }
    /**
     * Only "1" counts; initIsShowedAdFlag writes "0" on each launch.
     */
    public boolean isShowedAdFlag() {
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String  value =  lh.getItem("HAIWAI_AD_SHOW");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.equals("1");
    }

    /**
     * Memoised stored value; an empty string means not loaded yet. Nothing in this class writes
     * "AgeRestrictedUserStatus".
     */
    String ageRestrictedUserStatus = "";
    public boolean getAgeRestrictedUserStatus() {
        if (!TextUtils.isEmpty(ageRestrictedUserStatus)) {
            return  ageRestrictedUserStatus.equals("1");
        }
        LocalStorageHelp lh =  LocalStorageHelp.getInstance(mContext,"100000","100000");
        String value =  lh.getItem("AgeRestrictedUserStatus");

        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Cached only when the store had a value, so a missing value is looked up again on each
        // call.
        ageRestrictedUserStatus = value;
        return  ageRestrictedUserStatus.equals("1");
    }

    /**
     * A string that fails to parse as "yyyy-MM-dd HH:mm:ss" yields the current time instead of an
     * error.
     */
    public static long timeToStamp(String time) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        }catch (Exception e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
        return date.getTime();
    }

    public static boolean isNeedSendKochavaEvent() {
        // If the limit date fails to parse it becomes now, and a stored install time from the past
        // never exceeds it, so the answer is false.
        return PersistenceData.getInstance().getApkInstallMillis() > PersistenceData.timeToStamp(GameConst.KOCHAVA_SDK_LIMIT_DATE);
    }

    private long appLaunchTime;
    /**
     * Public streak of launches on consecutive calendar days, starting at 1.
     */
    public int consecutiveDay = 1;
    /**
     * With no previous open time, the streak starts at 1 and this launch becomes the reference.
     * Otherwise a gap of exactly 1 day raises the streak and moves the reference; more than 1
     * resets it to 1; a 0-day gap leaves it unchanged. Example: stored 3, last open yesterday,
     * gives 4.
     */
    void checkConsecutiveDay() {


        String storedConsecutiveDay = LocalStorageHelp.getInstance(mContext).getItem("consecutiveDay");
        if (!TextUtils.isEmpty(storedConsecutiveDay)) {
            consecutiveDay = Integer.parseInt(storedConsecutiveDay);
        }

        String  preOpenTime = LocalStorageHelp.getInstance(mContext).getItem("PRE_OPEN_APP_TIME");
        if (TextUtils.isEmpty(preOpenTime)) {
            LocalStorageHelp.getInstance(mContext).
                    setItem("PRE_OPEN_APP_TIME", String.valueOf(appLaunchTime));
            consecutiveDay = 1;

            LocalStorageHelp.getInstance(mContext).
                    setItem("consecutiveDay", String.valueOf(consecutiveDay));
        }else {
            //判断是否连续登录
           int dateD = DateTimeUtils.DateDifference(Long.parseLong(preOpenTime), appLaunchTime);
           if (dateD == 1) {
               consecutiveDay ++;
               LocalStorageHelp.getInstance(mContext).
                       setItem("PRE_OPEN_APP_TIME", String.valueOf(appLaunchTime));
           }else if (dateD > 1) {
               //重置为1
               consecutiveDay = 1;
           }

            LocalStorageHelp.getInstance(mContext).
                    setItem("consecutiveDay", String.valueOf(consecutiveDay));

        }
    }

    public void onStop() {
        // Saving this session's launch time makes the next launch measure its gap from this
        // session.
        LocalStorageHelp.getInstance(mContext).setItem("PRE_OPEN_APP_TIME", String.valueOf(appLaunchTime));
    }
}
