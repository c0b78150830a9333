/*
 * Robolectric tests run in landscape: they open the shop from the main screen, list its three
 * items, buy through BillingClient and check the toasts, the requests and the VIP end time. Each
 * test first gets a fresh user from ShopSupport.reset, so the server's recorded requests can be
 * filtered to that user. Purchases succeed only when a test set one with setPurchaseForTest;
 * otherwise the flow reports a cancel. The requests the server received are read by their act
 * name, such as "aao" for orders and "ggpr" for purchase reports.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.zendavo.zendavo.R;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import gameserver.StandInServer;
import gameserver.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PayActivityTest {
    /**
     * The shared test server as returned by reset; tests read received requests and user records
     * from it.
     */
    private StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Gets the shared test server once before any test; reset returns the same object per
        // test.
        TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a new temporary open id, and sent() filters on it.
        server = ShopSupport.reset();
    }

    private static PayActivity open(Intent intent) {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The shop lists three items here; the wait bounds the asynchronous list load.
        ShopSupport.waitFor(() -> pay.recyclerView.getVisibility() == View.VISIBLE && pay.recyclerView.getChildCount() == 3);
        return pay;
    }

    /**
     * Clicks the button, asserts that the next started activity is PayActivity, and returns that
     * intent so the test can build the shop itself.
     */
    private static Intent tap(AppActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static View item(PayActivity pay, int position) {
        return pay.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps an item's buy button; returns what is reported once the waiting dialog has closed. */
    private static String buy(PayActivity pay, int position) {
        // Cleared so the wait below only sees the toast from this purchase.
        ShadowToast.reset();
        // The adapter before the click: a different adapter afterwards shows the list was loaded
        // again.
        Object list = pay.recyclerView.getAdapter();
        item(pay, position).findViewById(R.id.buy_btn).performClick();
        // The waiting dialog stays up from the click until the toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShopSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        if (ShadowToast.getTextOfLatestToast().equals("pay success!")) {
            // the list is loaded again after a purchase
            ShopSupport.waitFor(() -> pay.recyclerView.getAdapter() != list && pay.recyclerView.getChildCount() == 3);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** This test's requests of one act, as the server received them. */
    private List<JSONObject> sent(String act) {
        // Keeps only requests whose params.userid is this test's open id, since the server also
        // holds other tests' requests.
        List<JSONObject> list = server.getReceived(act);
        list.removeIf(r -> !PersistenceData.getInstance().getTempOpenId().equals(r.getJSONObject("params").getString("userid")));
        return list;
    }

    @Test
    public void shopOpensFromTheMainScreenAndListsTheServersItems() {
        AppActivity main = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Switching to the current game shows the buy guide checked next.
        main.change_game(main.m_cur_gameid, false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buy_guide_layout).getVisibility());
        PayActivity pay = open(tap(main, R.id.buy_guide_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View vip = item(pay, 0);
        assertEquals("VIP Week", ((TextView) vip.findViewById(R.id.mall_item_name)).getText().toString());
        assertEquals("USD4.99", ((TextView) vip.findViewById(R.id.mall_item_value)).getText().toString());
        assertEquals("FREE 3 DAYS", ((TextView) vip.findViewById(R.id.mall_tips_value)).getText().toString());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.mall_tips_value).getVisibility());
        // Only the VIP row shows a tips button.
        assertEquals(View.GONE, item(pay, 1).findViewById(R.id.recharge_item_tips_btn).getVisibility());
        // A new user has no VIP end time.
        assertEquals(View.GONE, pay.vipendTime.getVisibility());

        vip.findViewById(R.id.recharge_item_tips_btn).performClick();
        TextView tips = pay.findViewById(R.id.recharge_item_tpis_text);
        assertTrue(tips.getText().toString().contains("Free trial for 3 days, after the trial period ends, \"VIP Week\""));
        pay.findViewById(R.id.recharge_item_tpis_close).performClick();
        // One child is left in the content view, so closing the tips popup removed it.
        assertEquals(1, ((ViewGroup) pay.findViewById(android.R.id.content)).getChildCount());
        pay.findViewById(R.id.btn_quit).performClick();
        assertTrue(pay.isFinishing());

        // After the video guide opens, its mall button also leads to PayActivity.
        main.GuideVideoAd("room1");
        tap(main, R.id.buy_guide_mall_btn);
    }

    @Test
    public void buyingReportsCancelSuccessRefusalAndSubscriptionTime() {
        PayActivity pay = open(null);
        // With no purchase set, the order is still sent as "aao", but no "ggpr" report follows.
        assertEquals("cancel pay!", buy(pay, 1));
        assertEquals("wedding7", sent("aao").get(0).getJSONObject("params").getString("product_id"));
        assertEquals(0, sent("ggpr").size());

        // A fresh token on each run, so the server has not seen it before.
        String token = "tok-" + System.nanoTime();
        BillingClient.setPurchaseForTest("wedding7", token);
        assertEquals("pay success!", buy(pay, 1));
        assertEquals(token, sent("ggpr").get(0).getJSONObject("params").getString("token"));
        // Buying wedding7 marks the "wedding" key as purchased.
        assertTrue(DataManager.getInstance().isPurchased("wedding"));
        assertEquals(View.GONE, pay.vipendTime.getVisibility());
        // the same purchase token for another order: the server refuses it
        BillingClient.setPurchaseForTest("slots7", token);
        assertEquals("pay fail：purchase token does not match the order", buy(pay, 2));

        // an unpaid subscription is cancelled
        assertEquals("cancel pay!", buy(pay, 0));
        BillingClient.setPurchaseForTest("vip_week;;;vip-week-trial", "tok-sub-" + System.nanoTime());
        assertEquals("pay success!", buy(pay, 0));
        // Index 4 is the fifth order of this test: wedding7 cancelled, wedding7 paid, slots7
        // refused, vip_week cancelled, then vip_week paid.
        JSONObject order = sent("aao").get(4).getJSONObject("params");
        assertEquals("vip_week", order.getString("product_id"));
        assertTrue(order.getString("extra_data").contains("\"sub_product_id\":\"vip-week-trial\""));
        long vipEnd = server.getUser(PersistenceData.getInstance().getTempOpenId()).getLongValue("vip_endtime");
        // More than six days ahead: now + 518,400 s.
        assertTrue(vipEnd > System.currentTimeMillis() / 1000 + 6 * 86400);
        assertTrue(pay.vipendTime.getText().toString().startsWith("VIP end time:"));
        assertEquals(View.VISIBLE, pay.vipendTime.getVisibility());
    }

    @Test
    public void freeTrialButtonBuysTheTrialOnce() {
        AppActivity main = Robolectric.buildActivity(AppActivity.class).setup().get();
        main.change_game(main.m_cur_gameid, false);
        BillingClient.setPurchaseForTest("vip_week;;;vip-week-trial", "tok-trial-" + System.nanoTime());
        // free_buy_btn opens the shop, which buys the trial straight away, with no item tapped.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, tap(main, R.id.free_buy_btn)).setup().get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.buy_guide_layout).getVisibility());
        ShopSupport.waitFor(() -> "pay success!".equals(ShadowToast.getTextOfLatestToast()));
        // the list loaded again after the purchase does not buy a second time
        ShopSupport.waitFor(() -> pay.vipendTime.getVisibility() == View.VISIBLE && pay.dialog == null);
        // Exactly one order, so the list loaded after the purchase did not buy again.
        assertEquals(1, sent("aao").size());
        assertEquals("vip_week", sent("aao").get(0).getJSONObject("params").getString("product_id"));
    }

    @Test
    public void googleSignInIsReadyBeforeTheShopStartsAndReportsNoAccount() {
        PayActivity pay = open(null);
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ReflectionCall")) {
            assertFalse(l.msg, l.msg.contains("m:google"));
        }
        // No account is signed in when the shop starts, and no ReflectionCall log line mentions
        // m:google.
        assertEquals("onStart: null", ShadowLog.getLogsForTag("PAY&firebase").get(0).msg);
        ReflectionCallUtil.googleSigin(pay, null);
        // Sign-in is started for a result with request code 99999; answering RESULT_CANCELED
        // without data logs the failure.
        ShadowActivity.IntentForResult signIn = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(99999, signIn.requestCode);
        shadowOf(pay).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Google sign in failed", ShadowLog.getLogsForTag("PAY&firebase").get(1).msg);
    }
}
