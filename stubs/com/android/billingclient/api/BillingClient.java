// Stand-in for Google Play Billing (not served): answers unpaid. It connects at once, answers product
// queries with one item per asked id, cancels every billing flow and owns nothing, unless a test set
// a purchase with setPurchaseForTest; that purchase is then owned until consumed. An id in the store's
// catalogue (catalogue.json beside this file, read relative to the project root; prices in USD) is
// answered as the catalogue has it: its type, a subscription's one offer with the catalogue's plan, and
// its price. Any other id has the asked type and no price; a subscription's one offer has the plan of a
// purchase a test set as "sku;;;plan", else there is no offer.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final String CATALOGUE = "stubs/com/android/billingclient/api/catalogue.json";
    // product id -> purchase token, set only by tests; owned purchase -> its product type
    private static final Map<String, String> testPurchases = new HashMap<>();
    private static final Map<Purchase, String> owned = new LinkedHashMap<>();
    private static int orderCount;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * For tests only: the next billing flow for productId (a subscription plan as "sku;;;plan") completes
     * with a purchase holding this token.
     */
    public static synchronized void setPurchaseForTest(String productId, String purchaseToken) {
        testPurchases.put(productId, purchaseToken);
    }

    /** For tests only: forgets the purchases set by tests and everything owned. */
    public static synchronized void clearPurchasesForTest() {
        testPurchases.clear();
        owned.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        JSONObject catalogue = catalogue();
        for (QueryProductDetailsParams.Product p : params.productList) {
            JSONObject item = catalogue.optJSONObject(p.productId);
            if (item != null) {
                list.add(new ProductDetails(p.productId, item.optString("type"), item.optString("plan"), item.optLong("price_micros")));
                continue;
            }
            String plan = "";
            synchronized (BillingClient.class) {
                for (String key : testPurchases.keySet()) {
                    if (key.startsWith(p.productId + ";;;")) {
                        plan = key.substring(p.productId.length() + 3);
                    }
                }
            }
            list.add(new ProductDetails(p.productId, p.productType, plan, null));
        }
        l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    private static JSONObject catalogue() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList) {
            list.add(new SkuDetails(sku, params.type));
        }
        l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(params.productType, l);
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<Purchase, String> e : owned.entrySet()) {
                if (e.getValue().equals(type)) {
                    list.add(e.getKey());
                }
            }
        }
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    /** The flow "completes" at once: cancelled, unless a test set a purchase for this product. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productId();
        String key = params.purchaseKey();
        int code = BillingResponseCode.USER_CANCELED;
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            for (Purchase p : owned.keySet()) {
                if (p.getProducts().contains(productId)) {
                    code = BillingResponseCode.ITEM_ALREADY_OWNED;
                }
            }
            String token = testPurchases.get(key);
            if (code == BillingResponseCode.USER_CANCELED && token != null) {
                testPurchases.remove(key);
                purchase = newPurchase(activity, productId, params.productType(), token);
                owned.put(purchase, params.productType());
                code = BillingResponseCode.OK;
            }
        }
        listener.onPurchasesUpdated(new BillingResult(code), purchase == null ? null : Collections.singletonList(purchase));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase p : owned.keySet()) {
                if (p.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(p);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        l.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    private static Purchase newPurchase(Context context, String productId, String type, String token) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.TEST-" + (++orderCount))
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("autoRenewing", ProductType.SUBS.equals(type))
                    .put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
