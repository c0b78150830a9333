/*
 * Holds the app's in-memory data: game records, raw navigate maps loaded lazily from persisted
 * JSON, the parsed login object, two NavigateData lists, native ad offsets and recharge products.
 * Navigate maps are merged into the game list through addGameInfo, so game lookups by id or
 * download URL also see navigate entries. setLoginData parses the login JSON, and
 * cacheDynamicConfig then fills the NavigateData lists and persists the config sections. The ad
 * config getters read the live login object first, then the persisted cache, then the
 * DataManager.DYNAMIC_CONFIG defaults. Only setGameList and the GameInfo overload of addGameInfo
 * are synchronized; the other methods use the shared lists without locking.
 */
package com.example.littleGame.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.pay.RechargeData;
import org.cocos2dx.javascript.service.SDKConfig;

import wendu.dsbridge.CompletionHandler;

public class DataBase {


    /**
     * Replaced by setGameList with the caller's own list object. It is matched by id in
     * addGameInfo and getGameInfo, and by download URL in getAppId.
     */
    protected List<GameInfo> gameList = new ArrayList<>();
    /**
     * Raw maps with keys such as "id", "name", "downUrl", "version" and "type". It stays empty
     * until setNavigateList or _getNavigateList fills it.
     */
    protected List<Map<String, String>> navigateList = new ArrayList<>();

    /**
     * Filled by cacheDynamicConfig from "navigate_list". Each setLoginData call appends to this
     * list and to the interstitial list, and nothing in this class clears them.
     */
    protected List<NavigateData> appNavigateDataList = new ArrayList<>();

    protected List<NavigateData> interstitialAdNavigateDataList = new ArrayList<>();

    /**
     * Stays null until setLoginData receives non-null data. isAndroidLogin tests it, and the vip
     * and coin getters return 0 while it is null.
     */
    protected JSONObject mAndroidLoginData = null;

    /**
     * Round-robin cursor for getInterstitialAdNavigateData. It only grows and is reduced modulo
     * the list size when read.
     */
    int currentNavigateIndex = 0;

    /**
     * Keys take the form "<navigateId>_ad_nx" or "<navigateId>_ad_ny" and are filled through the
     * bridge handler from getNativeAdConfigSaveHandler.
     */
    private Map<String, Integer> nativeConfig = new HashMap<>();

    public List<RechargeData> recharges = new ArrayList<>();

    public synchronized void setGameList(List<GameInfo> list) {
        gameList = list;
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }

    /**
     * An existing entry with the same id is updated in place through setGameInfo instead of being
     * added twice. A gameInfo with a null id never matches, so it is appended.
     */
    public synchronized void addGameInfo(GameInfo gameInfo) {
        if (gameInfo == null)
            return;
        boolean has = false;
        for (GameInfo gi : gameList ) {
            if (gi != null && gi.getId() != null && gi.getId().equals(gameInfo.getId())) {
                gi.setGameInfo(gameInfo);
                has = true;
                break;
            }
        }
        if (!has) {
            gameList.add(gameInfo);
        }
    }

    public void addGameInfo(Map<String, String> gameInfo){

        // A key missing from the map passes null for that field.
        addGameInfo(new GameInfo(gameInfo.get("id"),
                gameInfo.get("name"),
                gameInfo.get("imgurl"),
                gameInfo.get("downUrl"),
                gameInfo.get("version"),
                gameInfo.get("name_zh")));
    }

    public String getGameName(final String appid){
        GameInfo gm = getGameInfo(appid);
        return gm != null ? gm.getName() : getGameNameWithNavigate(appid) ;
    }
    public String getGameUrl(final String appid){
        GameInfo gm = getGameInfo(appid);
        return gm != null ? gm.getDownUrl() : getGameDownloadUrlWithNavigate(appid) ;
    }

    public String getVersion(final String appid){
        GameInfo gm = getGameInfo(appid);
        return gm != null ? gm.getVersion() : getGameVersionWithNavigate(appid) ;
    }

