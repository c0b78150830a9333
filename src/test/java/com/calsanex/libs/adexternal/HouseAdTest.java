/*
 * Drives the in-house ad views through AdHelper inside a Robolectric-started AppActivity and
 * checks what each one shows, what it reports on a tap and how it closes. Every test first calls
 * start, which loads the ad config and initialises AdHelper before any show call. The helpers
 * shows, tap and showTapClose then look up views by id on that activity. Banner, interstitial and
 * native ads close on their own buttons. The splash and reward video run timed countdowns, which
 * the tests advance by idling the main looper. Callback events collect in the inherited seen list
 * through Recorder objects, so each sequence clears that list first.
 */
package com.calsanex.libs.adexternal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.widget.ImageView;
import android.widget.TextView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.AdTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest extends AdTestSupport {
    /**
     * Package name expected in every click report and in the splash show event.
     */
    static final String PKG = "com.calsanex.hospital";
    /**
     * Loads the ad config into the activity before init, so each show call below finds both in
     * place, and returns the started activity.
     */
    static AppActivity start() throws Exception {
        AppActivity a = startApp();
        AdHelper.loadAdConfig(a);
        AdHelper.init("android-1", "732", "google");
        return a;
    }

    /**
     * Idles the main looper first so any posted image load finishes, then treats a non-null
     * drawable as the ad being shown.
     */
    static boolean shows(AppActivity a, int imageId) {
        idleMainLooper();
        return ((ImageView) a.findViewById(imageId)).getDrawable() != null;
    }

    /**
     * Clicks the view, then uses the base class's assertClickReported to check that a click for
     * this ad type went to /api.php with the given package and 801.
     */
    static void tap(AppActivity a, int viewId, int adType) throws Exception {
        a.findViewById(viewId).performClick();
        assertClickReported(a, PKG, "/api.php", 801, adType);
    }

    /** Shows the placeholder image, reports a tap, closes with its button. */
    static void showTapClose(AppActivity a, int image, int tapped, int adType, int close, int root) throws Exception {
        assertTrue(shows(a, image));
        tap(a, tapped, adType);
        a.findViewById(close).performClick();
        // A null lookup for the root id proves the close button detached the whole ad tree from
        // the activity, rather than only hiding it.
        assertNull(a.findViewById(root));
    }

    static String text(AppActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Shows banner, interstitial and native ads one after another on one activity, each through
     * the same show, tap and close sequence.
     */
    @Test
    public void bannerInterstitialAndNativeShowTheAssetsAndReportTaps() throws Exception {
        AppActivity a = start();
        android.view.ViewGroup bannerLayout = a.findViewById(com.zendavo.zendavo.R.id.bannerLayout);
        AdHelper.showBannerAd(a, bannerLayout);
        // The banner root must sit directly inside the layout passed to showBannerAd.
        assertEquals(bannerLayout, a.findViewById(R.id.yywl_banner_parent).getParent());
        showTapClose(a, R.id.ad_banner_content, R.id.ad_banner_box, AdHelper.AdType.BannerAd, R.id.ad_banner_close, R.id.yywl_banner_parent);
        AdHelper.showInterstitialAd(a);
        showTapClose(a, R.id.ad_interstitial_content, R.id.ad_interstitial_box, AdHelper.AdType.InterstitialAd,
                R.id.ad_interstitial_close, R.id.ad_interstitial_layout);
        AdHelper.showNativeAd(a);
        // The native ad is tapped on its content view, so the same id serves both as the image
        // checked and as the tap target.
        showTapClose(a, R.id.ad_native_content, R.id.ad_native_content, AdHelper.AdType.NativeAd, R.id.ad_native_close, R.id.yywl_native_parent);

        // A second banner, removed by type rather than by its button, checks that
        // RemoveExternalAdWithType also detaches the root.
        AdHelper.showBannerAd(a, bannerLayout);
        AdHelper.RemoveExternalAdWithType(a, AdHelper.AdType.BannerAd);
        assertNull(a.findViewById(R.id.yywl_banner_parent));
    }

    @Test
    public void splashAndRewardVideoCountDown() throws Exception {
        AppActivity a = start();
        AdHelper.showSplashAd(a, new Recorder());
        assertTrue(shows(a, R.id.ad_splash_content));
        // After one second the skip text reads a count followed by |skip; the pattern accepts any
        // count from 1 to 5 so exact tick timing doesn't matter.
        idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(a, R.id.ad_skip_yywl_text).matches("[1-5]\\|skip"));
        tap(a, R.id.ad_splash_content, AdHelper.AdType.SplashAd);
        // Five more seconds run the countdown out, so the splash dismisses itself and the events
        // end with dismissed after the click.
        idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(a.findViewById(R.id.yywl_splash_parent));
        assertEquals("[show " + PKG + ", click, dismissed]", seen.toString());

        seen.clear();
        AdHelper.showSplashAd(a, new Recorder());
        // Tapping the skip layout dismisses at once, so only show and dismissed are recorded.
        a.findViewById(R.id.ad_skip_laout_yywl).performClick();
        assertNull(a.findViewById(R.id.yywl_splash_parent));
        assertEquals("[show " + PKG + ", dismissed]", seen.toString());

        // The reward video rewards after its countdown and warns on an early close.
        seen.clear();
        AdHelper.showRewardVideoAd(a, new Recorder());
        assertTrue(shows(a, R.id.ad_interstitial_content));
        // After three seconds the countdown is still running, so closing now records close without
        // reward and shows the warning toast.
        idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(text(a, R.id.ad_skip_yywl_text).matches("[1-9]\\|skip"));
        tap(a, R.id.ad_interstitial_box, AdHelper.AdType.RewardVideoAd);
        a.findViewById(R.id.ad_skip_laout_yywl).performClick();
        assertNull(a.findViewById(R.id.ad_video_layout));
        assertEquals("[show, click, close]", seen.toString());
        assertEquals("Video not finished!", ShadowToast.getTextOfLatestToast());

        seen.clear();
        AdHelper.showRewardVideoAd(a, new Recorder());
        // Eleven seconds outlast the countdown, after which the skip text turns to X and closing
        // records reward before close.
        idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("X", text(a, R.id.ad_skip_yywl_text));
        a.findViewById(R.id.ad_skip_laout_yywl).performClick();
        assertNull(a.findViewById(R.id.ad_video_layout));
        assertEquals("[show, reward, close]", seen.toString());
    }
}
