/*
 * Builds encrypted query strings for the game's backend, sends them through the inherited get and
 * get4lhs helpers, and stores the parsed JSON replies in the DataManager and PersistenceData
 * singletons. Every request starts from getPublicArgs and adds an "act" value plus its own fields.
 * The result is serialized, passed through AESUtil.EncryptAndAddFlag and appended after "?".
 * Response handlers parse the body with fastjson, update shared state such as login config,
 * recharge data, coin balance and VIP end time, and then pass the raw response to the caller's
 * HttpResponseCall or CompletionHandler. Purchases chain three steps: create an order on the
 * server, open the store checkout, then send the returned token back to the server for
 * verification.
 */
package com.example.littleGame.http;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.AESUtil;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.UUtils;
import com.zendavo.zendavo.BuildConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

/**
 * HttpBase implementation whose requests all go out through get, except encryptRequest, which uses
 * get4lhs.
 */
public class FakerHttp extends HttpBase {
    /**
     * Sent as app_type in every request built from getPublicArgs.
     */
    private  static final int ANDROID_TYPE = 1;

    /**
     * Holds the sub-game name last passed to onSubGameShow, so the next onSubGameHide can report
     * it.
     */
    private String sub_game_name;
    /**
     * Epoch milliseconds of the last sub-game show or hide, used as the start of the next measured
     * interval.
     */
    private long sub_game_show_time = 0;
    static List<Integer> getResultCodeList = new ArrayList<>();
    // 公共参数
    private static JSONObject getPublicArgs(){
        // Returns a new object on each call, so callers can add or overwrite fields without
        // affecting other requests.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_id", "732");
        jsonObject.put("app_type", ANDROID_TYPE);
        jsonObject.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        jsonObject.put("version", BuildConfig.VERSION_NAME);
        // The two 20-character random values are regenerated per request, so two calls with
        // otherwise identical fields still serialize differently.
        jsonObject.put("a", getRandomString(20));
        jsonObject.put("z", getRandomString(20));
        jsonObject.put("api_version", 3);
        return jsonObject;
    }

