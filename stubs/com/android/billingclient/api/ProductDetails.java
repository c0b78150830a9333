// Stand-in for Google Play Billing (not served): an asked product. The stand-in has no catalog:
// names and prices are empty, an in-app product has one offer without a price, a subscription one offer
// with no base plan id and no pricing phases.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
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
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer:" + productId)) : null;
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

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getBasePlanId() {
            return "";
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
