/*
 * Runs the app's MainHttp path end to end against a StandInServer. Each test calls
 * ServerJobs.start(true), which clears DataManager, local storage and the game list cache, reruns
 * MyApplication.onCreate and waits until OkHttp has no calls left. The test then checks what the
 * server received, through getReceived by request name, and what DataManager and PersistenceData
 * hold. ServerJobs.await must follow every call that sends a request, because replies come back on
 * OkHttp threads and are handed to the main looper. newServer and badServer change what answers on
 * the server's port, and tearDown puts the app back on FakerHttp for later test classes.
 */
package com.example.littleGame.http;

import static com.example.littleGame.http.FakerHttpJobsTest.last;
import static com.example.littleGame.http.ServerJobs.app;
import static com.example.littleGame.http.ServerJobs.await;
import static com.example.littleGame.http.ServerJobs.newServer;
import static com.example.littleGame.http.ServerJobs.start;
import static com.example.littleGame.http.ServerJobs.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.UUtils;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gameserver.StandInServer;
import gameserver.TestServer;

/** MainHttp (GameConst.IS_YYWL_MAIN_ACCOUNT) against the stand-in server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainHttpJobsTest {

    /**
     * Runs after each test even when it fails, so GameConst.IS_YYWL_MAIN_ACCOUNT does not stay
     * true for other test classes.
     */
    @After
    public void tearDown() {
        ServerJobs.reset();
    }

    @Test
    public void loginAtStartFillsDataManagerAndListeners() throws Exception {
        // The server is taken before start so that the login request of the rerun onCreate lands
        // on this instance.
        StandInServer server = TestServer.get();
        List<Object> got = start(true);
        // The first value handed to the login listeners is the reply's JSON text, and its userid
        // must equal the temp open id that PersistenceData kept.
        assertEquals(userId(), JSON.parseObject(got.get(0).toString()).getString("userid"));
        assertEquals(userId(), last(server.getReceived("yykj_login_android")).getJSONObject("params").getString("userid"));
        DataManager dm = DataManager.getInstance();
        assertEquals(1, dm.getServerAdConfig(DataManager.DC_IN));           // data.cfg.dynamic_cfg; the default is 0
        assertEquals(0L, (long) dm.getVipEndTime());
        // The coin count and the navigate entries 801 and 802 come from the login reply, so these
        // checks show that the reply was copied into DataManager.
        assertEquals(100, dm.getCoin());
        assertEquals(801, dm.getRandomAppNavigateList().get(0).getId());
        assertEquals(802, dm.getInterstitialAdNavigateData().getId());
    }

    @Test
    public void gameListAtMostOnceADayElseCacheElseAsset() throws Exception {
        StandInServer server = TestServer.get();
        start(true);
        // Taken as a base because start may already have asked once; each later check compares
        // against asked + 1.
        int asked = server.getReceived("get_all_yy_game_data").size();
        HttpUtils.allYYGamedata(null);
        await();
        assertEquals(asked + 1, server.getReceived("get_all_yy_game_data").size());
        assertGames(server.getBaseUrl() + "/cdn/");
        // A successful fetch is written to caches/gamelist.json in the files dir, and the steps
        // below read or delete that file.
        File cache = new File(app().getFilesDir(), "caches/gamelist.json");
        assertTrue(cache.isFile());

        // the same day: no request, the saved list; at the next start the stored navigate list
        ServerJobs.resetDataManager();
        // A fresh DataManager already has three navigate entries, loaded from what the last start
        // stored, before any game list call.
        assertEquals(3, DataManager.getInstance()._getNavigateList().size());
        ServerJobs.resetDataManager();
        HttpUtils.allYYGamedata(null);
        await();
        // The count is still asked + 1 because the stored request date keeps a second call on the
        // same day from reaching the server.
        assertEquals(asked + 1, server.getReceived("get_all_yy_game_data").size());
        assertGames(server.getBaseUrl() + "/cdn/");

        // without the cache: the app's asset
        cache.delete();
        ServerJobs.resetDataManager();
        HttpUtils.allYYGamedata(null);
        await();
        // With the cache gone, the list comes from the app's asset, whose urls use another cdn
        // base than the server's.
        assertGames("https://api.example/cdn/");

        // a new day with the server down: the asset again, the caller hears of it, and the next call may ask again
        newServer(false);
        // Removing the stored date makes the next call count as the first request of a new day.
        LocalStorageHelp.getInstance(app()).removeItem("REQUST_GAMELIST_DATE");
        ServerJobs.resetDataManager();
        List<Exception> failed = new ArrayList<>();
        HttpUtils.allYYGamedata(new HttpResponseCall() {
            public void onResponse(Object response) {}
            public void onError(Exception e) { failed.add(e); }
        });
        await();
        assertGames("https://api.example/cdn/");
        // When the server is down, onError is called exactly once, and the asset still fills
        // DataManager.
        assertEquals(1, failed.size());
        // A failed fetch leaves the day's request allowed, so a later call may ask the server
        // again.
        assertTrue(PersistenceData.getInstance().isAllowRequestGameList());

        // a reply with an error code is neither cached nor counted as the day's fetch
        HttpServer bad = ServerJobs.badServer("{\"errcode\":1}");
        try {
            HttpUtils.allYYGamedata(null);
            await();
        } finally {
            // Stopped in finally so that the port is freed even if await fails.
            bad.stop(0);
        }
        // The cache was deleted earlier, so its absence here shows that the errcode reply was not
        // written.
        assertFalse(cache.exists());
        assertTrue(PersistenceData.getInstance().isAllowRequestGameList());
    }

    @Test
    public void orderThatFailsTellsTheBuyer() throws Exception {
        start(true);
        List<String> bought = new ArrayList<>();
        // Two failures in order: the server rejects an unknown product, and then, with the server
        // stopped, the request fails on the network; the buyer keeps each result string.
        HttpUtils.payLogic_other_google("no_such_item", ServerJobs.buyer(bought), null);
        await();
        newServer(false);
        HttpUtils.payLogic_other_google("wedding7", ServerJobs.buyer(bought), null);
        await();
        // The list's toString joins both results; the colon after "pay fail" is a full-width
        // character and must match exactly.
        assertEquals("[pay fail：unknown product: no_such_item, network error!]", bought.toString());
    }

    /**
     * Checks DataManager's game list: three navigate entries, dragoncat's url built from cdn plus
     * its relative zip path, its name and its navigate type.
     */
    private static void assertGames(String cdn) {
        DataManager dm = DataManager.getInstance();
        assertEquals(3, dm._getNavigateList().size());
        assertEquals(cdn + "erge/dragoncat/1.0.0/1.0.0.zip", dm.getGameUrl("dragoncat"));
        assertEquals("Dragon Cat", dm.getGameName("dragoncat"));
        assertEquals("1", dm.getNavigateType("dragoncat"));
    }

    @Test
    public void reports() throws Exception {
        // The fresh server has no users, so getUser(id) below sees only what this test sent.
        StandInServer server = newServer(true);
        start(true);
        String id = userId();
        // Pausing the activity produces the onhide report that is checked below.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().pause().get();
        HttpUtils.updateUserInfo("push-token");
        HttpUtils.useCoin(30, null);
        HttpUtils.verify_sms();
        PersistenceData.getInstance().CollectGameOrDisCollect("dragoncat");
        // Uses the first random navigate entry (id 801), which leads to the add_navigate_click
        // request checked below.
        UUtils.goToMarket(activity, DataManager.getInstance().getRandomAppNavigateList().get(0), 2);
        await();

        JSONObject hide = last(server.getReceived("add_userkey_log")).getJSONObject("params");
        assertEquals(id, hide.getString("userid"));
        assertEquals("onhide", hide.getString("content"));
        // The stay seconds in the report equal the Duration total kept in local storage.
        assertEquals(hide.getString("stayorleave_second"), LocalStorageHelp.getInstance(app()).getItem("Duration"));
        assertEquals("push-token", server.getUser(id).getString("device_token"));
        // The login gave 100 coin, and useCoin(30) leaves 70 on the server's user record.
        assertEquals(70, server.getUser(id).getIntValue("coin"));
        assertEquals(1, server.getReceived("verify_sms").size());
        assertEquals("dragoncat", last(server.getReceived("add_log")).getJSONObject("params").getString("yy_game_name"));
        JSONObject click = last(server.getReceived("add_navigate_click"));
        assertEquals("/erge_api.php", click.getString("path"));
        assertEquals(801, click.getJSONObject("params").getIntValue("to_appid"));

        // With an empty temp open id, findUserBack restores the user: the id comes back unchanged,
        // and the VIP end time of 123 set locally is replaced by the server's 0.
        PersistenceData.getInstance().setTempOpenId("");
        DataManager.getInstance().updateVipEndTime(123);
        HttpUtils.findUserBack(null);
        await();
        assertEquals(id, userId());
        assertEquals(0L, (long) DataManager.getInstance().getVipEndTime());
    }
}
