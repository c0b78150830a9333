/*
 * Builds JSON request bodies for the app's server calls and sends each through the inherited post.
 * Those calls cover login, the game list, shop and recharge data, purchases, coin use, account
 * recovery, usage logs and click logs. Replies are parsed with fastjson, or with org.json for the
 * game list, and the results are stored in the DataManager and PersistenceData singletons before
 * the caller's callback runs. The game-list fetch is throttled by PersistenceData and falls back
 * to a locally cached reply. A purchase is a chain of steps: addOrder creates an order, the
 * payment sheet opens on the UI thread, and a get_result post verifies the token. The static
 * getResultHashList keeps the same order and token from being verified twice at once.
 */
package com.example.littleGame.http;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.CountGameTime;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.UUtils;
import com.zendavo.zendavo.BuildConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONArray;
import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class MainHttp extends HttpBase {
    /**
     * Holds the hash codes of get_result request bodies that have been sent. A hash is added
     * before its post and removed on every failure path and on a zero vip_endtime. After a success
     * with a positive vip_endtime it stays in the list, so a repeated callback with the same order
     * and token posts nothing.
     */
    static List<Integer> getResultHashList = new ArrayList<>();

    @Override
    public void androidLogin(HttpResponseCall call) {
        // The replace acts on every occurrence of the text "openid" in the device-info JSON, not
        // only on the key name, so the server receives a userid field.
        String device_info = UUtils.get_android_info(PersistenceData.getInstance().getContext()).replace("openid","userid");
        JSONObject obj = JSONObject.parseObject(device_info);
        obj.put("version",BuildConfig.VERSION_NAME);
        obj.put("api_version",3);
        Log.i("jsw","androidLogin send: "+ obj.toJSONString());
        post("/api.php?act=yykj_login_android", obj.toString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d("jsw", "androidLogin onResponse: " + response);
                // The login reply is stored before the caller's callback runs, so code in that
                // callback can already read it from DataManager.
                DataManager.getInstance().setLoginData(response);
                if(call!=null){
                    call.onResponse(response);
                }
                // Listeners registered under "android_login" run after the caller's callback. They
                // receive the reply on success and null on error.
                dispatchedRegisterCallback("android_login", response);
            }

            @Override
            public void onError(Exception e) {
                Log.e("jsw", "androidLogin onResponse: ",e);
                if(call!=null){
                    call.onError(e);
                }
                dispatchedRegisterCallback("android_login", null);
            }
        });
    }

    @Override
    public void allYYGamedata(HttpResponseCall callback) {
        // When PersistenceData refuses a new request, because of the time recorded by
        // updateRequestGameListTime, the cached reply is used instead of the network.
        if (PersistenceData.getInstance().isAllowRequestGameList()) {
            Map<String, Object> map = new HashMap<>();
            map.put("type",1);
            map.put("app_id",691);
            map.put("c_type", 1);
            map.put("version",BuildConfig.VERSION_NAME);
            post("/erge_api.php?act=get_all_yy_game_data", JSON.toJSONString(map), new HttpResponseCall() {

                @Override
                public void onResponse(Object response) {

                    // The request time is updated only after a successful fetch has been parsed
                    // and cached. A failure or a bad reply therefore leaves the next call free to
                    // fetch again.
                    if (cacheGameList(response.toString())) {
                        //写缓存
                        writeGameListCache(response.toString());
                        PersistenceData.getInstance().updateRequestGameListTime();
                    }
                    if(callback!=null)
                        callback.onResponse(response);
                }

                @Override
                public void onError(Exception e) {
                    //读缓存

                    String jsonstr = readGameListCache();
                    // On a network error the last cached reply is parsed again, so DataManager
                    // still gets a navigate list. The caller is then told about the error.
                    if(!TextUtils.isEmpty(jsonstr)){
                        cacheGameList(jsonstr);
                    }
                    sendRequestErrInfo("/erge_api.php?act=get_all_yy_game_data",e.getMessage());
                    if(callback!=null)
                        callback.onError(e);
                }
            });
        } else {
            // In the throttled branch the callback receives the cached JSON text as the response.
            // That text may be empty when nothing has been cached yet.
            String jsonstr = readGameListCache();
            if(!TextUtils.isEmpty(jsonstr)){
                cacheGameList(jsonstr);
            }
            if(callback!=null)
                callback.onResponse(jsonstr);
        }
    }

    /**
     * Converts a get_all_yy_game_data reply into navigate entries. Both the persisted copy and the
     * in-memory copy are replaced only after every game parsed. A nonzero errcode or any missing
     * field leaves them unchanged and returns false.
     */
    private boolean cacheGameList(String jsonstr) {
        try {
            List<Map<String,String>> list = new ArrayList<>();
            org.json.JSONObject object = new org.json.JSONObject(jsonstr);
            // getInt throws when errcode is missing or not numeric. The catch below turns that
            // into a false result.
            int code = object.getInt("errcode");
            if (code == 0) {
                String cdn_domain = object.getJSONObject("data").getString("cdn_domain");
                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("game_list");
                // A getString failure on any single game aborts the whole loop, so a partly parsed
                // list is never stored.
                for (int i = 0; i < jsonArray.length(); i++) {
                    org.json.JSONObject gameData = jsonArray.getJSONObject(i);
                    Map<String,String> map = new HashMap<>();
                    final String game_name = gameData.getString("game_name");
                    String version = gameData.getString("version");
                    String game_category = gameData.getString("game_category");
                    // cdn_domain is joined without adding a separator. For example, cdn_domain
                    // "c/", game "g" and version "3" give "c/erge/g/3/3.zip".
                    String downUrl = String.format("%serge/%s/%s/%s.zip", cdn_domain, game_name, version, version);

                    map.put("id", game_name);
                    map.put("name", gameData.getString("real_name"));
                    map.put("name_zh", gameData.getString("real_name_zh"));
                    map.put("imgurl", gameData.getString("pic_url"));
                    map.put("downUrl", downUrl);
                    map.put("version", version);
                    // Only the first non-empty category is kept, through getType.
                    map.put("type", getType(game_category));
                    list.add(map);
                }
                // The persisted copy wraps the list under the key "datas", while the in-memory
                // copy is the bare list.
                PersistenceData.getInstance().setNavigateList(new JSONObject().fluentPut("datas", list).toJSONString());
                DataManager.getInstance().setNavigateList(list);
                return true;
            }
        }catch (Exception e){
            Log.e("HttpUtils.allYYGamedata","ERROR : ", e);
        }
        return false;
    }

    /**
     * Returns the first non-empty part of a comma-separated list, or "0" when there is none. For
     * example, ",,5,2" gives "5", and "" or ",," gives "0".
     */
    static String getType(String game_category) {
        final List<String> categories = Arrays.asList(game_category.split(","));
        for (String category : categories) {
            if (!TextUtils.isEmpty(category)) {
                return category;
            }
        }
        return "0";
    }
    @Override
    public void onPause(GameUtil gameUtil) {
        // A null game means nothing is logged, counted or timed.
        if (gameUtil == null) {
            return;
        }
        int stayTime = getStayorleaveSecond();
        String onShowHideData = getOnShowHideData("onhide", stayTime, gameUtil);

        try {
            org.json.JSONObject content = new org.json.JSONObject(onShowHideData);
            // optLong gives 0 when the field is absent. The value is divided by 1000 with integer
            // division before it is added, so 65500 counts as 65.
            long stayorleave_second = content.optLong("stayorleave_second");
            String appId =gameUtil.getAppId();

            CountGameTime.getInstance().AddGameTime(appId,stayorleave_second/1000);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For H5 games and native games the posted payload is swapped for the game-specific one.
        // CountGameTime above has already read the generic payload.
        if (gameUtil.isH5Game() || gameUtil.isGame()){
            onShowHideData = getOnShowHideGameData("onhide", gameUtil, stayTime);
        }
        // A null callback makes this a fire-and-forget log; the reply is not read.
        post("/api.php?act=add_userkey_log", onShowHideData, null);
        PersistenceData.getInstance().statisticalsDuration(stayTime);
    }
    @Override
    public void sendCollectInfo(String data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("app_id", "732");
        map.put("version",BuildConfig.VERSION_NAME);
        map.put("userid", UUtils._openid);
        map.put("type",5);
        map.put("yy_game_name",data);
        post("/erge_api.php?act=add_log", JSON.toJSONString(map),null);
    }

    @Override
    public void updateUserInfo(String device_token) {
        JSONObject obj = new JSONObject();
        obj.put("app_id", "732");
        obj.put("type",1);
        obj.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        obj.put("device_token",device_token);

        post("/erge_api.php?act=update_user_info", obj.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d("HttpUtils", "act=update_user_info onResponse: " + response);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void rechargeInfo(HttpResponseCall call) {
        JSONObject obj = new JSONObject();
        obj.put("app_id", "732");
        obj.put("type",1);
        obj.put("version",BuildConfig.VERSION_NAME);
        obj.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        obj.put("mydata_version", DataManager.getInstance().mydateVerision);

        post("/erge_api.php?act=get_shop_info", obj.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d("HttpUtils", "act=update_user_info onResponse: " + response);
                // A null reply calls nothing, so the caller's callback never runs in that case.
                if(response!=null){
                    JSONObject result = JSON.parseObject(response.toString());
                    // The recharge list and the currency symbol are stored only when errcode is 0.
                    // The caller still receives the reply whatever the errcode.
                    if(result.getIntValue("errcode")==0){
                        com.alibaba.fastjson.JSONArray array = result.getJSONObject("data").getJSONArray("recharge");
                        DataManager.getInstance().saveRechargeData(array);
                        DataManager.getInstance().symbol = result.getJSONObject("data").getString("symbol");
                    }
                    if(call!=null)
                        call.onResponse(response);
                }
            }

            // Errors reach the caller as onResponse(null), not onError, so callers must treat a
            // null response as a failure.
            @Override
            public void onError(Exception e) {
                if(call!=null)
                    call.onResponse(null);
            }
        });
    }
    @Override
    public void rechargeInfo(HttpResponseCall call,int mydataversion) {
        JSONObject obj = new JSONObject();
        obj.put("app_id", "732");
        obj.put("type",1);
        obj.put("version",BuildConfig.VERSION_NAME);
        obj.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        obj.put("mydata_version", mydataversion);

        post("/erge_api.php?act=get_shop_info", obj.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d("HttpUtils", "act=update_user_info onResponse: " + response);
                if(response!=null){
                    JSONObject result = JSON.parseObject(response.toString());
                    if(result.getIntValue("errcode")==0){
                        com.alibaba.fastjson.JSONArray array = result.getJSONObject("data").getJSONArray("recharge");
                        DataManager.getInstance().saveRechargeData(array);
                        DataManager.getInstance().symbol = result.getJSONObject("data").getString("symbol");
                    }
                    if(call!=null)
                        call.onResponse(response);
                }
            }

            @Override
            public void onError(Exception e) {
                if(call!=null)
                    call.onResponse(null);
            }
        });
    }

    @Override
    public void payLogic_other_google(String product_Id, CompletionHandler<String> proc, Activity activity) {
        String subGameId="";
        String product_id =product_Id;
        String planPart = "";
        // Any "{" in the string makes it be parsed as JSON, and product_id is then read from that
        // object.
        int index = product_Id.indexOf("{");
        if(index>-1){
            JSONObject j = JSON.parseObject(product_Id);
            product_id =j.getString("product_id");

            if(j.containsKey("sub_game_id"))
                subGameId =j.getString("sub_game_id");
        }
        // Splits off a plan id. For example, "vip_month;;;plan_a" gives product_id "vip_month" and
        // planId "plan_a", and any further parts are ignored. A non-empty planId later selects the
        // subscription path.
        if (product_id.indexOf(";;;") > -1) {
            String[] split = product_id.split(";;;");
            product_id = split[0];
            planPart = split[1];
        }
        String planId = planPart;

        JSONObject obj = new JSONObject();
        obj.put("app_type", 1);
        obj.put("product_id", product_id);
        obj.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        obj.put("mydata_version",DataManager.getInstance().mydateVerision);
        obj.put("app_id", "732");
        obj.put("type",1);
        obj.put("version","1.0.21");

        // extra_data is sent as a JSON string nested inside the body, and only when a sub game id
        // or a plan id is present.
        if(!TextUtils.isEmpty(planId)||!TextUtils.isEmpty(subGameId)){
            JSONObject jsonObject = new JSONObject();
            if(!TextUtils.isEmpty(subGameId))
                jsonObject.put("sub_game_id",subGameId);
            if(!TextUtils.isEmpty(planId))
                jsonObject.put("sub_product_id",planId);
            obj.put("extra_data",jsonObject.toJSONString());
        }

        Log.i("jsw","addOrder send: "+ obj.toJSONString());

        // Copied into an unchanged local because product_id is reassigned above, and the anonymous
        // classes below need a value that is not reassigned.
        String lastProductID = product_id;
        post("/api.php?act=addOrder", obj.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.i("jsw","addOrder onResponse: "+response);
                // A null reply is reported to the caller as a network error, and the payment sheet
                // is not opened.
                if(response==null){
                    Log.i("jsw","network error!");
                    proc.complete("network error!");
                    return;
                }
                JSONObject result = JSON.parseObject(response.toString());
                if (result.getIntValue("errcode") == 0) {

                    String order_id = result.getString("order_id");
                    // The payment sheet must start on the UI thread, while this callback may run
                    // on a network thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int productType = DataManager.getInstance().getOrderdType(lastProductID);
                            Log.i("jsw","支付拉起收银台 类型:"+productType);
                            // The payment sheet reports a JSON value. An errcode of 0 carries a
                            // purchase token to verify, -1 means the user cancelled, and any other
                            // code carries an error msg that is passed through.
                            CompletionHandler<String> complete = new CompletionHandler<String>() {
                                @Override
                                public void complete(String value) {
                                    Log.i("jsw","收银台返回结果:"+value);
                                    JSONObject retValue=JSONObject.parseObject(value);
                                    int code = retValue.getIntValue("errcode");
                                    if(code==0) {
                                        String token = retValue.getString("token");

                                        JSONObject obj = new JSONObject();
                                        obj.put("order_id", order_id);
                                        obj.put("token", token);
                                        obj.put("app_id", "732");
                                        obj.put("version","1.0.21");

                                        String queryStr = obj.toJSONString();
                                        // The hash of the whole query body serves as the
                                        // de-duplication key. The same order and token always give
                                        // the same hash.
                                        int hash = queryStr.hashCode();
                                        Log.i("jsw"," check result: "+ obj.toJSONString());
                                        // When the hash is already in the list, nothing is posted
                                        // and proc is not completed for this callback.
                                        if(getResultHashList.indexOf(hash)==-1) {
                                            getResultHashList.add(hash);

                                            post("/googlepay.php?act=get_result", queryStr, new HttpResponseCall() {
                                                @Override
                                                public void onResponse(Object response) {
                                                    Log.i("jsw", " check result response: " + response);
                                                    if (response == null) {
                                                        Log.i("jsw", "network errr!");
                                                        proc.complete("pay fail：network error!");
                                                        return;
                                                    }
                                                    JSONObject result = JSON.parseObject(response.toString());
                                                    int code = result.getIntValue("errcode");
                                                    if (code == 0) {
                                                        // extra_data from a successful reply is stored
                                                        // before the status is checked, so it is saved even
                                                        // when the payment itself failed.
                                                        if (result.containsKey("extra_data")) {
                                                            JSONObject jsonObject = result.getJSONObject("extra_data");
                                                            DataManager.getInstance().setExtraData(jsonObject);

                                                        }
                                                        int status = result.getIntValue("status");
                                                        // Status 0 frees the hash, so a later callback for
                                                        // the same order and token can verify again.
                                                        if (status == 0) {
                                                            if(getResultHashList.indexOf(hash)>-1)
                                                                getResultHashList.remove(Integer.valueOf(hash));

                                                            proc.complete("order success, but pay fail!");
                                                        } else if (status == 1) {

                                                            long vip_endtime = result.getLong("vip_endtime");
                                                            // A success only unlocks VIP time when the server
                                                            // returns a positive end time. Otherwise the hash is
                                                            // freed and the caller is told to contact the
                                                            // server.
                                                            if(vip_endtime>0) {
                                                                Log.i("jsw", "pay success!");
                                                                DataManager.getInstance().updateVipEndTime(vip_endtime);
                                                                proc.complete("pay success!");
                                                            }else{
                                                                if(getResultHashList.indexOf(hash)>-1)
                                                                    getResultHashList.remove(Integer.valueOf(hash));
                                                                proc.complete("pay success! but vipEndTime <= 0,Plz contact the server!!");
                                                                return;
                                                            }
                                                        }
                                                    } else {
                                                        Log.i("jsw", "pay fail!");
                                                        if(getResultHashList.indexOf(hash)>-1) {
                                                            getResultHashList.remove(Integer.valueOf(hash));
                                                        }
                                                        proc.complete("pay fail："+result.getString("errmsg"));
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    Log.i("jsw", "network errr!");
                                                    if(getResultHashList.indexOf(hash)>-1)
                                                        getResultHashList.remove(Integer.valueOf(hash));
                                                    proc.complete("network errr!");
                                                }
                                            });
                                        }
                                    }else if(code==-1){
                                        Log.i("jsw","cancel pay!");
                                        proc.complete("cancel pay!");
                                    }else{
                                        Log.e("jsw","pay fail : "+ retValue.getString("msg"));
                                        proc.complete(retValue.getString("msg"));
                                    }
                                }
                                @Override
                                public void complete() {

                                }
                                @Override
                                public void setProgressData(String value) {

                                }
                            };
                            // A purchase without a plan passes the product id and order id joined
                            // by ":::". A subscription passes the product id and plan id
                            // separately and does not pass the order id.
                            if(TextUtils.isEmpty(planId)){
                                ReflectionCallUtil.onGooglePay(activity, lastProductID+":::"+order_id,productType,complete);
                            }else{
                                ReflectionCallUtil.onGoogleSubscribe(activity, lastProductID,
                                        planId,
                                        complete);
                            }
                        }
                    });

                } else {
                    // A nonzero addOrder errcode ends the flow with the server's errmsg, and the
                    // payment sheet is not opened.
                    proc.complete("pay fail："+result.getString("errmsg"));
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed addOrder post ends the flow with "network error!", and the payment
                // sheet is not opened.
                proc.complete("network error!");
            }
        });
    }

    @Override
    public void useCoin(int coin, HttpResponseCall call) {
        JSONObject obj = new JSONObject();
        obj.put("app_type", 1);
        obj.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        obj.put("use_coin", coin);
        obj.put("app_id", "732");
        obj.put("type",1);
        obj.put("version",BuildConfig.VERSION_NAME);
        post("/api.php?act=use_coin",obj.toJSONString(),call);
    }

    @Override
    public void findUserBack(HttpResponseCall call) {
        JSONObject obj = new JSONObject();
        obj.put("app_type", 1);
        obj.put("type", 1);
        obj.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        obj.put("app_id", "732");
        obj.put("mac", UUtils.getMacAddress());
        obj.put("version",BuildConfig.VERSION_NAME);

        post("/erge_api.php?act=find_user_back",obj.toJSONString(),new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
               if(response!=null){
                   JSONObject result = JSON.parseObject(response.toString());
                   if(result.getIntValue("errcode")==0){
                       if (result.containsKey("userid")){
                           String tempOpenId = result.getString("userid");
                           PersistenceData.getInstance().setTempOpenId(tempOpenId);
                       }
                       if (result.containsKey("vip_endtime")){
                           long vip_endtome = result.getLong("vip_endtime");
                           DataManager.getInstance().updateVipEndTime(vip_endtome);
                       }
                   }
               }
                // The caller receives the reply, including null or a nonzero errcode, after any
                // stored values have been updated.
                if(call!=null)
                    call.onResponse(response);
            }

            @Override
            public void onError(Exception e) {
                Log.e("jsw","findUserBack 后端错误 : "+e.getMessage());
                if(call!=null)
                    call.onError(e);
            }
        });
    }

    @Override
    public void requstPayResult(final String orderid,final String token){
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderid);
        obj.put("token", token);
        obj.put("app_id", "732");
        post("/googlepay.php?act=get_result", obj.toJSONString(), new HttpResponseCall() {
               @Override
               public void onResponse(Object response) {
                   Log.i("jsw"," check result response: "+response);
                   // A null reply returns silently: VIP time is not updated and the check-over
                   // notification is not sent.
                   if(response==null) {
                       return;
                   }
                   JSONObject result = JSON.parseObject(response.toString());
                   int code = result.getIntValue("errcode");
                   if(code==0) {
                       int status = result.getIntValue("status");
                       if (status == 1) {

                           long vip_endtime = result.getLong("vip_endtime");

                           DataManager.getInstance().updateVipEndTime(vip_endtime);
                           Log.i("jsw", "pay success!");
                       }
                       // The notification is sent on every errcode 0, whatever the status, while
                       // VIP time changes only for status 1.
                       ReflectionCallUtil.notificationLostOrderCheckOver();
                   }else{
                       Log.i("jsw","pay fail!");
                   }
               }
               @Override
               public void onError(Exception e) {
                   Log.i("jsw","network errr!");
               }
           });
    }

    @Override
    public void add_navigate_click(int to_appid, int navigateType,final int show_type) {
        JSONObject obj = new JSONObject();

        obj.put("app_type", 1);
        obj.put("type", 1);
        obj.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        obj.put("app_id", "732");
        obj.put("mac", UUtils.getMacAddress());
        obj.put("version",BuildConfig.VERSION_NAME);

        obj.put("to_appid",to_appid);
        obj.put("navigateType",navigateType);
        obj.put("show_type",show_type);
        post("/erge_api.php?act=add_navigate_click",obj.toJSONString(),new HttpResponseCall() {
                   @Override
                   public void onResponse(Object response) {

                   }

                   @Override
                   public void onError(Exception e) {

                   }
               }
        );
    }

    @Override
    public void sendRequestErrInfo(String api,String msg) {
    }
}
