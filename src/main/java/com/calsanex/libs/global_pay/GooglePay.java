/*
 * Wraps the Play Billing client in one shared object that looks up product prices and starts
 * one-time and subscription purchases. It reports outcomes to a CompletionHandler as a JSON string
 * {errcode, msg[, token]}. init must run first: it builds the BillingClient, connects, and after
 * the first successful setup offers any stored unconsumed purchase to the lost-order handler.
 * Purchase results arrive in purchasesUpdatedListener, which sends successes to handlePurchase.
 * That method reports the success, records non-renewing purchases with the current order id in a
 * list kept in SharedPreferences, and consumes them; an entry leaves the list once consumption
 * succeeds. Each query path checks feature support first, using the ProductDetails API on OK and
 * the older SkuDetails API on FEATURE_NOT_SUPPORTED.
 */
package com.calsanex.libs.global_pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class GooglePay {
    /**
     * Created lazily by getInstance. Every caller shares this one instance, so the billing client,
     * the current result handler and the token list are shared too.
     */
    private static GooglePay _instance;
    /**
     * Set from the order part of the string passed to either launchBillingFlow overload.
     * handlePurchase stores whatever value is current when a purchase arrives, paired with that
     * purchase's token. It is static, so it outlives any one activity.
     */
    private static String yyOrderId = "";
    /**
     * Null until init builds it. All public methods except init and getInstance dereference it, so
     * calling them before init throws; getGoodsInfo catches the NullPointerException and logs it.
     */
    BillingClient billingClient = null;
    /**
     * Weak, so the shared instance does not keep an activity alive. Once the activity is
     * collected, toast, saveLostOrderTokenInfo and initTokenlist quietly do nothing.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Set from the activity of each purchase call. It stays null until the first one, and until
     * then analytics events are skipped.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    boolean isConnection = false;
    /**
     * Handler of the most recent purchase call; each new call replaces it. Listener results and
     * replayed purchases go to whatever handler is current when they arrive, not to the one the
     * purchase began with.
     */
    CompletionHandler<String> buyResultHandler;
    /**
     * Counts disconnects over the life of the object, and nothing here resets it. Disconnects one
     * to three each start a new connection; from the fourth on, only a toast is shown.
     */
    int reconnectionCount = 0;
    /**
     * Entries of the form {"orderid": ..., "token": ...} for recorded purchases whose consumption
     * has not yet succeeded. Each add or remove is mirrored to SharedPreferences under the key
     * "tokenlist", so entries survive a restart.
     */
    private List<JSONObject> tokenlsit = new ArrayList<>();
    //初始化 java 方法
    public static synchronized GooglePay getInstance() {
        if (_instance == null) {
            _instance = new GooglePay();
        }
        return _instance;
    }

    /**
     * Builds the reply string sent to handlers. In this code errcode is 0 for success, -1 for a
     * user cancel, 1 for a failure to find a product or launch a flow, -2 for a failed feature
     * check or query, and otherwise the raw billing response code. For example (-1, "Cancel")
     * gives {"errcode":-1,"msg":"Cancel"}. Key order comes from HashMap iteration, so read the
     * reply by key.
     */
    String _buildResultData(int errorCode,String msg)
    {
        HashMap data = new HashMap();
        data.put("errcode",errorCode);
        data.put("msg",msg);
        return JSON.toJSONString(data);
    }
    /**
     * Same reply with the purchase token added. Only handlePurchase uses it, for errcode 0.
     */
    String _buildResultData(int errorCode,String msg,String token)
    {
        HashMap data = new HashMap();
        data.put("errcode",errorCode);
        data.put("msg",msg);
        data.put("token",token);
        return JSON.toJSONString(data);
    }
    /**
     * Stores the activity and loads the saved token list before the client exists, so the
     * lostOrderFix run after the first successful connection sees entries from earlier runs. Later
     * calls only refresh the activity reference and reload the list; the client and its connection
     * are created once.
     */
    public void init(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        initTokenlist();
        if(billingClient==null) {
            // purchasesUpdatedListener is registered here, so it receives every purchase result
            // from flows launched through this client. The builder chain also calls
            // enablePendingPurchases before build.
            billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
            // lostOrderFix runs only when this first setup reports OK. Reconnections pass no
            // callback, so they do not repeat it.
            _connection(new Runnable() {
                @Override
                public void run() {
                    lostOrderFix();
                }
            });
        }
    }

    /**
     * Called on every service disconnect. With count 1, 2 or 3 it starts a new connection; at 4
     * and after it gives up and shows a toast.
     */
    void _reconnection() {
        reconnectionCount++;
        if(reconnectionCount>3)
        {
            toast("Connection google play fail! check your network");
            return;
        }
        _connection(null);
    }

    /**
     * Shows a long toast on the stored activity. It does nothing if init was never called or the
     * activity has been collected.
     */
    void toast(final String msg) {
        if(activityWeakReference!=null&&activityWeakReference.get()!=null)
        {
            Toast.makeText(activityWeakReference.get(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts an asynchronous connection. The callback runs only when setup finishes with OK; any
     * other setup result sets nothing and does not retry. A later loss of the service goes to
     * _reconnection.
     */
    void _connection(Runnable callback) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // isConnection is set to true here, and nothing in this code sets it back to
                // false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnection = true;
                    if (callback != null) {
                        callback.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                _reconnection();
            }
        });
    }



    /**
     * Looks up prices for the given product ids and completes resultCall with a JSON array string.
     * If the feature check returns OK, the ids are queried through ProductDetails and turned into
     * this code's own per-offer objects. If it returns FEATURE_NOT_SUPPORTED, the legacy API is
     * asked for in-app and then subscription SKUs, and both lists are sent together. Any other
     * check result, a failed query, or an exception leaves resultCall uncompleted.
     */
    public void getGoodsInfo(ArrayList<String> inAppSkuInfo, CompletionHandler<String> resultCall) {
        try {
            // The returned code picks the API. OK selects the ProductDetails path,
            // FEATURE_NOT_SUPPORTED selects the SkuDetails path, and any other code sends nothing.
            BillingResult ret = billingClient.isFeatureSupported("fff");
            if(ret.getResponseCode()==BillingClient.BillingResponseCode.OK)//代表本地sdk版本支持新版本
            {
                List<QueryProductDetailsParams.Product> inAppProducts = new ArrayList<>();
                List<QueryProductDetailsParams.Product> subsProducts = new  ArrayList<>();

                for (String skuId : inAppSkuInfo) {
                    inAppProducts .add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuId)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                    subsProducts.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuId)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
                }
                // The query sent carries every id as an in-app product.
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(inAppProducts)
                                .build();
                billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetailsList) {
                                // On OK the details are mapped to the objects built below. On any
                                // other code the raw detail list is serialized unchanged.
                                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {

                                    JSONArray skuJsons = new JSONArray();
                                    // A product with subscription offers gives one object per
                                    // offer, each repeating the product fields. For example, a
                                    // product with two base plans gives two objects that differ
                                    // only in price, skuDetailsToken and basePlanId.
                                    for (ProductDetails productDetails : productDetailsList) {
                                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                        if (subscriptionOfferDetails != null) {
                                            for (ProductDetails.SubscriptionOfferDetails subitem : subscriptionOfferDetails) {
                                                JSONObject skuJson = new JSONObject();
                                                skuJson.put("description", productDetails.getDescription());
                                                skuJson.put("name", productDetails.getName());
                                                skuJson.put("productId", productDetails.getProductId());
                                                // The product id appears under both "productId" and
                                                // "sku", so readers of either key get it.
                                                skuJson.put("sku", productDetails.getProductId());

                                                skuJson.put("type", productDetails.getProductType());
                                                skuJson.put("title", productDetails.getTitle());


                                                // Only the first pricing phase supplies the price.
                                                // For an offer whose first phase is a free trial,
                                                // the price shown is that of the trial phase.
                                                List<ProductDetails.PricingPhase> pricingPhases = subitem.getPricingPhases().getPricingPhaseList();

                                                // An offer with no pricing phases is still added,
                                                // but without price fields, offer token or base plan
                                                // id.
                                                if (pricingPhases.size() > 0) {
                                                    skuJson.put("price", pricingPhases.get(0).getFormattedPrice());
                                                    // Price in micros, millionths of the currency unit:
                                                    // 1990000 means 1.99 in the currency given by
                                                    // priceCurrencyCode.
                                                    skuJson.put("price_amount_micros", pricingPhases.get(0).getPriceAmountMicros());
                                                    skuJson.put("priceCurrencyCode", pricingPhases.get(0).getPriceCurrencyCode());
                                                    skuJson.put("skuDetailsToken", subitem.getOfferToken());
                                                    skuJson.put("basePlanId", subitem.getBasePlanId());
                                                    // sub_product_id repeats the base plan id; subscribe
                                                    // matches its offerID argument against this value.
                                                    skuJson.put("sub_product_id", subitem.getBasePlanId());
                                                }

                                                skuJsons.add(skuJson);
                                            }
                                        } else {
                                            // Products without subscription offers fall back to
                                            // one-time details. A product with neither is left out
                                            // of the array.
                                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                            if (oneTimePurchaseOfferDetails != null) {
                                                JSONObject skuJson = new JSONObject();
                                                skuJson.put("description", productDetails.getDescription());
                                                skuJson.put("name", productDetails.getName());
                                                skuJson.put("productId", productDetails.getProductId());
                                                skuJson.put("sku", productDetails.getProductId());
                                                skuJson.put("type", productDetails.getProductType());
                                                skuJson.put("title", productDetails.getTitle());
                                                skuJson.put("price", oneTimePurchaseOfferDetails.getFormattedPrice());
                                                skuJson.put("price_amount_micros", oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                                skuJson.put("priceCurrencyCode", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                                skuJsons.add(skuJson);
                                            }
                                        }
                                    }
                                    resultCall.complete(JSON.toJSONString(skuJsons));
                                }
                                else
                                {
                                    resultCall.complete(JSON.toJSONString(productDetailsList));
                                }
                            }
                        });

            }
            else if(ret.getResponseCode()==BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
            {
                // Legacy path. In-app SKUs are queried first, and the subscription query starts
                // only inside its callback, so both lists are ready before the single reply is
                // sent.
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(inAppSkuInfo).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
                            SkuDetailsParams.Builder subs_params = SkuDetailsParams.newBuilder();
                            subs_params.setSkusList(inAppSkuInfo).setType(BillingClient.SkuType.SUBS);
                            billingClient.querySkuDetailsAsync(subs_params.build(), new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> subssdlist) {
                                    if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
                                        // Subscription details are appended to the in-app list. If
                                        // either query is not OK, resultCall is never completed.
                                        list.addAll(subssdlist);
                                        resultCall.complete(JSON.toJSONString(list));
                                    }
                                }
                            });
                        }
                    }
                });

            }
        }catch (Exception  e)
        {
            // Any exception thrown while building or starting the queries is logged and swallowed,
            // and resultCall gets no reply.
            Log.e("3444444444444444", "getGoodsInfo: ",e );
        }
    }

    /**
     * Starts a subscription purchase for sku, launching the offer whose base plan id equals
     * offerID (the basePlanId reported by getGoodsInfo). There is no legacy branch: any feature
     * check other than OK ends at once with errcode -2. The final outcome reaches resultCall
     * through purchasesUpdatedListener; failures to find the product or launch the flow are
     * reported directly. yyOrderId is not changed here.
     */
    public void subscribe(Activity activity,String sku,String offerID,CompletionHandler<String> resultCall) {
        buyResultHandler = resultCall;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        BillingResult ret = billingClient.isFeatureSupported("fff");
        //判断是是否支持PRODUCT_DETAILS版本
        if(ret.getResponseCode()!=BillingClient.BillingResponseCode.OK)
        {
            toast("subscribe PRODUCT_DETAILS Fail!! "+ret.getResponseCode());
            buyResultHandler.complete(_buildResultData(-2,String.format("isFeatureSupported PRODUCT_DETAILS Fail!! code:%s",ret.getResponseCode())));
            return;
        }
        //处理丢单逻辑
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Each subscription purchase returned is passed to handlePurchase, which
                        // reports purchased ones to the current handler and starts consuming them.
                        // This query runs alongside the product query below, and nothing makes it
                        // wait.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (null != list) {
                                for (Purchase purchase : list) {
                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }
                }
        );
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            // An empty product list ends with errcode 1, a pay_fail event and a
                            // toast.
                            if(productDetailsList.size()>0)
                            {
                                for(ProductDetails productDetails:productDetailsList)
                                {
                                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                    // The first product whose offer list is empty ends the whole
                                    // request with errcode 1, and the remaining products are not
                                    // examined. A null offer list goes on to the loop below.
                                    if(subscriptionOfferDetails!=null && subscriptionOfferDetails.size()==0)
                                    {
                                        if(buyResultHandler!=null) {
                                            buyResultHandler.complete(_buildResultData(1, "launch Billing Flow Fail!!  getSubscriptionOfferDetails size == 0"));
                                        }
                                        return;
                                    }
                                    for(ProductDetails.SubscriptionOfferDetails offerInfo:subscriptionOfferDetails)
                                    {
                                        // Every offer whose base plan id matches launches a flow.
                                        // If none matches, this callback sends no reply to
                                        // resultCall.
                                        if(offerInfo.getBasePlanId().equals(offerID)) {
                                            ImmutableList productDetailsParamsList =
                                                    ImmutableList.of(
                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                                    .setProductDetails(productDetails)
                                                                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                                                    // for a list of offers that are available to the user
                                                                    .setOfferToken(offerInfo.getOfferToken())
                                                                    .build()
                                                    );

                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();
                                            // Launch the billing flow
                                            BillingResult billingResult2 = billingClient.launchBillingFlow(activity, billingFlowParams);
                                            // Only the launch result is checked here. On OK the
                                            // purchase result arrives later in
                                            // purchasesUpdatedListener; on failure the handler
                                            // gets errcode 1 and a pay_fail event is logged.
                                            int code = billingResult2.getResponseCode();
                                            if (code != BillingClient.BillingResponseCode.OK) {
                                                if (buyResultHandler != null) {
                                                    buyResultHandler.complete(_buildResultData(1, String.format("launch Billing Flow Faile!! code:%s", code)));
                                                }
                                                if (mFirebaseAnalytics != null) {
                                                    Bundle params = new Bundle();
                                                    params.putString("msg", String.format("launch Billing Flow Fail!! code:%s", code));
                                                    mFirebaseAnalytics.logEvent("pay_fail", params);
                                                }
                                            }
                                        }
                                    }
                                }

                            }else {
                                if(buyResultHandler!=null) {
                                    buyResultHandler.complete(_buildResultData(1, "launch Billing Flow Fail!!  productDetailsList size == 0"));
                                }
                                if (mFirebaseAnalytics != null) {
                                    Bundle params = new Bundle();
                                    params.putString("msg", String.format("launch Billing Flow Fail!!  productDetailsList size == 0"));
                                    mFirebaseAnalytics.logEvent("pay_fail", params);
                                }
                                Toast.makeText(activity, "productDetailsList list is NULL!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );

    }

    /**
     * Orders with orderType 1 or 4 go to the one-time overload, which parses the same string
     * itself; all other types buy a subscription. The order string must be "productId:::orderId",
     * for example "gold_100:::A123" gives sku "gold_100" and order "A123". A string without ":::"
     * makes subs[1] throw ArrayIndexOutOfBoundsException.
     */
    public void launchBillingFlow(Activity activity,String order,int orderType,CompletionHandler<String> resultCall) {
        // 类型1和4走一次性购买流程
        if (orderType == 1 || orderType == 4) {
            launchBillingFlow(activity, order, resultCall);
            return;
        }
        buyResultHandler = resultCall;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        String[] subs = order.split(":::");
        String sku = subs[0];
        String orderid = subs[1];
        // Kept for handlePurchase, which pairs it with the purchase token when recording a
        // non-renewing purchase.
        yyOrderId = orderid;
        //判断是是否支持PRODUCT_DETAILS版本
        BillingResult ret = billingClient.isFeatureSupported("fff");
        // OK selects the ProductDetails path, FEATURE_NOT_SUPPORTED the SkuDetails path, and any
        // other code ends in the last branch with errcode -2.
        if (ret.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(sku)
                                                    .setProductType(BillingClient.ProductType.SUBS)
                                                    .build()))
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (productDetailsList.size() > 0) {
                                    ProductDetails skuDetails = productDetailsList.get(0);
                                    // The query callback may run off the main thread, and the
                                    // billing library expects launchBillingFlow on the UI thread,
                                    // so the launch is posted to it.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Always uses the first offer of the product; unlike
                                            // subscribe, no base plan is chosen.
                                            String offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                            ImmutableList productDetailsParamsList =
                                                    ImmutableList.of(
                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                                    .setProductDetails(skuDetails)
                                                                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                                                    // for a list of offers that are available to the user
                                                                    .setOfferToken(offerToken)
                                                                    .build()
                                                    );

                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();
                                            // Launch the billing flow
                                            BillingResult billingResult2 = billingClient.launchBillingFlow(activity, billingFlowParams);
                                            int code = billingResult2.getResponseCode();
                                            if (code != BillingClient.BillingResponseCode.OK) {
                                                if (buyResultHandler != null) {
                                                    buyResultHandler.complete(_buildResultData(1, String.format("launch Billing Flow Faile!! code:%s", code)));
                                                }
                                                if (mFirebaseAnalytics != null) {
                                                    Bundle params = new Bundle();
                                                    params.putString("msg", String.format("launch Billing Flow Faile!! code:%s", code));
                                                    mFirebaseAnalytics.logEvent("pay_fail", params);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (buyResultHandler != null) {
                                        buyResultHandler.complete(_buildResultData(1, "launch Billing Flow Fail!!  sku size == 0"));
                                    }
                                    if (mFirebaseAnalytics != null) {
                                        Bundle params = new Bundle();
                                        params.putString("msg", String.format("launch Billing Flow Fail!!  sku size == 0"));
                                        mFirebaseAnalytics.logEvent("pay_fail", params);
                                    }
                                    Toast.makeText(activity, "sku list is NULL!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A failed product query is reported as errcode -2 with the
                                // billing code in the message.
                                buyResultHandler.complete(_buildResultData(-2, String.format("launchBillingFlow Fail!! code:%s", billingResult.getResponseCode())));
                            }
                        }
                    });

        } else if (ret.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            billingClient.queryPurchasesAsync(
                    sku,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (null != list) {
                                    for (Purchase purchase : list) {
                                        handlePurchase(purchase);
                                    }
                                }
                            }
                        }
                    }
            );
            // The legacy subscription lookup asks for this one SKU and launches with the first
            // result. An empty result gives errcode 1, a pay_fail event and a toast.
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList.size() > 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Legacy flows are built from SkuDetails, so no offer
                                            // token is involved.
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetailsList.get(0))
                                                    .build();
                                            // Launch the billing flow
                                            BillingResult billingResult2 = billingClient.launchBillingFlow(activity, billingFlowParams);
                                            int code = billingResult2.getResponseCode();
                                            if (code != BillingClient.BillingResponseCode.OK) {
                                                if (buyResultHandler != null) {
                                                    buyResultHandler.complete(_buildResultData(1, String.format("launch Billing Flow Faile!! code:%s", code)));
                                                }
                                                if (mFirebaseAnalytics != null) {
                                                    Bundle params = new Bundle();
                                                    params.putString("msg", String.format("launch Billing Flow Faile!! code:%s", code));
                                                    mFirebaseAnalytics.logEvent("pay_fail", params);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (buyResultHandler != null) {
                                        buyResultHandler.complete(_buildResultData(1, "launch Billing Flow Fail!!  sku size == 0"));
                                    }
                                    if (mFirebaseAnalytics != null) {
                                        Bundle params = new Bundle();
                                        params.putString("msg", String.format("launch Billing Flow Fail!!  sku size == 0"));
                                        mFirebaseAnalytics.logEvent("pay_fail", params);
                                    }
                                    Toast.makeText(activity, "sku list is NULL!", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        } else {
            // Reached for any feature check code other than OK or FEATURE_NOT_SUPPORTED.
            toast("isFeatureSupported SUBSCRIPTIONS Fail!! " + ret.getResponseCode());
            buyResultHandler.complete(_buildResultData(-2, String.format("isFeatureSupported SUBSCRIPTIONS Fail!! code:%s", ret.getResponseCode())));
        }
    }

    //调用 google pay 支付。 Java 方法
    public void launchBillingFlow(Activity activity,String sku,CompletionHandler<String> resultCall) {
        // One-time purchase. sku arrives as "productId:::orderId" and is rebound to the product
        // id, while the order id goes to yyOrderId. Like the other overload, a string without
        // ":::" throws at subs[1].
        buyResultHandler = resultCall;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        String[] subs = sku.split(":::");
         sku = subs[0];
        String orderid = subs[1];
        yyOrderId = orderid;
        //判断是是否支持PRODUCT_DETAILS版本
        BillingResult ret = billingClient.isFeatureSupported("fff");
        // On OK, unconsumed in-app purchases are replayed through handlePurchase first. An in-app
        // item that is owned but not consumed cannot be bought again until it is consumed. The
        // product query starts right after, without waiting for the replay.
        if(ret.getResponseCode()== BillingResponseCode.OK)
        {
            //处理丢单逻辑
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                if (null != list) {
                                    for (Purchase purchase : list) {
                                        handlePurchase(purchase);
                                    }
                                }
                            }
                        }
                    }
            );
            ImmutableList productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            if(billingResult.getResponseCode() == BillingResponseCode.OK)
                            {
                                // Only the first returned detail is used, since the query named a
                                // single product.
                                if(productDetailsList.size()>0)
                                {
                                    // ItemDetails有且仅有一项
                                    ProductDetails productDetails = productDetailsList.get(0);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // One-time products need no offer token, so only the
                                            // product details are set.
                                            ImmutableList productDetailsParamsList =
                                                    ImmutableList.of(
                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                                    .setProductDetails(productDetails)
                                                                    .build()
                                                    );

                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();
                                            // Launch the billing flow
                                            BillingResult billingResult2 = billingClient.launchBillingFlow(activity, billingFlowParams);
                                            int code = billingResult2.getResponseCode();
                                            // Same rule as the subscription paths: only a launch
                                            // failure is reported here, with errcode 1 and a
                                            // pay_fail event.
                                            if(code!=BillingClient.BillingResponseCode.OK)
                                            {
                                                if(buyResultHandler!=null) {
                                                    buyResultHandler.complete(_buildResultData(1, String.format("launch Billing Flow Faile!! code:%s", code)));
                                                }
                                                if (mFirebaseAnalytics != null) {
                                                    Bundle params = new Bundle();
                                                    params.putString("msg", String.format("launch Billing Flow Faile!! code:%s", code));
                                                    mFirebaseAnalytics.logEvent("pay_fail", params);
                                                }
                                            }
                                        }
                                    });
                                }else {
                                    if(buyResultHandler!=null) {
                                        buyResultHandler.complete(_buildResultData(1, "launch Billing Flow Fail!!  sku size == 0"));
                                    }
                                    if (mFirebaseAnalytics != null) {
                                        Bundle params = new Bundle();
                                        params.putString("msg", String.format("launch Billing Flow Fail!!  sku size == 0"));
                                        mFirebaseAnalytics.logEvent("pay_fail", params);
                                    }
                                    Toast.makeText(activity, "sku list is NULL!", Toast.LENGTH_LONG).show();
                                }
                            }else {
                                // A failed product query is reported as errcode -2.
                                buyResultHandler.complete(_buildResultData(-2, String.format("launchBillingFlow Fail!! code:%s", billingResult.getResponseCode())));
                            }
                        }
                    });
        }
        else if(ret.getResponseCode()==BillingResponseCode.FEATURE_NOT_SUPPORTED)
        {
            billingClient.queryPurchasesAsync(
                    sku,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                if (null != list) {
                                    for (Purchase purchase : list) {
                                        handlePurchase(purchase);
                                    }
                                }
                            }
                        }
                    }
            );
            // Legacy in-app lookup for this single SKU. An empty result gives errcode 1 and a
            // pay_fail event but, unlike the other branches, no toast.
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if(billingResult.getResponseCode()==BillingResponseCode.OK) {
                                if(skuDetailsList.size()>0)
                                {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetailsList.get(0))
                                                    .build();
                                            // Launch the billing flow
                                            BillingResult billingResult2 = billingClient.launchBillingFlow(activity, billingFlowParams);
                                            int code = billingResult2.getResponseCode();
                                            if(code!=BillingClient.BillingResponseCode.OK)
                                            {
                                                if(buyResultHandler!=null) {
                                                    buyResultHandler.complete(_buildResultData(1, String.format("launch Billing Flow Faile!! code:%s", code)));
                                                }
                                                if (mFirebaseAnalytics != null) {
                                                    Bundle params = new Bundle();
                                                    params.putString("msg", String.format("launch Billing Flow Faile!! code:%s", code));
                                                    mFirebaseAnalytics.logEvent("pay_fail", params);
                                                }
                                            }
                                        }
                                    });
                                }else {
                                    if(buyResultHandler!=null) {
                                        buyResultHandler.complete(_buildResultData(1, "launch Billing Flow Fail!!  sku size == 0"));
                                    }
                                    if (mFirebaseAnalytics != null) {
                                        Bundle params = new Bundle();
                                        params.putString("msg", String.format("launch Billing Flow Fail!!  sku size == 0"));
                                        mFirebaseAnalytics.logEvent("pay_fail", params);
                                    }
                                }
                            }
                        }
                    });
        }
        else
        {
            // Any other feature check code ends with a toast and errcode -2.
            toast("isFeatureSupported PRODUCT_DETAILS Fail!! "+ret.getResponseCode());
            buyResultHandler.complete(_buildResultData(-2,String.format("isFeatureSupported PRODUCT_DETAILS Fail!! code:%s",ret.getResponseCode())));
        }
    }
    /**
     * Receives the outcome of every flow launched through this client. OK with a purchase list
     * sends each purchase to handlePurchase. USER_CANCELED replies -1 "Cancel". ITEM_ALREADY_OWNED
     * first offers the stored entry to the lost-order handler and then replies with that code. Any
     * other code is replied with unchanged as errcode, with the message "Other error!".
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
            // A result of OK with a null purchase list falls through to the last branch and is
            // replied as errcode 0 with "Other error!".
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                // 用户取消
                if(buyResultHandler!=null) {
                    // Handler calls here depend on buyResultHandler still being the one set by the
                    // purchase call; a later call will have replaced it.
                    buyResultHandler.complete(_buildResultData(-1,"Cancel"));
                }
            } else if(billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED){
                //商品已被拥有,会出现在丢单的过程中,尝试修复丢单
                lostOrderFix();
                if(buyResultHandler!=null) {
                    buyResultHandler.complete(_buildResultData(billingResult.getResponseCode(),"Other error!"));
                }
            }
            else {
                if(buyResultHandler!=null) {
                    buyResultHandler.complete(_buildResultData(billingResult.getResponseCode(),"Other error!"));
                }
            }
        }
    };

    /**
     * Acts only on purchases in the PURCHASED state; pending and other states are ignored. For
     * each one it reports success with the token, logs pay_success, records the token for
     * non-renewing purchases, and then consumes it. The calls from the purchase listener and from
     * the replay queries all end here, so one purchase can be reported more than once.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(buyResultHandler!=null) {
                buyResultHandler.complete(_buildResultData(0, "Pay successfully",purchase.getPurchaseToken()));
            }
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("msg", "Pay successfully");
                mFirebaseAnalytics.logEvent("pay_success", params);
            }
            // Only purchases that do not auto-renew are recorded. Each entry pairs the token with
            // the current yyOrderId.
            if(!purchase.isAutoRenewing())
            {
                //防止丢单问题
                JSONObject tokenjsion = new JSONObject();
                tokenjsion.put("orderid",yyOrderId);
                tokenjsion.put("token",purchase.getPurchaseToken());
                tokenlsit.add(tokenjsion);
                // Saved before consumption starts. If the process ends before consumption
                // succeeds, the entry is still on disk for lostOrderFix after the next init.
                saveLostOrderTokenInfo();
            }

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // The entry is removed only when consumption reports OK; on any other code
                        // it stays in memory and on disk.
                        checkGooleToken(outToken);
                    }
                }
            };
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Removes the first entry whose token equals the consumed one and saves the list. The break
     * ends the loop right after the removal; continuing over the changed list would throw
     * ConcurrentModificationException. A token with no entry changes nothing.
     */
    private void checkGooleToken(String token)
    {
        for(JSONObject item:tokenlsit)
        {
            if(item.getString("token").equals(token))
            {
                tokenlsit.remove(item);
                saveLostOrderTokenInfo();
                break;
            }
        }
    }

    /**
     * Writes the whole list as a JSON array, for example [{"orderid":"A123","token":"..."}], and
     * apply commits it asynchronously. Without a live activity nothing is written, so memory and
     * disk can differ until the next successful save.
     */
    private void saveLostOrderTokenInfo()
    {
        if(activityWeakReference!=null&&activityWeakReference.get()!=null) {
            SharedPreferences sharedPreferences = activityWeakReference.get().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("tokenlist", JSON.toJSONString(tokenlsit));
            editor.apply();
        }
    }

    /**
     * Runs from init after the activity reference is set. A stored non-empty string replaces the
     * in-memory entries with its parsed array, while an empty or missing value resets the list.
     * Without a live activity the list is left as it was.
     */
    private void initTokenlist()
    {
        if(activityWeakReference!=null&&activityWeakReference.get()!=null)
        {
            Activity activity = activityWeakReference.get();
            SharedPreferences sharedPreferences = activity.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            String data = sharedPreferences.getString("tokenlist","");
            if(!TextUtils.isEmpty(data))
            {
                JSONArray jsonArray = JSON.parseArray(data);
                tokenlsit.clear();
                for(int i=0;i<jsonArray.size();i++)
                {
                    tokenlsit.add(jsonArray.getJSONObject(i));
                }
            }else {
                tokenlsit = new ArrayList<>();
            }
        }
    }

    /**
     * Sends only the first stored entry, as JSON, to Helper.orderlostHandler when that handler is
     * set. It does nothing when the list is empty or no handler is set. Later entries are offered
     * only once earlier ones have been consumed and removed.
     */
    private void lostOrderFix()
    {
        if(tokenlsit.size()>0)
        {
            JSONObject orderInf = tokenlsit.get(0);
            if(Helper.orderlostHandler!= null)
            {
                Helper.orderlostHandler.complete(orderInf.toJSONString());
            }
        }
    }

    /**
     * Consumes the token of the first stored entry, which is the same entry lostOrderFix reports
     * if the list has not changed in between. On OK, checkGooleToken removes it and saves the
     * list. It handles one entry per call and does nothing on an empty list.
     */
    public void notificationLostOrderCheckOver()
    {
        if(tokenlsit.size()>0)
        {
            JSONObject orderInf = tokenlsit.get(0);
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        checkGooleToken(outToken);
                    }
                }
            };
            // The token is read from the stored entry. A non-OK consume result leaves the entry in
            // place for a later call.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(orderInf.getString("token"))
                            .build();

            billingClient.consumeAsync(consumeParams, listener);
        }
    }
}
