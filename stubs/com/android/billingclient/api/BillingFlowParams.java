// Stand-in for Google Play Billing (not served): what to buy, as product details or (older API) sku details.
package com.android.billingclient.api;

import java.util.List;

/**
 * Builds purchase requests, but build() checks nothing and returns the builder's single object, so
 * later setter calls still change it; productId, purchaseKey and productType exist only in this
 * stub.
 */
public class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParamsList;
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    String productId() {
        // With no sku details, this reads only the first list entry and throws on an unset or
        // empty list.
        return skuDetails != null ? skuDetails.getSku() : productDetailsParamsList.get(0).productDetails.getProductId();
    }

    // what a test set the purchase under: the subscription offer's token ("sku;;;plan"), else the product id
    String purchaseKey() {
        String offerToken = skuDetails != null ? null : productDetailsParamsList.get(0).offerToken;
        return offerToken != null ? offerToken : productId();
    }

    String productType() {
        return skuDetails != null ? skuDetails.getType() : productDetailsParamsList.get(0).productDetails.getProductType();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
