// Stand-in for Google Play Billing's ProductDetails (the billing service is not rebuilt here; see BillingClient).
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.offer = new OneTimePurchaseOfferDetails(currencyCode);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The title is the product id here, where Play Billing gives the title set in the Play
     * Console.
     */
    public String getTitle() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDescription() {
        return "";
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        /** No price list here: the price is 0. */
        public long getPriceAmountMicros() {
            return 0;
        }
    }
}
