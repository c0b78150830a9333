/*
 * Sends JSON strings to the ad server by asynchronous POST through OkHttpUtils, and builds and
 * sends the ad click report. post appends the api path to a base URL that a JVM system property
 * can override. The response body is read as a string and passed to an optional callback, while
 * failures are only logged. addAdClickEvent fills the report from AdHelper's init values and
 * config, then posts it.
 */
package com.calsanex.libs.adexternal;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class HttpUtils {
    private static final String TAG="HttpUtils-ADEX";
    private final static String URL=System.getProperty("zendavo.adserver", "https://ads.example");
    public static void post(final   String api, String params,final HttpUtilsDataCallBack httpUtilsDataCallBack){
        try {
            OkHttpUtils
                    .postString()
                    .url(URL + api)
                    .content(params)
                    .build()
                    .execute(new Callback<Object>() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // The body is read here and its string is what onResponse receives as
                            // the response.
                            return response.body().string();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Request failures are only logged; the data callback is never called
                            // for them.
                            Log.e(TAG, api +" onError: ", e);
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            Log.d(TAG, "api: "+api);
                            if(httpUtilsDataCallBack!=null){
                                httpUtilsDataCallBack.onData(response);
                            }

                        }
                    });
        }catch (Exception e){
            // Catches exceptions thrown while building or starting the request, so a bad URL or
            // config does not reach the caller.
            Log.e(TAG, "post: api:"+api,e );
        }
    }
    public interface HttpUtilsDataCallBack{
        public void onData(Object data);
    }

    /**
     * to_appid is -1 when the package is absent from the config. navigateType is 2 for a launch
     * and 1 for the market page. show_type is the AdType value.
     */
    public static void addAdClickEvent(String to_package_name, int adType,int navigateType){
               JSONObject jsonObject=new JSONObject();
               jsonObject.put("app_id",AdHelper.APP_ID);
               // app_type is always 1 in this report.
               jsonObject.put("app_type",1);
               jsonObject.put("userid",AdHelper.ANDROID_ID);
               jsonObject.put("to_appid",AdHelper.getTargetAppID(to_package_name));
               jsonObject.put("navigateType",navigateType);
               jsonObject.put("show_type",adType);
               Log.d(TAG, "addAdClickEvent: "+ jsonObject.toJSONString());
    // The reply is only logged; the caller gets no result from the report.
    post("/api.php?act=add_navigate_click", jsonObject.toJSONString(), new HttpUtilsDataCallBack() {
        @Override
        public void onData(Object data) {
            Log.d(TAG, "onData: "+data);
        }
    });
    }
}
