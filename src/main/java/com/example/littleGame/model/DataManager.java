/*
 * Acts as a process-wide singleton front over one DataBase entity, chosen in the constructor, and
 * forwards most game-list, navigate, login, ad-config, coin and VIP calls to it unchanged. It also
 * holds a static table of default dynamic-config values keyed by the DC_ and AD_ constants, which
 * FakerData falls back to for list-valued keys. Its own logic reads the login JSON to answer
 * free-ad, purchase and ad-switch queries, and works over the entity's recharges list.
 * generateRechargeData sends the distinct product ids to ReflectionCallUtil.getGoogleGoodsInfo,
 * then fills prices and the shared symbol field before passing the list to the listener.
 */
package com.example.littleGame.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.pay.RechargeData;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

public class DataManager {

    public static final String DC_BANNER = "dc_banner";
    public static final String DC_SPLASH = "dc_splash";
    public static final String DC_IN = "dc_in";
    public static final String DC_NATIVE = "dc_native";
    public static final String DC_BANNERTIME = "dc_bannertime";
    public static final String DC_GAMECENTER = "dc_a_gamecenter";
    public static final String DC_PB = "dc_pb_store_and_juzhen";

    public static final String AD_TIME_OVER_5MIN = "ad_time_over_5min";
    public static final String AD_TIME_LOW_3MIN = "ad_time_low_3min";
    public static final String DC_OCEANENGINE = "dc_oceanengine";
    public static final String DC_OPEN_USERLOG = "dc_open_userlog";

    public static final String DC_SWITCH = "dc_switch";
    public static final String DC_AD_STRATEGY = "dc_ad_strategy";
    public static final String DC_VIVO_OPPO_ADINIT = "dc_vivo_oppo_adinit";
    public static final String DC_PRIVACY = "dc_Privacy";
    public static final String DC_CENTER = "dc_center";
    public static final String DC_AGE_TIP = "dc_age_tip";
    public static final String DC_AGE_REPORT = "dc_age_report";

    public static final String DC_COMMENT = "dc_comment";
    public static final String DC_SCORE_WINDOW = "dc_score_window";
    public static final String DC_NEWUSER_ONLYVIDEO = "dc_newuser_onlyvideo";

    public static final String AD_INT_TIME = "ad_int_time";



    /**
     * Public, static and mutable, so every instance and every caller sees the same map. All values
     * are Integer except DC_COMMENT, which holds a two-element ArrayList, so only list-valued keys
     * can be read back through a cast to ArrayList.
     */
    public static Map<String, Object> DYNAMIC_CONFIG = new HashMap<String, Object>() {{
        put(DC_BANNER, 2);
        put(DC_SPLASH, 1);
        put(DC_IN, 0);
        put(DC_NATIVE, 0);
        put(DC_BANNERTIME, 20);
        put(DC_GAMECENTER, 0);
        put(DC_PB, 0);

        put(AD_TIME_OVER_5MIN, 1);
        put(AD_TIME_LOW_3MIN, 1);
        put(DC_OCEANENGINE, 100);
        put(DC_OPEN_USERLOG, 1);

        put(DC_SWITCH, 0);
        put(DC_AD_STRATEGY, 0);
        put(DC_VIVO_OPPO_ADINIT, 1);
        put(DC_PRIVACY, 1);
        put(DC_CENTER, 0);
        put(DC_AGE_TIP, 0);
        put(DC_AGE_REPORT, 0);

        put(DC_COMMENT, new ArrayList<Integer>() {{
            add(20);
            add(3);
        }});
        put(DC_SCORE_WINDOW, 1);
        put(DC_NEWUSER_ONLYVIDEO, 0);

        // The product 5 * 60 is stored as the Integer 300.
        put(AD_INT_TIME, 5 * 60);


    }};

    //单例
    private static DataManager instance;



    /**
     * Every delegating method forwards to this entity. It is set once in the constructor and never
     * reassigned in this class, so it is non-null after construction.
     */
    private DataBase dataEntity = null;


