/*
 * Takes a user through the DIYCollectionMall screen against the test server and a BillingClient
 * whose purchase the test sets. setUp resets the shop through ShopSupport, which returns the
 * server handle, clears both stored room claims and gives every media clip a 2000 ms length. The
 * single test opens the mall from the main screen. It then checks prices, the promo video and its
 * mute toggle, the user id panel and copy, and two purchases. Finally it checks a room claim
 * handed back as an activity result and restoring purchases on a second mall.
 */
package org.cocos2dx.javascript.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.example.littleGame.MyApplication;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.LocalStorageHelp;
import com.zendavo.zendavo.R;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.pay.ShopSupport;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import gameserver.StandInServer;
import gameserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DIYCollectionMallTest {
    /**
     * Server handle from ShopSupport.reset, used to read the user record that the purchases
     * change.
     */
    private StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        server = ShopSupport.reset();
        // Empty claims, so no room starts out claimed.
        claims().setItem("ca_room1", "");
        claims().setItem("ca_room2", "");
        // Robolectric plays no media: the placeholder clip is described as 2 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Taps a buy button (after its 2 s lock) and returns the result shown 1.2 s after the dialog closes. */
    private static String buy(DIYCollectionMall mall, int buttonId) {
        // Advances 2 s so the button's lock has run out before the click.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Cleared so that the wait sees only the toast from this purchase.
        ShadowToast.reset();
        assertTrue(mall.findViewById(buttonId).performClick());
        // The click opens a dialog, which must be closed by the time the result toast appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShopSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static LocalStorageHelp claims() {
        return LocalStorageHelp.getInstance(MyApplication.getContext());
    }

    @Test
    public void mallOpensFromTheDebugAreaAndSellsAndClaimsRooms() {
        AppActivity main = Robolectric.buildActivity(AppActivity.class).setup().get();
        View debug = main.findViewById(R.id.debug_button);
        // The 21 taps open the mall; clickOn also fails if the view is not shown.
        for (int i = 0; i < 21; i++) {
            ShadowView.clickOn(debug); // fails on a view that is not shown
        }
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts the mall for a result with request code 1542, the same number the
        // mall later sets as its result code.
        assertEquals(1542, started.requestCode);
        // The mall is built from the intent the main screen started.
        DIYCollectionMall mall = Robolectric.buildActivity(DIYCollectionMall.class, started.intent).setup().get();
        // prices come from the store's catalogue
        ShopSupport.waitFor(() -> mall.mall_price_label1.getText().toString().equals("$2.99")
                && mall.mall_price_label2.getText().toString().equals("$1.99"));

        // the promo video starts 3 s after it is prepared; the toggle mutes and unmutes it
        ShopSupport.waitFor(() -> mall.isOpenVideo[0]);
        ShadowMediaPlayer player = shadowOf(mall.mediaPlayer1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.INVISIBLE, mall.bigItem_img1.getVisibility());
        mall.findViewById(R.id.audio_btn).performClick();
        // The first tap sets the left volume to 0, and a second tap sets it back to 1.
        assertEquals(0f, player.getLeftVolume(), 0f);
        mall.findViewById(R.id.audio_btn).performClick();
        assertEquals(1f, player.getLeftVolume(), 0f);
        RectF shape = new RectF(); // its rounded clip covers the laid-out view
        ((Path) ReflectionHelpers.getField(mall.videoView, "shapePath")).computeBounds(shape, true);
        // A positive width shows the path was computed after layout; it must also equal the view's
        // width.
        assertTrue(shape.width() > 0 && shape.width() == mall.videoView.getWidth());

        // user id panel and copy
        String showid = ((JSONObject) DataManager.getInstance().getAndroidLoginData()).getString("showid");
        assertEquals(showid, mall.mall_id_text.getText().toString());
        mall.findViewById(R.id.idBtn).performClick();
        // 300 ms lets the panel reach full scale.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1f, mall.mall_id_layout.getScaleX(), 0f);
        mall.findViewById(R.id.idTextBtn).performClick();
        ClipboardManager clip = (ClipboardManager) mall.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(showid, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast());

        // unpaid by default; a purchase set by the test unlocks the room on the server and here
        assertEquals("cancel pay!", buy(mall, R.id.buy_btn1));
        assertEquals(View.VISIBLE, mall.buyBtnLayout1.getVisibility());
        // nanoTime makes each run's purchase token distinct.
        BillingClient.setPurchaseForTest("wedding7", "tok-wedding-" + System.nanoTime());
        assertEquals("pay success!", buy(mall, R.id.buy_btn1));
        BillingClient.setPurchaseForTest("slots7", "tok-slots-" + System.nanoTime());
        assertEquals("pay success!", buy(mall, R.id.buy_btn2));
        // The server's record for the temporary open id must list both games under
        // extra_data.unlock_sub_game.
        JSONObject unlocked = server.getUser(PersistenceData.getInstance().getTempOpenId())
                .getJSONObject("extra_data").getJSONObject("unlock_sub_game");
        assertTrue(unlocked.containsKey("wedding") && unlocked.containsKey("slots"));
        // Bought rooms show the claim button in place of the buy button.
        for (View v : new View[]{mall.getBtnLayout1, mall.getBtnLayout2}) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        assertEquals(View.INVISIBLE, mall.buyBtnLayout1.getVisibility());
        assertEquals(View.INVISIBLE, mall.buyBtnLayout2.getVisibility());

        // claiming the first room stores it and hands its index back to the main screen
        mall.getBtnLayout1.performClick();
        assertEquals("1", claims().getItem("ca_room1"));
        assertTrue(mall.isFinishing());
        assertEquals(1542, shadowOf(mall).getResultCode());
        // The index extra names the claimed game, wedding for room 1.
        assertEquals("wedding", shadowOf(mall).getResultIntent().getStringExtra("index"));
        // Delivers the result to the main screen as the system would on return.
        shadowOf(main).receiveResult(started.intent, shadowOf(mall).getResultCode(), shadowOf(mall).getResultIntent());

        // reopened: room 1 owned, room 2 still to claim; restore purchases asks the server by device
        DIYCollectionMall again = Robolectric.buildActivity(DIYCollectionMall.class).setup().get();
        assertEquals(View.VISIBLE, again.overBtnLayout1.getVisibility());
        assertEquals(View.VISIBLE, again.getBtnLayout2.getVisibility());
        ShadowToast.reset();
        again.findViewById(R.id.rebuy_text).performClick();
        ShopSupport.waitFor(() -> "Restore purchase data success!".equals(ShadowToast.getTextOfLatestToast()));
        // The restore dialog must be gone once the success toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
