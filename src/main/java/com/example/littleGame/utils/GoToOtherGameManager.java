/*
 * Keeps one process-wide instance that remembers which game to switch to next, as a name, scene
 * and extra string. It also fetches game metadata from the server. setNextGameInfo stores the
 * three values and the getters return them as stored. getGameData posts a JSON request through
 * HttpUtils and passes the server reply, or errors, to the caller's HttpResponseCall.
 */
package com.example.littleGame.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoToOtherGameManager {
    private  static GoToOtherGameManager instance=null;
    private String nextGameName;
    private String nextGameScene;
    private String nextGameExtra;
    /**
     * Synchronized so that concurrent first calls create only one instance; later calls return
     * that same object.
     */
    public  static synchronized  GoToOtherGameManager getInstance(){
        if(instance==null){
            instance=new GoToOtherGameManager();
        }
        return  instance;
    }
    public void setNextGameInfo(String gameName,String scene,String extra)
    {
        nextGameName=gameName;
        nextGameScene=scene;
        nextGameExtra=extra;
    }
    /**
     * Resets to empty strings, so the getters return "" after clearing, but null if nothing was
     * ever set.
     */
    public void clearNextGameInfo()
    {
        nextGameName="";
        nextGameScene="";
        nextGameExtra="";
    }
    public  String getNextGameName()
    {
        return  nextGameName;
    }
    public  String getNextGameScene()
    {
        return  nextGameScene;
    }
    public  String getNextGameExtra()
    {
        return  nextGameExtra;
    }
    /**
     *  根据 游戏名称 构造游戏数据
     * @param game_name  游戏名 如： dragoncat
     * @param callback  回调函数 (返回 null)
     */
    public void getGameDataLocal(final String game_name, final  String real_name,String pic_url,String down_url,String version,final HttpResponseCall callback) {
        // The callback is invoked synchronously, before this method returns.
        final List<Map<String, String>> arry = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", game_name);
        map.put("name", real_name);
        map.put("imgurl", pic_url);
        map.put("downUrl", down_url);
        map.put("version", version);
        map.put("type", "1");
        arry.add(map);
        callback.onResponse(null);
    }
    public void getGameData(String game_name,final  HttpResponseCall callback) {
        try {
            // putOpt skips null values, so a null game_name leaves that key out of the request
            // body.
            JSONObject obj_params = new JSONObject();
            obj_params.putOpt("type", Integer.valueOf(1));
            obj_params.putOpt("app_id", "691");
            obj_params.putOpt("version", "1.1.14");
            obj_params.putOpt("game_name", game_name);
            String params = obj_params.toString();
            Log.d("2333333333", "getGameData: "+params);
            // Works only after HttpUtils.init has chosen an HttpBase. The handler below runs
            // whenever that implementation delivers the reply.
            HttpUtils.post("/erge_api.php?act=get_yy_game", params, new HttpResponseCall() {
                @Override
                public void onResponse(Object result) {
                    try {
                    final List<Map<String, String>> arry = new ArrayList<Map<String, String>>();
                    // A null result or a body that is not JSON throws here and reaches onError
                    // through the catch below.
                    JSONObject response = new JSONObject(result.toString());
                        // The callback gets the raw server result only when errcode is 0 and every
                        // listed data field is present; a parse error or a missing field goes to
                        // onError. A nonzero errcode triggers neither, so callers must not wait on
                        // a reply for every request.
                        int errcode = response.getInt("errcode");
                        if (errcode == 0) {
                            JSONObject data = response.getJSONObject("data");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", data.getString("game_name"));
                            map.put("name", data.getString("real_name"));
                            map.put("imgurl", data.getString("pic_url"));
                            map.put("downUrl", data.getString("down_url"));
                            map.put("version", data.getString("version"));
                            map.put("type", "1");
                            arry.add(map);
                            // The caller receives the result object exactly as this handler got
                            // it, not the map built above.
                            callback.onResponse(result);
                        }
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }
                @Override
                public void onError(Exception result) {
                    // Transport errors are passed on unchanged.
                    callback.onError(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HttpUtils.getGameData", "ERROR : ", e);
        }
    }











}
