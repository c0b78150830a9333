/*
 * Hosts a game page whose layout is built in code, then follows song events from the page in a
 * notification. onCreate sets up the views, registers both bridges, fixes the orientation and
 * loads the entry file. The four ServiceApi callbacks keep songName, isPlaying and
 * isServiceRunning, and each calls showSongNotification to post the notification again under one
 * id.
 */
package com.example.littleGame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.ServiceApi;
import com.zendavo.zendavo.R;

import wendu.dsbridge.DWebView;

/**
 * The H5 host: runs the game named by the "appId" extra from files/games/<appId>/ in a DWebView
 * that carries the AdApi and ServiceApi bridges, with a bannerLayout for banner ads. The song
 * service shows as a notification.
 */
public class StartGameActivity extends BaseActivity implements ServiceApi.ServiceListener {

    private static final String CHANNEL_ID = "song_service";
    /**
     * One fixed id, so each notify replaces the earlier song notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 0x5101;

    private DWebView webView;
    private String songName = "";
    private boolean isPlaying = false;
    /**
     * Gate for showSongNotification: name or state updates that come before createService are only
     * stored, not shown.
     */
    private boolean isServiceRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getIntent().getStringExtra("appId");
        webView = new DWebView(this);
        // The page over the whole screen; bannerLayout is where BaseActivity.showBannerAd looks.
        FrameLayout root = new FrameLayout(this);
        root.addView(webView);
        LinearLayout bannerLayout = new LinearLayout(this);
        bannerLayout.setId(R.id.bannerLayout);
        root.addView(bannerLayout);
        setContentView(root);
        initGameUtil(webView);
        // The bridged objects below are reached from page script, so JavaScript has to be on.
        webView.getSettings().setJavaScriptEnabled(true);
        // AdApi is added with no namespace, while ServiceApi's methods sit under "service".
        webView.addJavascriptObject(new AdApi(this, new Handler()), null);
        webView.addJavascriptObject(new ServiceApi(this, this), "service");

        // A screen direction of 1 gives portrait and any other value gives landscape; the sensor
        // variants still allow the 180° flip.
        setRequestedOrientation(mGameUtil.getScreenDir() == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        webView.loadUrl("file://" + (mGameUtil.isH5Game() ? mGameUtil.getGameEntryPathH5() : mGameUtil.getGameEntryPath()));
    }

    @Override
    public void createService() {
        isServiceRunning = true;
        showSongNotification();
    }

    @Override
    public void sendSongName(String name, String img) {
        // img is not used.
        songName = name;
        showSongNotification();
    }

    @Override
    public void sendSongState(Boolean isPlay) {
        // isPlay is unboxed here, so it must not be null.
        isPlaying = isPlay;
        showSongNotification();
    }

    @Override
    public void endService() {
        // Cleared before the cancel, so later song updates return early instead of posting again.
        isServiceRunning = false;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void showSongNotification() {
        if (!isServiceRunning) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating one that already exists keeps it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Music", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The icon shows play while playing and pause otherwise; ongoing stops the user swiping it
        // away.
        builder.setSmallIcon(isPlaying ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(songName)
                .setContentText(isPlaying ? "Playing" : "Paused")
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    protected void onDestroy() {
        // Removes the notification when the page goes away, even if the page never called
        // endService.
        endService();
        super.onDestroy();
    }
}
