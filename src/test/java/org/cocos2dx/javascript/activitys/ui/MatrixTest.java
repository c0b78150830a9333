/*
 * Tests the two house-ad views, MatrixInterstitial and MatrixNative, on a started AppActivity.
 * AdTestSupport starts the app, copies images, waits on the looper and supplies a Recorder that
 * writes callbacks into seen. For each ad an image is first copied into the server's CDN folder
 * and the view is built from DataManager's navigate data. Tapping its image must open the market
 * page and report a click to the server, and the close button must remove it and report close.
 */
package org.cocos2dx.javascript.activitys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.NavigateData;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.AdTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import gameserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest extends AdTestSupport {
    @Test
    public void interstitialShowsTheCoverAndATapGoesToTheMarket() throws Exception {
        AppActivity a = startApp();
        // The cover image must be in the CDN folder before the interstitial is created.
        copyImage(new File(TestServer.CDN_DIR, "shareImg/dragoncat/banner_cover.jpg"));
        View banner = showBanner(a);
        NavigateData data = DataManager.getInstance().getInterstitialAdNavigateData();
        new MatrixInterstitial(a, data, new Recorder());
        // The banner is hidden as soon as the interstitial is created, before its cover has
        // loaded.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        idleUntil(() -> seen.contains("show"));
        ImageView image = a.findViewById(R.id.ad_insert_image);
        assertTrue(image.getDrawable() != null && image.isShown());
        image.performClick();
        // Close is tapped while the shrink still runs; seen still ends with one show and one close
        // and no click entry.
        a.findViewById(R.id.ad_insert_close).performClick(); // during the shrink
        // Interstitial clicks are reported with to_appid 802 and show_type 2.
        assertClickReported(a, "com.calsanex.dragoncat", "/", 802, 2);
        // 300 ms covers the closing, after which the view is gone and the banner shown again.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(a.findViewById(R.id.ad_insert_image));
        assertEquals("[show, close]", seen.toString());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // No cover on the CDN: closed without being shown.
        seen.clear();
        // A cover missing from the CDN makes the ad close without show, and the banner returns.
        data.setBanner_cover_url(TestServer.get().getBaseUrl() + "/cdn/none.jpg");
        new MatrixInterstitial(a, data, new Recorder());
        idleUntil(() -> seen.contains("close"));
        assertEquals("[close]", seen.toString());
        assertNull(a.findViewById(R.id.ad_insert_image));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void nativeCardShowsTheGameAndCloses() throws Exception {
        AppActivity a = startApp();
        copyImage(new File(TestServer.CDN_DIR, "icons/happy_hospital3.png"));
        NavigateData data = DataManager.getInstance().getRandomAppNavigateList().get(0);
        // The native card reports show at once, before its image has loaded.
        new MatrixNative(a, data, new Recorder());
        assertEquals("[show]", seen.toString());
        assertEquals("Happy Hospital", ((TextView) a.findViewById(R.id.ad_native_game_text)).getText().toString());
        idleUntil(() -> ((ImageView) a.findViewById(R.id.ad_native_iamge)).getDrawable() != null);
        a.findViewById(R.id.ad_native_iamge).performClick();
        // Closed right after the tap, before the removal queued on the looper runs.
        a.findViewById(R.id.ad_native_close).performClick(); // before the removal runs
        // Native clicks use to_appid 801 rather than the interstitial's 802.
        assertClickReported(a, "com.calsanex.hospital", "/", 801, 2);
        ShadowLooper.idleMainLooper();
        assertNull(a.findViewById(R.id.ad_native_iamge));
        assertEquals("[show, close]", seen.toString());
    }
}