    @Override
    public void androidLogin(final HttpResponseCall call) {
        // Extends the common fields with OS, model, brand and MAC details for the login call.
        JSONObject posts1 = getPublicArgs();
        posts1.put("sdkver", Build.VERSION.SDK);
        posts1.put("osver", Build.VERSION.RELEASE);
        posts1.put("model", Build.MODEL);
        posts1.put("brand", Build.BRAND);
        posts1.put("mac", UUtils.getMacAddress());
        posts1.put("act", "login");

        // Logs the plaintext payload before encryption; only the encrypted form goes into the URL.
        Log.i("jsw","androidLogin send: " + posts1.toJSONString());
        get("?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                Log.i("jsw","androidLogin onResponse: " + obj);
                // On a null body nothing is stored and the caller is not notified, but the
                // registered "android_login" callback below still fires with null.
                if (obj != null) {
                    JSONObject jsonObject = JSON.parseObject(obj.toString());
                    // 旧格式的响应没有 data 字段，这里补成统一结构
                    if(!jsonObject.containsKey("data")){
                        // Rebuilds the wrapper from top-level keys; dynamic_cfg gets the same cfg
                        // object, and missing booleans read as false through getBooleanValue.
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("cfg", jsonObject.getJSONObject("cfg"));
                        jsonObject1.put("adcfg", jsonObject.getJSONObject("adcfg"));
                        jsonObject1.put("dynamic_cfg", jsonObject.getJSONObject("cfg"));
                        jsonObject1.put("is_show",jsonObject.getBooleanValue("is_show"));
                        jsonObject1.put("is_ad_show",jsonObject.getBooleanValue("is_ad_show"));
                        jsonObject1.put("is_show_types", jsonObject.getJSONArray("is_show_types"));
                        jsonObject1.put("navigate_list", jsonObject.getJSONArray("navigate_list"));
                        jsonObject1.put("inter_navigate_list", jsonObject.getJSONArray("inter_navigate_list"));
                        jsonObject.put("data", jsonObject1);
                    }
                    // Stores the whole response, including the possibly added data wrapper, as a
                    // string, so later readers see one shape either way.
                    DataManager.getInstance().setLoginData(jsonObject.toString());
                    if (call != null) {
                        call.onResponse(obj);
                    }
                }
                // Runs after every non-error response, including a null one, so listeners waiting
                // on login are always released.
                dispatchedRegisterCallback("android_login",obj);
            }
            @Override
            public void onError(Exception e) {
                Log.e("jsw", "onError: ", e);
                if (call != null) {
                    call.onError(e);
                }
                // On failure the listeners get null as well, and a long toast tells the user the
                // config request failed.
                dispatchedRegisterCallback("android_login",null);
                Toast.makeText(MyApplication.getContext(), "NetWork Error rqust config fail!", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void rechargeInfo(final HttpResponseCall call) {
        // Uses the version number held in DataManager; the overload below takes the version from
        // its caller instead.
        JSONObject posts1 = getPublicArgs();
        posts1.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        posts1.put("mydata_version", DataManager.getInstance().mydateVerision);//大变量版本号
        posts1.put("act", "ergsi");
        Log.i("jsw","rechargeInfo 0 send: " + posts1.toJSONString());
        String s = AESUtil.EncryptAndAddFlag(posts1.toJSONString());
        Log.i("jsw","rechargeInfo 0 send2: " + s);
        get("?" + s, new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                Log.i("jsw","rechargeInfo 0 onResponse : " + obj);
                if (obj != null) {
                    JSONObject jsonObject = JSON.parseObject(obj.toString());
                    // Without a data key, the saved recharge list and currency symbol keep their
                    // previous values.
                    if (jsonObject.containsKey("data")){
                        JSONArray rechargeArray = jsonObject.getJSONObject("data").getJSONArray("recharge");
                        DataManager.getInstance().saveRechargeData(rechargeArray);
                        DataManager.getInstance().symbol = jsonObject.getJSONObject("data").getString("symbol");
                    }
                }
                // Unlike androidLogin, the caller is notified even when the body is null, so it
                // must handle a null argument.
                if (call != null) {
                    call.onResponse(obj);
                }
            }
            @Override
            public void onError(Exception e) {
                if (call != null) {
                    call.onError(e);
                }
                Log.i("jsw","rechargeInfo 0 onError : " + e.getMessage());
            }
        });

    }

    @Override
    public void rechargeInfo(final HttpResponseCall call,int cacheVersion) {
        JSONObject posts1 = getPublicArgs();
        posts1.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        posts1.put("mydata_version", cacheVersion);//大变量版本号
        posts1.put("act", "ergsi");
        Log.i("jsw","rechargeInfo 1 send: " + posts1.toJSONString());
        String s = AESUtil.EncryptAndAddFlag(posts1.toJSONString());
        Log.i("jsw","rechargeInfo 1 send2: " + s);
        get("?" + s, new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                Log.i("jsw","rechargeInfo 1 onResponse: " + obj);
                if (obj != null) {
                    JSONObject jsonObject = JSON.parseObject(obj.toString());
                    if (jsonObject.containsKey("data")){
                        JSONArray rechargeArray = jsonObject.getJSONObject("data").getJSONArray("recharge");
                        DataManager.getInstance().saveRechargeData(rechargeArray);
                        DataManager.getInstance().symbol = jsonObject.getJSONObject("data").getString("symbol");
                    }
                }
                if (call != null) {
                    call.onResponse(obj);
                }
            }
            @Override
            public void onError(Exception e) {
                if (call != null) {
                    call.onError(e);
                }
                Log.i("jsw","rechargeInfo 1 onError: " + e.getMessage());
            }
        });

    }


    @Override
    public void onPause(GameUtil gameUtil) {
        // With no game object, nothing is reported and no duration is recorded.
        if (gameUtil == null) {
            return ;
        }
        // The same elapsed-seconds value is both sent to the server and added to the local
        // duration statistics.
        int stayorleaveSecond = getStayorleaveSecond();

        JSONObject posts1 = getPublicArgs();
        posts1.put("stayorleave_second", stayorleaveSecond);
        posts1.put("sub_game_name", gameUtil.getAppId());
        posts1.put("act", "onhide");

        // The report is sent with a null callback, so its outcome is neither checked nor retried.
        Log.d("HttpUtils", "Faker onPause: " + posts1.toJSONString());
        get( "?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), null);
        // 同时统计一下进入游戏的时长
        PersistenceData.getInstance().statisticalsDuration(stayorleaveSecond);
    }

    @Override
    public void onSubGameShow(String subApp) {
        // Marks the start of the interval that onSubGameHide measures.
        sub_game_show_time = System.currentTimeMillis();
        sub_game_name = subApp;
    }

    @Override
    public void onSubGameHide() {
        long now = System.currentTimeMillis();
        // Integer division truncates: shown at 10,000 ms and hidden at 75,500 ms gives 65,500 /
        // 1000 = 65 seconds.
        int stayorleaveSecond = (int) ((now - sub_game_show_time ) /1000);
        // Resetting the start here means a second hide without a new show counts only the time
        // since this hide.
        sub_game_show_time = now;

        JSONObject posts1 = getPublicArgs();
        posts1.put("stayorleave_second", stayorleaveSecond);
        posts1.put("sub_game_name", sub_game_name);
        posts1.put("act", "onhide");
        // Unlike the onPause report, this onhide request also carries aid and is_no_app.
        posts1.put("aid", "732");
        posts1.put("is_no_app", 1);
        get("?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), null);
    }

    @Override
    public void updateUserInfo(String device_token) {
        // Sends the registration token with a null callback; the server reply is ignored.
        JSONObject posts1 = getPublicArgs();
        posts1.put("registration_token", device_token);
        posts1.put("act", "uui");
        get("?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), null);
    }

    @Override
    public void payLogic_other_google(final String product_id0, final CompletionHandler<String> resultCall,final Activity activity){
        String product_id = product_id0;
        String weekId = "";
        String sub_game_id = "";
        // Any "{" in the argument is enough to switch to JSON parsing.
        if(product_id0.indexOf("{") > -1){
            JSONObject jsonObject = JSON.parseObject(product_id0);
            product_id = jsonObject.getString("product_id");
            if(jsonObject.containsKey("sub_game_id")){
                sub_game_id = jsonObject.getString("sub_game_id");
            }
        }

        // 订阅商品格式为 "商品id;;;方案id"
        if(product_id.indexOf(";;;") > -1){
            // For "gold;;;p2" the array is ["gold","p2"]; any parts after the second are ignored.
            String[] schemes = product_id.split(";;;");
            product_id = schemes[0];
            weekId = schemes[1];
        }
        // Final copies are needed because the anonymous callbacks below capture them.
        final String planId = weekId;
        final String product_id_value = product_id;
        JSONObject posts1 = getPublicArgs();
        posts1.put("product_id", product_id_value);
        posts1.put("mydata_version", DataManager.getInstance().mydateVerision);
        posts1.put("act", "aao");
        // extra_data is added only when a plan or a sub-game id is present, and it is sent as a
        // JSON string nested inside the payload.
        if(!TextUtils.isEmpty(planId) || !TextUtils.isEmpty(sub_game_id)){
            JSONObject extraData = new JSONObject();
            if(!TextUtils.isEmpty(sub_game_id)){
                extraData.put("sub_game_id",sub_game_id);
            }
            if(!TextUtils.isEmpty(planId)){
                extraData.put("sub_product_id",planId);
            }
            posts1.put("extra_data",extraData.toJSONString());

        }
        Log.i("jsw","支付逻辑开始 生成订单 : " + posts1.toJSONString());
        get("?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                Log.i("jsw","支付 订单生成结果 : " + posts1.toJSONString());
                // A null body, a reply without order_id and a network error all report the same
                // "make the order error!" message to resultCall.
                if (obj == null) {
                    Log.i("jsw","支付 订单生成失败!!!!! ");
                    resultCall.complete("make the order error!");
                    return ;
                }
                JSONObject makeOrderResult = JSON.parseObject(obj.toString());
                if (!makeOrderResult.containsKey("order_id")){
                    Log.i("jsw","支付 订单生成失败!!!!! ");
                    resultCall.complete("make the order error!");
                    return;
                }
                final String order_id = makeOrderResult.getString("order_id");
                // The order type is looked up by the parsed product id and is passed only to the
                // one-time purchase path.
                int orderdType = DataManager.getInstance().getOrderdType(product_id_value);
                CompletionHandler paymentCallback = new CompletionHandler<String>() {
                    @Override
                    public void complete(String retValue) {
                        // The checkout result is JSON: errcode 0 carries a token to verify, -1
                        // means the user cancelled, and any other code passes msg to the caller.
                        JSONObject payResult = JSON.parseObject(retValue);
                        if (payResult.getIntValue("errcode") == 0){
                            String token = payResult.getString("token");
                            // Shadows the outer payload with fresh common fields; this
                            // verification request matches the one requstPayResult sends.
                            final JSONObject posts1 = getPublicArgs();
                            posts1.put("order_id", order_id);
                            posts1.put("token", token);
                            posts1.put("act", "ggpr");
                            Log.i("jsw","支付 收银台支付完成 验证支付结果 " + posts1.toJSONString());
                            get("?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), new HttpResponseCall() {
                                @Override
                                public void onResponse(Object obj) {
                                    Log.i("jsw","验证支付结果 onResponse: " + obj);
                                    if (obj == null) {
                                        Log.i("jsw","支付失败: ");
                                        resultCall.complete("pay fail：network Error!");
                                        return ;
                                    }
                                    JSONObject obj1 = JSON.parseObject(obj.toString());
                                    if (obj1.getIntValue("errcode") == 0){
                                        // Subscription details are stored whenever the reply has
                                        // them, before the VIP time is checked.
                                        if(obj1.containsKey("extra_data")){//绑定的订阅用户信息
                                            DataManager.getInstance().setExtraData(obj1.getJSONObject("extra_data"));
                                        }
                                        // A positive vip_endtime extends VIP status; otherwise the
                                        // purchase still counts as a success.
                                        if(obj1.getLong("vip_endtime") > 0 ){//一次性购买没有过期时间
                                            Log.i("jsw","支付成功: " );
                                            DataManager.getInstance().updateVipEndTime(obj1.getLong("vip_endtime"));
                                            resultCall.complete("pay success!");
                                        }else{
                                            resultCall.complete("pay success!");
                                        }

                                    }else {
                                        Log.i("jsw","支付失败: " );
                                        resultCall.complete("pay fail：" + obj1.getString("errmsg"));
                                    }
                                }
                                @Override
                                public void onError(Exception e) {
                                    Log.i("jsw","支付失败: network error!!!");
                                    resultCall.complete("network errr!");
                                }
                            });
                        }else if (payResult.getIntValue("errcode") == -1){
                            Log.i("jsw","支付 取消支付: " );
                            resultCall.complete("cancel pay!");
                        }else{
                            Log.i("jsw","支付 拉起收银台失败: " + payResult.getString("msg"));
                            resultCall.complete(payResult.getString("msg"));
                        }
                    }

                    // Left empty; only complete(String) moves the purchase flow forward.
                    @Override
                    public void complete() {

                    }

                    @Override
                    public void setProgressData(String value) {

                    }
                };
                Log.i("jsw","支付  拉起google收银台 订单类型 " + orderdType + "  方案id：" +  planId);
                // One-time purchases combine product and order into one argument, e.g. "gold" and
                // "A1" become "gold:::A1". Subscriptions pass the product and plan instead, with
                // no order id.
                if(TextUtils.isEmpty(planId)){
                    ReflectionCallUtil.onGooglePay(activity,product_id_value +":::"+ order_id,orderdType,paymentCallback);
                }else{
                    ReflectionCallUtil.onGoogleSubscribe(activity,product_id_value ,planId,paymentCallback);
                }

            }
            @Override
            public void onError(Exception e) {
                Log.i("jsw","支付 订单生成失败! network error! ");
                resultCall.complete("make the order error!");
            }
        });

    }


    @Override
    public void useCoin(int lhs_coin, final HttpResponseCall call) {
        // The server replies with the new balance; a missing coin field reads as 0 through
        // getIntValue and is stored as 0.
        JSONObject posts1 = getPublicArgs();
        posts1.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        posts1.put("use_coin", lhs_coin);
        posts1.put("act", "uco");
        get("?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                // On a null body the caller's callback is not invoked at all.
                if (obj != null) {
                    JSONObject jsonObject = JSON.parseObject(obj.toString());
                    int coin = jsonObject.getIntValue("coin");
                    DataManager.getInstance().updateCoin(coin);
                    if (call != null) {
                        call.onResponse(obj);
                    }
                }
            }
            @Override
            public void onError(Exception e) {
                if (call != null) {
                    call.onError(e);
                }
            }
        });
    }



    /**
     * Copies every key of json2 into json1 in place and returns json1 itself, so json2 wins on
     * clashes: {act:"x"} merged with {act:"y"} ends with act "y".
     */
    public static JSONObject mergeJsonObject(JSONObject json1, JSONObject json2) {
        for (Iterator iterator = json2.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            json1.put(key, json2.get(key));
        }
        return json1;
    }

    /**
     * Because caller fields are merged second, they override any common field of the same name,
     * including userid or version.
     */
    public static void encryptRequest(JSONObject posts1, final HttpResponseCall call){
        JSONObject objects = mergeJsonObject(getPublicArgs(), posts1);
        get4lhs("?" + AESUtil.EncryptAndAddFlag(objects.toJSONString()), new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                if (call != null) {
                    call.onResponse(obj);
                }
            }
            @Override
            public void onError(Exception e) {
                if (call != null) {
                    call.onError(e);
                }
            }
        });

    }

    @Override
    public void findUserBack(final HttpResponseCall call) {
        // Sends the MAC address so the server can return an earlier user id for this device.
        JSONObject posts1 = getPublicArgs();
        posts1.put("act", "find_user_back");
        posts1.put("mac", UUtils.getMacAddress());
        get("?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), new HttpResponseCall() {

            @Override
            public void onResponse(Object obj) {
                if (obj != null) {
                    JSONObject jsonObject = JSON.parseObject(obj.toString());
                    // A reply without errcode reads as 0 and is treated as a success.
                    if (jsonObject.getIntValue("errcode") == 0){
                        if(jsonObject.containsKey("userid")){
                            String userId = jsonObject.getString("userid");
                            // Stores the returned id as the temporary open id kept by
                            // PersistenceData.
                            PersistenceData.getInstance().setTempOpenId(userId);
                        }
                        if(jsonObject.containsKey("vip_endtime")){
                            long vip_endtime = jsonObject.getLong("vip_endtime");
                            DataManager.getInstance().updateVipEndTime(vip_endtime);
                        }
                    }
                }
                // The caller is notified even for a null body or a non-zero errcode, so it has to
                // inspect the response itself.
                call.onResponse(obj);
            }

            @Override
            public void onError(Exception e) {
                Log.e("jsw","findUserBack 后端错误 : " + e.getMessage());
                call.onError(e);
            }
        });
    }


    @Override
    public void requstPayResult(final String orderid, final String token) {
        // Verifies an order that is already pending, outside the purchase flow, using the same
        // ggpr request.
        final JSONObject posts1 = getPublicArgs();
        posts1.put("order_id", orderid);
        posts1.put("token", token);
        posts1.put("act", "ggpr");
        Log.i("jsw","调单后续处理 " + posts1.toJSONString());
        get("?" + AESUtil.EncryptAndAddFlag(posts1.toJSONString()), new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                Log.i("jsw","验证支付结果 onResponse: " + obj);
                if (obj == null) {
                    return ;
                }
                JSONObject obj1 = JSON.parseObject(obj.toString());
                // Both vip_endtime and status must be present before the VIP end time is updated.
                if (!obj1.containsKey("vip_endtime") || !obj1.containsKey("status")){
                    Log.i("jsw","支付失败: " );
                }else {
                    long vip_endtime = obj1.getLong("vip_endtime");
                    Log.i("jsw","支付成功: " );
                    DataManager.getInstance().updateVipEndTime(obj1.getLong("vip_endtime"));
                }
                // Runs after every non-null reply, whether or not it succeeded, but not when the
                // body is null or the request fails.
                ReflectionCallUtil.notificationLostOrderCheckOver();
            }
            @Override
            public void onError(Exception e) {
                Log.i("jsw","支付失败: network error!!!");
            }
        });
    }

    @Override
    public void add_navigate_click(final int to_appid,final int navigateType ,final int show_type) {
   // Reports a navigation click with the target app, the navigation type and the display type; the
   // reply is only logged and errors are ignored.
   JSONObject postObj = getPublicArgs();
        postObj.put("mac", UUtils.getMacAddress());
        postObj.put("to_appid", to_appid);
        postObj.put("navigateType", navigateType);
        postObj.put("show_type", show_type);
        get("?" + AESUtil.EncryptAndAddFlag(postObj.toJSONString()), new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                Log.d("jsw","add_navigate_click onResponse: " );
            }
            @Override
            public void onError(Exception e) {}
            });
    }
}
