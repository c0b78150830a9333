/*
 * Runs the app's login against the server from TestServer, or one from ServerJobs.newServer. It
 * then checks what the replies leave behind: DataManager and PersistenceData fields, the values
 * login listeners got, toasts, and the requests the server recorded by endpoint name.
 * ServerJobs.start launches the app and returns what the login listeners received. await waits for
 * HTTP calls still in flight, and ServerJobs.reset runs after every test. Server-side effects are
 * read through getReceived and getUser.
 */
package com.example.littleGame.http;

import static com.example.littleGame.http.ServerJobs.await;
import static com.example.littleGame.http.ServerJobs.newServer;
import static com.example.littleGame.http.ServerJobs.start;
import static com.example.littleGame.http.ServerJobs.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.NavigateData;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import gameserver.StandInServer;
import gameserver.TestServer;

/** FakerHttp (the default) against the stand-in server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FakerHttpJobsTest {
    /**
     * Drops both the result and the error, for calls whose effect is checked on the server or in
     * DataManager instead.
     */
    private static final HttpResponseCall IGNORE = new HttpResponseCall() {
        @Override
        public void onResponse(Object o) {
        }

        @Override
        public void onError(Exception e) {
        }
    };

    /**
     * The newest entry of a list, such as the last login request the server recorded.
     */
    static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }

    @After
    public void tearDown() {
        ServerJobs.reset();
    }

    @Test
    public void loginAtStartFillsDataManagerAndListeners() throws Exception {
        StandInServer server = TestServer.get();
        // Each value handed to a login listener during start; the login reply is the only one
        // expected.
        List<Object> before = start(false);
        // DATA_FILE holds the data the server answers with. It is read here to compare the ad
        // switch config the app kept.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(StandInServer.DATA_FILE.toPath()), StandardCharsets.UTF_8));

        assertEquals(1, before.size());
        // The userid in the reply and in the last login request both equal the id userId() reads.
        assertEquals(userId(), JSON.parseObject(before.get(0).toString()).getString("userid"));
        assertEquals(userId(), last(server.getReceived("login")).getJSONObject("params").getString("userid"));
        DataManager dm = DataManager.getInstance();
        assertTrue(dm.isAndroidLogin());
        assertEquals(data.getJSONArray("is_show_types"), dm.getAdSwitchConfig());
        assertEquals(1, dm.getServerAdConfig(DataManager.DC_IN));           // the server's cfg; the default is 0
        assertEquals(1, PersistenceData.getInstance().getDynamicConfig().get(DataManager.DC_IN));
        assertFalse(dm.isFreeAd());
        assertEquals(0L, (long) dm.getVipEndTime());                      // a new user has no VIP time
        assertEquals(100, dm.getCoin());
        // 801 and 802 are navigate entries from the server's reply: the first random-app entry and
        // the interstitial one.
        assertEquals(801, dm.getRandomAppNavigateList().get(0).getId());
        assertEquals(802, dm.getInterstitialAdNavigateData().getId());

        // a listener registered after the reply gets the data at once
        List<Object> after = new ArrayList<>();
        HttpUtils.registerLoginCallback(after::add);
        // The late listener gets the same object DataManager kept from the reply.
        assertEquals(dm.getAndroidLoginData(), after.get(0));
    }

    @Test
    public void serverDownShowsToastAndListenersGetNull() throws Exception {
        newServer(false);
        // Login fails here. The one listener value is null, the error toast shows, and DataManager
        // keeps its defaults, such as 0 for the ad config.
        List<Object> got = start(false);
        assertEquals(1, got.size());
        assertNull(got.get(0));
        assertEquals("NetWork Error rqust config fail!", ShadowToast.getTextOfLatestToast());
        assertFalse(DataManager.getInstance().isAndroidLogin());
        assertEquals(0, DataManager.getInstance().getServerAdConfig(DataManager.DC_IN));
        List<String> bought = new ArrayList<>();
        // With no login, the order for wedding7 cannot be made, and buyer collects the error text.
        HttpUtils.payLogic_other_google("wedding7", ServerJobs.buyer(bought), null);
        await();
        assertEquals("[make the order error!]", bought.toString());
    }

    @Test
    public void replyThatIsNotEncryptedGivesListenersNull() throws Exception {
        newServer(false);
        // badServer answers with plain JSON. A reply in that form is handled like a failed login,
        // so the listener gets null.
        HttpServer bad = ServerJobs.badServer("{\"errcode\":0}");
        try {
            List<Object> got = start(false);
            assertNull(got.get(0));
            assertFalse(DataManager.getInstance().isAndroidLogin());
        } finally {
            // stop(0) runs in finally, so the server is stopped even when an assertion fails.
            bad.stop(0);
        }
    }

    @Test
    public void stayTimeAndSubGameReports() throws Exception {
        StandInServer server = TestServer.get();
        start(false);
        try (ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup()) {
            AppActivity activity = controller.get();
            // The last three onhide reports come, in order, from this pause, from closing the sub
            // game, and from the final pause.
            controller.pause().resume();
            activity.change_game("dragoncat", false);
            // Sleeping 1.1 s gives a stay of one whole second, the value the sub-game and app
            // reports both carry.
            Thread.sleep(1100);
            activity.CloseGame(true);
            controller.pause();
            await();
        }
        List<JSONObject> hides = server.getReceived("onhide");
        JSONObject first = hides.get(hides.size() - 3).getJSONObject("params");
        JSONObject sub = hides.get(hides.size() - 2).getJSONObject("params");
        assertEquals("dragoncat", sub.getString("sub_game_name"));
        assertEquals(1, sub.getIntValue("is_no_app"));
        assertEquals(1, sub.getIntValue("stayorleave_second"));
        JSONObject app = hides.get(hides.size() - 1).getJSONObject("params");
        assertEquals("732", app.getString("sub_game_name"));
        assertEquals(userId(), app.getString("userid"));
        assertEquals(1, app.getIntValue("stayorleave_second"));         // from the resume on
        // Duration adds up the app's reports: the first report's seconds plus 1 from the last. For
        // example, a first report of 0 gives "1".
        int total = first.getIntValue("stayorleave_second") + 1;
        assertEquals(String.valueOf(total), LocalStorageHelp.getInstance(ServerJobs.app()).getItem("Duration"));
    }

    @Test
    public void userReports() throws Exception {
        StandInServer server = newServer(true);
        // nobody is known by this device's mac yet: the stored id stays
        PersistenceData.getInstance().setTempOpenId("mine");
        List<Object> found = new ArrayList<>();
        HttpResponseCall keep = new HttpResponseCall() {
            @Override
            public void onResponse(Object o) {
                found.add(o);
            }

            @Override
            public void onError(Exception e) {
            }
        };
        HttpUtils.findUserBack(keep);
        await();
        // The lookup reply has errcode 1, and the stored id is still "mine".
        assertEquals(1, JSON.parseObject(found.get(0).toString()).getIntValue("errcode"));
        assertEquals("mine", userId());

        start(false);                                                     // this device's first user
        String id = userId();

        // The token is stored on the server as device_token. Spending 30 coins takes the start
        // balance of 100 down to 70 on the server and in DataManager.
        HttpUtils.updateUserInfo("push-token");
        HttpUtils.useCoin(30, IGNORE);
        await();
        assertEquals("push-token", server.getUser(id).getString("device_token"));
        assertEquals(70, server.getUser(id).getIntValue("coin"));
        assertEquals(70, DataManager.getInstance().getCoin());
        HttpUtils.useCoin(500, IGNORE);                                   // more than the user has
        await();
        // The spend that failed leaves the balance at 70.
        assertEquals(70, DataManager.getInstance().getCoin());

        NavigateData navigate = DataManager.getInstance().getRandomAppNavigateList().get(0);
        // goToMarket reports a navigate click to the server: to_appid 801, navigateType 1,
        // show_type 2 as passed, and no act key.
        UUtils.goToMarket(Robolectric.buildActivity(AppActivity.class).setup().get(), navigate, 2);
        await();
        JSONObject click = server.getReceived("add_navigate_click").get(0).getJSONObject("params");
        assertFalse(click.containsKey("act"));
        assertEquals(801, click.getIntValue("to_appid"));
        assertEquals(1, click.getIntValue("navigateType"));               // not installed: the market page
        assertEquals(2, click.getIntValue("show_type"));

        // reinstalled: a new temp id, then the user is found again by the device's mac
        PersistenceData.getInstance().setTempOpenId("");
        // The VIP end time set here is replaced by the found user's 0.
        DataManager.getInstance().updateVipEndTime(123);
        HttpUtils.findUserBack(keep);
        await();
        assertEquals(id, userId());
        assertEquals(0L, (long) DataManager.getInstance().getVipEndTime());
        HttpUtils.useCoin(10, IGNORE);                                    // later requests use the restored id
        await();
        // 60 is 70 minus 10 on the server's record for id, which shows the request went out under
        // the restored id.
        assertEquals(60, server.getUser(id).getIntValue("coin"));
    }
}
