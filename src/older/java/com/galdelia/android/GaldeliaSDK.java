package com.galdelia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.galdelia.android.config.SDKConfig;
import com.galdelia.android.config.SDKConfigKeys;
import com.galdelia.android.config.GaldeliaConsts;
import com.galdelia.android.enums.AppStoreTypeEnum;
import com.galdelia.android.model.EventKey;
import com.galdelia.android.model.EventName;
import com.galdelia.android.model.Transaction;
import com.galdelia.android.params.AndroidParams;
import com.galdelia.android.params.AttributionParams;
import com.galdelia.android.params.ConsentParamFilter;
import com.galdelia.android.params.DMAParams;
import com.galdelia.android.params.MetaReferrerParams;
import com.galdelia.android.params.PlatformParams;
import com.galdelia.android.params.GaldeliaParams;
import com.galdelia.android.params.base.ParamProvider;
import com.galdelia.android.store.QueueEvent;
import com.galdelia.android.store.SharedPrefsStore;
import com.galdelia.android.store.GaldeliaDatasource;
import com.galdelia.android.utils.GDPRHelper;
import com.galdelia.android.utils.GaldeliaStartup;
import com.galdelia.android.utils.GaldeliaUtils;
import com.galdelia.android.utils.adnetwork.AdMobHelper;
import com.galdelia.android.utils.adnetwork.AppLovinHelper;
import com.galdelia.android.utils.adnetwork.CASHelper;
import com.galdelia.android.utils.adnetwork.HyperBidHelper;
import com.galdelia.android.utils.adnetwork.IronSourceHelper;
import com.galdelia.android.utils.adnetwork.TopOnHelper;
import com.galdelia.android.utils.adnetwork.TradPlusHelper;
import com.galdelia.android.utils.threading.IThreading;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaldeliaSDK {
    /**
     * Up to 5 attempts are made to fetch attribution info.
     */
    private static final int FETCH_ATTRIBUTION_INFO_DATA_RETRY_COUNT = 5;
    /**
     * This caps each backoff sleep at 10,000 ms.
     */
    private static final int FETCH_ATTRIBUTION_INFO_DATA_MAX_BACKOFF_TIME = 10000;
    private static GaldeliaSDK galdeliaSDK;
    private SDKConfig config;
    private Context context;
    private String apiKey;
    private String sharedSecret;
    private Integer appSubversion;
    private final List<ParamProvider> paramProviders;
    private String sessionId;

    public static final String DEEPLINK_URL = "deferred_deeplink_url";
    private static final AtomicBoolean deepLinkSent = new AtomicBoolean(false);
    private static final AtomicBoolean connectSent = new AtomicBoolean(false);
    private static final AtomicBoolean attributionInfoSent = new AtomicBoolean(false);
    public static String wrapperVersion = "";
    private static AppStoreType appStoreType;
    private String deferredDeeplink = null;
    private boolean clickedGaldeliaLink = false;
    private IThreading async;
    private boolean amazonSandboxMode = false;
    /**
     * This is the minimum gap between connect calls in ms; 0 means time alone never drops a
     * connect.
     */
    private long connectThreshold = 0;
    /**
     * Repeats of the same event id within 1000 ms are dropped.
     */
    private long requestThreshold = 1000;
    /**
     * This maps an event id to the epoch ms at which it was first recorded.
     */
    private Map<String, Long> requestProcessingQueue = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
    // Stores all requests made before the connect call succeeds, so they can be processed afterward
    private Map<String, Object> requestQueue = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private AsyncTask connectTask = null;
    /**
     * This holds the last parsed deeplink result and is reused when a later response is empty or
     * invalid.
     */
    private Map<String, String> result = new HashMap<>();
    private Map<String, String> attributionResult = new HashMap<>();

    // Held while startup runs and acquired before connecting
    private final Object startupLock;
    private Callback callback;
    private GaldeliaStartup startup;
    private final ConsentParamFilter consentParamFilter = new ConsentParamFilter();

    public enum AppStoreType {
        unspecified, googleplay, amazon, other
    }

    /* Getting a Galdelia SDK instance
     * Returns a singleton instance of the Galdelia SDK interface
     *
     * Parameter
     *     Context - the application or activity context
     *     API Key - the Galdelia API key
     *
     * Returns the Galdelia SDK singleton, or null if the context or API key is null
     */

    public static GaldeliaSDK getInstance(Context context, String apiKey) {
        if (context == null || apiKey == null) return null;
        // Only the first successful call creates the singleton; later calls keep the original key,
        // secret and subversion.
        if (galdeliaSDK == null) galdeliaSDK = new GaldeliaSDK(context, apiKey, null, null);
        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    /* Getting a Galdelia SDK instance with shared secret
     * Returns a singleton instance of the Galdelia SDK interface
     *
     * Parameter
     *     Context - the application or activity context
     *     API Key - the Galdelia API key
     *     Shared Secret - secret used to sign the request parameters
     *
     * Returns the Galdelia SDK singleton, or null if the context or API key is null
     */
    public static GaldeliaSDK getInstanceWithSharedSecret(Context context, String apiKey, String sharedSecret) {
        if (context == null || apiKey == null) return null;
        if (galdeliaSDK == null) galdeliaSDK = new GaldeliaSDK(context, apiKey, sharedSecret, null);
        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    public static GaldeliaSDK getInstanceWithAppSubversion(Context context, String apiKey, Integer appSubversion) {
        if (context == null || apiKey == null) return null;
        if (galdeliaSDK == null) galdeliaSDK = new GaldeliaSDK(context, apiKey, null, appSubversion);
        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    public static GaldeliaSDK getInstanceWithAppSubversion(Context context, String apiKey, int appSubversion) {
        if (context == null || apiKey == null) return null;
        if (galdeliaSDK == null) galdeliaSDK = new GaldeliaSDK(context, apiKey, null, new Integer(appSubversion));
        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    public static GaldeliaSDK getInstanceWithSharedSecretAppSubversion(Context context, String apiKey, String sharedSecret, Integer appSubversion) {
        if (context == null || apiKey == null) return null;
        if (galdeliaSDK == null) galdeliaSDK = new GaldeliaSDK(context, apiKey, sharedSecret, appSubversion);
        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    public static GaldeliaSDK getInstanceWithSharedSecretAppSubversion(Context context, String apiKey, String sharedSecret, int appSubversion) {
        if (context == null || apiKey == null) return null;
        if (galdeliaSDK == null) galdeliaSDK = new GaldeliaSDK(context, apiKey, sharedSecret, new Integer (appSubversion));
        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    public void setAppStore(AppStoreType appStore) {
        // The store type is static and shared by all callers.
        GaldeliaSDK.appStoreType = appStore;
    }

    public static AppStoreType getAppStore() {
        return appStoreType;
    }

    /**
     * Returns the Analytics Installation ID
     */
    public String getAnalyticsInstallationId() {
        return new GaldeliaParams(new SharedPrefsStore(context)).getAnalyticsInstallationID();
    }

    /**
     * Requests the attribution info and passes it to the developer callback
     *
     * @param attributionInfoCallback callback to pass back a map of attribution params
     */
    public void getAttributionInfo(AttributionInfoCallback attributionInfoCallback) {
        executeRequestWithCallback("eventGetAttributionInfo", attributionInfoCallback);
    }

    /**
     * Opts out all parameters that collect PII
     */
    public void optOut() { consentParamFilter.optOut();
    }

    /**
     * Opts in all parameters that collect PII
     */
    public void optIn() {
        consentParamFilter.optIn();
    }

    /**
     * Opts in specific parameters that collect PII
     * @param parameters
     */
    public void optInParams(String[] parameters) {
        consentParamFilter.optInToParameters(parameters);
    }

    /**
     * Opts out specific parameters that collect PII
     * @param parameters
     */
    public void optOutParams(String[] parameters) { consentParamFilter.optOutOfParameters(parameters); }

    /**
     * Opts in or out of all parameters that collect PII, based on the user consent
     * stored by a consent management platform (CMP).
     * Returns whether the user opted in.
     */
    public boolean optInOutUsingCMP() {
        GDPRHelper gdprHelper = new GDPRHelper(context);
        boolean tcfResult = gdprHelper.optIn();
        if (tcfResult) {
            this.optIn();
        } else {
            this.optOut();
        }
        return tcfResult;
    }

    /**
     * Opt out of the Google DMA setting
     */
    public void optOutGoogleDMA() {
        GDPRHelper gdprHelper = new GDPRHelper(context);
        gdprHelper.setGoogleDMASetting(true);
    }

    /**
     * Opt in to the Google DMA setting
     */
    public void optInGoogleDMA() {
        GDPRHelper gdprHelper = new GDPRHelper(context);
        gdprHelper.setGoogleDMASetting(false);
    }

    /**
     * Sets the app subversion that is sent with the requests.
     * A value of 0 is not sent.
     *
     * @param appSubversion - Current version number of your app
     */
    public void appendAppSubversion(Integer appSubversion) {
        this.appSubversion = appSubversion;
    }

    public void appendAppSubversion(int appSubversion) {
        this.appSubversion = new Integer(appSubversion);
    }

    public void updateConversionValue(final int conversionValue) {
        Log.d("GaldeliaSDK", "update conversion value " + conversionValue);
        String eventName = "requestConversionUpdate";
        String eventId = EventKey.getEventKey(eventName, conversionValue);

        // If the event is already processing, drop it to help prevent double events from
        // being sent
        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            return;
        }

        // If we haven't sent a connect yet, we'll add to the request queue
        if (!connectSent.get()) {
            // Before connect succeeds, the value is queued and replayed by processQueue.
            addConversionUpdateRequestQueue(conversionValue);
            // If a connect call hasn't been made, make one
            if (connectTask == null) {
                connect();
            }
            return;
        }

        // Unlike events, a conversion update does not flush cached events.
        AsyncUpdateConversion updateConversionTask = new AsyncUpdateConversion(conversionValue);
        updateConversionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the minimum time in milliseconds between two connect calls;
     * connect calls made within this time are dropped.
     *
     * @param sessionTime
     */
    public void setSessionTime(long sessionTime) {
        this.connectThreshold = sessionTime;
    }

    /***
     * Marks the requests as sent from an Amazon sandbox environment.
     */
    public void setAmazonSandboxMode() {
        this.amazonSandboxMode = true;
    }

    /**
     * Starts a session for tracking with the Galdelia system.
     * This method should be called prior to making any event or transaction calls.
     */
    public void connect() {
        connect(null, null);
    }

    /**
     * Starts a session for tracking with the Galdelia system.
     * When opening a deep link, pass the deep link to this method.
     *
     * @param deeplink
     */
    public void connect(String deeplink) {
        connect(deeplink, null);
    }

    public void connect(String deeplink, String optMode) {
        Log.d("GaldeliaSDK", "Connecting...");
        // The match is case-insensitive and only "optin" or "optout" are recognised; any other
        // value leaves consent unchanged.
        if (optMode != null){
            if(optMode.toLowerCase().equals("optin")){
                this.optIn();
            } else if(optMode.toLowerCase().equals("optout")) {
                this.optOut();
            }
        }
        String eventId = "connect";
        if (deeplink != null) {
            // The deeplink is kept even when this connect is dropped. It is then added to every
            // later request built by getParams, not only to connect.
            deferredDeeplink = deeplink;
        }
        // The processing check records "connect" with the current time. connectTask stays non-null
        // until onPostExecute, which blocks overlapping connects.
        if (requestIsProcessing(eventId) || connectTask != null) {
            Log.d("GaldeliaSDK", "Dropping duplicate connect call");
            return;
        }
        // Do an async task to handle network communication
        connectTask = new AsyncConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fires an event with a given event name.
     *
     * @param eventName specifies the name of the event that will be reported.
     */
    public void eventWithName(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your event was not sent because the eventName was not valid.");
            return;
        }
        // This key must match the ones computed by AsyncEvent, addRequestQueue and processQueue so
        // that all of them refer to the same entry.
        String eventId = EventKey.getEventKey(eventName);

        // If the event is already processing, drop it to help prevent double events from
        // being sent
        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            // An event already waiting in the retry queue is let through inside the window, so its
            // replay is not lost.
            return;
        }

        // If we haven't sent a connect yet, we'll add to the request queue
        if (!connectSent.get()) {
            addRequestQueue(eventName);
            // If a connect call hasn't been made, make one
            if (connectTask == null) {
                connect();
            }
            return;
        }
        // If connect has been sent, handle it like normal
        handleCachedEvents();
        AsyncEvent eventTask = new AsyncEvent(eventName);
        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fires an event with a given event name and variable parameter value
     *
     * @param eventName  specifies the name of the event that will be reported.
     * @param eventValue specifies the parameter for the event.
     */
    @Deprecated
    public void eventWithNameAndValue(String eventName, String eventValue) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventValue)) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your event was not sent because the eventName or eventValue was not valid.");
            return;
        }
        String eventId = EventKey.getEventKey(eventName, eventValue);

        // If the event is already processing, drop it to help prevent double events from
        // being sent
        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            return;
        }

        // If we haven't sent a connect yet, we'll add to the request queue
        if (!connectSent.get()) {
            addRequestQueue(eventName, eventValue);
            // If a connect call hasn't been made, make one
            if (connectTask == null) {
                connect();
            }
            return;
        }
        // If connect has been sent, handle it like normal
        handleCachedEvents();
        AsyncEvent eventTask = new AsyncEvent(eventName, eventValue);
        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fires an event with a given event name and integer value.
     *
     * @param eventName  specifies the name of the event that will be reported.
     * @param eventValue specifies the parameter for the event. A value of 0 is not sent.
     */
    public void eventWithNameAndValue(String eventName, int eventValue) {
        if (TextUtils.isEmpty(eventName)) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your event was not sent because the eventName or eventValue is not valid.");
            return;
        }
        String eventId = EventKey.getEventKey(eventName, eventValue);

        // If the event is already processing, drop it to help prevent double events from
        // being sent
        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            return;
        }

        // If we haven't sent a connect yet, we'll add to the request queue
        if (!connectSent.get()) {
            addRequestQueue(eventName, eventValue);
            // If a connect call hasn't been made, make one
            if (connectTask == null) {
                connect();
            }
            return;
        }
        // If connect has been sent, handle it like normal
        handleCachedEvents();
        AsyncEvent eventTask = new AsyncEvent(eventName, eventValue);
        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs a transaction with details about the item and price paid.
     *
     * @param productId    is a unique identifier for the item purchased.
     * @param currencyCode is the currency code of the price.
     * @param quantity     of items purchased.
     * @param unitPrice    is the cost of an individual item. Multiply unitPrice * quantity for full cost.
     */

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice) {
        // The currency must be in CUR_SET and the quantity at least 1; unitPrice is not checked.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(currencyCode) ||
                !GaldeliaConsts.CUR_SET.contains(currencyCode) || quantity <= 0) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your purchase was not sent because you didn't have valid parameters.");
            return;
        }
        String eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice);

        // If the event is already processing, drop it to help prevent double events from
        // being sent
        if (requestIsProcessing(eventId)) {
            // Unlike the event methods there is no retry queue exemption here. processQueue clears
            // the processing entry before replaying a transaction.
            return;
        }

        // If we haven't sent a connect yet, we'll add to the request queue
        if (!connectSent.get()) {
            addRequestQueue(productId, currencyCode, quantity, unitPrice);
            // If a connect call hasn't been made, make one
            if (connectTask == null) {
                connect();
            }
            return;
        }
        handleCachedEvents();
        AsyncEvent eventTask = new AsyncEvent(productId, currencyCode, quantity, unitPrice);
        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Logs a transaction with details about the item and price paid.
     *
     * @param productId    is a unique identifier for the item purchased.
     * @param currencyCode is the currency code of the price.
     * @param quantity     of items purchased.
     * @param unitPrice    is the cost of an individual item. Multiply unitPrice * quantity for full cost.
     * @param purchaseData is the receipt data from Google
     * @param dataSignature is the receipt signature from Google
     */

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature) {
        String encodedPurchaseData;
        String encodedDataSignature;
        try {
            // Receipt data is URL-encoded before validation (a replay from processQueue passes the
            // values encoded at the first call). If UTF-8 is unsupported, the call falls back to
            // the plain transaction without receipt fields.
            encodedPurchaseData = isReplaying() ? purchaseData : URLEncoder.encode(purchaseData, "UTF-8");
            encodedDataSignature = isReplaying() ? dataSignature : URLEncoder.encode(dataSignature, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Conversion not possible; Settle for plain transaction instead
            e.printStackTrace();
            transaction(productId, currencyCode, quantity, unitPrice);
            return;
        }
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(currencyCode) ||
                !GaldeliaConsts.CUR_SET.contains(currencyCode) || quantity <= 0) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your purchase was not sent because you didn't have valid parameters.");
            return;
        }
        // The key is built from the encoded values, which are also the values queued and sent.
        String eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice, encodedPurchaseData, encodedDataSignature);

        // If the event is already processing, drop it to help prevent double events from
        // being sent
        if (requestIsProcessing(eventId)) {
            return;
        }

        // If we haven't sent a connect yet, we'll add to the request queue
        if (!connectSent.get()) {
            addRequestQueue(productId, currencyCode, quantity, unitPrice, encodedPurchaseData, encodedDataSignature);
            // If a connect call hasn't been made, make one
            if (connectTask == null) {
                connect();
            }
            return;
        }
        handleCachedEvents();
        AsyncEvent eventTask = new AsyncEvent(productId, currencyCode, quantity,
                unitPrice, encodedPurchaseData, encodedDataSignature);
        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs a transaction with details about the item, price paid and data needed for Amazon Android.
     *
     * @param productId    is a unique identifier for the item purchased.
     * @param currencyCode is the currency code of the price.
     * @param quantity     of items purchased.
     * @param unitPrice    is the cost of an individual item. Multiply unitPrice * quantity for full cost.
     * @param receiptId    receipt Id of transaction   .
     * @param userId       user Id of customer
     * @param purchaseData purchase data of transaction from Amazon
     *
     **/
    public void transactionAmazon(String productId, String currencyCode, int quantity, double unitPrice,
                                  String receiptId, String userId, String purchaseData) {
        // The raw purchase data is stored first and replaced with its encoded form only when it is
        // non-empty and not a replay from processQueue, which passes the data encoded at the first
        // call.
        Transaction transaction = new Transaction(AppStoreTypeEnum.AMAZON, productId, currencyCode, quantity, unitPrice, receiptId, userId, purchaseData, "");
        if (!TextUtils.isEmpty(purchaseData) && !isReplaying()) {
            try {
                transaction.setPurchaseData(URLEncoder.encode(purchaseData, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.d("GaldeliaSDK", "Galdelia WARNING: Your purchase was not sent because purchaseData failed to be encoded.");
            }
        }

        if (TextUtils.isEmpty(transaction.getProductId()) ||
                TextUtils.isEmpty(transaction.getCurrencyCode()) ||
                !GaldeliaConsts.CUR_SET.contains(transaction.getCurrencyCode()) ||
                transaction.getQuantity() <= 0 ||
                // This is required for Amazon
                TextUtils.isEmpty(transaction.getReceiptId()) ||
                TextUtils.isEmpty(transaction.getUserId())) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your purchase was not sent because you didn't have valid parameters.");
            return;
        }
        String eventId = EventKey.getEventKey(transaction);

        // If the event is already processing, drop it to help prevent double events from
        // being sent
        if (requestIsProcessing(eventId)) {
            return;
        }

        // If we haven't sent a connect yet, we'll add to the request queue
        if (!connectSent.get()) {
            addRequestQueue(transaction);
            // If a connect call hasn't been made, make one
            if (connectTask == null) {
                connect();
            }
            return;
        }
        handleCachedEvents();
        AsyncEvent eventTask = new AsyncEvent(transaction);
        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs a transaction with details about the item, price paid and data needed for Amazon Android.
     *
     * @param transaction transaction object with the following fields:
     *                    productId,
     *                    currencyCode of the price.
     *                    quantity of items purchased.
     *                    unitPrice is the cost of an individual item. Multiply unitPrice * quantity for full cost.
     *                    receiptId receipt Id of transaction
     *                    userId user Id of customer
     *                    purchaseData purchase data of transaction from Amazon
     */
    public void transactionAmazon(Transaction transaction) {
        transactionAmazon(transaction.getProductId(), transaction.getCurrencyCode(),
                transaction.getQuantity(), transaction.getUnitPrice(), transaction.getReceiptId(),
                transaction.getUserId(), transaction.getPurchaseData());
    }

    /**
     * Track AppLovin Ad Impressions
     *
     * @param impressionData
     */
    public void eventAdImpressionAppLovin(Object impressionData) {
        // ILRD must be enabled in the SDK config; otherwise the impression is logged and
        // discarded. Each overload checks this again.
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionAppLovin(AppLovinHelper.convertToJsonObject(context, impressionData));
    }

    public void eventAdImpressionAppLovin(String impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionAppLovin(getJsonObjectFromJsonString(impressionData));
    }

    public void eventAdImpressionAppLovin(JSONObject impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpression("applovin", impressionData);
    }

    /**
     * Track IronSource Ad Impressions
     *
     * @param impressionData
     */
    public void eventAdImpressionIronSource(Object impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionIronSource(IronSourceHelper.convertToJsonObject(impressionData));
    }

    public void eventAdImpressionIronSource(String impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionIronSource(getJsonObjectFromJsonString(impressionData));
    }

    public void eventAdImpressionIronSource(JSONObject impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpression("ironsource", impressionData);
    }

    /**
     * Track HyperBid Ad Impressions
     *
     * @param impressionData
     */
    public void eventAdImpressionHyperBid(Object impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionHyperBid(HyperBidHelper.convertToJsonObject(impressionData));
    }

    public void eventAdImpressionHyperBid(String impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionHyperBid(getJsonObjectFromJsonString(impressionData));
    }

    public void eventAdImpressionHyperBid(JSONObject impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpression("hyperbid", impressionData);
    }

    /**
     * Track AdMob Ad Impressions
     *
     * @param impressionData
     * @param additionalData
     */
    public void eventAdImpressionAdMob(Object impressionData, Object additionalData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionAdMob(AdMobHelper.convertToJsonObject(impressionData, additionalData));
    }

    public void eventAdImpressionAdMob(String impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionAdMob(getJsonObjectFromJsonString(impressionData));
    }

    public void eventAdImpressionAdMob(JSONObject impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpression("admob", impressionData);
    }

    /**
     * Track TopOn Ad Impressions
     *
     * @param impressionData
     */
    public void eventAdImpressionTopOn(Object impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionTopOn(TopOnHelper.convertToJsonObject(impressionData));
    }

    public void eventAdImpressionTopOn(String impressionData) {
        if (!isILRDfeatureEnabled()) return;
        try {
            // Unlike the AppLovin, IronSource, HyperBid and AdMob string overloads, invalid JSON
            // here sends nothing.
            eventAdImpressionTopOn(new JSONObject(impressionData));
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON TopOn object from string", e);
        }
    }

    public void eventAdImpressionTopOn(JSONObject impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpression("topon", impressionData);
    }

    /**
     * Track CAS Ad Impressions
     *
     * @param impressionData
     */
    public void eventAdImpressionCAS(Object impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionCAS(CASHelper.convertToJsonObject(impressionData));
    }

    public void eventAdImpressionCAS(String impressionData) {
        if (!isILRDfeatureEnabled()) return;
        try {
            eventAdImpressionCAS(new JSONObject(impressionData));
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON CAS object from string", e);
        }
    }

    public void eventAdImpressionCAS(JSONObject impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpression("cas", impressionData);
    }

    /**
     * Track TradPlus Ad Impressions
     *
     * @param impressionData
     */
    public void eventAdImpressionTradPlus(Object impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpressionTradPlus(TradPlusHelper.convertToJsonObject(impressionData));
    }

    public void eventAdImpressionTradPlus(String impressionData) {
        if (!isILRDfeatureEnabled()) return;
        try {
            eventAdImpressionTradPlus(new JSONObject(impressionData));
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON CAS object from string", e);
        }
    }

    public void eventAdImpressionTradPlus(JSONObject impressionData) {
        if (!isILRDfeatureEnabled()) return;
        eventAdImpression("tradplus", impressionData);
    }

    public void eventAdImpression(String adRevenueAdNetwork, JSONObject impressionData) {
        // Ad impressions bypass the connect check, the request queue and the duplicate window, and
        // are sent immediately.
        AsyncEvent eventTask = new AsyncEvent(adRevenueAdNetwork, impressionData);
        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This returns null on malformed input. Callers still send the impression, and AsyncEvent then
     * leaves out the impression fields.
     */
    private JSONObject getJsonObjectFromJsonString(String impressionData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(impressionData);
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON object from string", e);
        }

        return jsonObject;
    }

    public void getDeeplink(Callback callback) {
        executeRequestWithCallback("eventGetDeeplink", callback);
    }

    public static void setWrapperVersion(String version) {
        GaldeliaSDK.wrapperVersion = version;
    }

    private boolean isILRDfeatureEnabled() {
        if (!config.boolForKey(SDKConfigKeys.GaldeliaConfigKeyILRDEnabled)) {
            Log.d("GaldeliaSDK", "Received ILRD data, but ILRD feature is not enabled");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the customer user id for subsequent sessions
     * @param customerUserId
     */
    public void setCustomerUserId(String customerUserId) {
        SharedPreferences prefs = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
        Log.d("GaldeliaSDK", "Set customer user id " + customerUserId);
        prefs.edit().putString("customer_user_id", customerUserId).apply();
    }

    /**
     * Gets the customer user id for the current session
     */
    public String getCustomerUserId() {
        SharedPreferences prefs = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
        Log.d("GaldeliaSDK", "Get customer user id");
        return prefs.getString("customer_user_id", null);
    }


    /**
     * Tell the SDK to save events up if it can't send them
     * @param retryEnabled
     */
    public void setCacheEventSetting(Boolean retryEnabled) {
        GaldeliaDatasource datasource = new GaldeliaDatasource(context);
        datasource.setCacheEventSetting(retryEnabled);
    }

    /**
     * AsyncTask to handle Conversion Values updates
     */
    private class AsyncUpdateConversion extends AsyncTask<Void, Void, Boolean> {

        private Integer conversionValue;
        private Map<String, String> postParams;
        private String eventId;

        private AsyncUpdateConversion(Integer conversionValue) {
            this.conversionValue = conversionValue;
            this.eventId = EventKey.getEventKey("requestConversionUpdate", conversionValue.intValue());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("GaldeliaSDK", "Starting conversion task");
            boolean success = false;
            try {
                final String headerName = "Authorization";
                String headerValue = "Basic " + Base64.encodeToString(apiKey.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
                Map<String, String> headers = new HashMap<>();
                headers.put(headerName, headerValue);
                Map<String, String> paramsToSend = new HashMap<>();
                paramsToSend.put("conversion_value", conversionValue.toString());
                postParams = getParams(paramsToSend);
                HttpConnection connection = new HttpConnection();
                success = connection.connect("https://track.galdelia.com/v0/conversion-values", postParams, headers);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Failure re-queues the conversion value under its event id; success removes it.
            if (result)
                removeRequestQueue(this.eventId);
            else
                addConversionUpdateRequestQueue(this.conversionValue);
        }
    }

    private GaldeliaSDK(Context context, String apiKey, String sharedSecret, Integer appSubversion) {
        this(getStandardParams(context), apiKey, sharedSecret, appSubversion);
        // getStandardParams has already received the caller's context. Only this field is narrowed
        // to the application context.
        this.context = context.getApplicationContext();
    }

    private GaldeliaSDK(List<ParamProvider> paramProviders, String apiKey, String sharedSecret, Integer appSubversion) {
        this.apiKey = apiKey;
        this.sharedSecret = sharedSecret;
        this.appSubversion = appSubversion;
        this.startupLock = new Object();
        // One session id per SDK object; since the object is a singleton, this is one id per
        // process.
        this.sessionId = UUID.randomUUID().toString();
        this.config = new SDKConfig();

        this.paramProviders = paramProviders;

        GaldeliaUtils.startTime = new Date().getTime();
    }

    private static List<ParamProvider> getStandardParams(Context context) {
        List<ParamProvider> providers = new ArrayList<>();
        providers.add(new AndroidParams(context));
        providers.add(new GaldeliaParams(new SharedPrefsStore(context)));
        providers.add(new DMAParams(context));
        providers.add(new MetaReferrerParams(context));
        return providers;
    }

    /**
     * Fetch all startup parameters required before we connect to Galdelia, like Attribution params
     * The startup lock is held while the startup runs
     */
    private void startup() {
        // Every getInstance call runs a new startup. Each completed startup appends its params to
        // the shared provider list.
        startup = new GaldeliaStartup(context, new SharedPrefsStore(context));
        startup.callback = new GaldeliaStartup.StartupCallback() {
            @Override
            public void onStartupComplete(AttributionParams attributionParams, PlatformParams platformParams) {
                Log.d("GaldeliaStartup", "Startup completed");
                // Add the params gathered during startup to the param providers, under the list's
                // lock, which applyTrackingParams holds while it iterates on other threads
                synchronized (paramProviders) {
                    if(attributionParams != null){
                        // Providers are applied in list order, so these startup params are added
                        // after the standard ones.
                        paramProviders.add(attributionParams);
                    }
                    if(platformParams != null){
                        paramProviders.add(platformParams);
                    }
                }
            }
        };

        GaldeliaUtils.runAsync(() -> {
            synchronized (startupLock){
                startup.doStartup();
                Log.d("GaldeliaSDK", "Releasing startup lock");
            }
        });
    }

    /**
     * An Async Task used to handle sending install/session data to Galdelia
     * This builds the params of the POST request
     */
    private class AsyncConnect extends AsyncTask<Void, Void, Boolean> {

        private Map<String, String> postParams;

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("GaldeliaSDK", "Starting connect task");
            boolean success = false;
            try {
                final String headerName = "Authorization";
                String headerValue = "Basic " + Base64.encodeToString(apiKey.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
                Map<String, String> headers = new HashMap<>();
                headers.put(headerName, headerValue);

                //If the startup params are not ready yet, wait until the startup lock is released
                Log.d("GaldeliaSDK", "Ready to connect - lock available? " + isReadyToConnect());
                // This is the same lock the startup runnable holds while doStartup runs, so a
                // connect that starts during startup waits and then includes the params gathered
                // by startup.
                synchronized (startupLock) {
                    //Fill in the params in lock, once we acquire it
                    Log.d("GaldeliaSDK", "Acquired startup lock, sending connect.");
                    postParams = getParams();
                    HttpConnection connection = new HttpConnection();
                    success = connection.connect("https://track.galdelia.com/v0/event", postParams, headers);
                    return success;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return success;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The install flag is recorded only after a successful connect that actually carried
            // "referrer". It then serves as the default for clickedGaldeliaLink in the deeplink
            // callback.
            if(result && postParams != null && postParams.containsKey("referrer")){
                //If the referral param has been sent out, make note in shared prefs
                SharedPreferences prefs = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
                boolean referralSent = prefs.getBoolean("galdeliaInstallReferrerSent", false);
                if(!referralSent) {
                    Log.d("GaldeliaSDK", "Confirmed referral sent");
                    prefs.edit().putBoolean("galdeliaInstallReferrerSent", true).apply();
                }
            }
            // Using a synchronized block in case eventWithName is called while connect is a true
            // POST result, to avoid race condition
            // Set connectTask to null first; Process the queue second, once we know that connect was sent
            synchronized (connectSent) {
                // The flag is set under its own monitor before the queue is flushed. A failed
                // connect leaves it false, so later events keep queueing and can start a new
                // connect.
                connectSent.set(result);
            }
            // Clearing connectTask allows the next event or connect() call to start another
            // attempt.
            connectTask = null;
            if (result)
                processQueue();

        }
    }


    /**
     * True while processQueue replays a queued call on this thread: it holds the requestQueue lock
     * for the whole replay.
     */
    private boolean isReplaying(){
        return Thread.holdsLock(requestQueue);
    }

    /**
     * This is false until a startup has been created and has reported completion.
     */
    private boolean isReadyToConnect(){
        if(startup == null) return false;
        return startup.completed().get();
    }

    /**
     * Normalizes a deeplink that may be URL-encoded several times into a singly encoded form.
     * Returns an empty string if UTF-8 is not supported or the link holds a malformed escape such
     * as "%zz".
     *
     * @param encoded the deeplink
     * @return the encoded deeplink
     */
    private String decodeDeeplink(String encoded) {
        try {
            String decodedDeeplink;
            String decodeOne = URLDecoder.decode(encoded, "UTF-8");
            String decodeTwo = URLDecoder.decode(decodeOne, "UTF-8");
            String decodeThree = URLDecoder.decode(decodeTwo, "UTF-8");

            // Decoding stops at the first pass that changes nothing, then the result is encoded
            // once. Example: "a%2520b" decodes to "a%20b", then "a b", then "a b" again, so "a b"
            // is encoded to "a+b". If the link still changes after three passes, the raw input is
            // encoded as it is.
            if (encoded.equals(decodeOne)) {
                // one pass = no changes
                // Assume utf-8 encoded, encode and send
                decodedDeeplink = URLEncoder.encode(decodeOne, "UTF-8");
            } else if (decodeOne.equals(decodeTwo)) {
                // two passes = no changes
                // Assume double utf-8 encoded, encode once and send
                decodedDeeplink = URLEncoder.encode(decodeTwo, "UTF-8");
            } else if (decodeTwo.equals(decodeThree)) {
                // three passes = no changes
                // Assume triple utf-8 encoded, encode and send
                decodedDeeplink = URLEncoder.encode(decodeThree, "UTF-8");
            } else {
                // Keeps on changing = encode the original link
                decodedDeeplink = URLEncoder.encode(encoded, "UTF-8");
            }
            return decodedDeeplink;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void handleCachedEvents(){
        GaldeliaDatasource datasource = new GaldeliaDatasource(context);
        if (datasource.getCacheEventSetting()) {
            datasource.getAllEvents(events -> {
                // Events are read only when caching is enabled. An empty store sends nothing.
                if (events.isEmpty()) return;
                for (QueueEvent event: events) {
                    // A row whose replay is still in flight is skipped: its stamp stays until that
                    // task's onPostExecute (these reads run one at a time on the storage thread).
                    String eventId = EventKey.getEventKey(Integer.toString(event.getId()));
                    if (requestProcessingQueue.containsKey(eventId)) continue;
                    queueProcessingEvent(eventId);
                    // Every replayed event carries the total batch size, e.g. three cached events
                    // each get retry_items "3".
                    event.getParams().put("retry_items", Integer.toString(events.size()));
                    AsyncEvent asyncEvent = new AsyncEvent(event);
                    asyncEvent.executeOnExecutor((AsyncTask.THREAD_POOL_EXECUTOR));
                }
            });
        }
    }

    private Map<String, String> getParams(){
        return this.getParams(new HashMap<>());
    }

    /**
     * Compiles all of the data for the API call into a Map String<->String
     */
    private Map<String, String> getParams(Map<String, String> params) {
        // Any exception stops the remaining steps, and the partly built map is returned and sent
        // as it is.
        try {
            applyTrackingParams(params);
            addEphemeralDataToParams(params);
            addAppSubversionToParams(params);
            addDeeplinkToParams(params);
            addCustomerUserIdToParams(params);
            addRetryEnabledToParams(params);
            // The consent filter runs after all other params are added, so it can remove any of
            // them. The filtered map replaces the original.
            params = consentParamFilter.apply(params);
            // The signature is computed after the consent filter, so it covers exactly the keys
            // that are sent. Any key added after this line is outside the signature.
            addSignatureToParams(params);
            // The sandbox flag is added after signing, so it is not covered by the signature.
            addSandboxModeToParams(params);
        } catch(Exception e){
            e.printStackTrace();
        }
        return params;
    }

    private void applyTrackingParams(Map<String, String> params){
        synchronized (paramProviders) {
            for(ParamProvider provider : paramProviders){
                provider.apply(params);
            }
        }
    }

    /**
     * Adds items which may be computed at runtime
     * @param params
     */
    private void addEphemeralDataToParams(Map<String, String> params){
        params.put("session_id", sessionId);
        // This is the send time in epoch milliseconds, taken when the params are built.
        params.put("sent_at", String.valueOf(new Date().getTime()));
    }

    private void addAppSubversionToParams(Map<String, String> params){
        if (appSubversion != null) {
            // A subversion of 0, like null, is left out.
            if (appSubversion != 0) {
                params.put("app_subversion", String.valueOf(appSubversion));
            }
        }
    }

    private void addDeeplinkToParams(Map<String, String> params){
        if (deferredDeeplink != null) {
            params.put("deeplink_url", decodeDeeplink(deferredDeeplink));
        }
    }

    private void addCustomerUserIdToParams(Map<String, String> params){
        // The id is put even when it is null, and it is read again for every request; the consent
        // filter runs later.
        params.put("customer_user_id", getCustomerUserId());
    }

    private void addRetryEnabledToParams(Map<String, String> params){
        GaldeliaDatasource datasource = new GaldeliaDatasource(context);
        params.put("retry_enabled", datasource.getCacheEventSetting().toString());
    }

    private void addSignatureToParams(Map<String, String> params){
        if (sharedSecret != null) {
            String signature = GaldeliaUtils.getHMACSignature(params, sharedSecret);
            params.put("signature", signature);
        }
    }

    private void addSandboxModeToParams(Map<String, String> params){
        if(amazonSandboxMode){
            params.put("sandbox", "true");
        }
    }

    /**
     * AsyncTask to handle Galdelia API Calls for normal events, transaction events
     */
    private class AsyncEvent extends AsyncTask<Void, Void, Boolean> {

        private int intValue = 0;
        private String name;
        private String value;
        private String productId;
        private String currencyCode;
        private int quantity;
        private double unitPrice;
        private String receiptId;
        private String userId;
        private String purchaseData;
        private String dataSignature;
        private Map<String, String> params;
        private String postURL = "https://track.galdelia.com/v0/event";
        private String type;
        private String eventId;
        private QueueEvent event;

        private String adRevenueAdNetwork;
        private JSONObject adImpressionData;

        private AsyncEvent(String eventName) {
            type = "eventName";
            this.eventId = EventKey.getEventKey(eventName);
            this.name = eventName;
        }

        /**
         * Initializes the AsyncEvent with an event name and event value
         *
         * @param name
         * @param value
         */
        private AsyncEvent(String name, String value) {
            type = "eventNameValue";
            this.eventId = EventKey.getEventKey(name, value);
            this.name = name;
            this.value = value;
        }

        /**
         * Initializes the AsyncEvent with an event name and int value
         * A value of 0 is not sent
         *
         * @param name
         */
        private AsyncEvent(String name, int value) {
            type = "eventNameIntValue";
            this.eventId = EventKey.getEventKey(name, value);
            this.name = name;
            this.intValue = value;
        }

        /**
         * Initializes the AsyncEvent with a transaction
         *
         * @param productId
         * @param currencyCode
         * @param quantity
         * @param unitPrice
         */
        private AsyncEvent(String productId, String currencyCode, int quantity, double unitPrice) {
            type = "eventNameTransaction";
            eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice);
            // The purchase endpoint is also what makes doInBackground add the purchase fields.
            postURL = "https://track.galdelia.com/v0/purchase";

            this.productId = productId;
            this.currencyCode = currencyCode;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
        }

        /**
         * Initializes the AsyncEvent with a transaction and receipt
         *
         * @param productId
         * @param currencyCode
         * @param quantity
         * @param unitPrice
         * @param purchaseData
         * @param dataSignature
         */
        private AsyncEvent(String productId, String currencyCode, int quantity, double unitPrice,
                           String purchaseData, String dataSignature) {
            type = "eventNameTransactionData";
            eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice, purchaseData, dataSignature);
            postURL = "https://track.galdelia.com/v0/purchase";

            this.productId = productId;
            this.currencyCode = currencyCode;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }

        /**
         * Initializes the AsyncEvent with a transaction and receipt and user Id
         *
         * @param transaction
         */
        private AsyncEvent(Transaction transaction) {
            // The transaction supplies its own type, which processQueue matches as
            // "eventNameTransactionAmazon".
            type = transaction.transactionEventName();
            eventId = EventKey.getEventKey(transaction);
            postURL = "https://track.galdelia.com/v0/purchase";

            this.productId = transaction.getProductId();
            this.currencyCode = transaction.getCurrencyCode();
            this.quantity = transaction.getQuantity();
            this.unitPrice = transaction.getUnitPrice();
            this.receiptId = transaction.getReceiptId();
            this.userId = transaction.getUserId();
            this.purchaseData = transaction.getPurchaseData();
        }

        private AsyncEvent(String adRevenueAdNetwork, JSONObject adImpressionData) {
            switch (adRevenueAdNetwork) {
                case "applovin":
                    type = "eventAdImpressionDataAppLovin";
                    postURL = "https://track.galdelia.com/v0/ad_impressions/max";
                    break;
                case "ironsource":
                    type = "eventAdImpressionDataIronSource";
                    postURL = "https://track.galdelia.com/v0/ad_impressions/ironsource";
                    break;
                case "hyperbid":
                    type = "eventAdImpressionDataHyperBid";
                    postURL = "https://track.galdelia.com/v0/ad_impressions/hyperbid";
                    break;
                case "admob":
                    type = "eventAdImpressionDataAdMob";
                    postURL = "https://track.galdelia.com/v0/ad_impressions/admob";
                    break;
                case "topon":
                    type = "eventAdImpressionDataTopOn";
                    postURL = "https://track.galdelia.com/v0/ad_impressions/topon";
                    break;
                case "cas":
                    type = "eventAdImpressionDataCAS";
                    postURL = "https://track.galdelia.com/v0/ad_impressions/cas";
                    break;
                case "tradplus":
                    type = "eventAdImpressionDataTradPlus";
                    postURL = "https://track.galdelia.com/v0/ad_impressions/tradplus";
                    break;
                default:
                    // An unknown network name falls back to the generic endpoint, and its raw name
                    // is used as the param prefix.
                    type = "eventAdImpressionData";
                    postURL = "https://track.galdelia.com/v0/ad_impression";
                    break;
            }
            this.adRevenueAdNetwork = adRevenueAdNetwork;
            // The session id is part of the key, so identical impression data in different
            // sessions gives different ids.
            this.eventId = EventKey.getEventKey(adRevenueAdNetwork, adImpressionData, sessionId);
            this.adImpressionData = adImpressionData;
        }

        private AsyncEvent(QueueEvent event) {
            this.params = event.getParams();
            this.postURL = event.getEndpoint();
            this.event = event;
            // Cached events are keyed by their storage id.
            this.eventId = EventKey.getEventKey(Integer.toString(event.getId()));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String eventName = this.name;
                if (this.name == null)
                    eventName = "";
                boolean success = false;
                try {
                    Map<String, String> params;
                    // Events loaded from the cache carry the params saved when they first failed.
                    // They are resent as they are, without fresh session data, and "event" is not
                    // overwritten.
                    if(this.params == null){
                        params = getParams();
                    } else {
                        params = this.params;
                    }

                    if (this.params == null) {
                        params.put("event", eventName);
                    }
                    // If value was an integer, add that to the params
                    if (value == null && intValue != 0) {
                        // An int value of 0 is never sent; a string value takes precedence over
                        // the int value.
                        params.put("value", Integer.toString(intValue));
                    }
                    // Add event value if it exists
                    if (value != null) {
                        params.put("value", value);
                    }
                    // Purchase fields are added only to fresh params for the purchase endpoint; a
                    // purchase loaded from the cache already carries them, and this task has none.
                    if (this.params == null && postURL.equals("https://track.galdelia.com/v0/purchase")) {
                        params.put("currency", currencyCode);
                        params.put("product_id", productId);
                        params.put("quantity", String.valueOf(quantity));
                        params.put("price", String.valueOf(unitPrice));
                        if (dataSignature != null) {
                            // This uses the same "signature" key as the HMAC from getParams, so a
                            // receipt signature replaces it.
                            params.put("signature", dataSignature);
                        }
                        if (purchaseData != null) {
                            params.put("receipt", purchaseData); // Signed purchase data
                        }
                        if (receiptId != null) {
                            params.put("receipt_id", receiptId);
                        }
                        if (userId != null) {
                            params.put("user_id", userId);
                        }
                    }

                    if (!TextUtils.isEmpty(adRevenueAdNetwork) && adImpressionData != null) {
                        String adRevenueKey;
                        String adRevenueValueKey;

                        switch (adRevenueAdNetwork) {
                            case "applovin":
                                adRevenueKey = "max";
                                adRevenueValueKey = "revenue";
                                break;
                            case "ironsource":
                                adRevenueKey = "ironsource";
                                adRevenueValueKey = "revenue";
                                break;
                            case "hyperbid":
                                adRevenueKey = "hyperbid";
                                adRevenueValueKey = "publisher_revenue";
                                break;
                            case "admob":
                                adRevenueKey = "admob";
                                adRevenueValueKey = "value_micros";
                                break;
                            case "topon":
                                adRevenueKey = "topon";
                                adRevenueValueKey = "publisher_revenue";
                                break;
                            case "cas":
                                adRevenueKey = "cas";
                                adRevenueValueKey = "revenue";
                                break;
                            case "tradplus":
                                adRevenueKey = "tradplus";
                                adRevenueValueKey = "revenue";
                                break;
                            default:
                                adRevenueKey = adRevenueAdNetwork;
                                adRevenueValueKey = "publisher_revenue";
                        }

                        params.put("ad_revenue_mediation", adRevenueAdNetwork);

                        try {
                            Double revenueMicros;
                            Double revenue;

                            // AdMob reports micros; the other networks report the decimal value
                            if ("admob".equals(adRevenueAdNetwork)) {
                                // AdMob reports value_micros, so dividing by 1,000,000 gives the
                                // decimal amount, e.g. 1500000 gives 1.5.
                                revenueMicros = adImpressionData.getDouble(adRevenueValueKey);
                                revenue = revenueMicros / 1000000;
                            } else {
                                // The other networks report a decimal amount, and the micro value
                                // is derived from it, e.g. 0.002 gives 2000.
                                revenue = adImpressionData.getDouble(adRevenueValueKey);
                                revenueMicros = revenue * 1000000;
                            }

                            DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
                            // Locale.ENGLISH fixes '.' as the decimal separator. The pattern has
                            // no grouping and many fraction digits, so small values print in full,
                            // e.g. 1.0E-6 prints as "0.000001".
                            formatter.applyPattern("################################################.###########################################");

                            String revenueToString = formatter.format(revenue);

                            if(revenueToString != null) {
                                params.put(adRevenueKey + "[publisher_revenue_decimal]", revenueToString);
                            }

                            String revenueMicrosToString = formatter.format(revenueMicros);

                            if(revenueMicrosToString != null) {
                                params.put(adRevenueKey + "[publisher_revenue_micro]", revenueMicrosToString);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Iterator<String> keys = adImpressionData.keys();
                        while (keys.hasNext()) {
                            String currentKey = keys.next();
                            String value = adImpressionData.getString(currentKey);
                            String newKey = adRevenueKey + "[" + currentKey + "]";

                            params.put(newKey, value);
                        }
                    }

                    final String headerName = "Authorization";
                    String headerValue = "Basic " + Base64.encodeToString(apiKey.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
                    Map<String, String> headers = new HashMap<>();
                    headers.put(headerName, headerValue);

                    HttpConnection connection = new HttpConnection();
                    Pair<Boolean, Boolean> response = connection.connectWithRetryCheck(postURL, params, headers);
                    GaldeliaDatasource datasource = new GaldeliaDatasource(context);
                    // A cached event is deleted from storage only when it succeeds. A new event is
                    // stored only when it failed, the response's second flag is set and caching is
                    // on. Events loaded from the cache are never stored again.
                    if (response.first && datasource.getCacheEventSetting() && this.event != null) {
                        datasource.deleteEvent(this.event);
                    } else if (!response.first && response.second && datasource.getCacheEventSetting() && this.event == null) {
                        QueueEvent cachedEvent = new QueueEvent();
                        cachedEvent.setDate(new Date());
                        cachedEvent.setEndpoint(postURL);
                        cachedEvent.setParams(params);
                        handleCacheEvent(cachedEvent);
                    }
                    success = response.first;
                } catch (Exception e) {
                }
                // Any exception inside the send leaves success false, so the event goes through
                // the failure path in onPostExecute.
                return success;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                // Only add events that weren't loaded from the cache to the retry queue
                if(this.event == null) {
                    // The type decides whether the event can be queued. Ad impression and
                    // conversion tasks match no case in addRequestQueue(AsyncEvent), so they are
                    // not queued. Cached events that fail stay in storage and fall through to the
                    // cleanup below.
                    addRequestQueue(this);
                    return;
                }
            }

            // Clear from the retry queue in case it's there
            removeRequestQueue(eventId);
            // Clear from the processing queue in case it's there
            removeProcessingRequest(eventId);
        }

        void handleCacheEvent(QueueEvent event) {
            GaldeliaDatasource datasource = new GaldeliaDatasource(context);
            // The event is inserted only when no stored event has identical params, which keeps
            // repeated failures from being stored twice.
            datasource.getEventWithParams(event.getParams(), events -> {
                if (events.isEmpty())
                    datasource.insertEvent(event);
            });
        }

        public void setGoogleDMAParameters(boolean adPersonalization, boolean adUserData) {
            GDPRHelper gdprHelper = new GDPRHelper(context);
            gdprHelper.setGoogleDMAParameters(adPersonalization, adUserData);
        }
    }

    /**
     * This private class is used for fetching deferred deeplink data
     */
    private class AsyncGetDeeplink extends AsyncTask<Callback, Void, String> {
        private final Callback callback;

        public AsyncGetDeeplink(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Callback... params) {
            String result = null;
            Boolean firstLaunchKeyValue = true;
            SharedPreferences galdeliaPrefs = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
            // The first-launch value is read before it is cleared, so only the first fetch after
            // install reports true. commit() writes synchronously on this background thread.
            firstLaunchKeyValue = galdeliaPrefs.getBoolean("galdeliaFirstLaunchKey", true);
            if (isReadyToConnect()) {
                if(firstLaunchKeyValue)
                    galdeliaPrefs.edit().putBoolean("galdeliaFirstLaunchKey", false).commit();
                Map<String, String> postParams = getParams();
                postParams.put("api_key", apiKey);
                HttpConnection con = new HttpConnection();
                result = con.getUser("https://track.galdelia.com/v0/user", postParams);
                if (result != null) {
                    sendResultToCallback(callback, result, firstLaunchKeyValue);
                }
                return result;
            }
            else {
                // Startup is not finished here. The callback is kept on the SDK, and the fetch
                // proceeds after a fixed 5 s wait whether or not startup has completed by then.
                GaldeliaSDK.this.callback = this.callback;
                try {
                    Thread.sleep(5000L);
                    if(firstLaunchKeyValue)
                        galdeliaPrefs.edit().putBoolean("galdeliaFirstLaunchKey", false).commit();
                    Map<String, String> postParams = getParams();
                    postParams.put("api_key", apiKey);
                    HttpConnection con = new HttpConnection();
                    result = con.getUser("https://track.galdelia.com/v0/user", postParams);
                    if (result != null) {
                        sendResultToCallback(callback, result, firstLaunchKeyValue);
                    }
                    return result;
                }
                catch (InterruptedException e){
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute (String result){
            processOnPostExecuteCallback(result, "eventGetDeeplink", callback);
        }
    }

    private void sendResultToCallback(final Callback callback, String userJson, final boolean firstLaunch) {
        // This flag is static, so the deeplink callback is delivered at most once per process,
        // even across several getDeeplink calls.
        if (deepLinkSent.get()) {
            return;
        }
        deepLinkSent.set(true);
        Map<String, String> handlerData = new HashMap<>();
        if (userJson != null) {
            try {
                JSONObject reader = new JSONObject(userJson);
                if (reader.length() > 0) {
                    JSONArray keys = reader.names();
                    for (int i = 0; i < keys.length(); i++) {
                        handlerData.put(keys.getString(i), reader.getString(keys.getString(i)));

                    }
                    result = handlerData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences prefs = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
            // When no ad_network is returned, this falls back to whether the install referrer was
            // sent. When ad_network is present, any value other than "organic" counts as a click.
            clickedGaldeliaLink = prefs.getBoolean("galdeliaInstallReferrerSent", false);
            if (handlerData.get("ad_network") != null) {
                clickedGaldeliaLink = !Objects.equals(handlerData.get("ad_network"), "organic");
            }
        }
        // The callback always runs on the main thread. It receives the last parsed result, which
        // is an empty map when nothing has parsed yet.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(clickedGaldeliaLink, firstLaunch, result);
            }
        });
    }

    /**
     * This private class is used for fetching attribution info
     * and retrying if no data is returned.
     * This class also implements exponential backoff.
     */
    private class AsyncGetAttributionInfo extends AsyncTask<Callback, Void, String> {
        private final AttributionInfoCallback attributionInfoCallback;

        public AsyncGetAttributionInfo(AttributionInfoCallback attributionInfoCallback) {
            this.attributionInfoCallback = attributionInfoCallback;
        }

        @Override
        protected String doInBackground(Callback... params) {
            String attributionInfoData = null;
            try {
                //retry with backoff until we get data
                for (int i = 0; i < FETCH_ATTRIBUTION_INFO_DATA_RETRY_COUNT; i++) {
                    Log.d("GaldeliaSDK", "Attempting to retrieve getAttributionInfo, attempt " +
                            (i + 1) + " of " + FETCH_ATTRIBUTION_INFO_DATA_RETRY_COUNT);
                    //only try to do anything if we are ready to connect
                    if (isReadyToConnect()) {
                        attributionInfoData = fetchAndReturnUserData();
                    }
                    //if we get non-empty data
                    if (attributionInfoData != null && !attributionInfoData.replaceAll("[\\s]+", "").equals("{}")) {
                        // This is reached only when the body, with whitespace removed, is not
                        // "{}"; a body of "{ }" counts as empty and is retried.
                        return attributionInfoData;
                    }
                    //exponential backoff
                    double jitter = 0.5 + Math.random();
                    // The delay is 2^i seconds scaled by a random factor in [0.5, 1.5), capped at
                    // 10 s. Attempt 1 waits 0.5 to 1.5 s and attempt 3 waits 2 to 6 s. Attempts 4
                    // and 5 can reach 12 s and 24 s, so the cap applies to them.
                    Thread.sleep(Math.min((long) (Math.pow(2, i) * 1000 * jitter), FETCH_ATTRIBUTION_INFO_DATA_MAX_BACKOFF_TIME));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
            return attributionInfoData;
        }

        /**
         * The callback is invoked for any non-null response, including an empty object, before the
         * loop decides whether to retry. So it may fire once per attempt.
         */
        private String fetchAndReturnUserData() {
            Map<String, String> postParams = getParams();
            postParams.put("api_key", apiKey);
            String attributionInfoData = new HttpConnection().getUser("https://track.galdelia.com/v0/user", postParams);

            if (attributionInfoData != null) {
                sendResultToAttributionInfoCallback(attributionInfoCallback, attributionInfoData);
            }
            return attributionInfoData;
        }

        @Override
        protected void onPostExecute(String result) {
            processOnPostExecuteCallback(result, "eventGetAttributionInfo", attributionInfoCallback);
        }
    }

    private void sendResultToAttributionInfoCallback(final AttributionInfoCallback attributionInfoCallback, String attributionInfoData) {
        Map<String, String> handlerData = new HashMap<>();
        if (attributionInfoData != null) {
            try {
                JSONObject reader = new JSONObject(attributionInfoData);
                if (reader.length() > 0) {
                    // Only these keys are passed on; a key missing from the response maps to null.
                    handlerData.put("ad_network", reader.optString("ad_network", null));
                    handlerData.put("campaign_name", reader.optString("campaign_name", null));
                    handlerData.put("campaign_id", reader.optString("campaign_id", null));
                    handlerData.put("advertising_id", reader.optString("advertising_id", null));
                    handlerData.put("creative_name", reader.optString("creative_name", null));
                    handlerData.put("site_id", reader.optString("site_id", null));
                    handlerData.put("remote_campaign_id", reader.optString("remote_campaign_id", null));
                    handlerData.put(DEEPLINK_URL, reader.optString(DEEPLINK_URL, null));
                    handlerData.put("click_id", reader.optString("click_id", null));
                    // The result is replaced only by a non-empty object; otherwise the previous
                    // result, initially empty, is delivered again.
                    attributionResult = handlerData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //noinspection ConstantConditions
                attributionInfoCallback.onSuccess(attributionResult);
            }
        });
    }

    /**
     * The event name itself is the processing key, so a second call of the same kind within 1000
     * ms is dropped.
     */
    private void executeRequestWithCallback(String eventName, BasicCallback callback) {
        // If the event is already processing, drop it to help prevent double events from
        // being sent
        if (requestIsProcessing(eventName))
            return;

        // If we haven't sent a connect yet, we'll add to the request queue
        if (!connectSent.get()) {
            addRequestQueue(eventName, callback);
            // If a connect call hasn't been made, make one
            if (connectTask == null) {
                connect();
            }
            return;
        }
        // If connect has been sent, handle it like normal
        startAsyncTask(eventName, callback);
    }

    private void startAsyncTask(String eventName, BasicCallback callback) {
        // Only the deeplink and attribution requests are routed here; any other name throws.
        switch (eventName) {
            case "eventGetDeeplink":
                AsyncGetDeeplink getDeeplinkTask = new AsyncGetDeeplink((Callback) callback);
                getDeeplinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case "eventGetAttributionInfo":
                AsyncGetAttributionInfo getAttributionInfoTask = new AsyncGetAttributionInfo((AttributionInfoCallback) callback);
                getAttributionInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                throw new IllegalStateException("Unexpected event name in executing request with callback: "+eventName);
        }
    }

    /**
     * A response without data puts the request into the retry queue, so it is replayed after the
     * next successful connect.
     */
    private void processOnPostExecuteCallback(String result, String eventName, BasicCallback callback) {
        // Only add to retry queue when the endpoint should always return data and doesn't
        if (hasJsonData(result)) {
            // Remove this item from the queue in case it was there
            removeRequestQueue(eventName);
        } else {
            // Otherwise, add this request to the queue
            addRequestQueue(eventName, callback);
        }
    }

    /**
     * This returns true only for a parseable JSON object with at least one key; an empty,
     * non-object or "{}" response counts as no data.
     */
    private boolean hasJsonData(String rawJson) {
        if (TextUtils.isEmpty(rawJson))
            return false;

        boolean hasData = false;
        try {
            JSONObject reader = new JSONObject(rawJson);
            if (reader.length() > 0) {
                hasData = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return hasData;
    }

    // Utilities to add/remove items from the request queue, which is used for replaying events
    // when the SDK is initiated
    private boolean addRequestQueue(String eventName) {
        // Synchronize on the request queue in case this is called during requestQueue execution
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(eventName);
            // The first queued entry with a given key wins; later duplicates return false and are
            // not stored.
            if (requestQueue.containsKey(eventId))
                return false;
            EventName name = new EventName(eventName);
            requestQueue.put(eventId, name);
            return true;
        }
    }

    private boolean addRequestQueue(String eventName, String eventValue) {
        // Synchronize on the request queue in case this is called during requestQueue execution
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(eventName, eventValue);
            if (requestQueue.containsKey(eventId))
                return false;
            EventName name = new EventName(eventName, eventValue);
            requestQueue.put(eventId, name);
            return true;
        }
    }

    private boolean addRequestQueue(String eventName, int eventValue) {
        // Synchronize on the request queue in case this is called during requestQueue execution
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(eventName, eventValue);
            if (requestQueue.containsKey(eventId))
                return false;
            EventName name = new EventName(eventName, eventValue);
            requestQueue.put(eventId, name);
            return true;
        }
    }

    private boolean addRequestQueue(Transaction transaction) {
        // Synchronize on the request queue in case this is called during requestQueue execution
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(transaction);
            if (requestQueue.containsKey(eventId))
                return false;
            EventName name = new EventName(transaction);
            requestQueue.put(eventId, name);
            return true;
        }
    }

   private boolean addConversionUpdateRequestQueue(int conversionValue) {
        // Synchronize on the request queue in case this is called during requestQueue execution
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey("requestConversionUpdate", conversionValue);
            if (requestQueue.containsKey(eventId))
                return false;
            // The event id is stored as the entry's name, and processQueue passes it back to
            // EventKey.getEventKey.
            EventName name = new EventName(eventId, "requestConversionUpdate", conversionValue);
            requestQueue.put(eventId, name);
            return true;
        }
    }

    private boolean addRequestQueue(String productId, String currencyCode, int quantity, double unitPrice) {
        // Synchronize on the request queue in case this is called during requestQueue execution
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice);
            if (requestQueue.containsKey(eventId))
                return false;
            EventName name = new EventName(productId, currencyCode, quantity, unitPrice);
            requestQueue.put(eventId, name);
            return true;
        }
    }

    private boolean addRequestQueue(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature) {
        // Synchronize on the request queue in case this is called during requestQueue execution
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice, purchaseData, dataSignature);
            if (requestQueue.containsKey(eventId))
                return false;
            EventName name = new EventName(productId, currencyCode, quantity, unitPrice, purchaseData, dataSignature);
            requestQueue.put(eventId, name);
            return true;
        }
    }

    /**
     * Callback requests are keyed by the raw event name, so only the first callback of each kind
     * is kept while queued.
     */
    private boolean addRequestQueue(String eventName, BasicCallback callback) {
        // Synchronize on the request queue in case this is called during requestQueue execution
        synchronized (requestQueue) {
            if (requestQueue.containsKey(eventName))
                return false;
            EventName name = new EventName(eventName, callback);
            requestQueue.put(eventName, name);
            return true;
        }
    }

    private boolean addRequestQueue(AsyncEvent asyncEvent) {
        switch (asyncEvent.type){
            case "eventName":
                return addRequestQueue(asyncEvent.name);
            case "eventNameValue":
                return addRequestQueue(asyncEvent.name, asyncEvent.value);
            case "eventNameIntValue":
                return addRequestQueue(asyncEvent.name, asyncEvent.intValue);
            case "eventNameTransaction":
                return addRequestQueue(asyncEvent.productId, asyncEvent.currencyCode, asyncEvent.quantity, asyncEvent.unitPrice);
            case "eventNameTransactionData":
                return addRequestQueue(asyncEvent.productId, asyncEvent.currencyCode, asyncEvent.quantity, asyncEvent.unitPrice, asyncEvent.purchaseData, asyncEvent.dataSignature);
            case "eventNameTransactionAmazon":
                return addRequestQueue(new Transaction(AppStoreTypeEnum.AMAZON, asyncEvent.productId, asyncEvent.currencyCode, asyncEvent.quantity, asyncEvent.unitPrice, asyncEvent.receiptId, asyncEvent.userId, asyncEvent.purchaseData, ""));
        }
        return false;
    }

    private boolean removeRequestQueue(String eventId) {
        if (requestQueue.containsKey(eventId)) {
            requestQueue.remove(eventId);
            return true;
        }
        return false;
    }

    private boolean inRequestQueue(String eventId) {
        return requestQueue.containsKey(eventId);
    }

    // Utilities to add/remove items from the request processing queue, which is used to control
    // how many events of the same type are sent during intervals
    private boolean requestIsProcessing(String eventId) {
        // Checking also records: an id not yet present is stored with the current time and false
        // is returned, so the first call for an id claims it. A repeat within the threshold
        // returns true and is dropped. Example: an event at t=0 is recorded; the same event at
        // t=400 ms is dropped; at t=1200 ms the entry is removed and false is returned, but it is
        // not recorded again.
        if (requestProcessingQueue.containsKey(eventId)) {
            long timeDifference = (new Date().getTime()) - requestProcessingQueue.get(eventId);
            // With the default connectThreshold of 0 the difference is always at least the
            // threshold, so connect calls are never dropped by time. They are only held back by
            // connectTask in connect().
            long threshold = eventId.equals("connect") ? connectThreshold : requestThreshold;
            if (timeDifference >= threshold) {
                removeProcessingRequest(eventId);
                return false;
            } else {
                return true;
            }
        } else {
            queueProcessingEvent(eventId);
            return false;
        }
    }

    private boolean queueProcessingEvent(String eventId) {
        long startTime = new Date().getTime();
        requestProcessingQueue.put(eventId, startTime);
        return true;
    }

    private boolean removeProcessingRequest(String eventId) {
        if (requestProcessingQueue.containsKey(eventId)) {
            requestProcessingQueue.remove(eventId);
            return true;
        }
        return false;
    }

    /**
     * This method is used to flush the request queue; this is done to make sure that any events
     * that have already been made are sent when a successful connect call has been made.
     */
    private void processQueue() {
        // Synchronize on the request queue in case other events are being reported
        // while the queue is being cleared
        synchronized (requestQueue) {
            // Each replay first clears the id's processing entry, so requestIsProcessing does not
            // drop it. Because connectSent is true by now, the replayed call sends at once instead
            // of queueing again. The lock is the map's own monitor, which
            // Collections.synchronizedMap requires for iteration.
            for (Map.Entry<String, Object> entry : requestQueue.entrySet()) {
                EventName eventName = (EventName) entry.getValue();
                String eventType = eventName.getType();
                if (eventType.equals("eventName")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getName()));
                    eventWithName(eventName.getName());
                } else if (eventType.equals("eventNameValue")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getName(), eventName.getValue()));
                    eventWithNameAndValue(eventName.getName(), eventName.getValue());
                } else if (eventType.equals("eventNameIntValue")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getName(), eventName.getIntValue()));
                    eventWithNameAndValue(eventName.getName(), eventName.getIntValue());
                } else if (eventType.equals("eventNameTransaction")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getProductId(), eventName.getCurrencyCode(), eventName.getQuantity(), eventName.getUnitPrice()));
                    transaction(eventName.getProductId(), eventName.getCurrencyCode(), eventName.getQuantity(), eventName.getUnitPrice());
                } else if (eventType.equals("eventNameTransactionData")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getProductId(), eventName.getCurrencyCode(), eventName.getQuantity(), eventName.getUnitPrice(), eventName.getPurchaseData(), eventName.getDataSignature()));
                    transaction(eventName.getProductId(), eventName.getCurrencyCode(), eventName.getQuantity(), eventName.getUnitPrice(), eventName.getPurchaseData(), eventName.getDataSignature());
                } else if (eventType.equals("eventNameTransactionAmazon")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getProductId(), eventName.getCurrencyCode(), eventName.getQuantity(), eventName.getUnitPrice(), eventName.getReceiptId(), eventName.getUserId(), eventName.getPurchaseData()));
                    transactionAmazon(eventName.getTransactionData());
                } else if (eventType.equals("eventGetDeeplink")) {
                    removeProcessingRequest("eventGetDeeplink");
                    getDeeplink(eventName.getDeferredDeeplinkCallback());
                } else if (eventType.equals("eventGetAttributionInfo")) {
                    removeProcessingRequest("eventGetAttributionInfo");
                    getAttributionInfo(eventName.getAttributionInfoCallback());
                } else if (eventType.equals("eventAdImpressionDataAppLovin")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getAdImpressionAdNetwork(), eventName.getAdImpressionData(), sessionId));
                    eventAdImpressionAppLovin(eventName.getAdImpressionData());
                } else if (eventType.equals("eventAdImpressionDataIronSource")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getAdImpressionAdNetwork(), eventName.getAdImpressionData(), sessionId));
                    eventAdImpressionIronSource(eventName.getAdImpressionData());
                } else if (eventType.equals("eventAdImpressionDataHyperBid")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getAdImpressionAdNetwork(), eventName.getAdImpressionData(), sessionId));
                    eventAdImpressionHyperBid(eventName.getAdImpressionData());
                } else if (eventType.equals("eventAdImpressionDataAdMob")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getAdImpressionAdNetwork(), eventName.getAdImpressionData(), sessionId));
                    eventAdImpressionAdMob(eventName.getAdImpressionData());
                } else if (eventType.equals("eventAdImpressionDataTopOn")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getAdImpressionAdNetwork(), eventName.getAdImpressionData(), sessionId));
                    eventAdImpressionTopOn(eventName.getAdImpressionData());
                } else if (eventType.equals("eventAdImpressionData") && eventName.getAdImpressionAdNetwork() != null) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getAdImpressionAdNetwork(), eventName.getAdImpressionData(), sessionId));
                    eventAdImpression(eventName.getAdImpressionAdNetwork(), eventName.getAdImpressionData());
                } else if (eventType.equals("requestConversionUpdate")) {
                    removeProcessingRequest(EventKey.getEventKey(eventName.getName()));
                    updateConversionValue(eventName.getIntValue());
                }
            }
            // Every entry is cleared whether or not its replay succeeds. A failed AsyncEvent puts
            // itself back through its own onPostExecute, which runs on the main thread after this
            // method returns.
            requestQueue.clear();
        }
    }
}