    /**
     * The backing data class is fixed once here from GameConst.IS_YYWL_MAIN_ACCOUNT; changing that
     * flag later does not switch it.
     */
    public DataManager() {
        dataEntity = GameConst.IS_YYWL_MAIN_ACCOUNT ? new MainData() : new FakerData();
    }
    //获取单例
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Only setGameList and the GameInfo overload of addGameInfo are synchronized here, and they
     * lock this manager rather than dataEntity. Reads such as getGameList take no lock.
     */
    public synchronized void setGameList(List<GameInfo> list) {
        dataEntity.setGameList(list);
    }

    public List<GameInfo> getGameList() {
        return dataEntity.getGameList();
    }

    public synchronized void addGameInfo(GameInfo e) {
        dataEntity.addGameInfo(e);
    }

    public void addGameInfo(Map<String, String> e) {
        dataEntity.addGameInfo(e);
    }

    public String getGameName(String id) {
        return dataEntity.getGameName(id);
    }

    public String getGameUrl(String id) {
        return dataEntity.getGameUrl(id);
    }

    public String getVersion(String id) {
        return dataEntity.getVersion(id);
    }

    public GameInfo getGameInfo(String id) {
        return dataEntity.getGameInfo(id);
    }

    public String getAppId(String id) {
        return dataEntity.getAppId(id);
    }

    public String getGameNameWithNavigate(String id) {
        return dataEntity.getGameNameWithNavigate(id);
    }

    public String getGameDownloadUrlWithNavigate(String id) {
        return dataEntity.getGameDownloadUrlWithNavigate(id);
    }

    public String getGameVersionWithNavigate(String id) {
        return dataEntity.getGameVersionWithNavigate(id);
    }

    public String getNavigateType(String key) {
        return dataEntity.getNavigateType(key);
    }

    public void setNavigateList(List<Map<String, String>> listLink) {
        dataEntity.setNavigateList(listLink);
    }

    public List<Map<String, String>> _getNavigateList() {
        return dataEntity._getNavigateList();
    }

    public List<Map<String, String>> getRandomNavigateList(int num, String notAppId) {
        return dataEntity.getRandomNavigateList(num, notAppId);
    }

    public List<String> cleanQuietDownloadOkList(List<String> quietDownloadNavigateList) {
        return dataEntity.cleanQuietDownloadOkList(quietDownloadNavigateList);
    }

    public void setLoginData(Object data) {
        dataEntity.setLoginData(data);
    }


    /**
     * Returns true only when the user is logged in and extra_data is a JSON object whose
     * unlock_sub_game entry contains a free_ad key. The value stored under free_ad is never
     * checked. The cast below assumes the login data is a fastjson JSONObject whenever
     * isAndroidLogin is true; any other type throws ClassCastException.
     */
    public boolean isFreeAd() {
        if (!isAndroidLogin()) {   //未登录
            return false;
        }
        JSONObject obj = (JSONObject) dataEntity.getAndroidLoginData();
        if (obj.containsKey("extra_data") && (obj.get("extra_data") instanceof JSONObject)) {
            JSONObject free_ad = obj.getJSONObject("extra_data");
            if (free_ad.containsKey("unlock_sub_game")) {
                return free_ad.getJSONObject("unlock_sub_game").containsKey("free_ad");
            }
        }
        return false;
    }

    /**
     * A product counts as purchased while its entry under extra_data.unlock_sub_game holds an
     * expiry in epoch seconds that is still ahead. For example, with the clock at 1000 s, a stored
     * 1500 gives true and a stored 900 gives false.
     */
    public boolean isPurchased(String product_id) {
        if (!isAndroidLogin()) {   //未登录
            return false;
        }
        JSONObject obj = (JSONObject) dataEntity.getAndroidLoginData();
        if (obj.containsKey("extra_data") && (obj.get("extra_data") instanceof JSONObject)) {
            JSONObject purchased = obj.getJSONObject("extra_data");
            if (purchased.containsKey("unlock_sub_game")) {
                JSONObject pay = purchased.getJSONObject("unlock_sub_game");
                // Integer division truncates the millisecond clock to whole seconds before the
                // strict less-than. An expiry equal to the current second therefore already reads
                // as not purchased.
                return pay.containsKey(product_id) && (System.currentTimeMillis() / 1000) < pay.getLong(product_id);
            }
        }

        return false;
    }

