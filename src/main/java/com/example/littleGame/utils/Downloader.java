/*
 * Runs file downloads with FileDownloader and reports to the CompletionHandler stored on each task
 * under tag key 3: progress as a percent string, success as the file name, failure as null.
 * Started tasks stay in downloadList so isDownloading and stopDownloadTask can find them by URL.
 * When a task completes, fails, is rejected on connect or is stopped, cleanDownloadTask drops it
 * and starts the oldest loadTaskInfo entry, if any. All state is static.
 */
package com.example.littleGame.utils;

import android.util.Log;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PersistenceData;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.DownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.exception.PathConflictException;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class Downloader {
    private final static String TAG = "Downloader";
    private final static int MAX_DOWNLOAD_COUNT = 6;



    /**
     * loadTaskInfo is a first-in, first-out list of pending downloads, consumed by
     * cleanDownloadTask.
     */
    private static List<DownloadInfo> loadTaskInfo = new ArrayList<>();
    private static List<DownloadTask> downloadList = new ArrayList<>();
    /**
     * Starts the download at once through load, passing isAutoName straight through.
     */
    public static void addLoadTask(final String path, final String url, final CompletionHandler<String> handler,Boolean isAutoName) {

            load( path,url,handler,isAutoName);
    }

    public static void load(final String path, final String url, final CompletionHandler<String> handler, Boolean isAutoName) {
        final DownloadTask task = (DownloadTask) FileDownloader.getImpl().create(url);

        // Keeping the handler on the task lets every listener callback fetch it from the task it
        // receives.
        task.setTag(3, handler);
        // With isAutoName true, FileDownloader treats path as a directory and names the file
        // itself; otherwise path is the full file path.
        task.setPath(path, isAutoName);
        // Progress callbacks come at most once per 15 ms.
        task.setCallbackProgressMinInterval(15);
        task.setListener(new FileDownloadListener() {


            @Override
            protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                //等待，已经进入下载队列
                Log.d(TAG, "pending: " + soFarBytes + " " + totalBytes);
            }

            @Override
            protected void connected(final BaseDownloadTask task, final String etag, final boolean isContinue, final int soFarBytes, final int totalBytes) {
                Log.d(TAG, "connected: " + totalBytes + "bytes");
                // Only downloads of at least 5*1024*1024 = 5,242,880 bytes are checked; one that
                // GameUtil.checkDownload rejects is paused and removed, and its handler gets no
                // complete call because paused only logs.
                if(totalBytes >= 5 *1024*1024) {
                    if (GameUtil.checkDownload(task, totalBytes) == false) {
                        task.pause();
                        cleanDownloadTask(task);
                    }
                }
            }

            @Override
            protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                //表示当前的已经下载完成的进度
                // An unknown size (-1 or 0) reports 0.
                final float percent = totalBytes > 0 ? (float) soFarBytes / totalBytes * 100f : 0f;
                // The percent above is e.g. 50.0 for 2,621,440 of 5,242,880 bytes, sent as the
                // text "50.0"; an unknown total sends "0.0".
                CompletionHandler<String> handler = (CompletionHandler<String>)task.getTag(3);
                if(handler != null){
                    handler.setProgressData(String.valueOf(percent));
                }
                Log.e(TAG, "progress: " + percent);
            }

            @Override
            protected void blockComplete(final BaseDownloadTask task) {
                Log.e(TAG, "blockComplete:  " + task.toString());
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                //在下载失败，自动重试次数中
                Log.e(TAG, "retry: " + task.toString());
            }

            @Override
            protected void completed(final BaseDownloadTask task) {
                //完成整个下载过程
                final String filename = task.getFilename();
                CompletionHandler<String> handler = (CompletionHandler<String>)task.getTag(3);
                if(handler != null){
                    handler.complete(filename);
                }
                Downloader.cleanDownloadTask(task);
                Log.e(TAG, "completed: ");
            }

            @Override
            protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                Log.e(TAG, "paused: " + task.toString());
            }

            @Override
            protected void error(final BaseDownloadTask task, final Throwable e) {
                //在下载过程中，出现了错误

                if(e instanceof  FileDownloadNetworkPolicyException){
                    // Each handled exception type stores its own failure code, HTTP errors with
                    // the URL; other errors record nothing but still reach the steps below.
                    PersistenceData.getInstance().saveDownLoadFailInfo(4);
                }else if (e instanceof FileDownloadOutOfSpaceException){
                    PersistenceData.getInstance().saveDownLoadFailInfo(3);
                }else if (e instanceof PathConflictException){
                    PersistenceData.getInstance().saveDownLoadFailInfo(2);
                }else if (e instanceof  FileDownloadHttpException){
                    PersistenceData.getInstance().saveDownLoadFailInfo(1,url);

                }
                CompletionHandler<String> handler = (CompletionHandler<String>)task.getTag(3);
                if(handler != null){
                    // A null result tells JS the download failed.
                    handler.complete(null);
                }
                Downloader.cleanDownloadTask(task);

            }

            @Override
            protected void warn(final BaseDownloadTask task) {
                //在下载队列中(正在等待/正在下载)已经存在相同下载链接
                Log.e(TAG, "warn: " + task.toString());
            }

        });
        task.start();
        downloadList.add(task);
    }

    private static void cleanDownloadTask(BaseDownloadTask task) {
        int index = downloadList.indexOf(task);
        if(index > -1){
            downloadList.remove(index);
        }
        // Each ended task starts at most one queued entry, in the order they were queued.
        if(loadTaskInfo.size()>0){
            DownloadInfo downloadInfo = loadTaskInfo.remove(0);
            if(downloadInfo != null){
                load(downloadInfo.getPath(),downloadInfo.getUrl(),downloadInfo.getHandler(),downloadInfo.getAutoName());
            }
        }
    }

    public static boolean isDownloading(final String url){
        for(DownloadTask task : downloadList){
            if(task.getUrl().equals(url)){
                return true;
            }
        }
        return false;
    }
    public static void stopDownloadTask(final String url){
        DownloadTask stopDownloadTask = null;
        // The loop does not break, so with duplicate URLs the last matching task is stopped.
        for(DownloadTask task : downloadList){
            if(task.getUrl().equals(url)){
                stopDownloadTask = task;
            }
        }
        if(stopDownloadTask !=null){
            // pause() leads only to the paused callback, which logs, so the stopped task's handler
            // gets no complete call from this class.
            stopDownloadTask.pause();

            cleanDownloadTask(stopDownloadTask);
        }
    }
}
