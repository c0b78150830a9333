/*
 * Keeps per-day totals for each game id in one JSON object stored through LocalStorageHelp under
 * "CountData", shaped as {"gameList2": {"yyyy-MM-dd": {gameid: total}}}. Each public call reloads
 * the object from storage first, replacing any copy held in memory; AddGameTime then writes it
 * back with save, while getGameTime only reads.
 */
package com.example.littleGame.utils;

import android.content.Context;

import com.example.littleGame.model.PersistenceData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CountGameTime {
    private JSONObject _jsonObject;

    private static CountGameTime instance;

    /**
     * Lazily creates the one shared instance on first call.
     */
    public static synchronized CountGameTime getInstance() {
        if (instance == null) {
            instance = new CountGameTime();
        }
        return instance;
    }

    public  void  load(){
        String CountData = LocalStorageHelp.getInstance(PersistenceData.getInstance().getContext(), "100000", "100000").getItem("CountData");
        // Missing or empty stored text starts an empty object; text that fails to parse is printed
        // and _jsonObject keeps its previous value, which is null before any successful load.
        if (CountData == null || CountData.length() == 0){
            CountData = "{}";
        }
        try{
            _jsonObject = new JSONObject(CountData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public  void save()
    {
        Context context = PersistenceData.getInstance().getContext();
        if (null != context)
        {
            LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(context, "100000", "100000");
            if (_jsonObject != null)
            {
                localStorageHelp.setItem("CountData", _jsonObject.toString());
            }
        }
    }

    private  String getDateStr() {
        Date date = new Date();
        // Days follow the device's default time zone, so totals move to a new key at local
        // midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        return sdf.format(date); //格式化当前系统日期
    }
    public  void AddGameTime(String gameid, long time){
        load();
        try{
            JSONObject  gameList2 = _jsonObject.optJSONObject("gameList2");
            if (gameList2 == null){
                gameList2 = new JSONObject();
                _jsonObject.putOpt("gameList2",gameList2) ;
            }
            String nowDate = getDateStr();
            JSONObject tempObj = gameList2.optJSONObject(nowDate);
            if (tempObj == null){
                tempObj = new JSONObject();
                gameList2.putOpt(nowDate,tempObj) ;
            }

            // optLong yields 0 for a game with no entry yet; e.g. AddGameTime("g1", 30) twice on
            // one day stores 60 under that day's key.
            long lastTime =  tempObj.optLong(gameid);
            lastTime += time;
            tempObj.putOpt(gameid,lastTime);

        }catch (JSONException e){
            e.printStackTrace();
        }
        save();
    }
    public  long getGameTime(String gameid){
        load();
        try{
            JSONObject  gameList2 = _jsonObject.optJSONObject("gameList2");
            // The empty objects created here are not stored, since getGameTime never calls save.
            if (gameList2 == null){
                gameList2 = new JSONObject();
                _jsonObject.putOpt("gameList2",gameList2) ;
            }
            String nowDate = getDateStr();
            JSONObject tempObj = gameList2.optJSONObject(nowDate);
            if (tempObj == null){
                tempObj = new JSONObject();
                gameList2.putOpt(nowDate,tempObj) ;
            }

            return tempObj.optLong(gameid);

        }catch (JSONException e){
            e.printStackTrace();
            return 0;
        }
    }
}
