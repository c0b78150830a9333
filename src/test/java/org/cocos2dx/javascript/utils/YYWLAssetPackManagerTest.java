/*
 * Tests YYWLAssetPackManager against a Play Core API with no store behind it: no pack is
 * installed, so existence checks fail and fetches report -11. A recording handler turns each
 * callback into text, so a single assertion checks both the order and the values of the calls.
 * Each test sets the manager's static instance to null so getInstance builds a new one.
 */
package org.cocos2dx.javascript.utils;

import static org.junit.Assert.*;

import android.net.ConnectivityManager;

import com.example.littleGame.BaseActivityServicesTest;
import com.example.littleGame.TestStorage;
import com.example.littleGame.game.MiniGames;
import com.google.android.play.core.assetpacks.AssetPackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Through the Play Core stand-in, which has no store: nothing is installed and a fetch fails. */
@RunWith(RobolectricTestRunner.class)
public class YYWLAssetPackManagerTest {

    /**
     * Appends each callback to calls in arrival order, e.g. "progress 25.0;failed -11;".
     */
    static class Handler implements YYWLAssetPackManager.AssetPackManagerHandler {
        String calls = "";
        public void complete(String filePath) { calls += "complete " + filePath + ";"; }
        public void failed(int errorCode) { calls += "failed " + errorCode + ";"; }
        public void setProgressData(double value) { calls += "progress " + value + ";"; }
    }

    @Test
    public void downloadSubGameReportsProgressAndTheStoresFailure() throws Exception {
        BaseActivityServicesTest.setNetwork(true);
        // Cleared so getInstance builds the manager with the network just turned on.
        TestStorage.setStatic(YYWLAssetPackManager.class, "instance", null);
        YYWLAssetPackManager packs = YYWLAssetPackManager.getInstance();
        assertFalse(packs.isExist("dragoncat"));
        assertNull(packs.getSubGamePrePath("dragoncat"));

        Handler first = new Handler();
        Handler second = new Handler();
        packs.downloadSubGame("dragoncat", first);
        packs.downloadSubGame("airport_yy", second); // queued: its own fetch once the first ends
        // 30 bytes of 120 gives progress 25.0, which only the first request receives.
        packs.assetPackStateUpdateListener.onStateUpdate(new AssetPackState("yywl_download_pack", 2, 0, 30, 120));
        ShadowLooper.idleMainLooper();
        assertEquals("progress 25.0;failed -11;", first.calls);
        assertEquals("failed -11;", second.calls);

        // waiting for Wi-Fi ends the request; the next one is not held back
        packs.downloadSubGame("airport_yy", second);
        // 200L << 20 is 209,715,200 bytes; this update ends the second request with failed 0.
        packs.assetPackStateUpdateListener.onStateUpdate(new AssetPackState("yywl_download_pack", 7, 0, 0, 200L << 20));
        packs.downloadSubGame("dragoncat", first);
        // Unregistered before idling, so the first handler's new request gets no further callback.
        packs.unregisterDownloadHandler();
        ShadowLooper.idleMainLooper();
        assertEquals("failed -11;failed 0;", second.calls);
        assertEquals("progress 25.0;failed -11;", first.calls);
    }

    /** Made with no network, the manager is made at a later call that has one. */
    @Test
    public void managerMadeOfflineIsMadeOnceOnline() throws Exception {
        // -1 leaves no network, so the first getInstance cannot build the manager; the call after
        // Wi-Fi comes on does.
        MiniGames.network(RuntimeEnvironment.getApplication(), -1);
        TestStorage.setStatic(YYWLAssetPackManager.class, "instance", null);
        YYWLAssetPackManager.getInstance();
        MiniGames.network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        assertFalse(YYWLAssetPackManager.getInstance().isExist("dragoncat"));
    }
}