    /**
     * Ignored when not logged in, so extra data passed in before login is dropped rather than kept
     * for later.
     */
    public void setExtraData(com.alibaba.fastjson.JSONObject data) {
        if (isAndroidLogin()) {
            dataEntity.setExtraData(data);
        }
    }

    public Object getAndroidLoginData() {
        return dataEntity.getAndroidLoginData();
    }

    /**
     * Looks for is_show_types first inside a data object and then at the top level. When a data
     * object exists but lacks the key, the top-level check still runs. With no login data, or
     * neither key present, a six-element array of 1s is returned.
     */
    public JSONArray getAdSwitchConfig() {
        Object loginData = getAndroidLoginData();
        if (loginData != null) {
            // Parsing the toString text lets this read the login data even when it is not held as
            // a JSONObject, as long as that text is a JSON object.
            JSONObject json = JSON.parseObject(loginData.toString());
            if (json.containsKey("data")) {
                if (json.getJSONObject("data").containsKey("is_show_types")) {
                    return json.getJSONObject("data").getJSONArray("is_show_types");
                }
            }
            if (json.containsKey("is_show_types")) {
                return json.getJSONArray("is_show_types");
            }
        }
        // A new array is parsed on every call, so a caller can modify the default without
        // affecting later calls.
        return JSONArray.parseArray("[1,1,1,1,1,1]");
    }

    public void updateVipEndTime(long time) {
        dataEntity.updateVipEndTime(time);
    }

    public Long getVipEndTime() {
        return dataEntity.getVipEndTime();
    }

    public int getCoin()
    {
        return dataEntity.getCoin();
    }

    public void updateCoin(int coin) {
        dataEntity.updateCoin(coin);
    }

    public boolean isAndroidLogin() {
        return dataEntity.isAndroidLogin();
    }

    public List<NavigateData> getRandomAppNavigateList() {
        return dataEntity.getRandomAppNavigateList();
    }

    public NavigateData getInterstitialAdNavigateData() {
        return dataEntity.getInterstitialAdNavigateData();
    }

    public int getServerAdConfigCache(String key) {
        return dataEntity.getServerAdConfigCache(key);
    }

    public int getServerAdConfig(String key) {
        return dataEntity.getServerAdConfig(key);
    }

    public ArrayList<Object> getServerAdConfigArray(String key) {
        return dataEntity.getServerAdConfigArray(key);
    }

    public String getErgeDownloadUrl() {
        return dataEntity.getErgeDownloadUrl();
    }

    public String getErgePackageName() {
        return dataEntity.getErgePackageName();
    }

    public int getNativeAdXOffset(String key) {
        return dataEntity.getNativeAdXOffset(key);
    }

    public int getNativeAdYOffset(String key) {
        return dataEntity.getNativeAdYOffset(key);
    }

    public CompletionHandler<String> getNativeAdConfigSaveHandler() {
        return dataEntity.getNativeAdConfigSaveHandler();
    }


    public List<GameInfo> randomJuzhenData() {
        return dataEntity.randomJuzhenData();
    }

    public boolean isLandscapeGame(String gameId) {
        return dataEntity.isLandscapeGame(gameId);
    }

    public void saveRechargeData(JSONArray data) {
        dataEntity.saveRechargeData(data);
    }

    /**
     * Returns a shallow copy of the entity's recharges. The list itself can be changed freely, but
     * the RechargeData objects are shared, so setters called on them (as in assembleRechargeData)
     * change the stored entries.
     */
    public List<RechargeData> getRecharges() {
        List<RechargeData> list = new ArrayList<>();
        for (RechargeData r:dataEntity.recharges) {
            list.add(r);
        }
        return list;
    }

