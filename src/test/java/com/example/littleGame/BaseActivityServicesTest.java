/*
 * Exercises AppActivity's Tenjin start-up, permission request flow, double back-press quit,
 * network receiver, delayed title-layer close and icon loading. Screen subclasses AppActivity only
 * to count calls to closeTitleLayer. Before each test, storage is reset and the receiver's static
 * observer list is emptied. The network is also set up before the activity is created. After each
 * test the controller closes the activity.
 */
package com.example.littleGame;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.*;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.example.littleGame.model.PersistenceData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import wendu.dsbridge.CompletionHandler;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityServicesTest {
    private ActivityController<Screen> controller;
    private Screen activity;

    /**
     * Replaces closeTitleLayer with a counter so the delay test can see when it ran and how often.
     */
    public static class Screen extends AppActivity {
        int closed;

        @Override
        public void closeTitleLayer() { closed++; }
    }

    @Before
    public void start() throws Exception {
        TestStorage.reset();
        ((List<?>) TestStorage.field(com.example.littleGame.net.NetStateChangeReceiver.class, "sObservers").get(null)).clear();
        // The network is brought up before setup so the activity starts out connected.
        setNetwork(true);
        controller = Robolectric.buildActivity(Screen.class).setup();
        activity = controller.get();
    }

    @After
    public void end() { controller.close(); }

    /**
     * Installs a wifi NetworkInfo that is connected or disconnected, broadcasts
     * CONNECTIVITY_ACTION and idles the looper, so registered receivers have run before this
     * returns.
     */
    public static void setNetwork(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startConnectsTenjinForGooglePlay() {
        // getLastInstance gives the instance created by the most recent start, so these checks
        // apply to this activity's setup.
        TenjinSDK tenjin = TenjinSDK.getLastInstance();
        assertSame(RuntimeEnvironment.getApplication(), tenjin.getContext()); // this start's
        assertTrue(tenjin.isConnected() && tenjin.getAppStore() == TenjinSDK.AppStoreType.googleplay);
    }

    @Test
    public void permissionAnswerSavesItsTimeAndAnswersTheCallback() {
        final List<String> answers = new ArrayList<>();
        CompletionHandler<String> callback = new CompletionHandler<String>() {
            public void complete(String value) { answers.add(value); }
            public void complete() { }
            public void setProgressData(String value) { }
        };
        activity.setRequestPermissionsCallback(callback);
        activity.checkAndRequestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // A result for a different request code is ignored: no answer is given and the retry flag
        // stays on.
        activity.onRequestPermissionsResult(7, new String[]{READ_PHONE_STATE}, new int[]{0}); // another request
        assertTrue(answers.isEmpty() && PersistenceData.getInstance().isAllowAgainRequestPermissions());
        // Even with both permissions denied, the callback answers true, and
        // isAllowAgainRequestPermissions turns false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("[true]", answers.toString());
        assertFalse(PersistenceData.getInstance().isAllowAgainRequestPermissions());

        // Once both permissions are granted, a repeat check answers at once; the last request is
        // still the same object, which shows no new request was made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        activity.setRequestPermissionsCallback(callback);
        activity.checkAndRequestPermissions(); // all granted: answered at once, nothing asked
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals("[true, true]", answers.toString());
    }

    @Test
    public void backPressShowsTheQuitToastOnceInTwoSeconds() {
        int shown = ShadowToast.shownToastCount();
        // The first press shows the quit toast and keeps the activity open; only one toast appears
        // across both presses.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed(); // the second press within two seconds leaves
        assertTrue(activity.isFinishing());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkReceiverKeepsIsNetConnectedCurrent() {
        assertTrue(activity.isNetConnected());
        setNetwork(false);
        assertFalse(activity.isNetConnected());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        assertEquals("1", events.get(events.size() - 1).second.get("main_game")); // net_disconnect, main game shown

        setNetwork(true);
        assertTrue(activity.isNetConnected());
        controller.pause(); // a paused screen is no longer told
        setNetwork(false);
        assertTrue(activity.isNetConnected());
    }

    @Test
    public void delayedCloseAndSetIcon() throws Exception {
        // The title layer closes about ten seconds later: not yet at 9.9 s, and exactly once by
        // 10.1 s.
        activity.delayedCloseTitleLayer();
        ShadowLooper.idleMainLooper(9900, TimeUnit.MILLISECONDS);
        assertEquals(0, activity.closed);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, activity.closed);
        activity.delayedCloseTitleLayer();
        // closeDelayedTimer cancels the pending close, so 11 more seconds leave the count at 1.
        activity.closeDelayedTimer();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(1, activity.closed);

        ImageView icon = new ImageView(activity);
        icon.setVisibility(View.GONE);
        File png = new File(activity.getFilesDir(), "icon.png");
        activity.setIcon(icon, png.getPath()); // missing file: icon stays
        assertEquals(View.GONE, icon.getVisibility());
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a real PNG on disk the icon loads; the looper is idled so any posted update runs
        // before visibility and drawable are checked.
        activity.setIcon(icon, png.getPath());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
    }
}
