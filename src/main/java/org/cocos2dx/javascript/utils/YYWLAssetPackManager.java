/*
 * Fetches an on-demand Play asset pack for a game and reports its installed path, download
 * progress or failure to a caller-supplied handler. One request runs at a time: downloadSubGame
 * starts it through registerListener, which either reports an installed pack at once through
 * initOnDemand or registers the state listener and starts a fetch. Further requests wait in two
 * parallel lists. The listener passes progress to the current handler; on completion, failure,
 * cancel or Wi-Fi wait it clears isDownloading, and the next queued request starts once the
 * current one is reported. The singleton creates its Play asset manager only while a network is
 * connected.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.example.littleGame.MyApplication;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YYWLAssetPackManager {
    static final String TAG = "YYWLAA";
    /**
     * Stays null until initAssetPackManager finds a Wi-Fi or mobile connection.
     */
    AssetPackManager assetPackManager;
    /**
     * FIFO queue
     */
    List<String> queue = new ArrayList<>();
    /**
     * Parallel to queue: index i holds the handler for the game name at index i, so both lists are
     * always added to and removed from together.
     */
    List<AssetPackManagerHandler> queueHandler = new ArrayList<>();
    /**
     * While true, downloadSubGame queues requests instead of starting them.
     */
    boolean isDownloading = false;
    String onDemandAssetPack = "yywl_pack";
    AssetPackState assetPackState;
    long totalSizeToDownloadInBytes = 0;
    /**
     * The single handler of the current request; each started request replaces it, and listener
     * callbacks report only to it.
     */
    AssetPackManagerHandler assetPackManagerHandler = null;

    public interface AssetPackManagerHandler {
        //下载完成
        void complete(String filePath);
        //下载失败
        void failed(int errorCode);
        //下载中
        void setProgressData(double value);
    }

    private static YYWLAssetPackManager instance;
    /**
     * initAssetPackManager runs on every call until it has made the manager, which needs a
     * network.
     */
    public static synchronized YYWLAssetPackManager getInstance(){
        if (instance==null){
            instance = new YYWLAssetPackManager();
        }
        // Checked on every call, not only when the instance is made, so a manager that could not
        // be made without a network is tried again later.
        if (instance.assetPackManager == null) {
            instance.initAssetPackManager();
        }
        return instance;
    }

    public boolean init(){
        return false;
    }
    /**
     * 外部调用 下载子游戏
     * @param gameName
     */
    public void downloadSubGame(String gameName, AssetPackManagerHandler assetPackManagerHandler){
        // During a running fetch the request waits in the queue, even for the same pack; it runs
        // once the fetch ends, and an installed pack then completes at once.
        String pack_name = getPackNameWithGameName(gameName);
        // A queued item keeps only the game name; its pack name is worked out again when it is
        // dequeued and passed back here.
        if (isDownloading) {
            queueHandler.add(assetPackManagerHandler);
            queue.add(gameName);
        } else {
            onDemandAssetPack=pack_name;
            registerDownloadHandler(assetPackManagerHandler);
            isDownloading = true;
            registerListener();
        }
    }
    public void registerDownloadHandler(AssetPackManagerHandler assetPackManagerHandler){
       this.assetPackManagerHandler=assetPackManagerHandler;
    }
    public void unregisterDownloadHandler(){
        this.assetPackManagerHandler=null;
    }
    public boolean isExist(String gameName){
        return getAbsoluteAssetPath(getPackNameWithGameName(gameName),"")!=null;
    }
    public String getSubGamePrePath(String gameName){
        return getAbsoluteAssetPath(getPackNameWithGameName(gameName),"");
    }

    // every game currently shares the same pack
    String getPackNameWithGameName(String gameName){
        return "yywl_download_pack";
    }

    // getting asset path
    private String getAbsoluteAssetPath(String packName, String assetName) {
        // A null location means the pack is not on the device yet; isExist, getSubGamePrePath and
        // the fetch steps all read it that way.
        AssetPackLocation assetPackPath = assetPackManager.getPackLocation(packName);
        if (assetPackPath == null) {
            return null;
        }
        // The asset name is joined with a slash onto the pack's assets directory.
        return assetPackPath.assetsPath() + "/" + assetName;
    }

    AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState assetPackState) {
            // Statuses not listed here are ignored. Only 4 to 7 clear isDownloading.
            switch (assetPackState.status()) {
                case 1:
                    Log.i(TAG, "Pending");
                    break;
                case 2:
                    // Percent of the pack fetched so far: 30 MB of 120 MB gives 30 * 100.0 / 120 =
                    // 25.0, and the 100.0 keeps the arithmetic in double so fractions are kept.
                    double downloadProgress =assetPackState.bytesDownloaded() * 100.0 / assetPackState.totalBytesToDownload();
                    Log.i(TAG, "PercentDone=" + String.format("%.2f", downloadProgress));
                    if (assetPackManagerHandler!=null){
                        assetPackManagerHandler.setProgressData(downloadProgress);
                    }
                    break;
                case 4:
                    // Asset pack is ready to use.
                    isDownloading = false;
                    // Completion goes through initOnDemand, which reads the installed path,
                    // reports it and starts the next queued request.
                    initClickedAssetPack();
                    break;
                case 5:
                    // Request failed. Notify user.
                    Log.e(TAG, String.valueOf(assetPackState.errorCode()));
                case 6:
                    // Request canceled.
                case 7:
                    // Waiting for Wi-Fi: this request ends here, and a later one fetches again.
                    isDownloading = false;
                    if (assetPackManagerHandler!=null){
                        assetPackManagerHandler.failed(assetPackState.errorCode());
                    }
                    // The next waiting request can start at once because isDownloading was just
                    // cleared.
                    if (queue.size()>0){
                        downloadSubGame(queue.remove(0), queueHandler.remove(0));
                    }
                    break;
            }
        }
    };

    /**
     * 检测网络
     * @param context
     * @return
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (null != info) {
            //判断是否连接的是wifi，需要授权 ACCESS_NETWORK_STATE
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            //判断是否连接的是移动网络数据
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }
    private void initAssetPackManager() {
        Context context =MyApplication.getContext().getApplicationContext();
        // Without a network the manager stays null and the current handler, if any, gets failure
        // code -200; getInstance tries again on its next call.
        if (isInternetConnected(context)) {
            if (assetPackManager == null)
                assetPackManager = AssetPackManagerFactory.getInstance(MyApplication.getContext().getApplicationContext());
        }else {
            if (assetPackManagerHandler!=null){
                assetPackManagerHandler.failed(-200);
            }
        }

    }

    private void initClickedAssetPack() {
        initOnDemand();
    }



    private void initOnDemand() {
        String assetPackPath = getAbsoluteAssetPath(onDemandAssetPack, "");
        // A pack with no known location after completion is queried for its state instead of being
        // reported.
        if (assetPackPath == null) {
            getPackStates(onDemandAssetPack);
        } else {
            if(assetPackManagerHandler!=null) assetPackManagerHandler.complete(assetPackPath);
            // The handler is told first, then the next queued request is passed back through
            // downloadSubGame.
            if (queue.size()>0){
                String assetName = queue.remove(0);
                AssetPackManagerHandler queuedHandler =queueHandler.remove(0);
                downloadSubGame(assetName,queuedHandler);
            }
        }
    }

    private void getPackStates(String assetPackName) {
        // The query runs asynchronously; its listener later writes assetPackState and
        // totalSizeToDownloadInBytes.
        Task<AssetPackStates> task = assetPackManager.getPackStates(Collections.singletonList(assetPackName));

        task.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                try {
                    AssetPackStates assetPackStates = task.getResult();
                    assetPackState = assetPackStates.packStates().get(assetPackName);
                    if (assetPackState != null) {
                        // Only in the Wi-Fi wait state, status 7 as in the listener, is another
                        // fetch considered.
                        if (assetPackState.status() == 7) {
                            totalSizeToDownloadInBytes = assetPackState.totalBytesToDownload();
                            // The division is done on longs before the value becomes double, so
                            // the MB figure is whole: 157,286,399 bytes gives 149 and fetches,
                            // while 157,286,400 gives 150 and does not.
                            double totalSizeToDownloadInMB = totalSizeToDownloadInBytes / (1024 * 1024);
                            // only fetch automatically when the pack is under 150 MB
                            if (totalSizeToDownloadInBytes > 0 && totalSizeToDownloadInMB < 150) {
                                registerListener();
                            }
                        }

                        Log.d(TAG, "status: " + assetPackState.status() + ", name: " + assetPackState.name() + ", errorCode: " + assetPackState.errorCode() + ", bytesDownloaded: " + assetPackState.bytesDownloaded() + ", totalBytesToDownload: " + assetPackState.totalBytesToDownload() + ", transferProgressPercentage: " + assetPackState.transferProgressPercentage());
                    }
                } catch (Exception e) {
                    // handle error
                    Log.d("MainActivity", e.getMessage());
                }
            }
        });
    }

    private void registerListener() {
        // getting assetPackPath
        // if not null, on-demand asset pack is downloaded
        // if null, on-demand asset pack is not downloaded or available yet
        String assetPackPath = getAbsoluteAssetPath(onDemandAssetPack, "");
        if (assetPackPath == null) {
            // The listener is registered before fetch is called, so the state updates of this
            // fetch reach it.
            assetPackManager.registerListener(assetPackStateUpdateListener);
            List<String> packNames = new ArrayList<>();
            packNames.add(onDemandAssetPack);
            assetPackManager.fetch(packNames);
            // Set here as well because getPackStates also reaches this method without going
            // through downloadSubGame.
            isDownloading = true;
        } else {
            // A pack already on the device skips the fetch and goes straight to reporting its
            // path.
            initClickedAssetPack();
        }
    }

    protected void onDestroy() {
        // Stops listener callbacks; a later registerListener call adds the listener again.
        assetPackManager.unregisterListener(assetPackStateUpdateListener);
    }
}
