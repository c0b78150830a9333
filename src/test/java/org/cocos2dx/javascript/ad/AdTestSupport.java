package org.cocos2dx.javascript.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.ads.MaxAdView;
import com.calsanex.libs.adexternal.IRewardVideoAdListener;
import com.calsanex.libs.adexternal.ISplashAdListener;
import com.calsanex.libs.maxad.BannerManager;
import com.calsanex.libs.maxad.RewardVideoAdManager;
import com.example.littleGame.model.DataManager;
import com.squareup.picasso.PicassoProvider;

import org.cocos2dx.javascript.AppActivity;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import gameserver.TestServer;
import wendu.dsbridge.ifc.AdStatusListener;

/** Base of the ad tests; the stand-in server runs before the app starts, for its start login. */
public abstract class AdTestSupport {

    protected final List<String> seen = new ArrayList<>();

    /** Records the callbacks of the house ads and the promos in seen. */
    public class Recorder implements AdStatusListener, ISplashAdListener, IRewardVideoAdListener {
        public void onAdShow(String packageName) { seen.add("show " + packageName); }
        public void onAdShow() { seen.add("show"); }
        public void onAdClick() { seen.add("click"); }
        public void onReward() { seen.add("reward"); }
        public void onAdClose() { seen.add("close"); }
        public void onAdDismissed() { seen.add("dismissed"); }
        public void onAdFailed(String message) { seen.add("failed"); }
        public void onAdError() { seen.add("error"); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    /** Drops the singletons an earlier test left, starts AppActivity and waits for its login. */
    public static AppActivity startApp() throws Exception {
        TestServer.get();
        reset(DataManager.class, "instance");
        reset(BannerManager.class, "_instance");
        reset(RewardVideoAdManager.class, "instance");
        reset(com.calsanex.libs.maxad.AdHelper.class, "customNativeAd");
        reset(com.calsanex.libs.maxad.util.AnalyticsHaiwi.class, "instance");
        // As a device does; Robolectric starts no provider the libraries declare.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // MiniGames' tests run view animations for real; these run them at once, as by default.
        ShadowView.setUseRealViewAnimations(false);
        ShadowChoreographer.setPaused(false);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idleUntil(() -> DataManager.getInstance().isAndroidLogin());
        return activity;
    }

    static void reset(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until done: at most 250 rounds of 20 ms waiting and 10 ms on its clock. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /** A promo's tap opened the market page (no app installed) and the server got the click. */
    public static void assertClickReported(AppActivity a, String pkg, String path, int id, int type) throws Exception {
        assertEquals("market://details?id=" + pkg, shadowOf(a).getNextStartedActivity().getDataString());
        idleUntil(() -> {
            List<JSONObject> clicks = TestServer.get().getReceived("add_navigate_click");
            JSONObject last = clicks.isEmpty() ? new JSONObject() : clicks.get(clicks.size() - 1);
            JSONObject p = last.getJSONObject("params");
            return path.equals(last.getString("path")) && p.getIntValue("to_appid") == id
                    && p.getIntValue("show_type") == type && p.getIntValue("navigateType") == 1;
        });
    }

    public static void copyImage(File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/adres/com.calsanex.hospital_native.png").toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Shows a MAX banner; returns its box, which hideAll and showAll hide and show. */
    public static View showBanner(AppActivity a) {
        a.showBannerAd(1);
        ShadowLooper.idleMainLooper();
        return (View) find(a, MaxAdView.class).get(0).getParent();
    }

    public static List<View> find(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(root)) found.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), test));
        }
        return found;
    }

    public static List<View> find(AppActivity a, Class<?> cls) {
        return find(a.findViewById(android.R.id.content), cls::isInstance);
    }
}