    /**
     * Builds the distinct base product ids in recharge order. Everything from the first ';;;'
     * onward is dropped, so 'gold;;;a' and 'gold;;;b' yield a single 'gold'. The indexOf check
     * keeps only the first occurrence of each id.
     */
    public ArrayList<String> getProductList() {
        ArrayList<String> recharges = new ArrayList<>();
        for (RechargeData rechargeData : dataEntity.recharges) {
            String product_id = rechargeData.getProduct_id();
            if (product_id.indexOf(";;;") > -1) {
                product_id = product_id.split(";;;")[0];
            }

            if (recharges.indexOf(product_id) == -1) {
                recharges.add(product_id);
            }

        }

        return recharges;
    }

    /**
     * Extracts the first number in a price string. Characters before the first digit are skipped.
     * Digits and at most one '.' are then collected, and any other character or a second '.' ends
     * the scan. For example, 'US$ 4.99' gives 4.99, '$12.5.0' stops at the second dot and gives
     * 12.5, and null, empty or digit-free input gives 0.
     */
    private static float getDoubleValue(String key) {
        if (key == null || key.length() == 0)
            return 0;
        StringBuffer priceTemp = new StringBuffer();
        char[] c = key.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= '0' && c[i] <= '9') {
                priceTemp.append(c[i]);
            } else if (c[i] == '.') {
                // A '.' seen before any digit is skipped rather than kept as a leading decimal
                // point.
                if(priceTemp.length()==0)
                {
                    continue;
                }if(priceTemp.indexOf(".") == -1) {
                    priceTemp.append(c[i]);
                }else{
                    break;
                }
            } else {
                if(priceTemp.length()==0)
                {
                    continue;
                }else{
                    break;
                }
            }
        }
        // The buffer is empty here when no digit occurred, in which case parseFloat throws and 0
        // is returned. A trailing dot, as in '7.', still parses as 7.0.
        try {
            return Float.parseFloat(priceTemp.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * For each current recharge entry, scans the store products and sets the entry's price from
     * the first matching product whose price text contains '$'. Entries with no such match keep
     * their old price. Every entry is returned, in the original order, as the same shared objects.
     */
    List<RechargeData> assembleRechargeData(JSONArray arr) {
        List<RechargeData> lastRecharges = getRecharges();
        List<RechargeData> ret = new ArrayList<>();
        for (RechargeData rechargeData : lastRecharges) {
            for (int k = 0; k < arr.size(); k++) {
                JSONObject product = arr.getJSONObject(k);
                if (product.containsKey("basePlanId")) {
                    Log.d("jsw", "data: "+ rechargeData.getProduct_id()+ "  sku:"+ product.getString("sku"));
                    Log.d("jsw", "datagetSub_product_id: "+rechargeData.getSub_product_id()+ "  basePlanId:"+ product.getString("basePlanId"));

                    // Products that carry basePlanId need the sku text to appear inside product_id
                    // and sub_product_id to equal basePlanId exactly. The substring test lets an
                    // id with a ';;;' suffix, such as 'gold;;;p1', match sku 'gold'.
                    if (rechargeData.getProduct_id().indexOf(product.getString("sku")) > -1
                            &&rechargeData.getSub_product_id().equals(product.getString("basePlanId"))) {
                        if(product.containsKey("priceCurrencyCode")){
                            String priceValue = product.getString("price");
                            // Only prices whose text contains '$' are applied. Other currency
                            // formats leave the entry unchanged, and the scan continues with later
                            // products.
                            if (priceValue.indexOf("$") > -1) {
                                rechargeData.setPrice(getDoubleValue(priceValue));
                                // Writes to the singleton's symbol, not necessarily this
                                // instance's, and each match overwrites it, so the last matched
                                // entry decides the value.
                                getInstance().symbol = product.getString("priceCurrencyCode");
                                // Leaves only the inner product loop; the entry is still added to
                                // ret below.
                                break;
                            }
                        }
                    }
                } else {
                    if (product.containsKey("sku")) {
                        // An exact match is required here, unlike the basePlanId branch, so a
                        // product_id with a ';;;' suffix never matches a product that has no
                        // basePlanId.
                        if (product.getString("sku").equals(rechargeData.getProduct_id())) {
                            if(product.containsKey("priceCurrencyCode")){
                                String priceValue = product.getString("price");
                                if (priceValue.indexOf("$") > -1) {
                                    rechargeData.setPrice(getDoubleValue(priceValue));
                                    getInstance().symbol = product.getString("priceCurrencyCode");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            ret.add(rechargeData);
        }
        return ret;
    }

    public interface GoogleRechargeDataListener {
        void onData(List<RechargeData> list);
    }

    /**
     * Calls the listener with null when there are no product ids, or when the store answer is null
     * or the text 'null'. Otherwise the answer is parsed as a JSON array and the priced list is
     * passed on. The listener runs from the completion handler, so it may be called after this
     * method returns.
     */
    public void generateRechargeData(GoogleRechargeDataListener listener) {
        if (getProductList().size() == 0) {
            listener.onData(null);
        } else {
            ReflectionCallUtil.getGoogleGoodsInfo(getProductList(), new CompletionHandler<String>() {
                @Override
                public void complete(String json) {
                    if (json == null || json.equals("null")) {
                        listener.onData(null);
                    } else {
                        JSONArray arr = JSON.parseArray(json);
                        listener.onData(assembleRechargeData(arr));
                    }
                }

                // Only the single-argument complete delivers data; the no-argument and progress
                // callbacks do nothing.
                @Override
                public void complete() {

                }

                @Override
                public void setProgressData(String s) {

                }
            });
        }
    }

    /**
     * Indexes into a fresh copy of the recharges; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public RechargeData getRechargeDataWithIdx(int index) {
        return getRecharges().get(index);
    }

    /**
     * Returns the status of the first recharge whose product_id equals productid exactly, or 1
     * when none does. An unknown id therefore reads the same as an entry with status 1.
     */
    public int getOrderdType(String productid) {
        List<RechargeData> recharges = getRecharges();
        for (RechargeData r : recharges) {
            if (r.getProduct_id().equals(productid)) {
                return r.getStatus();
            }
        }
        return 1;
    }

    /**
     * Uses the same exact-match lookup as getOrderdType, but returns null when nothing matches.
     */
    public String getSubGameId(String productid) {
        List<RechargeData> recharges = getRecharges();
        for (RechargeData r : recharges) {
            if (r.getProduct_id().equals(productid)) {
                return r.getSub_game_id();
            }
        }
        return null;
    }

    /**
     * Returns the sub_product_id that assembleRechargeData compares against basePlanId, or null
     * for an unknown id.
     */
    public String getPlanId(String productid) {
        List<RechargeData> recharges = getRecharges();
        for (RechargeData r : recharges) {
            if (r.getProduct_id().equals(productid)) {
                return r.getSub_product_id();
            }
        }
        return null;
    }

    /**
     * Returns the first recharge in list order with status 3 and a positive free_day. hasFreeBuy
     * applies the same test, so it is true exactly when this method returns non-null.
     */
    public RechargeData getFreeBuyData(){
        for(RechargeData data:dataEntity.recharges){
            if(data.getStatus()==3&&data.getFree_day()>0){
                return data;
            }
        }
        return null;
    }

    public boolean hasFreeBuy(){
        for(RechargeData data:dataEntity.recharges){
            if(data.getStatus()==3&&data.getFree_day()>0){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first tj_url among recharges with tj_status 1. TextUtils.isEmpty treats null and
     * "" alike, so entries with either are skipped.
     */
    public String tuijianGoodsIconUrl(){
        for(RechargeData data:dataEntity.recharges){
            if(data.getTj_status()==1&&!TextUtils.isEmpty(data.getTj_url())){
                return data.getTj_url();
            }
        }
        return null;
    }

    /**
     * Currency code taken from the last '$' price matched in assembleRechargeData; it stays empty
     * until a match happens.
     */
    public String symbol="";

    public int mydateVerision=1;
}
