// Stand-in for Google Play Billing (not served): an asked product. Names are empty. Its price (in USD)
// is the store catalogue's, else there is none (empty, 0). An in-app product has one offer. A
// subscription has one offer, whose base plan id is its plan and whose one pricing phase has its price
// (none without a price), and no offer without a plan; the offer token is "sku;;;plan", what a test
// sets a subscription purchase under.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String basePlanId;
    private final Long priceMicros;

    ProductDetails(String productId, String productType, String basePlanId, Long priceMicros) {
        this.productId = productId;
        this.productType = productType;
        this.basePlanId = basePlanId;
        this.priceMicros = priceMicros;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(priceMicros) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        return basePlanId.isEmpty() ? Collections.<SubscriptionOfferDetails>emptyList()
                : Collections.singletonList(new SubscriptionOfferDetails(productId + ";;;" + basePlanId, basePlanId, priceMicros));
    }

    public static class OneTimePurchaseOfferDetails extends PricingPhase {
        OneTimePurchaseOfferDetails(Long priceMicros) {
            super(priceMicros);
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final String basePlanId;
        private final Long priceMicros;

        SubscriptionOfferDetails(String offerToken, String basePlanId, Long priceMicros) {
            this.offerToken = offerToken;
            this.basePlanId = basePlanId;
            this.priceMicros = priceMicros;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(priceMicros);
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        PricingPhases(Long priceMicros) {
            if (priceMicros != null) {
                list.add(new PricingPhase(priceMicros));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static class PricingPhase {
        private final Long priceMicros;

        PricingPhase(Long priceMicros) {
            this.priceMicros = priceMicros;
        }

        public String getFormattedPrice() {
            return priceMicros == null ? "" : String.format(Locale.US, "$%.2f", priceMicros / 1e6);
        }

        public long getPriceAmountMicros() {
            return priceMicros == null ? 0 : priceMicros;
        }

        public String getPriceCurrencyCode() {
            return priceMicros == null ? "" : "USD";
        }
    }
}
