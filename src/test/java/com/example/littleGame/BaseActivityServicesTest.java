package com.example.littleGame;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.net.NetStateChangeObserver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wendu.dsbridge.CompletionHandler;

/** BaseActivity's own services on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityServicesTest {
    private ActivityController<? extends AppActivity> controller;
    private AppActivity activity;

    /** The main screen with closeTitleLayer counted. */
    public static class CountingAppActivity extends AppActivity {
        int titleLayerClosed;

        @Override
        public void closeTitleLayer() {
            titleLayerClosed++;
        }
    }

    @Before
    public void start() throws Exception {
        TestStorage.reset();
        Field observers = com.example.littleGame.net.NetStateChangeReceiver.class.getDeclaredField("sObservers");
        observers.setAccessible(true);
        ((List<NetStateChangeObserver>) observers.get(null)).clear(); // screens left open by other tests
        setNetwork(NetworkInfo.DetailedState.CONNECTED);
        controller = Robolectric.buildActivity(CountingAppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void end() {
        controller.close();
    }

    private static void setNetwork(NetworkInfo.DetailedState state) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static CompletionHandler<String> into(final List<String> answers) {
        return new CompletionHandler<String>() {
            public void complete(String value) { answers.add(value); }
            public void complete() { }
            public void setProgressData(String value) { }
        };
    }

    @Test
    public void permissionRequestSavesItsTimeAndAnswersTheCallback() {
        List<String> answers = new ArrayList<>();
        activity.setRequestPermissionsCallbck(into(answers));
        assertTrue(PersistenceData.getInstance().isAllowAgainRequestPermissions());
        activity.checkAndRequestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertTrue(answers.isEmpty());

        // another request's answer neither answers the callback nor saves the time
        activity.onRequestPermissionsResult(7, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_GRANTED});
        assertTrue(answers.isEmpty());
        assertTrue(PersistenceData.getInstance().isAllowAgainRequestPermissions());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("[true]", answers.toString());
        assertFalse(PersistenceData.getInstance().isAllowAgainRequestPermissions());

        // once all are granted, a new check answers at once without asking
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        activity.setRequestPermissionsCallbck(into(answers));
        activity.checkAndRequestPermissions();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals("[true, true]", answers.toString());
    }

    @Test
    public void backPressShowsTheQuitToastOnceInTwoSeconds() throws Exception {
        int shown = ShadowToast.shownToastCount();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        Thread.sleep(2100); // the app measures the 2 s on the wall clock
        shown = ShadowToast.shownToastCount();
        activity.onBackPressed();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void networkReceiverKeepsIsNetConnectedCurrent() {
        assertTrue(activity.isNetConnected());
        setNetwork(NetworkInfo.DetailedState.DISCONNECTED);
        assertFalse(activity.isNetConnected());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("net_disconnect", last.first);
        assertEquals("1", last.second.getString("main_game")); // the main game was on screen

        activity.change_game("dragoncat", true);
        setNetwork(NetworkInfo.DetailedState.CONNECTED);
        assertTrue(activity.isNetConnected());
        setNetwork(NetworkInfo.DetailedState.DISCONNECTED);
        events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        assertEquals("0", events.get(events.size() - 1).second.getString("main_game"));

        // a paused screen is no longer told
        setNetwork(NetworkInfo.DetailedState.CONNECTED);
        controller.pause();
        setNetwork(NetworkInfo.DetailedState.DISCONNECTED);
        assertTrue(activity.isNetConnected());
    }

    @Test
    public void delayedCloseTitleLayerRunsAfterTenSecondsUnlessCancelled() {
        CountingAppActivity screen = (CountingAppActivity) activity;
        screen.closeDelayedTimer(); // nothing pending: no effect
        screen.delayedCloseTitleLayer();
        ShadowLooper.idleMainLooper(9900, TimeUnit.MILLISECONDS);
        assertEquals(0, screen.titleLayerClosed);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, screen.titleLayerClosed);

        screen.delayedCloseTitleLayer();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        screen.closeDelayedTimer();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, screen.titleLayerClosed);
    }

    @Test
    public void setIconShowsTheImageFileAndKeepsTheIconWhenItIsMissing() throws Exception {
        ImageView icon = new ImageView(activity);
        icon.setVisibility(View.GONE);
        activity.setIcon(icon, new File(activity.getFilesDir(), "missing.png").getPath());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, icon.getVisibility());
        assertNull(icon.getDrawable());

        File png = new File(activity.getFilesDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.setIcon(icon, png.getPath());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
    }
}
