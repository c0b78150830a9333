/*
 * Exposes the game catalogue, navigate list, login data and ad settings held by DataBase by
 * passing every call straight to the superclass with the same arguments and returning its result
 * unchanged. What this class adds is locking. setGameList and the GameInfo overload of addGameInfo
 * are synchronized on this instance. All other methods, readers included, take no lock here.
 */
package com.example.littleGame.model;

import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class MainData extends DataBase {

    /**
     * Holds this instance's lock, as addGameInfo(GameInfo) does, so these two writers never run at
     * the same time through this class; getGameList can still run during either.
     */
    public synchronized void setGameList(List<GameInfo> data) {
        super.setGameList(data);
    }
    public List<GameInfo> getGameList() {
        return super.getGameList();
    }
    public synchronized void addGameInfo(GameInfo info) {
        super.addGameInfo(info);
    }

    @Override
    public void addGameInfo(Map<String, String> info) {
        super.addGameInfo(info);
    }

    public String getGameName(String appId) {
        return super.getGameName(appId);
    }

    public String getGameUrl(String appId) {
        return super.getGameUrl(appId);
    }

    public String getVersion(String appId) {
        return super.getVersion(appId);
    }

    public GameInfo getGameInfo(String appId) {
        return super.getGameInfo(appId);
    }

    public String getAppId(String gameName) {
        return super.getAppId(gameName);
    }

    public String getGameNameWithNavigate(String appId) {
        return super.getGameNameWithNavigate(appId);
    }

    public String getGameDownloadUrlWithNavigate(String appId) {
        return super.getGameDownloadUrlWithNavigate(appId);
    }

    public String getGameVersionWithNavigate(String appId) {
        return super.getGameVersionWithNavigate(appId);
    }

    public String getNavigateType(String appId) {
        return super.getNavigateType(appId);
    }

    public void setNavigateList(List<Map<String, String>> navigateList) {
        super.setNavigateList(navigateList);
    }

    /**
     * The leading underscore is part of the name and must stay, since callers and the superclass
     * use that exact name.
     */
    public List<Map<String, String>> _getNavigateList() {
        return super._getNavigateList();
    }

    public List<Map<String, String>> getRandomNavigateList(int max, String appId) {
        return super.getRandomNavigateList(max, appId);
    }

    public List<String> cleanQuietDownloadOkList(List<String> iapids) {
        return super.cleanQuietDownloadOkList(iapids);
    }

    /**
     * Login data is stored untyped; callers of getAndroidLoginData cast the result themselves, so
     * the type stored here must match what they expect.
     */
    public void setLoginData(Object data) {
        super.setLoginData(data);
    }

    public Object getAndroidLoginData() {
        return super.getAndroidLoginData();
    }

    public boolean isAndroidLogin() {
        return super.isAndroidLogin();
    }

    public List<NavigateData> getRandomAppNavigateList() {
        return super.getRandomAppNavigateList();
    }

    public int getServerAdConfigCache(String key) {
        return super.getServerAdConfigCache(key);
    }

    @Override
    public int getServerAdConfig(String key) {
        return super.getServerAdConfig(key);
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
    public int getNativeAdXOffset(String type) {
        return super.getNativeAdXOffset(type);
    }

    @Override
    public int getNativeAdYOffset(String type) {
        return super.getNativeAdYOffset(type);
    }

    @Override
    public CompletionHandler<String> getNativeAdConfigSaveHandler() {
        return super.getNativeAdConfigSaveHandler();
    }

    public List<GameInfo> randomJuzhenData() {
        return super.randomJuzhenData();
    }

    public boolean isLandscapeGame(String appId) {
        return super.isLandscapeGame(appId);
    }
}
