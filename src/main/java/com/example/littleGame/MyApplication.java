/*
 * Application class that prepares each process at start-up: it stores a static application
 * context, gives WebView a separate data directory in processes other than the main one, and sets
 * up FileDownloader. Only the main process, whose name equals the package name, also initializes
 * HttpUtils, PersistenceData, AllAppTask and the Singular and Tenjin SDKs. attachBaseContext
 * installs MultiDex before onCreate runs.
 */
package com.example.littleGame;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.HttpUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.tenjin.android.TenjinSDK;

import org.cocos2dx.javascript.AllAppTask;
import org.cocos2dx.javascript.utils.ProcessUtil;

public class MyApplication extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getContext returns a value during the set-up steps that follow.
        MyApplication.context = getApplicationContext();
        // WebView's data directory suffix must be set before any WebView is used in the process,
        // so this runs early.
        initWebViewDataDirectory(this);
        FileDownloader.setupOnApplicationOnCreate(this);
        String currentProcessName = ProcessUtil.getCurrentProcessName(this);
        // Secondary processes stop here and skip the main-process set-up.
        if (getApplicationContext().getPackageName().equals(currentProcessName)) {
            HttpUtils.init();
            PersistenceData.getInstance().setContext(this);
            AllAppTask.DoAllTask(this, this);
            SingularConfig config = new SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET")
                    .withLoggingEnabled()
                    .withLogLevel(1);
            Singular.init(getApplicationContext(), config);
            initTenjin();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    void initTenjin() {
        String tenjinApiKey = "YOUR_TENJIN_API_KEY";
        // An empty key skips Tenjin set-up completely.
        if (!TextUtils.isEmpty(tenjinApiKey)) {
            TenjinSDK instance = TenjinSDK.getInstance(this, tenjinApiKey);
            instance.setAppStore(TenjinSDK.AppStoreType.googleplay);
            instance.connect();
        }
    }

    private static Context context;

    public static void initWebViewDataDirectory(Context context) {
        // 非主进程的 WebView 使用独立的数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = ProcessUtil.getCurrentProcessName(context);
            boolean isCorrect = context.getPackageName().equals(processName);
            if (!isCorrect) {
                // The suffix is the process name, so each secondary process gets its own
                // directory.
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public static Context getContext() {
        return context;
    }


}
