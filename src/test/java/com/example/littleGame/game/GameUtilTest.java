/*
 * Exercises GameUtil, mostly through GameManager or the activity's getGameUtil, on a launcher
 * built by MiniGames.start. The tests cover play history order, deleting a game's folders, screen
 * direction read from the entry page, jetConfig id mapping, quiet downloads that need Wi-Fi,
 * random play, icon fetching, goToMarket and free-space checks. Files are placed under the
 * activity's files dir and checked there, and state is read back from LocalStorageHelp keys
 * through the file and history helpers.
 */
package com.example.littleGame.game;

import static com.example.littleGame.game.MiniGames.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.model.*;
import com.example.littleGame.utils.*;
import com.google.common.collect.ImmutableMap;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {
    private AppActivity activity;
    private LocalStorageHelp store;

    @Before
    public void setUp() throws Exception {
        activity = start();
        store = LocalStorageHelp.getInstance(activity);
    }

    private File file(String path) {
        return new File(activity.getFilesDir(), path);
    }

    /**
     * history holds a JSON array of GameRealData. Their names are joined with spaces, and the
     * asserts below show the newest first.
     */
    private String history() {
        return JSON.parseArray(store.getItem("history"), GameRealData.class).stream().map(g -> g.game_name).collect(Collectors.joining(" "));
    }

    @Test
    public void historyFoldersAndScreenDirection() throws Exception {
        listGame("h_a", "u_a", "1");
        listGame("h_b", "u_b", "1");
        new GameManager(activity, "h_a").setGameHistory("h_a");
        new GameManager(activity, "h_b").setGameHistory("h_b");
        // Each setGameHistory call puts its game first. Adding h_a again moves it to the front and
        // does not make a second entry.
        assertEquals("h_b h_a", history());
        activity.getGameUtil().setGameHistory("h_a");
        assertEquals("h_a h_b", history());

        // caches/732 and users/732 are made as well, so clearDir's removal of them can be checked.
        for (String path : new String[]{"games/c_a/x", "caches/c_a/x", "users/c_a/x", "games/c_b/x", "caches/732/x", "users/732/x"}) {
            write(activity, path, "");
        }
        // clearGamePath deletes one game's folders under games, caches and users and leaves the
        // other games' folders alone.
        new GameManager(activity, "c_a").clearGamePath("c_a");
        assertFalse(file("games/c_a").exists() || file("caches/c_a").exists() || file("users/c_a").exists());
        assertTrue(file("games/c_b/x").exists());
        // clearDir deletes the whole games folder and the 732 folders under caches and users.
        activity.getGameUtil().clearDir();
        assertFalse(file("games").exists() || file("caches/732").exists() || file("users/732").exists());

        // getScreenDir gives 0 for the page with the landscape screen-orientation meta. It gives 1
        // for the game whose only file is an index.html without that meta.
        install(activity, "s_land", null, "test.html", "<meta name=\"screen-orientation\" content=\"landscape\">");
        install(activity, "s_port_h5yy", null, "index.html", "<html></html>");
        assertEquals(0, new GameManager(activity, "s_land").getScreenDir());
        assertEquals(1, new GameUtil("s_port_h5yy", activity).getScreenDir());
    }

    @Test
    public void jetConfigMapsGameIds() throws Exception {
        // Before jetConfig.json exists, an id that isn't mapped gives the empty string.
        assertEquals("", GameUtil.getRealAppid("jet_a"));
        assets(activity, "jetConfig.json", "{\"732\":\"jet_main\",\"901\":\"jet_a\"}");
        try {
            // A second launcher is built after the asset is added. It starts on jet_main, the game
            // that 732 maps to.
            AppActivity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
            assertEquals("jet_main", launcher.m_cur_gameid);
            assertEquals("jet_a", GameUtil.getModifiedGameId(launcher, "901"));
            assertEquals("901", GameUtil.getRealAppid("jet_a"));
            // getRealAppid maps a game id back to its app id, and an unmapped game id falls back
            // to 732.
            assertEquals("732", GameUtil.getRealAppid("unknown"));
            // jet_main, the game mapped from 732, is not a sub game; jet_a is.
            assertFalse(new GameUtil("jet_main", launcher).isSubGame());
            assertTrue(new GameUtil("jet_a", launcher).isSubGame());
        } finally {
            ReflectionHelpers.setStaticField(GameUtil.class, "jetConfigJsonObject", null); // kept per process
        }
    }

    /**
     * Turns id, url pairs into the maps quietDownload takes, with real_name repeating the id. Each
     * map is a mutable HashMap copy.
     */
    private static List<Map<String, Object>> quietList(String... idUrl) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < idUrl.length; i += 2) {
            list.add(new HashMap<>(ImmutableMap.of("game_name", idUrl[i], "real_name", idUrl[i], "down_url", idUrl[i + 1])));
        }
        return list;
    }

    @Test
    public void quietDownloadInstallsTheListOnWifi() throws Exception {
        String urlA = cdn("erge/q_a/1.0.0/1.0.0.zip", zip("test.html", "a")), urlB = cdn("erge/q_b/1.0.2/1.0.2.zip", zip("index.html", "b"));
        listGame("q_a", urlA, "1.0.0");
        listGame("q_b", urlB, "1.0.2");
        GameUtil util = activity.getGameUtil();

        // On mobile data quietDownload starts nothing, so the URL is not downloading right after
        // the call.
        network(activity, ConnectivityManager.TYPE_MOBILE);
        util.quietDownload(quietList("q_a", urlA));
        assertFalse(Downloader.isDownloading(urlA));

        network(activity, ConnectivityManager.TYPE_WIFI);
        util.quietDownload(quietList("q_a", urlA, "q_b", urlB));
        // The wait is on urlB only. Once it is there, the stored list holds urlA and then urlB,
        // and both games are unpacked.
        assertTrue(idleUntil(() -> String.valueOf(store.getItem("QuietDownloadOkList")).contains(urlB)));
        assertEquals(Arrays.asList(urlA, urlB), JSON.parseArray(store.getItem("QuietDownloadOkList"), String.class));
        assertTrue(file("games/q_a/test.html").exists() && file("games/q_b/index.html").exists());
        assertEquals("1.0.2", PersistenceData.getInstance().getGameVersion("q_b"));
        // Quiet downloads leave no caches/732 folder behind.
        assertFalse(file("caches/732").exists());

        util.quietDownload(quietList("q_a", urlA)); // fetched already
        assertFalse(Downloader.isDownloading(urlA));
    }

    @Test
    public void randomPlayRunsAnotherDownloadedGame() throws Exception {
        activity.getGameUtil().randomPlayGame();
        // With QuietDownloadOkList empty, randomPlayGame only shows this toast.
        assertEquals("还没有其他已下载的游戏哦!", ShadowToast.getTextOfLatestToast());

        install(activity, "r_a", "1.0.0", "test.html", "");
        listGame("r_a", "http://cdn/r_a.zip", "1.0.0");
        // A game can be picked for random play once its listed URL is in QuietDownloadOkList. r_a
        // is the only such game, so it launches.
        PersistenceData.getInstance().updateQuietDownloadOkList("http://cdn/r_a.zip");
        activity.getGameUtil().randomPlayGame();
        assertEquals("r_a", activity.m_cur_gameid);
    }

    @Test
    public void missingIconsAreDownloaded() throws Exception {
        // i_b's icon file already exists. It is not fetched again and keeps its text, even though
        // the server holds a one-byte file for it.
        write(activity, "icons/i_b.png", "kept");
        DataManager.getInstance().addGameInfo(new GameInfo("i_a", "A", cdn("icons/i_a.png", new byte[3]), "", "1"));
        DataManager.getInstance().addGameInfo(new GameInfo("i_b", "B", cdn("icons/i_b.png", new byte[1]), "", "1"));
        activity.getGameUtil().downloadMiniGameIcons();
        // i_a's served icon is 3 bytes long, so a length of 3 shows the download finished.
        assertTrue(idleUntil(() -> file("icons/i_a.png").length() == 3));
        assertEquals("kept", read(file("icons/i_b.png")));
    }

    @Test
    public void goToMarketOpensTheAppTheMarketOrDownloadsTheApk() throws Exception {
        // The app's own package is installed, so goToMarket starts its launcher, AppActivity.
        GameUtil.goToMarket(activity, activity.getPackageName(), ""); // installed: launched
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ShadowBuild.setManufacturer("Xiaomi");
        GameUtil.goToMarket(activity, "com.other.game", "");
        assertEquals("market://details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());

        // With any other manufacturer and an apk URL given, the apk is downloaded to
        // App/download/temp.apk. It is then offered through a FileProvider content URI with the
        // package-archive type.
        ShadowBuild.setManufacturer("robolectric");
        // FileProvider's cached roots point at an earlier test's files dir. Clearing them makes
        // the content URI resolve against this test's dir.
        MiniGames.forgetFileProviderRoots();
        GameUtil.goToMarket(activity, "com.other.game", cdn("apk/other.apk", "apk".getBytes()));
        assertEquals("download...", ShadowToast.getTextOfLatestToast());
        Intent[] install = {null};
        assertTrue(idleUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("content://com.zendavo.zendavo.fileprovider1/download/temp.apk", install[0].getDataString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("apk", read(file("App/download/temp.apk")));
    }

    @Test
    public void checkDownloadFreesOldGamesOrReportsAFullDisk() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10); // 40960 bytes free
        // The file is 100000 NUL chars, written as 100000 bytes of UTF-8. GAME_PLAY_INFO below
        // names d_old as played, which makes it one of the games checkDownload can delete.
        install(activity, "d_old", null, "data.bin", new String(new char[100000]));
        store.setItem("GAME_PLAY_INFO", "[{\"gameId\":\"d_old\",\"playTime\":1}]");
        assertTrue(GameUtil.checkDownload(null, 40000)); // needs 3 x the size: d_old goes
        // The deletion is awaited by pumping the looper until the folder is gone.
        assertTrue(idleUntil(() -> !file("games/d_old").exists()));

        // The free space is fixed at 40960 bytes, so with d_old already gone the same 40000-byte
        // request now returns false.
        assertFalse(GameUtil.checkDownload(null, 40000));
        assertEquals(activity.getString(R.string.disk_full), ShadowToast.getTextOfLatestToast());
    }
}