    /**
     * Linear scan by id. When nothing matches, it returns a new placeholder that is not added to
     * gameList, so the result is never null. The placeholder ends with aid "732" because the later
     * setAid overwrites SDKConfig.YYWL_APP_ID.
     */
    public GameInfo getGameInfo(final String appid) {
        for (GameInfo info : gameList) {
            if (info.getId() != null && info.getId().equals(appid))
                return info;
        }
        GameInfo gm =  new GameInfo();
        gm.setAid(SDKConfig.YYWL_APP_ID);
        gm.setId(appid);
        gm.setAid("732");
        return gm;
    }

    /**
     * Reverse lookup from download URL to id. The first match wins, and the result is null when
     * there is none.
     */
    public String getAppId(final String url) {
        for (GameInfo info : gameList) {
            if (info.getDownUrl() != null && info.getDownUrl().equals(url)) {
                return info.getId();
            }
        }
        return null;
    }

    private Map<String, String> getNavigate(String appid) {
        for (Map<String, String> gameInfo : navigateList) {
            // TextUtils.equals treats two nulls as equal, so a null appid matches the first map
            // that has no "id".
            if (TextUtils.equals(gameInfo.get("id"), appid)){
                return gameInfo;
            }
        }
        return null;
    }

    public String getGameNameWithNavigate(final String appid) {
        Map<String, String> g = getNavigate(appid);
        return g != null ? g.get("name"): null ;
    }

    public String getGameDownloadUrlWithNavigate(final String appid) {
        Map<String, String> g = getNavigate(appid);
        return g != null ? g.get("downUrl") : null ;
    }

    public String getGameVersionWithNavigate(final String appid) {
        Map<String, String> g = getNavigate(appid);
        return g != null ? g.get("version") : null ;
    }

    public String getNavigateType(final String appid) {
        Map<String, String> g = getNavigate(appid);
        return g != null ? g.get("type") : null ;
    }



    /**
     * Keeps the caller's list and merges every entry into gameList, updating any GameInfo whose id
     * already exists.
     */
    public void setNavigateList(List<Map<String, String>> navigateList) {
        this.navigateList = navigateList;
        for (Map<String, String> gameInfo : navigateList) {
            addGameInfo(gameInfo);
        }
    }

    /**
     * Returns the cached list when it is non-empty. Otherwise it parses the persisted JSON, reads
     * its "datas" array, turns each element into a map, merges it into gameList and caches the
     * result. An empty "datas" leaves the list empty, so the next call parses again.
     */
    public List<Map<String, String>> _getNavigateList() {
        if (navigateList.size() > 0) {
            return navigateList;
        }
        List<Map<String, String>> result2 = new ArrayList<>();
        JSONObject re = (JSONObject) JSON.parse(PersistenceData.getInstance().getNavigateList());
        JSONArray jsonArray = re.getJSONArray("datas");
        Map<String, String> map2;
        for (int i = 0; i < jsonArray.size(); i++) {
            map2 = (Map<String, String>) JSON.parse(jsonArray.get(i).toString());

            result2.add(map2);
            addGameInfo(map2);
        }
        navigateList = result2;
        return result2;
    }

    /**
     * When there are fewer entries than cnt, the shared navigateList itself is returned,
     * unfiltered and still holding notAppId's own entry. Callers must not modify it.
     */
    public List<Map<String, String>> getRandomNavigateList(int cnt, String notAppId){
        // Loads navigateList from persistence first if it is still empty.
        _getNavigateList();
        if (navigateList.size() < cnt)
            return navigateList;
        if (TextUtils.isEmpty(notAppId)) {
            // An empty notAppId is replaced with a fixed id, so that id's entry is excluded and
            // its type selects the preferred group.
            notAppId = "airport_yy";
        }
        // Entries sharing this type go to mallList; all other eligible entries go to mallListApp.
        String type = getNavigateType(notAppId);
        List<Map<String, String>> mallList = new ArrayList<>();
        List<Map<String, String>> mallListApp = new ArrayList<>();
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> map : navigateList) {
            // Entries without a "type" key, with an empty id, or equal to notAppId are skipped. If notAppId
            // has no navigate entry, type is null and every remaining entry goes to mallListApp.
            if (map.containsKey("type") && !TextUtils.isEmpty(map.get("id")) && !map.get("id").equals(notAppId)) {
                if (map.containsKey("type") && !TextUtils.isEmpty(map.get("type")) && map.get("type").equals(type)) {
                    mallList.add(map);
                }else{
                    mallListApp.add(map);
                }
            }
        }

