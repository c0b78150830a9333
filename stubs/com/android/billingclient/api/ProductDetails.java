// Stand-in for Google Play Billing (not served): an asked product. The stand-in has no catalog:
// names and prices are empty, an in-app product has one offer without a price, a subscription one offer
// without pricing phases whose base plan id is the plan of a purchase a test set as "sku;;;plan" (else
// no offer); its offer token is what that purchase was set under.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String basePlanId;

    ProductDetails(String productId, String productType, String basePlanId) {
        this.productId = productId;
        this.productType = productType;
        this.basePlanId = basePlanId;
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
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        return basePlanId.isEmpty() ? Collections.<SubscriptionOfferDetails>emptyList()
                : Collections.singletonList(new SubscriptionOfferDetails(productId + ";;;" + basePlanId, basePlanId));
    }

    public static class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "";
        }

        public long getPriceAmountMicros() {
            return 0;
        }

        public String getPriceCurrencyCode() {
            return "";
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final String basePlanId;

        SubscriptionOfferDetails(String offerToken, String basePlanId) {
            this.offerToken = offerToken;
            this.basePlanId = basePlanId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return new ArrayList<>();
        }
    }

    public static class PricingPhase {
        public String getFormattedPrice() {
            return "";
        }

        public long getPriceAmountMicros() {
            return 0;
        }

        public String getPriceCurrencyCode() {
            return "";
        }
    }
}
