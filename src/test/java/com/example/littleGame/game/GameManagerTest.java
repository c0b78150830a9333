/*
 * Drives GameManager.runGame end to end on a launcher built by MiniGames.start, with games listed
 * in DataManager and zips served by the local test server. Each test first lays out files and
 * stored versions and then calls runGame. It either checks the launch right away or pumps the main
 * looper with idleUntil until the asynchronous download and unzip finish. Assertions read the
 * activity's current game id, the loading overlay under loading_parent, the version
 * PersistenceData stores and LocalStorageHelp keys, four of which start removes before every test.
 */
package com.example.littleGame.game;

import static com.example.littleGame.game.MiniGames.*;
import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.LocalStorageHelp;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {
    private AppActivity activity;
    private LocalStorageHelp store;

    @Before
    public void setUp() throws Exception {
        activity = start();
        store = LocalStorageHelp.getInstance(activity);
    }

    private ViewGroup overlay() {
        return activity.findViewById(R.id.loading_parent);
    }

    private String version(String id) {
        return PersistenceData.getInstance().getGameVersion(id);
    }

    @Test
    public void installedGameLaunchesInTheLauncher() throws Exception {
        install(activity, "g_ready", "1.0.0", "test.html", "");
        // The version listed here matches the installed one. The overlay stays empty below, so
        // this URL is never fetched.
        listGame("g_ready", "http://127.0.0.1:1/none.zip", "1.0.0");

        new GameManager(activity, "g_ready").runGame();
        assertEquals("g_ready", activity.m_cur_gameid);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation()); // no "landscape" in its page
        View quit = activity.findViewById(R.id.oprationLayer).findViewById(R.id.btn_game_panel_quit);
        assertEquals(View.VISIBLE, quit.getVisibility());
        assertEquals(0, overlay().getChildCount());
        // GAME_PLAY_COUNT goes up by one per launch: 1 here and 2 after the second run. The play
        // info still names g_ready only once.
        assertEquals("1", store.getItem("GAME_PLAY_COUNT"));

        new GameManager(activity, "g_ready").runGame();
        assertEquals("2", store.getItem("GAME_PLAY_COUNT"));
        assertEquals("[\"g_ready\"]", PersistenceData.getInstance().getGamePlayInfo());
    }

    @Test
    public void missingGameIsDownloadedUnzippedAndLaunched() throws Exception {
        String url = cdn("erge/g_down/1.0.1/1.0.1.zip", zip("test.html", "", "js/main.js", "main()"));
        listGame("g_down", url, "1.0.1");

        new GameManager(activity, "g_down").runGame();
        // The download runs in the background, so right after runGame only the loading overlay and
        // its label are up. The game id is set later.
        assertEquals(1, overlay().getChildCount());
        assertEquals(activity.getString(R.string.loadingbar_name),
                ((TextView) activity.findViewById(R.id.loading_label)).getText().toString());

        // idleUntil advances the main looper's clock in 50 ms steps for up to 10 s, so the
        // download callbacks posted to it can run.
        assertTrue(idleUntil(() -> "g_down".equals(activity.m_cur_gameid)));
        assertEquals("main()", read(new File(activity.getFilesDir(), "games/g_down/js/main.js")));
        assertEquals("1.0.1", version("g_down"));
        // A finished download is recorded by its URL in QuietDownloadOkList, and the game lands in
        // history.
        assertEquals(Arrays.asList(url), JSON.parseArray(store.getItem("QuietDownloadOkList"), String.class));
        assertTrue(store.getItem("history").contains("\"game_name\":\"g_down\""));
        // The overlay goes away only after the launch, so it gets its own wait.
        assertTrue(idleUntil(() -> overlay().getChildCount() == 0));
    }

    @Test
    public void failedDownloadAndBadZipLaunchNothing() throws Exception {
        // The bytes are written under g_gone, but the URL is rewritten to g_missing. The server
        // has nothing at that path, so the download fails.
        listGame("g_gone", cdn("erge/g_gone/1.0.0/1.0.0.zip", new byte[1]).replace("g_gone/", "g_missing/"), "1.0.0");
        new GameManager(activity, "g_gone").runGame();
        String fail = activity.getString(R.string.download_fail);
        assertTrue(idleUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
        // The overlay stays until its own back button leaves it.
        overlay().findViewById(R.id.btn_game_panel_quit).performClick();
        assertEquals(0, overlay().getChildCount());

        // A package cut short: its entry's data ends early.
        byte[] whole = zip("test.html", new String(new char[20000]).replace('\0', 'x') + Math.random());
        // Only the first half of the zip is served, so the entry's data ends early. Unzipping
        // fails, the game does not launch and no version is stored.
        listGame("g_bad", cdn("erge/g_bad/1.0.0/1.0.0.zip", Arrays.copyOf(whole, whole.length / 2)), "1.0.0");
        new GameManager(activity, "g_bad").runGame();
        // unZipFails is a running total over the whole test, so it is 1 here and 2 after g_page.
        assertTrue(idleUntil(() -> unZipFails() == 1));
        assertNotEquals("g_bad", activity.m_cur_gameid);
        assertNull(version("g_bad"));

        // A web page where the package should be: it fails once, and nothing is installed.
        String page = cdn("erge/g_page/1.0.0/1.0.0.zip", "<html>moved</html>".getBytes());
        listGame("g_page", page, "1.0.0");
        new GameManager(activity, "g_page").runGame();
        assertTrue(idleUntil(() -> unZipFails() == 2));
        // Once the count reaches 2, a half-second wait and one more looper pass check that no
        // retry adds a third failure.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(2, unZipFails());
        assertNotEquals("g_page", activity.m_cur_gameid);
        assertNull(version("g_page"));
        // String.valueOf turns a missing item into "null", so this check also holds when the list
        // was never written.
        assertFalse(String.valueOf(store.getItem("QuietDownloadOkList")).contains(page));
    }

    /**
     * Counts the LoadingDialog log lines that start with unZipFail.
     */
    private long unZipFails() {
        return ShadowLog.getLogsForTag("LoadingDialog").stream().filter(l -> l.msg.startsWith("unZipFail")).count();
    }

    @Test
    public void dueUpdateDownloadsOnceThenLaunches() throws Exception {
        // entry is the installed test.html. Reading it after the update shows whether the new zip
        // replaced it.
        File entry = install(activity, "g_upd", "1.0.0", "test.html", "old");
        listGame("g_upd", cdn("erge/g_upd/1.0.1/1.0.1.zip", zip("test.html", "new")), "1.0.1");

        network(activity, -1); // offline, the installed version runs
        new GameManager(activity, "g_upd").runGame();
        assertEquals("g_upd", activity.m_cur_gameid);
        assertEquals(0, overlay().getChildCount());
        activity.CloseGame(false);

        network(activity, ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the listed 1.0.1 is newer than the stored 1.0.0, so this run downloads before
        // it launches.
        new GameManager(activity, "g_upd").runGame();
        // The one-element array lets the lambda keep the largest overlay child count seen during
        // the wait.
        int[] overlays = {0};
        assertTrue(idleUntil(() -> {
            overlays[0] = Math.max(overlays[0], overlay().getChildCount());
            return "g_upd".equals(activity.m_cur_gameid);
        }));
        assertEquals(1, overlays[0]); // the launch after it found no update due
        assertEquals("new", read(entry));
        assertEquals("1.0.1", version("g_upd"));
    }

    @Test
    public void bundledGameUnzipsFromAssets() throws Exception {
        // Two bundled zips: one named by the game id, and one at a path that matches the tail of
        // g_url's listed URL, g_url/2.0.0/g_url.zip.
        assets(activity, "g_asset.zip", zip("test.html", "asset"), "g_url/2.0.0/g_url.zip", zip("index.html", "url"));
        listGame("g_url", "https://cdn.example/games/g_url/2.0.0/g_url.zip", "2.0.0");

        // The game id is set with no looper pass, so the asset zip is unpacked at once and nothing
        // is downloaded.
        new GameManager(activity, "g_asset").runGame();
        assertEquals("g_asset", activity.m_cur_gameid);
        assertEquals("asset", read(new File(activity.getFilesDir(), "games/g_asset/test.html")));

        new GameManager(activity, "g_url").runGame();
        assertEquals("g_url", activity.m_cur_gameid);
        assertEquals("url", read(new File(activity.getFilesDir(), "games/g_url/index.html")));
        // A zip unpacked from assets stores version 2.0.0 as well, and no overlay is left.
        assertEquals("2.0.0", version("g_url"));
        assertEquals(0, overlay().getChildCount());
    }
}