        // up to two entries of the same type first, then fill with the others
        while (result.size() < 2 && mallList.size() != 0){
            // Math.random() * size floored gives an index from 0 to size-1. remove(p) takes the
            // entry out so it cannot be picked twice.
            int p = (int) Math.floor(Math.random() * mallList.size());
            result.add(mallList.remove(p));
        }
        // Example: with cnt 4, five same-type entries and one other, the first loop takes 2 and
        // this loop adds 1, so 3 are returned. The leftover same-type entries are not used to fill
        // the gap.
        while (result.size() < cnt && mallListApp.size() != 0){
            int p = (int) Math.floor(Math.random() * mallListApp.size());
            result.add(mallListApp.remove(p));
        }
        return result;
    }

    private boolean isHasGameInfoWithUrl(final String url) {
        for (GameInfo gameInfo : gameList) {
            if (!TextUtils.isEmpty(gameInfo.getDownUrl()) && gameInfo.getDownUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the downloaded URLs that still match some game's downUrl. Input order and
     * duplicates are preserved.
     */
    public List<String> cleanQuietDownloadOkList(List<String> downloaded){
        List<String> ree = new ArrayList<String>();
        for (String url : downloaded) {
            if (isHasGameInfoWithUrl(url)) {
                ree.add(url);
            }
        }
        return ree;
    }

    /**
     * Parses data.toString() into a fresh JSONObject that replaces the previous login. Null data
     * keeps the old login and skips the config caching.
     */
    public void setLoginData(Object data) {
        if (data != null) {
            mAndroidLoginData = JSON.parseObject(data.toString());
            cacheDynamicConfig();
        }
    }

    /**
     * Requires a prior setLoginData, because it writes into mAndroidLoginData.
     */
    public void setExtraData(JSONObject data) {
        mAndroidLoginData.put("extra_data", data);
    }

    public void updateVipEndTime(long vipEndTime){
        if (mAndroidLoginData != null) {
            mAndroidLoginData.put("vip_endtime", vipEndTime);
        }
    }

    /**
     * fastjson getLong returns null when "vip_endtime" is absent, so a logged-in caller can get
     * null, not 0L.
     */
    public Long getVipEndTime(){
        if (mAndroidLoginData != null) {
            return mAndroidLoginData.getLong("vip_endtime");
        }
        return 0L;
    }

    public void updateCoin(int coin){
        if (mAndroidLoginData != null) {
            mAndroidLoginData.put("coin", coin);
        }
    }

    /**
     * getIntValue yields 0 when "coin" is absent.
     */
    public int getCoin(){
        if (mAndroidLoginData != null) {
            return mAndroidLoginData.getIntValue("coin");
        }
        return 0;
    }

    public Object getAndroidLoginData() {
        return mAndroidLoginData;
    }

    public boolean isAndroidLogin() {
        return mAndroidLoginData != null;
    }

    public boolean isBuyNoAd() {
        return false;
    }

    /**
     * Reads the "data" object: "is_show" sets the global online flag and is persisted. The two
     * navigate arrays are then parsed into NavigateData. Finally "cfg" is persisted, using its
     * nested "dynamic_cfg" if present or the whole object otherwise, and "adcfg" is persisted
     * separately.
     */
    private void cacheDynamicConfig() {
        //本地缓存
        if (mAndroidLoginData != null && mAndroidLoginData.containsKey("data")) {
            JSONObject data = mAndroidLoginData.getJSONObject("data");
            boolean isActiveVersion = data.getBoolean("is_show");
            GameUtil.setOnlineVersion(isActiveVersion);
            PersistenceData.getInstance().saveIsOnlineVersionCache(isActiveVersion);
            if (data.containsKey("navigate_list")) {
                JSONArray itemArray = data.getJSONArray("navigate_list");
                for (int i = 0; i < itemArray.size(); i++) {
                    JSONObject itemJSON = itemArray.getJSONObject(i);
                    NavigateData naviData = JSON.parseObject(itemJSON.toString(), NavigateData.class);
                    appNavigateDataList.add(naviData);
                }
            }
            if(data.containsKey("inter_navigate_list")){
                JSONArray itemArray = data.getJSONArray("inter_navigate_list");
                for (int i = 0; i < itemArray.size(); i++) {
                    JSONObject itemJSON = itemArray.getJSONObject(i);
                    NavigateData naviData = JSON.parseObject(itemJSON.toString(), NavigateData.class);
                    interstitialAdNavigateDataList.add(naviData);
                }
            }

            // Failures in the cfg and adcfg steps are only logged. By this point the navigate
            // lists are already filled.
            try {
                if (data.containsKey("cfg")) {
                    JSONObject cfg = data.getJSONObject("cfg");
                    if (cfg.containsKey("dynamic_cfg")) {
                        JSONObject json = cfg.getJSONObject("dynamic_cfg");
                        PersistenceData.getInstance().cacheDynamicConfig(json);
                    }else{
                        PersistenceData.getInstance().cacheDynamicConfig(cfg);
                    }
                }
                if (data.containsKey("adcfg")) {
                    JSONObject cfg = data.getJSONObject("adcfg");
                    PersistenceData.getInstance().cacheDynamicAdConfig(cfg);
                }
            }catch (Exception e) {
                Log.d("data", "cacheDynamicConfig: " + e);
            }

        }
    }

    /**
     * Shuffles the shared list in place and returns it, so every caller sees the same reordered
     * list. It returns null rather than an empty list when there is nothing.
     */
    public List<NavigateData> getRandomAppNavigateList(){
        if (appNavigateDataList.size() == 0)
            return null;
        Collections.shuffle(appNavigateDataList);
        return appNavigateDataList;
    }

    public NavigateData getInterstitialAdNavigateData(){
        if (interstitialAdNavigateDataList.size() == 0)
            return null;
        // Example: with 3 items, successive calls return items 0, 1, 2, 0 as the index runs 0, 1,
        // 2, 3.
        NavigateData data = interstitialAdNavigateDataList.get(currentNavigateIndex % interstitialAdNavigateDataList.size());
        currentNavigateIndex++;
        return data;
    }

    /**
     * The persisted config is read only when not logged in. A logged-in user, or a key missing
     * from the cache, falls to DataManager.DYNAMIC_CONFIG. The (int) casts need Integer values.
     */
    public int getServerAdConfigCache(String key){
        if (!isAndroidLogin()) {
            Map<String, Object> config = PersistenceData.getInstance().getDynamicConfig();
            if (config != null && config.containsKey(key)) {
                return (int) config.get(key);
            }
        }
        Log.e("main", "getServerAdConfigCache: " + key);
        return (int) DataManager.DYNAMIC_CONFIG.get(key);
    }

    /**
     * Uses the live login's cfg.dynamic_cfg value when the key exists there. Parse exceptions are
     * swallowed and fall through to getServerAdConfigCache.
     */
    public int getServerAdConfig(String key){
        if (mAndroidLoginData != null && mAndroidLoginData.containsKey("data")) {
            JSONObject data = mAndroidLoginData.getJSONObject("data");
            if (data.containsKey("cfg")) {
                try {
                    JSONObject cfg = data.getJSONObject("cfg");
                    if (cfg.containsKey("dynamic_cfg")) {
                        JSONObject dynamicCfg = cfg.getJSONObject("dynamic_cfg");
                        if (dynamicCfg.containsKey(key)) {
                            return dynamicCfg.getIntValue(key);
                        }
                    }
                }catch (Exception e) {}
            }
        }
        return getServerAdConfigCache(key);
    }

    /**
     * Copies the live dynamic_cfg array element by element into a new ArrayList. Without it, the
     * DataManager.DYNAMIC_CONFIG default is returned directly, with no persisted-cache step.
     */
    public ArrayList<Object> getServerAdConfigArray(String key){
        if (mAndroidLoginData != null && mAndroidLoginData.containsKey("data")) {
            JSONObject data = mAndroidLoginData.getJSONObject("data");
            if (data.containsKey("cfg")) {
                JSONObject cfg = data.getJSONObject("cfg");
                if (cfg.containsKey("dynamic_cfg")) {
                    JSONObject dynamicCfg = cfg.getJSONObject("dynamic_cfg");
                    if (dynamicCfg.containsKey(key)) {
                        JSONArray array = dynamicCfg.getJSONArray(key);
                        ArrayList<Object> mray = new ArrayList<Object>();
                        for(int i=0; i < array.size(); i++){
                            mray.add(array.get(i));
                        }
                        return mray;
                    }
                }
            }
        }
        return (ArrayList<Object>) DataManager.DYNAMIC_CONFIG.get(key);
    }

    public boolean isLandscapeGame(final String appid){
        return true;
    }

    /**
     * Returns an empty string when not logged in or when the key is absent.
     */
    public String getErgeDownloadUrl () {
        if (mAndroidLoginData != null && mAndroidLoginData.containsKey("erge_download_url")){
            return mAndroidLoginData.getString("erge_download_url");
        } else {
            return "";
        }
    }

    /**
     * Returns a fixed package name when not logged in or when the key is absent.
     */
    public String getErgePackageName () {
        if (mAndroidLoginData != null && mAndroidLoginData.containsKey("erge_package_name")){
            return mAndroidLoginData.getString("erge_package_name");
        } else {
            return "com.calsanex.txmeg";
        }
    }

    /**
     * Example: navigateId "abc" gives key "abc_ad_nx". An unknown key returns 0x9999, the same
     * fallback as the Y offset.
     */
    public int getNativeAdXOffset(String navigateId){
        String key = String.format("%s_ad_nx", navigateId);
        if (nativeConfig.containsKey(key)) {
            return nativeConfig.get(key);
        }
        return 0x9999;
    }
    public int getNativeAdYOffset(String navigateId){
        String key = String.format("%s_ad_ny", navigateId);
        if (nativeConfig.containsKey(key)) {
            return nativeConfig.get(key);
        }
        return 0x9999;
    }

    /**
     * Parses a JSON object and merges it in, so a repeated key overwrites the stored offset. The
     * values are assumed to be integers.
     */
    private void nativeAdConfigSave(String params){
        Map<String, Integer> offsets = (Map<String, Integer>)JSON.parse(params);
        nativeConfig.putAll(offsets);
    }

    /**
     * Only complete(String) acts, by storing the offsets; the other two callbacks do nothing.
     */
    public CompletionHandler<String> getNativeAdConfigSaveHandler(){
        return new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {
                nativeAdConfigSave(retValue);
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String s) {

            }
        };
    }

    /**
     * Copies gameList and, if it has more than 9 entries, removes random ones until 9 remain. For
     * example, 12 entries lead to 3 removals. The survivors keep their original relative order.
     */
    public List<GameInfo> randomJuzhenData() {

        List<GameInfo> ret = new ArrayList<>();
        for (GameInfo gm : gameList) {
            ret.add(gm);
        }
        if (ret.size() <= 9) {
            return ret;
        }

        while (ret.size() > 9){
            int index = (int) Math.floor(Math.random() * ret.size());
            ret.remove(index);
        }
        return ret;

    }

    /**
     * Clears the previous products first, so the array fully replaces them. A product_id
     * containing ";;;" gets the piece after the first separator as its sub id; for example,
     * "a;;;b" gives "b".
     */
    public void saveRechargeData(JSONArray data) {
        recharges.clear();
        for (int i = 0; i < data.size(); i++) {
            RechargeData rd = JSON.parseObject(data.getJSONObject(i).toJSONString(), RechargeData.class);
            if (rd.getProduct_id().indexOf(";;;") > -1) {
                rd.setSub_product_id(rd.getProduct_id().split(";;;")[1]);
            }
            recharges.add(rd);
        }
    }

}
