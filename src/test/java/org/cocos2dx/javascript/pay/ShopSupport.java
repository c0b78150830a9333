package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.calsanex.libs.global_pay.GooglePay;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.HttpUtils;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import gameserver.StandInServer;
import gameserver.TestServer;

/** Shared by the shop tests: a fresh shop state and a bounded wait on the main looper. */
public final class ShopSupport {

    /**
     * Forgets test purchases and the billing connection, and logs in again as a new user once the app's
     * own login at start is over (the stored user id outlives a test).
     */
    public static StandInServer reset() throws Exception {
        BillingClient.clearPurchasesForTest();
        setStatic(GooglePay.class, "_instance");
        waitFor(() -> DataManager.getInstance().isAndroidLogin());
        setStatic(DataManager.class, "instance");
        PersistenceData.getInstance().setTempOpenId("shop" + System.nanoTime());
        HttpUtils.androidLogin(null);
        waitFor(() -> DataManager.getInstance().isAndroidLogin());
        return TestServer.get();
    }

    private static void setStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Idles the main looper, its clock moving on with real time, until done (about 10 s at most). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
