// Stand-in for Google Play Billing's BillingClient (the billing service is not rebuilt here). It
// answers unpaid: a launched purchase flow ends USER_CANCELED. Only tests set paidInTests, which
// makes every launched purchase go through as paid. A paid product stays owned (a purchase
// flow for it then answers ITEM_ALREADY_OWNED) until consumed. Product details carry the
// product id as title, no price, and the currency of the device's locale. Callbacks arrive on
// the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingClient {
    /** Set only by tests: purchases are then paid. */
    public static volatile boolean paidInTests = false;

    /** The purchases the user owns and has not consumed, as the Play Store keeps them. */
    private static final List<Purchase> owned = new ArrayList<>();

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored. Play Billing's builder needs it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even without a listener or pending purchases enabled, where Play Billing's build
         * throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        // Setup always finishes OK. Play Billing can report the service unavailable.
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        String currency;
        try {
            currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            currency = "USD";
        }
        // Every product asked for gets details, where Play Billing returns only products it knows.
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType, currency));
        }
        post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean paid = paidInTests;
        post(() -> {
            synchronized (owned) {
                for (Purchase purchase : owned) {
                    if (purchase.getProducts().contains(productId)) {
                        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                        return;
                    }
                }
                if (!paid) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                Purchase purchase;
                try {
                    purchase = new Purchase(new JSONObject()
                            .put("orderId", "GPA." + UUID.randomUUID())
                            .put("packageName", activity.getPackageName())
                            .put("productId", productId)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .put("obfuscatedAccountId", params.obfuscatedAccountId)
                            .put("obfuscatedProfileId", params.obfuscatedProfileId)
                            .toString(), "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        post(() -> {
            boolean consumed = false;
            synchronized (owned) {
                for (Purchase purchase : owned) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        consumed = owned.remove(purchase);
                        break;
                    }
                }
            }
            responseListener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                    params.purchaseToken);
        });
    }

    /** Every purchase here is of type INAPP, the one type the params can name. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
