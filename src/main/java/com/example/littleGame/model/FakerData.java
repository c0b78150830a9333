/*
 * Extends DataBase and passes almost every call straight to the superclass; its own behaviour is
 * limited to getServerAdConfig and getServerAdConfigArray. Both first look in the cfg object of
 * mAndroidLoginData. When login data, cfg or the key is missing, they fall back to the superclass
 * cache or to DataManager.DYNAMIC_CONFIG.
 */
package com.example.littleGame.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class FakerData extends DataBase {
    /**
     * The synchronized modifier on this override locks this entity for the duration of the super
     * call.
     */
    @Override
    public synchronized void setGameList(List<GameInfo> list) {
        super.setGameList(list);
    }

    @Override
    public List<GameInfo> getGameList() {
        return super.getGameList();
    }

    @Override
    public synchronized void addGameInfo(GameInfo e) {
        super.addGameInfo(e);
    }

    @Override
    public void addGameInfo(Map<String, String> e) {
        super.addGameInfo(e);
    }

    @Override
    public String getGameName(String id) {
        return super.getGameName(id);
    }

    @Override
    public String getGameUrl(String id) {
        return super.getGameUrl(id);
    }

    @Override
    public String getVersion(String id) {
        return super.getVersion(id);
    }

    @Override
    public GameInfo getGameInfo(String id) {
        return super.getGameInfo(id);
    }

    @Override
    public String getAppId(String id) {
        return super.getAppId(id);
    }

    @Override
    public String getGameNameWithNavigate(String id) {
        return super.getGameNameWithNavigate(id);
    }

    @Override
    public String getGameDownloadUrlWithNavigate(String id) {
        return super.getGameDownloadUrlWithNavigate(id);
    }

    @Override
    public String getGameVersionWithNavigate(String id) {
        return super.getGameVersionWithNavigate(id);
    }

    @Override
    public String getNavigateType(String key) {
        return super.getNavigateType(key);
    }

    @Override
    public void setNavigateList(List<Map<String, String>> listLink) {
        super.setNavigateList(listLink);
    }

    @Override
    public List<Map<String, String>> _getNavigateList() {
        return super._getNavigateList();
    }

    @Override
    public List<Map<String, String>> getRandomNavigateList(int num, String notAppId) {
        return super.getRandomNavigateList(num, notAppId);
    }

    @Override
    public List<String> cleanQuietDownloadOkList(List<String> quietDownloadNavigateList) {
        return super.cleanQuietDownloadOkList(quietDownloadNavigateList);
    }

    @Override
    public int getServerAdConfigCache(String key) {
        return super.getServerAdConfigCache(key);
    }

    /**
     * Prefers a value from cfg in the current login data. fastjson's getIntValue converts the
     * stored value, so 3 or "3" both give 3, and a key mapped to JSON null gives 0 rather than the
     * cached value. Without login data, cfg or the key, the result comes from
     * getServerAdConfigCache.
     */
    @Override
    public int getServerAdConfig(String key) {
        if (mAndroidLoginData != null) {
            JSONObject jsonObject = mAndroidLoginData.getJSONObject("cfg");
            if (jsonObject != null && jsonObject.containsKey(key)) {
                return jsonObject.getIntValue(key);
            }
        }
        return getServerAdConfigCache(key);
    }

    @Override
    public ArrayList<Object> getServerAdConfigArray(String key) {
        // Without login data, the default is returned as it sits in DYNAMIC_CONFIG. The caller
        // then holds the shared list itself, a key absent from the map yields null, and a key
        // whose default is an Integer fails the cast.
        if (mAndroidLoginData == null) {
            return (ArrayList<Object>) DataManager.DYNAMIC_CONFIG.get(key);
        }
        JSONObject jsonObject = mAndroidLoginData.getJSONObject("cfg");
        if (jsonObject != null && jsonObject.containsKey(key)) {
            // The cfg entry is copied element by element into a new ArrayList, so changes to the
            // result do not touch the login JSON.
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                list.add(jsonArray.get(i));
            }
            return list;
        }
        // This fallback covers both a missing cfg object and a cfg without the key, and returns
        // the shared default the same way as above.
        return (ArrayList<Object>) DataManager.DYNAMIC_CONFIG.get(key);
    }

    @Override
    public void setLoginData(Object data) {
        super.setLoginData(data);
    }

    @Override
    public Object getAndroidLoginData() {
        return super.getAndroidLoginData();
    }

    @Override
    public boolean isAndroidLogin() {
        return super.isAndroidLogin();
    }

    @Override
    public List<NavigateData> getRandomAppNavigateList() {
        return super.getRandomAppNavigateList();
    }

    @Override
    public String getErgeDownloadUrl() {
        return super.getErgeDownloadUrl();
    }

    @Override
    public String getErgePackageName() {
        return super.getErgePackageName();
    }

    @Override
    public int getNativeAdXOffset(String key) {
        return super.getNativeAdXOffset(key);
    }

    @Override
    public int getNativeAdYOffset(String key) {
        return super.getNativeAdYOffset(key);
    }

    @Override
    public CompletionHandler<String> getNativeAdConfigSaveHandler() {
        return super.getNativeAdConfigSaveHandler();
    }

    @Override
    public List<GameInfo> randomJuzhenData() {
        return super.randomJuzhenData();
    }

    @Override
    public boolean isLandscapeGame(String gameId) {
        return super.isLandscapeGame(gameId);
    }
}
