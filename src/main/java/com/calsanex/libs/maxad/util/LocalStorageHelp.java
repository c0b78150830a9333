/*
 * Keeps one process-wide LocalStorage for the current game and user pair. Asking for a different
 * pair closes the old store's database and replaces the whole instance with a new one that opens
 * its own. Asking for the same pair reuses it and only refreshes the stored context. The
 * one-argument getInstance uses the pair 100000/100000, so alternating it with other pairs reopens
 * storage at each switch.
 */
package com.calsanex.libs.maxad.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class LocalStorageHelp {
    private static LocalStorageHelp _instance;

    private WeakReference<Context> mContextReference;
    private LocalStorage mLocalStorage;
    private String gameId;
    private String userId;


    private LocalStorageHelp(Context context, String gameId1, String userId1) {
        mContextReference = new WeakReference<Context>(context);
        this.gameId=gameId1;
        this.userId=userId1;

        mLocalStorage = new LocalStorage(context,gameId1,userId1);
        // The result of init is ignored. If it fails, setItem retries it, while reads return their
        // defaults.
        mLocalStorage.init();
    }

    public synchronized static LocalStorageHelp getInstance(Context context) {
        return LocalStorageHelp.getInstance(context, "100000","100000");
    }

    public synchronized static LocalStorageHelp getInstance(Context context, String gameId1, String userId1) {
        // Only the application context is kept, whatever kind of context the caller passes.
        Context contextApp = context.getApplicationContext();
        if (_instance == null) {
            _instance = new LocalStorageHelp(contextApp,gameId1,userId1);
        } else if (!TextUtils.equals(_instance.gameId, gameId1) ||
                !TextUtils.equals(_instance.userId, userId1)) {
            //用户变了，重新new一次对象
            _instance.mLocalStorage.destroy();
            _instance = new LocalStorageHelp(contextApp,gameId1,userId1);
        }
        _instance.mContextReference = new WeakReference<Context>(contextApp);
        _instance.mLocalStorage.setContext(contextApp);
        return _instance;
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
