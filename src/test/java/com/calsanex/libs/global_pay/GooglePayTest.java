/*
 * Covers recovery of a Google Play purchase whose server check never ran. The test creates a
 * server order, completes a purchase through the test BillingClient, and stores the order id and
 * token in the tokenlist entry of the my_preferences store. Starting PayActivity must then send
 * that pair to the server, empty the list, extend the VIP end time and consume the purchase. The
 * server starts once per class and is reset per test through ShopSupport, and waitFor polls until
 * each asynchronous step has finished.
 */
package com.calsanex.libs.global_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.example.littleGame.http.HttpBase;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.AESUtil;
import com.example.littleGame.utils.HttpResponseCall;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.cocos2dx.javascript.pay.PayActivity;
import org.cocos2dx.javascript.pay.ShopSupport;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.StandInServer;
import gameserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Brings up the shared server once for the whole class, before any HttpBase call is made.
        TestServer.get();
    }

    @Test
    public void savedTokenOfAnUnfinishedOrderIsCheckedAgainWhenBillingStarts() throws Exception {
        // Clears earlier state and returns the server object whose received requests are inspected
        // at the end.
        StandInServer server = ShopSupport.reset();
        // the order the app had asked the server for, as FakerHttp asks
        String[] orderId = {null};
        // The JSON query is encrypted with AESUtil before sending; the callback keeps only
        // order_id from the reply.
        HttpBase.get("?" + AESUtil.EncryptAndAddFlag("{\"act\":\"aao\",\"product_id\":\"vip_week\",\"userid\":\""
                + PersistenceData.getInstance().getTempOpenId() + "\"}"), new HttpResponseCall() {
            public void onResponse(Object reply) {
                orderId[0] = JSON.parseObject(reply.toString()).getString("order_id");
            }

            public void onError(Exception e) {
            }
        });
        // The reply arrives asynchronously, so the test polls until the order id is set.
        ShopSupport.waitFor(() -> orderId[0] != null);
        // Play completed its purchase, but the app stopped before the server's check and the consume
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        String token = "tok-lost-" + System.nanoTime();
        // Primes the test billing client so the next vip_week purchase carries this token, which
        // nanoTime makes unique per run.
        BillingClient.setPurchaseForTest("vip_week", token);
        BillingClient play = BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build();
        // Product details are queried first because the billing flow needs a ProductDetails, so
        // the flow is launched from inside that callback.
        play.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId("vip_week")
                        .setProductType(BillingClient.ProductType.INAPP).build())).build(),
                (result, details) -> play.launchBillingFlow(app, BillingFlowParams.newBuilder().setProductDetailsParamsList(
                        ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details.get(0)).build())).build()));
        SharedPreferences prefs = app.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the entry is stored before PayActivity starts and reads
        // it.
        prefs.edit().putString("tokenlist", "[{\"orderid\":\"" + orderId[0] + "\",\"token\":\"" + token + "\"}]").commit();

        Robolectric.buildActivity(PayActivity.class).setup();
        // The list serialised as [] marks that PayActivity has handled the saved entry.
        ShopSupport.waitFor(() -> "[]".equals(prefs.getString("tokenlist", "")));
        List<JSONObject> checks = server.getReceived("ggpr");
        // Takes the latest ggpr request, in case earlier ones were received, and reads its params.
        JSONObject check = checks.get(checks.size() - 1).getJSONObject("params");
        assertEquals(orderId[0], check.getString("order_id"));
        assertEquals(token, check.getString("token"));
        // The VIP end, in seconds, must now lie more than six days ahead.
        assertTrue(DataManager.getInstance().getVipEndTime() > System.currentTimeMillis() / 1000 + 6 * 86400);
        // An empty owned list shows the purchase was consumed after the server check.
        play.queryPurchasesAsync(BillingClient.ProductType.INAPP, (result, owned) -> assertTrue(owned.isEmpty()));
    }
}
