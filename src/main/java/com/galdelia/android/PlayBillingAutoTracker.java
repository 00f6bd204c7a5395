/*
 * Queries the Play Billing store for one or both product types and turns purchases that have not
 * been seen before into tracking events. A sweep builds or reuses one BillingClient, connects it
 * if needed, and issues one asynchronous purchase query per requested type. Each answer passes
 * through filterNewPurchases against the ReportedPurchaseStore. Subscriptions go straight to
 * eventSink.trackSubscription, while one-time purchases first fetch product details for a price
 * before trackPurchase is called. The fields guarded by lock throttle and de-duplicate sweeps
 * across threads and the billing callbacks, and stop resets all of them.
 */
package com.galdelia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galdelia.android.store.ReportedPurchaseStore;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Automatic tracking sweep against the Google Play Billing store. The first
 * sweep of each product type seeds the store with the purchases already
 * present instead of reporting them.
 */
final class PlayBillingAutoTracker implements AutoTracking.Sweeper {
    public interface Sink {
    }

    /** Fetches the product details of one product. */
    public interface ProductDetailsFetcher {
        /**
         * Must answer through the callback, which reportOneTimePurchase relies on to send or skip
         * the event.
         */
        void fetch(BillingClient client, String productId, String productType, ProductDetailsCallback callback);
    }
    public interface ProductDetailsCallback {
        void onResult(boolean ok, ProductDetails details);
    }

    public final Context appContext;
    public final ReportedPurchaseStore purchaseStore;
    public final GaldeliaSDK$2 eventSink;

    /**
     * Defaults to the static fetchProductDetails; every one-time purchase price lookup goes
     * through this field.
     */
    public final ProductDetailsFetcher detailsFetcher = PlayBillingAutoTracker::fetchProductDetails;
    /**
     * Delayed retries from scheduleSweep are posted here, so they run on the main thread; stop
     * removes them all.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards connecting, lastQueryTime, billingClient, pendingQueries and retryScheduled.
     */
    public final Object lock = new Object();

    /**
     * True from startConnection until the setup or disconnect callback, so concurrent sweeps do
     * not start a second connection.
     */
    public boolean connecting;
    /**
     * Starting at -2000 means the first sweep is never throttled: with elapsedRealtime at 500 the
     * difference is 2500, which is not below 2000.
     */
    public long lastQueryTime = -2000L;

    public BillingClient billingClient;
    /**
     * Product types whose purchase query has not answered yet; while non-empty, new sweeps are
     * dropped.
     */
    public final HashSet<String> pendingQueries = new HashSet<>();
    /**
     * Allows at most one delayed sweep to be pending at a time.
     */
    public boolean retryScheduled;

    public PlayBillingAutoTracker(Context context, ReportedPurchaseStore purchaseStore,
                           GaldeliaSDK$2 eventSink) {
        this.appContext = context.getApplicationContext();
        this.purchaseStore = purchaseStore;
        this.eventSink = eventSink;
    }

