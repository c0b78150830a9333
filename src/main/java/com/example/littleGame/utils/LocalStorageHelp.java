/*
 * Keeps one process-wide storage object for the most recently requested game and user pair and
 * forwards each storage call to it. getInstance reuses the instance while both ids match. When
 * either id changes, it closes the old storage and builds a new one, which opens its database
 * right away. Every getInstance call also refreshes the application context on the helper and on
 * its storage.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class LocalStorageHelp {

    private static LocalStorageHelp _instance;
    private LocalStorage mLocalStorage;
    private String gameId;
    private String userId;
    private WeakReference<Context> mContextReference;

    public static synchronized LocalStorageHelp getInstance(Context c) {
        // Both ids default to the same value, so any caller using this overload shares one table.
        return LocalStorageHelp.getInstance(c, "100000", "100000"); // 默认的游戏id和用户id
    }

    public static synchronized LocalStorageHelp getInstance(Context c, String gameId, String userId) {

        // The application context is stored so that no activity is held.
        Context context = c.getApplicationContext();
        if (_instance == null) {
            _instance = new LocalStorageHelp(context, gameId, userId);
        } else if (!TextUtils.equals(_instance.gameId, gameId) || !TextUtils.equals(_instance.userId, userId)) {
            _instance.mLocalStorage.destroy();
            _instance = null;
            _instance = new LocalStorageHelp(context, gameId, userId);
        }

        _instance.mContextReference = new WeakReference<Context>(context);
        _instance.mLocalStorage.setContext(context);
        return _instance;
    }

    private LocalStorageHelp(Context c, String gameId, String userId) {
        mContextReference = new WeakReference<Context>(c);
        this.gameId = gameId;
        this.userId = userId;
        mLocalStorage = new LocalStorage(c, gameId, userId);
        // If init fails, only setItem will try to open the database again.
        mLocalStorage.init();
    }

    public void setItem(String key, String value) {
        mLocalStorage.setItem(key, value);
    }

    public String getItem(String key) {
        return mLocalStorage.getItem(key);
    }

    public void removeItem(String key) {
        mLocalStorage.removeItem(key);
    }

    public void clear() {
        mLocalStorage.clear();
    }

    public String getKey(int nIndex) {
        return mLocalStorage.getKey(nIndex);
    }

    public int getLength() {
        return mLocalStorage.getLength();
    }

}
