/*
 * Robolectric tests drive the app's ad layer from the main AppActivity and from a
 * StartGameActivity, and read the results from views, Firebase logged events, JavaScript strings
 * handed to the Cocos bridge, and log lines. Three helpers count things: logged events for a
 * scene, ImageViews drawn from the nad drawable, and MaxAdView banners. The tests share the
 * AdSdkInterfaceManager, DataManager and GameUtil singletons, so a test that swaps a field on one
 * of them, such as the manager's backend, puts it back before asserting. startApp comes from
 * AdTestSupport and supplies the running AppActivity.
 */
package org.cocos2dx.javascript.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.net.NetworkType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class MaxAdTest extends AdTestSupport {

    /**
     * Counts logged events whose name matches and whose bundle's gameName equals gameName; a
     * bundle without gameName gives null and does not count. The log keeps earlier events, so
     * tests compare a count before and after a show: 3 before and 4 after means one event for that
     * show.
     */
    static int events(String name, String gameName) {
        int n = 0;
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            n += e.first.equals(name) && gameName.equals(e.second.getString("gameName")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Walks the content view and counts ImageViews whose drawable was created from the ads
     * library's nad resource. Tests expect exactly one after a rewarded or interstitial show.
     */
    static int nadBadges(AppActivity a) {
        return find(a.findViewById(android.R.id.content), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == com.calsanex.libs.ads.R.drawable.nad).size();
    }

    /**
     * Idles the main looper first so posted banner adds and removals have run before the count.
     */
    static int banners(AppActivity a) {
        idleMainLooper();
        return find(a, MaxAdView.class).size();
    }

    @Test
    public void startInitialisesMaxAndPreloadsTheRewardedAd() throws Exception {
        // Clears the flag so the start below must set it again; otherwise an earlier test's state
        // would satisfy the check that follows.
        GameUtil.setIsAdSdkInited(false);
        AppActivity a = startApp();
        // Baseline for the video-event difference checked at the end.
        int videos = events("adyywl_video", a.getSceneName());
        assertTrue(AdSdkInterfaceManager.getInstance().getAdSdkInterface() instanceof MaxAd);
        assertTrue(GameUtil.isAdSdkInited());
        // Preloaded: the first rewarded ad shows at once, with no loading dialog.
        a.GuideVideoAd("room");
        a.findViewById(R.id.video_guide_btn).performClick();
        idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, nadBadges(a));
        // Exactly one adyywl_video event for this single show.
        assertEquals(1, events("adyywl_video", a.getSceneName()) - videos);
    }

    @Test
    public void videoGuideCountsRewardsPerRoom() throws Exception {
        AppActivity a = startApp();
        // Cleared so that index 0 and index 1 below refer to strings sent during this test.
        List<String> js = Cocos2dxJavascriptJavaBridge.evaluated;
        js.clear();
        a.GuideVideoAd("r1");
        TextView label = a.findViewById(R.id.video_num_text);
        // The label reads count, slash, space, 10; a room with no rewards yet shows 0.
        assertEquals("0/ 10", label.getText().toString());
        for (int i = 1; i <= 10; i++) {
            a.findViewById(R.id.video_guide_btn).performClick();
            // Advances the main looper clock by 3 s so the delayed reward callback runs before the
            // label is read.
            idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(i + "/ 10", label.getText().toString());
            // The room stays locked until the tenth reward: at i = 9 it is locked, at i = 10 it is
            // not.
            assertEquals(i < 10, a.isXiaozhenLock("r1"));
            // Nothing reaches the bridge before the tenth reward, and exactly one string arrives
            // with it.
            assertEquals(i < 10 ? 0 : 1, js.size()); // the tenth reward unlocks
        }
        assertTrue(js.get(0).contains("\"xiaozhen_unlock\",\"1\",-1"));

        // Counts are kept per room: r2 starts again at 0, and r1 comes back still at 10.
        a.GuideVideoAd("r2");
        assertEquals("0/ 10", label.getText().toString());
        a.GuideVideoAd("r1");
        assertEquals("10/ 10", label.getText().toString());
        // Closing the guide after the unlock sends a second bridge string, carrying "-1" where the
        // unlock carried "1".
        a.findViewById(R.id.video_close).performClick();
        idleMainLooper();
        assertTrue(js.get(1).contains("\"xiaozhen_unlock\",\"-1\",-1"));
    }

    @Test
    public void showVideoAdAnswersOneAfterAReward() throws Exception {
        startApp();
        Intent intent = new Intent().putExtra("appId", "airport_yy");
        // Opens a game for appId airport_yy and searches its decor view for the DWebView the game
        // talks through.
        View game = Robolectric.buildActivity(StartGameActivity.class, intent).setup().get().getWindow().getDecorView();
        DWebView web = (DWebView) find(game, v -> v instanceof DWebView).get(0);
        // _dscbstub names the JavaScript callback, so the answer comes back evaluated as
        // window.cb(...).
        web.call("showVideoAd", "{\"data\":{},\"_dscbstub\":\"cb\"}");
        idleMainLooper(3, TimeUnit.SECONDS);
        // Code 0 with data "1" after a completed reward.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("window.cb({\"code\":0,\"data\":\"1\"}"));

        // a backend whose ad library is missing answers -1
        AdSdkInterfaceManager manager = AdSdkInterfaceManager.getInstance();
        AdSdkInterfaceBase max = manager.adSdkInterface;
        // Swaps the backend on the shared manager for this one call only.
        manager.adSdkInterface = new AdMob();
        web.call("showVideoAd", "{\"data\":{},\"_dscbstub\":\"cb\"}");
        // Restored before the assertion, so a failing assertion cannot leave AdMob on the manager
        // for later tests.
        manager.adSdkInterface = max;
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("window.cb({\"code\":0,\"data\":\"-1\"}"));
    }

    @Test
    public void bannerFollowsSwitchesVipAndGates() throws Exception {
        AppActivity a = startApp();
        AdSdkInterfaceManager manager = AdSdkInterfaceManager.getInstance();
        int shown = events("adyywl_banner", a.getSceneName());
        ViewGroup box = (ViewGroup) showBanner(a);
        // The banner from showBanner sits top centre; showBannerAd(2) later puts the same box at
        // the bottom.
        assertEquals(Gravity.CENTER | Gravity.TOP, ((FrameLayout.LayoutParams) box.getLayoutParams()).gravity);
        assertEquals(shown + 1, events("adyywl_banner", a.getSceneName()));
        // Child 1 of the box is the close button; clicking it removes the MaxAdView.
        box.getChildAt(1).performClick(); // its close button
        assertEquals(0, banners(a));

        DataManager data = DataManager.getInstance();
        JSONObject login = (JSONObject) data.getAndroidLoginData();
        // Each row pairs a change that should block the banner with its undo: network off, the VIP
        // flag, a VIP end time a minute ahead, extra data with free_ad 1, and cfg
        // dc_newuser_onlyvideo 1.
        Runnable[][] gates = {
                {a::onNetDisconnected, () -> a.onNetConnected(NetworkType.NETWORK_WIFI)},
                {() -> a.getGameUtil().setVip(true), () -> a.getGameUtil().setVip(false)},
                {() -> data.updateVipEndTime(System.currentTimeMillis() / 1000 + 60), () -> data.updateVipEndTime(0)},
                {() -> data.setExtraData(JSON.parseObject("{\"unlock_sub_game\":{\"free_ad\":1}}")), () -> data.setExtraData(new JSONObject())},
                {() -> login.getJSONObject("cfg").put("dc_newuser_onlyvideo", 1), () -> login.getJSONObject("cfg").put("dc_newuser_onlyvideo", 0)},
        };
        // Every gate is undone before the next one runs, so only one gate blocks at a time.
        for (Runnable[] gate : gates) {
            gate[0].run();
            a.showBannerAd(2);
            assertEquals(0, banners(a));
            gate[1].run();
        }
        // With every gate undone, the banner shows again.
        a.showBannerAd(2);
        assertEquals(1, banners(a));
        // The same box is reused; position 2 puts it bottom centre.
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, ((FrameLayout.LayoutParams) box.getLayoutParams()).gravity);
        manager.clear(a);
        assertEquals(0, banners(a));
        // A game opened over it shows the banner on its own screen.
        Intent intent = new Intent().putExtra("appId", "airport_yy");
        StartGameActivity game = Robolectric.buildActivity(StartGameActivity.class, intent).setup().get();
        game.showBannerAd(1);
        idleMainLooper();
        // Counted inside the game's own content view, not the main activity's.
        assertEquals(1, find(game.findViewById(android.R.id.content), MaxAdView.class::isInstance).size());
        manager.clear(game);

        // Banner switched off: a native ad when its switch is on, else nothing.
        login.getJSONObject("data").put("is_show_types", JSON.parseArray("[1,0,1,1,1,1]"));
        a.showBannerAd(2);
        assertEquals(0, banners(a));
        assertEquals(1, find(a, MaxNativeAdView.class).size());
        manager.clear(a);
        login.getJSONObject("data").put("is_show_types", JSON.parseArray("[0,0,1,1,1,1]"));
        a.showBannerAd(2);
        assertEquals(0, banners(a) + find(a, MaxNativeAdView.class).size());
    }

    @Test
    public void interstitialSplashAndNativeRunThroughTheStandIn() throws Exception {
        AppActivity a = startApp();
        AdSdkInterfaceManager manager = AdSdkInterfaceManager.getInstance();
        // Zero until the first interstitial has shown.
        assertEquals(0, manager.getPreShowInsertAdTimestamp());
        int shown = events("adyywl_in", a.getSceneName());
        manager.showInterstitialAd(a);
        idleMainLooper();
        // Set once the interstitial shows.
        assertTrue(manager.getPreShowInsertAdTimestamp() > 0);
        assertEquals(shown + 1, events("adyywl_in", a.getSceneName()));
        // reduce keeps the last element, so this reads the newest ad_impression bundle.
        Bundle impression = FirebaseAnalytics.getInstance(null).getLoggedEvents().stream()
                .filter(e -> e.first.equals("ad_impression")).reduce((x, y) -> y).get().second;
        assertEquals("INTER", impression.getString("ad_format"));
        assertEquals(1, nadBadges(a));

        ShadowLog.clear();
        manager.showSplashAd(a);
        idleMainLooper();
        // The splash leaves no view to find, so the test checks for the MAXAD log line instead.
        assertTrue(ShadowLog.getLogsForTag("MAXAD").stream().anyMatch(l -> l.msg.equals("onAdDisplayed: ")));

        manager.showNativeAd(a);
        idleMainLooper();
        ViewGroup nativeAd = (ViewGroup) find(a, MaxNativeAdView.class).get(0);
        // A native ad's close button is child 0, unlike the banner's child 1.
        nativeAd.getChildAt(0).performClick(); // its close button
        assertEquals(0, find(a, MaxNativeAdView.class).size());
    }
}