    @Override
    public final void sweep(boolean includeSubs, boolean includeInApp) {
        BillingClient client;
        synchronized (lock) {
            // A sweep already in flight wins; this request is dropped, not queued.
            if (!pendingQueries.isEmpty()) {
                return;
            }
            // Throttle example: lastQueryTime 10000 and now 10500 give a difference of 500, so a
            // retry is scheduled 1500 ms later.
            long lastQueryDiff = SystemClock.elapsedRealtime() - lastQueryTime;
            if (lastQueryDiff < 2000L) {
                scheduleSweep(2000L - lastQueryDiff, includeSubs, includeInApp);
                return;
            }
            // The client is built lazily and reused; stop sets it to null, so a later sweep builds
            // a new one.
            if (billingClient == null) {
                billingClient = buildBillingClient(appContext);
            }
            client = billingClient;
            // Both types are registered before either query is issued, so lastQueryTime is stamped
            // only once every requested type has answered.
            if (client.isReady()) {
                if (includeSubs) {
                    pendingQueries.add(BillingClient.ProductType.SUBS);
                }
                if (includeInApp) {
                    pendingQueries.add(BillingClient.ProductType.INAPP);
                }
                if (includeSubs) {
                    queryPurchases(client, BillingClient.ProductType.SUBS);
                }
                if (includeInApp) {
                    queryPurchases(client, BillingClient.ProductType.INAPP);
                }
                return;
            }
            // A connection is already being set up; its setup callback queries with the flags of
            // the sweep that started it, and this request is dropped.
            if (connecting) {
                return;
            }

            connecting = true;
        }

        BillingClient finalClient = client;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Cleared whatever the response code, so after a failed setup the next sweep tries
                // to connect again.
                synchronized (lock) {
                    connecting = false;
                }
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Types are marked pending before the queries run, the same as on the ready
                    // path.
                    synchronized (lock) {
                        if (includeSubs) {
                            pendingQueries.add(BillingClient.ProductType.SUBS);
                        }
                        if (includeInApp) {
                            pendingQueries.add(BillingClient.ProductType.INAPP);
                        }
                    }
                    Runnable queryRequested = () -> {
                        if (includeSubs) {
                            queryPurchases(finalClient, BillingClient.ProductType.SUBS);
                        }
                        if (includeInApp) {
                            queryPurchases(finalClient, BillingClient.ProductType.INAPP);
                        }
                    };
                    // Exceptions are logged here rather than thrown back into the billing
                    // library's callback.
                    try {
                        queryRequested.run();
                    } catch (RuntimeException | LinkageError e) {
                        Log.e("GaldeliaSDK", "Auto tracking: callback failed", e);
                    }
                    return;
                }
                // After a failed setup nothing is pending and lastQueryTime is unchanged, so the
                // next sweep tries a new connection at once.
                Log.d("GaldeliaSDK", "Auto tracking: billing setup failed " + result);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next activity resume sweeps again.
                synchronized (lock) {
                    connecting = false;
                    // Clearing the set releases the in-flight guard so the next sweep is not
                    // blocked.
                    pendingQueries.clear();
                }
            }
        });
    }

    @Override
    public final void stop() {
        synchronized (lock) {
            // A null token removes every callback and message on this handler, including any retry
            // posted by scheduleSweep.
            mainHandler.removeCallbacksAndMessages(null);
            retryScheduled = false;
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
            connecting = false;
            pendingQueries.clear();
        }
    }

    /**
     * Any request made while a retry is pending is dropped, including its flags. The retry clears
     * the flag under lock and then calls sweep outside the lock, so every check in sweep runs
     * again.
     */
    public final void scheduleSweep(long delay, boolean includeSubs, boolean includeInApp) {
        // Assumes lock acquired
        if (retryScheduled) {
            return;
        }
        retryScheduled = true;
        mainHandler.postDelayed(() -> {
            synchronized (lock) {
                retryScheduled = false;
            }
            sweep(includeSubs, includeInApp);
        }, delay);
    }

    /**
     * The query is asynchronous; its answer reaches onPurchasesQueried together with the product
     * type and the client that made the query.
     */
    public final void queryPurchases(BillingClient client, String productType) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build(),
                (billingResult, purchases) -> onPurchasesQueried(productType, client, billingResult, purchases));
    }

    public final void onPurchasesQueried(String productType, BillingClient client, BillingResult billingResult, List<Purchase> purchases) {
        Runnable handleResult = () -> handlePurchases(productType, billingResult, purchases, client);
        try {
            handleResult.run();
        } catch (RuntimeException | LinkageError e) {
            // Failures inside the billing callback are logged, not rethrown.
            Log.e("GaldeliaSDK", "Auto tracking: callback failed", e);
        }
    }

    /**
     * The type is removed from pendingQueries before the response code is checked, so a failed
     * query still releases the guard. When the last outstanding type answers, lastQueryTime starts
     * the 2-second throttle. Subscriptions are reported straight from the purchase fields;
     * one-time purchases need a price lookup first.
     */
    public final void handlePurchases(String productType, BillingResult billingResult, List<Purchase> purchases, BillingClient client) {
        synchronized (lock) {
            pendingQueries.remove(productType);
            if (pendingQueries.isEmpty()) {
                lastQueryTime = SystemClock.elapsedRealtime();
            }
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d("GaldeliaSDK", "Auto tracking: purchase query failed " + billingResult);
            return;
        }
        final List<Purchase> newPurchases = filterNewPurchases(
                purchases, purchaseStore, productType);
        for (Purchase purchase : newPurchases) {
            if (BillingClient.ProductType.SUBS.equals(productType)) {
                // Only the purchase's first product id is used; if the built params are null,
                // nothing is sent.
                HashMap<String, Object> params = GaldeliaSDK.buildSubscriptionParams(purchase.getProducts().get(0),
                        purchase.getPurchaseToken(), null, null, purchase.getPurchaseTime(),
                        purchase.getOriginalJson(), purchase.getSignature());
                if (null != params) {
                    eventSink.trackSubscription(params);
                }
            } else {
                // Starts one asynchronous details lookup for each new one-time purchase.
                queryOneTimeDetails(client, purchase);
            }
        }
    }

    public final void queryOneTimeDetails(BillingClient client, Purchase purchase) {
        detailsFetcher.fetch(client,
                purchase.getProducts().get(0),
                BillingClient.ProductType.INAPP,
                (ok, details) -> reportOneTimePurchase(purchase, ok, details));
    }

    /**
     * The event is skipped when the lookup failed or the product has no one-time offer. The price
     * is converted from micros, so 1_990_000 micros becomes 1.99.
     */
    public final void reportOneTimePurchase(Purchase purchase, boolean ok, ProductDetails details) {
        Runnable report = () -> {
            ProductDetails.OneTimePurchaseOfferDetails offer =
                    (details == null) ? null : details.getOneTimePurchaseOfferDetails();
            if (ok && offer != null) {
                eventSink.trackPurchase(
                        purchase.getProducts().get(0),
                        offer.getPriceCurrencyCode(),
                        purchase.getQuantity(),
                        offer.getPriceAmountMicros() / 1_000_000.0,
                        purchase.getOriginalJson(),
                        purchase.getSignature());
            } else {
                Log.d("GaldeliaSDK", "Auto tracking: no price for "
                        + purchase.getProducts().get(0) + ", skipping");
            }
        };
        try {
            report.run();
        } catch (RuntimeException | LinkageError e) {
            // Failures inside the billing callback are logged, not rethrown.
            Log.e("GaldeliaSDK", "Auto tracking: callback failed", e);
        }
    }

    /**
     * Builds a new client on every call; sweep keeps the result in billingClient.
     */
    public static BillingClient buildBillingClient(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> {
                            // Purchase updates are unused.
                });
        try {
            // Pending purchases are enabled for one-time products; a LinkageError here falls back
            // to the no-argument call.
            builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        } catch (LinkageError e) {
            // Billing libraries without PendingPurchasesParams.
            builder.enablePendingPurchases();
        }
        return builder.build();
    }

    /**
     * Returns an empty list for a null input. Only purchases in PURCHASED state with at least one
     * product are considered. On the first call for a type, each such token is marked reported,
     * none are returned, and the type is then marked seeded. Later calls return only purchases
     * whose token is not yet reported. For example, a first sweep with A and B returns nothing,
     * and a later sweep with A, B and C returns only C.
     */
    public static ArrayList<Purchase> filterNewPurchases(List<Purchase> purchases,
                                                          ReportedPurchaseStore purchaseStore, String productType) {
        ArrayList<Purchase> newPurchases = new ArrayList<>();
        if (null == purchases) {
            return newPurchases;
        }
        boolean seeded;
        synchronized (purchaseStore) {
            // The flag is stored under "seeded_" followed by the product type string, so each type
            // is seeded on its own.
            seeded = purchaseStore.preferences.getBoolean("seeded_" + productType, false);
        }
        for (final Purchase purchase: purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && !purchase.getProducts().isEmpty()) {
                if (!seeded) {
                    purchaseStore.markReported(purchase.getPurchaseToken());
                } else if (!purchaseStore.isReported(purchase.getPurchaseToken())){
                    newPurchases.add(purchase);
                }
            }
        }
        if (!seeded) {
            purchaseStore.markSeeded(productType);
        }
        return newPurchases;
    }

    public static void fetchProductDetails(BillingClient client, String productId,
                                            String productType, ProductDetailsCallback callback) {
        client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(productType)
                                        .build()))
                        .build(),
                createDetailsListener(callback));
    }

    /**
     * A dynamic proxy is used so the listener's second argument arrives as a plain Object, which
     * toProductDetailsList accepts either as a List or as an object with getProductDetailsList.
     */
    public static ProductDetailsResponseListener createDetailsListener(ProductDetailsCallback callback) {
        ClassLoader loader = ProductDetailsResponseListener.class.getClassLoader();
        return (ProductDetailsResponseListener) Proxy.newProxyInstance(loader,
                new Class<?>[]{ProductDetailsResponseListener.class},
                (proxy, method, args) -> handleDetailsResponse(callback, proxy, method, args));
    }

    public static Object handleDetailsResponse(ProductDetailsCallback callback, Object proxy,
                                                Method method, Object[] args) {
        // Object methods are answered locally: equals and hashCode use identity, and toString
        // returns a fixed name.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "GaldeliaProductDetailsListener";
            }
        }
        // The response counts as successful only with at least two arguments, the first being a
        // BillingResult whose code is OK.
        boolean ok = (args != null && args.length >= 2 && args[0] instanceof BillingResult
                && ((BillingResult)args[0]).getResponseCode() == BillingClient.BillingResponseCode.OK);
        ProductDetails details = null;
        // Takes the first ProductDetails element and ignores the rest; on failure details stays
        // null.
        if (ok) {
            for (Object rawDetails : toProductDetailsList(args[1])) {
                if (rawDetails instanceof ProductDetails) {
                    details = (ProductDetails) rawDetails;
                    break;
                }
            }
        }
        // The callback runs once per response, successful or not. The method returns null because
        // the listener's callback returns nothing.
        callback.onResult(ok, details);
        return null;
    }

    /**
     * A List is returned as it is and null gives an empty list. Otherwise getProductDetailsList is
     * called by reflection, and a missing method or a result that is not a List also gives an
     * empty list.
     */
    public static List<?> toProductDetailsList(Object productDetailsResult) {
        if (productDetailsResult instanceof List) {
            return (List<?>) productDetailsResult;
        }
        if (productDetailsResult == null) {
            return Collections.emptyList();
        }
        try {
            Object detailsList = productDetailsResult.getClass()
                    .getMethod("getProductDetailsList")
                    .invoke(productDetailsResult);
            return detailsList instanceof List ? (List<?>)detailsList: Collections.emptyList();
        } catch (ReflectiveOperationException e) {
            return Collections.emptyList();
        }
    }

}
