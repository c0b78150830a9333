/*
 * Drives StartGameActivity, which hosts an H5 game from the app's files folder, through its bridge
 * methods. It checks what reaches the page, the system services and the server. start writes a
 * game page under files/games/<appId>, launches the activity with that appId and keeps its
 * DWebView. call wraps data for synchronous calls; callAsync adds a callback stub and idles the
 * looper until the page's callback script is evaluated. setUp makes sure the shared server is
 * running and binds the download service before each test, and tests that use ads set the online
 * flag and initialise the ad SDK before start.
 */
package com.example.littleGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.game.MiniGames;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.LocalStorageHelp;
import com.google.firebase.analytics.FirebaseAnalytics;

import gameserver.TestServer;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wendu.dsbridge.DWebView;

/**
 * The H5 host and its bridges, driven as a page's dsbridge.js drives them: DWebView.call with
 * "namespace.method" and {"data":..,"_dscbstub":..}; what the page receives is what the WebView
 * last evaluated.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {
    /**
     * Base URL of the shared test server, read from a system property; icon and apk URLs point at
     * its /cdn files.
     */
    private static final String SERVER = System.getProperty("zendavo.server");
    private Application app;
    private StartGameActivity activity;
    private DWebView page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.get();
        MiniGames.bindDownloadService(app);
    }

    private void start(String appId, String entry, String html) throws Exception {
        // The entry file name varies by test; the first test shows both index.html and test.html
        // being loaded from the game's folder.
        File dir = new File(app.getFilesDir(), "games/" + appId);
        dir.mkdirs();
        Files.write(new File(dir, entry).toPath(), html.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(app, StartGameActivity.class).putExtra("appId", appId);
        // Each start builds a new activity, and page then refers to the WebView of the latest one.
        activity = Robolectric.buildActivity(StartGameActivity.class, intent).setup().get();
        page = activity.getGameUtil().getDWebView();
    }

    private JSONObject call(String method, String data) throws Exception {
        // Synchronous calls carry only data; the bridge replies with a JSON string holding code
        // and data, plus message on failure.
        return new JSONObject(page.call(method, "{\"data\":" + data + "}"));
    }

    // An async call: returns the value the page's window.<cb> gets last (bounded wait).
    private Object callAsync(String method, String data, String cb) throws Exception {
        // Code 0 only means the call was accepted; the answer comes later through the callback.
        assertEquals(0, new JSONObject(page.call(method, "{\"data\":" + data + ",\"_dscbstub\":\"" + cb + "\"}")).getInt("code"));
        // Polls up to 100 rounds, each idling 100 ms of looper time and sleeping 100 ms of real
        // time, so an answer from another thread has about ten seconds to arrive.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            String js = shadowOf(page).getLastEvaluatedJavascript();
            // The answer script ends by deleting the callback; scripts that don't end this way are
            // skipped.
            if (js != null && js.endsWith("delete window." + cb + ";")) {
                assertTrue(js, js.startsWith("window." + cb + "("));
                // Cuts out the JSON between the first ( and the trailing .data); and returns its
                // data field, so window.dscb0({"code":0,"data":"1"}.data);delete window.dscb0;
                // yields 1.
                return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(".data);"))).opt("data");
            }
            Thread.sleep(100);
        }
        fail("no answer to " + method);
        return null;
    }

    @Test
    public void hostLoadsTheGamePageInItsOrientation() throws Exception {
        // A screen-orientation meta tag set to landscape makes the host request sensor landscape;
        // the second page has no tag and gets sensor portrait.
        start("demo_h5yy", "index.html", "<meta name=\"screen-orientation\" content=\"landscape\">");
        assertEquals("file://" + app.getFilesDir() + "/games/demo_h5yy/index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("main-erge", activity.getSceneName());
        // getApkVersion answers the version string directly in data.
        assertEquals("1.0.21", call("getApkVersion", "null").getString("data"));

        start("demo_yy", "test.html", "<html></html>");
        assertEquals("file://" + app.getFilesDir() + "/games/demo_yy/test.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void songServiceShowsANotificationUntilItEnds() throws Exception {
        start("demo_h5yy", "index.html", "<html></html>");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, call("service.StartService", "{}").getInt("code"));
        call("service.SendSongsName", "{\"name\":\"Twinkle\",\"pic\":\"t.png\"}");
        call("service.SendPlayStatus", "{\"state\":true}");
        // The single notification reflects the latest name and play state: title Twinkle, and text
        // Playing for state true.
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Twinkle", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Playing", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Ending the service removes the notification again.
        call("service.EndService", "{}");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void adApiAnswersThePageSynchronously() throws Exception {
        start("demo_h5yy", "index.html", "<html></html>");
        // setPtimatyClip copies its content field into the primary clip.
        call("setPtimatyClip", "{\"content\":\"invite-42\"}");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // isHasOpenId set to 1 adds a non-empty openid to the info; set to 0, it leaves the key
        // out.
        JSONObject info = new JSONObject(call("get_android_info", "{\"isHasOpenId\":1}").getString("data"));
        assertEquals("732", info.getString("app_id"));
        assertFalse(info.getString("openid").isEmpty());
        assertFalse(new JSONObject(call("get_android_info", "{\"isHasOpenId\":0}").getString("data")).has("openid"));

        JSONObject sys = new JSONObject(call("getSystemInfo", "null").getString("data"));
        assertEquals("android", sys.getString("platform"));
        assertTrue(sys.getInt("screenWidth") > 0 && sys.getInt("screenHeight") > 0);
        JSONObject first = new JSONObject(call("getGameInfoFirstGame", "null").getString("data"));
        assertEquals("demo_h5yy", first.getString("id"));
        assertEquals("732", first.getString("aid"));
        assertEquals(true, call("isNetworkAvailable", "null").get("data"));

        File png = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The stand-in resolver numbers inserted rows from 1.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        // saveAlbum answers 1 after inserting a row named after the file and copying its bytes
        // into the gallery stream; a missing file answers 0.
        assertEquals(1, call("saveAlbum", "{\"path\":\"" + png + "\"}").getInt("data"));
        assertEquals("shot.png", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertArrayEquals(Files.readAllBytes(png.toPath()), gallery.toByteArray());
        assertEquals(0, call("saveAlbum", "{\"path\":\"/no/such.png\"}").getInt("data"));
    }

    @Test
    public void gameListVipAndPayReachThePage() throws Exception {
        start("demo_h5yy", "index.html", "<html></html>");
        // The icon is placed in the server's CDN folder so setMinigameList can download it to
        // files/icons/<id>.png.
        Files.write(new File(TestServer.CDN_DIR, "demo_icon.png").toPath(), new byte[]{1, 2, 3});
        call("setMinigameList", "{\"data\":{\"id\":\"demo_h5yy\",\"name\":\"Demo Farm\",\"imgurl\":\"" + SERVER + "/cdn/demo_icon.png\"}}");
        assertEquals("Demo Farm", DataManager.getInstance().getGameInfo("demo_h5yy").getName());
        assertEquals("Demo Farm", new JSONObject(call("getGameInfo", "null").getString("data")).getString("name"));
        File icon = new File(app.getFilesDir(), "icons/demo_h5yy.png");
        // The download runs asynchronously; this waits up to about ten seconds for all three bytes
        // to be written.
        for (int i = 0; i < 100 && icon.length() != 3; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(3, icon.length());

        GameUtil util = activity.getGameUtil();
        // getIsVip answers false with both flags off and true with both on; the flags are switched
        // off again at the end.
        util.setVip(false);
        util.setEducationVip(false);
        assertEquals(false, call("getIsVip", "null").get("data"));
        util.setVip(true);
        util.setEducationVip(true);
        assertEquals(true, call("getIsVip", "null").get("data"));
        assertEquals(true, call("getEducationVip", "null").get("data"));
        util.setVip(false);
        util.setEducationVip(false);

        // Removing the stored key makes the first query answer true and the second answer false.
        LocalStorageHelp.getInstance(app).removeItem("isApplicationFirstLaunch");
        assertEquals(true, call("isApplicationFirstLaunch", "null").get("data"));
        assertEquals(false, call("isApplicationFirstLaunch", "null").get("data"));

        // The pay result goes back to the page as an onPayComplete message through
        // _handleMessageFromNative, with the status wrapped in a JSON array string.
        call("notifyPayResult", "{\"status\":true}");
        ShadowLooper.idleMainLooper();
        assertEquals("window._handleMessageFromNative({\"method\":\"onPayComplete\",\"data\":\"[true]\"})",
                shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void asyncCallsAnswerThroughThePageCallback() throws Exception {
        // Both are set before start, so the activity's ad calls find an initialised SDK.
        GameUtil.setOnlineVersion(true);
        AdSdkInterfaceManager.getInstance().initSdk(app);
        start("demo_h5yy", "index.html", "<html></html>");
        // The rewarded video answers the string 1 through dscb0.
        assertEquals("1", callAsync("showVideoAd", "null", "dscb0"));
        String more = (String) callAsync("get_android_info_more", "null", "dscb1");
        // The extra info arrives as a JSON string nested inside data, hence the escaped quotes;
        // sdkInt reports the Android level this run emulates.
        assertTrue(more, more.contains("\\\"sdkInt\\\":35"));

        MiniGames.forgetFileProviderRoots();
        Files.write(new File(TestServer.CDN_DIR, "demo.apk").toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // downLoadApk answers true after fetching the file, then starts a view intent typed as a
        // package archive to install it.
        assertEquals("true", callAsync("downLoadApk", "{\"url\":\"" + SERVER + "/cdn/demo.apk\"}", "dscb2"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void adsShowFromThePage() throws Exception {
        GameUtil.setOnlineVersion(true);
        AdSdkInterfaceManager.getInstance().initSdk(app);
        start("demo_h5yy", "index.html", "<html></html>");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // Counting before and after keeps ad_impression events logged earlier out of the result.
        int before = impressions(analytics);
        assertEquals(0, call("showBannerWithPosType", "{\"dc_yy_banner_pos\":1}").getInt("code"));
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, impressions(analytics));
        // The native notification call is checked only for an accepted code.
        assertEquals(0, call("showNativeNotificationAd", "null").getInt("code"));
    }

    /**
     * Adds one for each logged event named ad_impression.
     */
    private static int impressions(FirebaseAnalytics analytics) {
        int n = 0;
        for (Pair<String, ?> e : analytics.getLoggedEvents()) {
            n += "ad_impression".equals(e.first) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bridgeReportsBadCalls() throws Exception {
        start("demo_h5yy", "index.html", "<html></html>");
        // Each case gives the method, the raw argument and part of the expected error: an unknown
        // method, an unknown namespace, malformed JSON, data missing content, and an async method
        // called without _dscbstub.
        String[][] cases = {
                {"noSuchMethod", "{\"data\":null}", "Not find method"},
                {"pay.getApkVersion", "{\"data\":null}", "can't find a corresponding JavascriptObject"},
                {"getApkVersion", "{\"data\":", "Call failed"},
                {"setPtimatyClip", "{\"data\":{}}", "Call failed"},
                {"downLoadApk", "{\"data\":{\"url\":\"x\"}}", "without a callback"},
        };
        for (String[] c : cases) {
            JSONObject ret = new JSONObject(page.call(c[0], c[1]));
            // Every bad call answers code -1; the method name serves as the assertion message.
            assertEquals(c[0], -1, ret.getInt("code"));
            assertTrue(ret.getString("message"), ret.getString("message").contains(c[2]));
        }
    }
}
