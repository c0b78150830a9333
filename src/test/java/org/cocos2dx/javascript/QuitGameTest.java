/*
 * Covers leaving a mini game and leaving the app. The first test lists a game on the test server
 * with a zipped test page, runs it through GameManager and waits until it is current. The quit
 * button must then restore the main game id, hide itself, and make the server log an onhide
 * request naming the game. The second test calls quitApp while an activity is resumed and again
 * after it is destroyed.
 */
package org.cocos2dx.javascript;

import static com.example.littleGame.game.MiniGames.*;
import static org.junit.Assert.*;

import android.view.View;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.service.SDKConfig;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import gameserver.*;

@RunWith(RobolectricTestRunner.class)
public class QuitGameTest {

    @Test
    public void quitButtonGoesBackToTheMainGame() throws Exception {
        AppActivity activity = start();
        StandInServer server = TestServer.get();
        // Launched through the loading overlay, which has a back button of the same id.
        listGame("g_quit", cdn("erge/g_quit/1.0.0/1.0.0.zip", zip("test.html", "")), "1.0.0");
        new GameManager(activity, "g_quit").runGame();
        // runGame does not finish at once, so the looper is pumped until the current id changes.
        assertTrue(idleUntil(() -> "g_quit".equals(activity.m_cur_gameid)));

        // Searched under oprationLayer, because the loading overlay holds a view with the same id.
        View quit = activity.findViewById(R.id.oprationLayer).findViewById(R.id.btn_game_panel_quit);
        assertEquals(View.VISIBLE, quit.getVisibility());
        quit.performClick();
        // The main game id is GameUtil's modified form of SDKConfig.YYWL_APP_ID.
        assertEquals(GameUtil.getModifiedGameId(activity, SDKConfig.YYWL_APP_ID), activity.m_cur_gameid);
        assertEquals(View.INVISIBLE, quit.getVisibility());
        assertTrue(idleUntil(() -> server.getReceived("onhide").stream()
                .map(r -> r.getJSONObject("params").getString("sub_game_name")).anyMatch("g_quit"::equals)));
    }

    /** quitApp finishes the resumed screen; with every screen closed it does nothing. */
    @Test
    public void quitAppFinishesTheResumedScreen() throws Exception {
        TestServer.get();
        ActivityController<AppActivity> screen = Robolectric.buildActivity(AppActivity.class).setup();
        GameUtil util = screen.get().getGameUtil();
        util.quitApp();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Nothing is resumed now; the test only needs this call not to throw.
        util.quitApp();
    }
}
