package com.galdelia.android;

import static android.os.AsyncTask.THREAD_POOL_EXECUTOR;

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
import com.galdelia.android.params.FirebaseParams;
import com.galdelia.android.params.MetaReferrerParams;
import com.galdelia.android.params.GaldeliaParams;
import com.galdelia.android.params.base.ParamProvider;
import com.galdelia.android.params.platform.PlatformParams;
import com.galdelia.android.store.QueueEvent;
import com.galdelia.android.store.SharedPrefsStore;
import com.galdelia.android.store.GaldeliaDatasource;
import com.galdelia.android.userprofile.UserProfileData;
import com.galdelia.android.userprofile.UserProfileManager;
import com.galdelia.android.utils.GDPRHelper;
import com.galdelia.android.utils.GaldeliaStartup;
import com.galdelia.android.utils.GaldeliaUtils;
import com.galdelia.android.utils.adnetwork.AdMobHelper;
import com.galdelia.android.utils.adnetwork.AppLovinHelper;
import com.galdelia.android.utils.adnetwork.CASHelper;
import com.galdelia.android.utils.adnetwork.CloudXHelper;
import com.galdelia.android.utils.adnetwork.CustomHelper;
import com.galdelia.android.utils.adnetwork.HyperBidHelper;
import com.galdelia.android.utils.adnetwork.IronSourceHelper;
import com.galdelia.android.utils.adnetwork.TopOnHelper;
import com.galdelia.android.utils.adnetwork.TradPlusHelper;
import com.galdelia.android.utils.threading.IThreading;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
    //==================================================================================================================================================================================/
    // Members
    //==================================================================================================================================================================================/

    /** Static instance of the SDK */
    private static GaldeliaSDK galdeliaSDK;

    public enum AppStoreType {
        unspecified,
        googleplay,
        amazon,
        other
    }

    private static AppStoreType appStoreType;

    /** Application context */
    private Context context;

    /** API key */
    private String apiKey;

    /** App Shared Secret */
    private String sharedSecret;

    // the following variables are used for Deferred Deep Linking
    public final static String DEEPLINK_URL = "deferred_deeplink_url";
    /**
     * Static flags shared by the whole process. deepLinkSent limits the deeplink callback to one
     * delivery.
     */
    private static final AtomicBoolean deepLinkSent = new AtomicBoolean(false);
    private static final AtomicBoolean connectSent = new AtomicBoolean(false);
    private static final AtomicBoolean attributionInfoSent = new AtomicBoolean(false);
    /**
     * Held by each startup pass for its whole run, and by AsyncConnect while it builds and sends
     * params.
     */
    private final Object startupLock;
    private String deferredDeeplink = null;
    private boolean clickedGaldeliaLink = false;
    /** Random session identifier */
    private String sessionId;
    /** App subversions */
    private Integer appSubversion;
    /** SDK configuration */
    private SDKConfig config;
    /** Callback */
    private Callback callback;

    private GaldeliaStartup startup;

    private final ConsentParamFilter consentParamFilter = new ConsentParamFilter();
    /**
     * Starts with the standard providers. Startup appends attribution and platform providers
     * later, so every access locks the list.
     */
    private final List<ParamProvider> paramProviders;

    /** Minimum interval before registering &lt;open&gt; request */
    private long connectThreshold = 0;

    /** The minimum time window for the API to accept the same (duplicate) request */
    private long requestThreshold = 1000;

    /** Queue for duplicate requests */
    private Map<String, Long> requestProcessingQueue = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

    /**
     * Holds requests made before the first successful connect, plus failed sends put back for
     * another try. Keys are event keys kept in insertion order, and values are EventName records
     * read back by processQueue.
     */
    private Map<String, Object> requestQueue = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    /** Result retrieved from Galdelia API endpoint */
    private Map<String, String> result = new HashMap<String, String>();

    /** Result retrieved from Galdelia API endpoint */
    private Map<String, String> attributionResult = new HashMap<String, String>();

    /**
     * Non-null while a connect task is pending. The public calls check it so they do not start a
     * second connect, and AsyncConnect.onPostExecute clears it.
     */
    private AsyncTask connectTask = null;
    private IThreading async;

    /** Sandbox mode is used for testing in-app purchase events for Amazon */
    private boolean amazonSandboxMode = false;
    private UserProfileManager userProfileManager;
    /**
     * The attribution fetch gives up after 5 attempts, and each backoff sleep is capped at 10000
     * ms.
     */
    private static final int FETCH_ATTRIBUTION_INFO_DATA_RETRY_COUNT = 5;
    private static final int FETCH_ATTRIBUTION_INFO_DATA_MAX_BACKOFF_TIME = 10000;

    private GaldeliaDatasource datasource;

    /** Wrapper version */
    public static String wrapperVersion = "";

    /** Name and version of the plugin (engine wrapper) the SDK runs in, sent when set */
    public static String plugin = "";
    public static String pluginVersion = "";

    //==================================================================================================================================================================================/
    // Public Functions
    //==================================================================================================================================================================================/

    /**
     * Returns a GaldeliaSDK instance
     *
     * @param context   Application context
     * @param apiKey    Galdelia-provided API key
     *
     * @return          A GaldeliaSDK instance
     */
    public static GaldeliaSDK getInstance( Context context, String apiKey )
    {
        // A null context or key returns null and creates nothing.
        if( context == null || apiKey == null )
            return null;

        // The first successful call fixes apiKey, sharedSecret and appSubversion for the process.
        // Later calls get the same instance and their arguments are ignored, although startup
        // still runs again.
        if( galdeliaSDK == null )
            galdeliaSDK = new GaldeliaSDK( context, apiKey, null, null );

        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    /**
     * Returns a GaldeliaSDK instance with support for checking HMAC signatures with the shared secret
     *
     * @param context        Android application context
     * @param apiKey         Galdelia-provided API key
     * @param sharedSecret   Galdelia-provided shared secret
     *
     * @return               A GaldeliaSDK instance
     */
    public static GaldeliaSDK getInstanceWithSharedSecret( Context context, String apiKey, String sharedSecret )
    {
        if( context == null || apiKey == null )
            return null;

        // Same rule as getInstance: an existing instance keeps the shared secret it was built
        // with.
        if( galdeliaSDK == null )
            galdeliaSDK = new GaldeliaSDK( context, apiKey, sharedSecret, null );

        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    /**
     * Returns a GaldeliaSDK instance with subversion support
     *
     * @param context         Application context
     * @param apiKey          Galdelia-provided API key
     * @param appSubversion   Application version for split-testing
     *
     * @return                A GaldeliaSDK instance
     */
    public static GaldeliaSDK getInstanceWithAppSubversion( Context context, String apiKey, Integer appSubversion )
    {
        if( context == null || apiKey == null )
            return null;

        if( galdeliaSDK == null )
            galdeliaSDK = new GaldeliaSDK( context, apiKey, null, appSubversion );

        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    /**
     * Returns a GaldeliaSDK instance with subversion support (primitive value)
     *
     * @param context         Application context
     * @param apiKey          Galdelia-provided API key
     * @param appSubversion   Application version for split-testing
     *
     * @return                A GaldeliaSDK instance
     */
    public static GaldeliaSDK getInstanceWithAppSubversion( Context context, String apiKey, int appSubversion )
    {
        if( context == null || apiKey == null )
            return null;

        // Boxed so both overloads share one constructor. A value of 0 is later treated as no
        // subversion.
        if( galdeliaSDK == null )
            galdeliaSDK = new GaldeliaSDK( context, apiKey, null, new Integer( appSubversion ) );

        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    /**
     * Returns a GaldeliaSDK instance with subversion support and support for
     * checking HMAC signatures with the shared secret
     *
     * @param context        Application context
     * @param apiKey         Galdelia-provided API key
     * @param sharedSecret   Galdelia-provided shared secret
     * @param appSubversion  Application version for split-testing
     *
     * @return               A GaldeliaSDK instance
     */
    public static GaldeliaSDK getInstanceWithSharedSecretAppSubversion( Context context, String apiKey, String sharedSecret, Integer appSubversion )
    {
        if( context == null || apiKey == null )
            return null;

        if( galdeliaSDK == null )
            galdeliaSDK = new GaldeliaSDK( context, apiKey, sharedSecret, appSubversion );

        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    /**
     * Returns a GaldeliaSDK instance with subversion support (primitive int) and support for
     * checking HMAC signatures with the shared secret
     *
     * @param context        Application context
     * @param apiKey         Galdelia-provided API key
     * @param sharedSecret   Galdelia-provided shared secret
     * @param appSubversion  Application version for split-testing
     *
     * @return               A GaldeliaSDK instance
     */
    public static GaldeliaSDK getInstanceWithSharedSecretAppSubversion( Context context, String apiKey, String sharedSecret, int appSubversion )
    {
        if( context == null || apiKey == null )
            return null;

        if( galdeliaSDK == null )
            galdeliaSDK = new GaldeliaSDK( context, apiKey, sharedSecret, new Integer(appSubversion) );

        galdeliaSDK.startup();
        return galdeliaSDK;
    }

    /**
     * Stored in a static field, so the value is shared across the process.
     */
    public void setAppStore(AppStoreType appStoreType) {
        GaldeliaSDK.appStoreType = appStoreType;
    }

    public static AppStoreType getAppStore() {
        return appStoreType;
    }

    public String getAnalyticsInstallationId() {
        GaldeliaParams galdeliaParams = new GaldeliaParams(new SharedPrefsStore(context));
        return galdeliaParams.getAnalyticsInstallationID();
    }

    /** Gets the relevant attribution info as a JSON Object */
    public void getAttributionInfo(final AttributionInfoCallback callback)
    {
        executeRequestWithCallback("eventGetAttributionInfo", callback);
    }

    /** Opt the device out of Galdelia's event collection */
    public void optOut() {
        consentParamFilter.optOut();
    }

    /** Opts the device into Galdelia's event collection */
    public void optIn() {
        consentParamFilter.optIn();
    }

    /** Opt the device into a subset of parameters used for Galdelia's event collection */
    public void optInParams(String[] parameters) {
        consentParamFilter.optInToParameters(parameters);
    }

    /** Opt the device out of a subset of parameters used for Galdelia's event collection */
    public void optOutParams(String[] parameters) { consentParamFilter.optOutOfParameters(parameters); }

    /** Opts in or out of collection based on the consent stored by the consent management platform.
     * @return TRUE if the device has opted in.
     */
    public boolean optInOutUsingCMP() {
        // Whatever GDPRHelper reads for this context is applied at once through optIn or optOut.
        GDPRHelper helper = new GDPRHelper(this.context);
        boolean doOptIn = helper.optIn();
        if (doOptIn) {
            optIn();
        } else {
            optOut();
        }
        return doOptIn;
    }

    public void optOutGoogleDMA() {
        GDPRHelper gdprHelper = new GDPRHelper(this.context);
        gdprHelper.setGoogleDMASetting(true);
    }

    public void optInGoogleDMA() {
        GDPRHelper gdprHelper = new GDPRHelper(this.context);
        gdprHelper.setGoogleDMASetting(false);
    }

    public void setGoogleDMAParameters(boolean adPersonalization, boolean adUserData) {
        GDPRHelper gdprHelper = new GDPRHelper(this.context);
        gdprHelper.setGoogleDMAParameters(adPersonalization, adUserData);
    }

    /**
     * Append the app subversion
     *
     * @param appSubversion   Application version
     */
    public void appendAppSubversion( Integer appSubversion )
    {
        // Replaces any earlier value; nothing is accumulated.
        this.appSubversion = appSubversion;
    }

    /**
     * Append the app subversion (primitive int support)
     *
     * @param appSubversion   Application version
     */
    public void appendAppSubversion( int appSubversion )
    {
        this.appSubversion = new Integer(appSubversion);
    }

    /**
     * Sends a conversion value update to Galdelia.
     * @param conversionValue Conversion value
     */
    public void updateConversionValue(int conversionValue) {
        Log.d("GaldeliaSDK", "update conversion value " + conversionValue);
        String eventId = EventKey.getEventKey("requestConversionUpdate", conversionValue);

        // If the eventId is being processed and not already in the request queue
        // return
        // Otherwise add to the request queue and start the connect task, if necessary
        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            return;
        }

        // Unlike the event methods, this branch does not replay cached events first. Before
        // connect, the value is queued and later sent from processQueue.
        if (connectSent.get()) {
            new AsyncUpdateConversion(conversionValue).executeOnExecutor( THREAD_POOL_EXECUTOR );
        } else {
            addConversionUpdateRequestQueue(conversionValue);
            if (connectTask == null) {
                this.connect();
            }
        }
    }

    //==================================================================================================================================================================================/
    // Connect & Events
    //==================================================================================================================================================================================/

    /**
     * Sets the threshold for sending &lt;open&gt; requests
     *
     * @param sessionLength   The minimum interval between &lt;open&gt; requests
     * when the &lt;connect()&gt; method is called
     */
    public void setSessionTime( long sessionLength )
    {
        this.connectThreshold = sessionLength;
    }

    /** Set Amazon sandbox mode for in-app purchase events
     *
     *  Whenever amazon sandbox mode is set, all requests
     *  carry the sandbox flag
     *
     */
    public void setAmazonSandboxMode()
    {
        this.amazonSandboxMode = true;
    }

    /** Opens a new user session for Galdelia */
    public void connect(){
        connect( null, null );
    }

    /**
     * Opens a new user session for Galdelia with deferred app uri
     *
     * @param deferredAppUri   Deferred App URI
     */
    public void connect(String deferredAppUri) {
        connect( deferredAppUri, null );
    }

    /**
     * Opens a new user session for Galdelia with deferred app uri and opt in/out flag
     *
     * @param deferredAppUri   Deferred App URI
     * @param optInOut         Opt In/Out Flag ("OptIn" / "OptOut")
     */
    public void connect(String deferredAppUri, String optInOut) {
        Log.d("GaldeliaSDK", "Connecting...");
        if( optInOut != null )
        {
            // Matched without regard to case. Any other string leaves consent unchanged.
            if( optInOut.toLowerCase().equals("optin") ){
                this.optIn();
            }
            else if( optInOut.toLowerCase().equals("optout") ){
                this.optOut();
            }
        }

        // A null URI keeps any deep link set by an earlier connect.
        if( deferredAppUri != null ) {
            deferredDeeplink = deferredAppUri;
        }

        // requestIsProcessing stamps "connect" as a side effect, even when this call is then
        // dropped because connectTask is still set.
        if (!requestIsProcessing("connect") && connectTask == null) {
            // Start an async connect
            connectTask = new AsyncConnect().executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            Log.d("GaldeliaSDK", "Dropping duplicate connect call");
        }
    }

    /**
     * Sends an event to Galdelia
     *
     * @param eventName   The name of the event
     */
    public void eventWithName(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your event was not sent because the eventName was not valid.");
            return;
        }

        // The key also decides duplicates below. A call whose key is already waiting in
        // requestQueue is let through; before connect, its add is then a no-op because the queue
        // keeps the first entry per key.
        String eventId = EventKey.getEventKey(eventName);

        // If the eventId is being processed and not already in the request queue
        // return
        // Otherwise add to the request queue and start the connect task, if necessary
        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            return;
        }

        if (!connectSent.get()) {
            addRequestQueue(eventName);
            if (connectTask == null) {
                this.connect();
            }
        } else {
            // Handle cached events if any and then make this event call
            handleCachedEvents();
            new AsyncEvent(eventName).executeOnExecutor( THREAD_POOL_EXECUTOR );
        }
    }

    /**
     * Sends an event with a value to Galdelia
     *
     * @param eventName   The name of the event
     * @param eventValue   The value associated with the event
     */
    @Deprecated
    public void eventWithNameAndValue(String eventName, String eventValue) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventValue)) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your event was not sent because the eventName or eventValue was not valid.");
            return;
        }

        String eventId = EventKey.getEventKey(eventName, eventValue);

        // If the eventId is being processed and not already in the request queue
        // return
        // Otherwise add to the request queue and start the connect task, if necessary
        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            return;
        }

        if (!connectSent.get()) {
            addRequestQueue(eventName, eventValue);
            if (connectTask == null) {
                this.connect();
            }
        } else {
            // Handle cached events if any and then make this event call
            handleCachedEvents();
            new AsyncEvent(eventName, eventValue).executeOnExecutor( THREAD_POOL_EXECUTOR );
        }
    }

    /**
     * Sends an event with value to Galdelia
     *
     * @param eventName   The name of the event
     * @param eventValue   The value associated with the event
     */
    public void eventWithNameAndValue(String eventName, int eventValue)  {

        if (TextUtils.isEmpty(eventName)) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your event was not sent because the eventName or eventValue is not valid.");
            return;
        }

        String eventId = EventKey.getEventKey(eventName, eventValue);

        // If the eventId is being processed and not already in the request queue
        // return
        // Otherwise add to the request queue and start the connect task, if necessary
        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            return;
        }

        if (!connectSent.get()) {
            addRequestQueue(eventName, eventValue);
            if (connectTask == null) {
                this.connect();
            }
        } else {
            // Handle cached events if any and then make this event call
            handleCachedEvents();
            new AsyncEvent(eventName, eventValue).executeOnExecutor( THREAD_POOL_EXECUTOR );
        }
    }

    /**
     * Sends a transaction to Galdelia
     *
     * @param productId   Product ID
     * @param currencyCode   Currency Code (ISO 4217 Codes)
     * @param quantity   Quantity
     * @param unitPrice  Price for a single product
     */
    public void transaction(String productId, String currencyCode, int quantity, double unitPrice) {
        // Profile revenue is recorded before the checks below, so it includes purchases those
        // checks then reject. Example: quantity 3 at 0.99 records 2.97.
        if (userProfileManager != null && !isReplaying()) {
            double revenue = quantity * unitPrice;
            userProfileManager.recordIAPTransaction(productId, currencyCode, revenue);
        }
        // The currency must appear in GaldeliaConsts.getCurrencySet(). unitPrice itself is not
        // checked.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(currencyCode) ||
            !GaldeliaConsts.getCurrencySet().contains(currencyCode) || quantity <= 0) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your purchase was not sent because you didn't have valid parameters.");
            return;
        }

        // Transactions have no queue bypass. An identical purchase within 1000 ms of the previous
        // one is dropped: two calls for the same product, currency, quantity 1 and price 0.99, 200
        // ms apart, send once.
        String eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice);
        // If the eventId is being processed, return
        // Otherwise add to the request queue and start the connect task, if necessary
        if (requestIsProcessing(eventId)) {
            return;
        }

        if (!connectSent.get()) {
            addRequestQueue(productId, currencyCode, quantity, unitPrice);
            if (connectTask == null) {
                this.connect();
            }
        } else {
            // Handle cached events if any and then make this event call
            handleCachedEvents();
            new AsyncEvent(productId, currencyCode, quantity, unitPrice).executeOnExecutor( THREAD_POOL_EXECUTOR );
        }
    }

    /**
     * Sends a transaction to Galdelia
     *
     * @param productId    Product ID
     * @param currencyCode Currency Code (ISO 4217 Codes)
     * @param quantity     Quantity
     * @param unitPrice    Price for a single product
     * @param purchaseData Purchase data retrieved by the billing library
     * @param dataSignature Signature used to verify this data
     */
    public void transaction(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature) {
        if (userProfileManager != null && !isReplaying()) {
            double revenue = quantity * unitPrice;
            userProfileManager.recordIAPTransaction(productId, currencyCode, revenue);
        }
        String encodedReceipt = "";
        String encodedSignature = "";

        // Encoding happens before validation, so the event key and any queued entry use the
        // encoded receipt and signature.
        try {
            encodedReceipt = isReplaying() ? purchaseData : URLEncoder.encode(purchaseData, "UTF-8");
            encodedSignature = isReplaying() ? dataSignature : URLEncoder.encode(dataSignature, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If purchaseData fails to be encoded, retry logging the purchase event without the data param
            e.printStackTrace();
            // Fallback path: the same purchase is logged without receipt and signature.
            transaction(productId, currencyCode, quantity, unitPrice);
            return;
        }

        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(currencyCode) ||
            !GaldeliaConsts.getCurrencySet().contains(currencyCode) || quantity <= 0) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your purchase was not sent because you didn't have valid parameters.");
            return;
        }

        String eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice, encodedReceipt, encodedSignature);
        // If the eventId is being processed, return
        // Otherwise add to the request queue and start the connect task, if necessary
        if (requestIsProcessing(eventId)) {
            return;
        }

        if (!connectSent.get()) {
            addRequestQueue(productId, currencyCode, quantity, unitPrice, encodedReceipt, encodedSignature);
            if (connectTask == null) {
                this.connect();
            }
        } else {
            // Handle cached events if any and then make this event call
            handleCachedEvents();
            new AsyncEvent(productId, currencyCode, quantity, unitPrice, encodedReceipt, encodedSignature).executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sends an Amazon in-app purchase transaction to Galdelia
     *
     * @param productId
     * @param currencyCode
     * @param quantity
     * @param unitPrice
     * @param receiptId
     * @param userId
     * @param purchaseData
     */
    public void transactionAmazon(String productId, String currencyCode, int quantity, double unitPrice, String receiptId, String userId, String purchaseData) {
        if (userProfileManager != null && !isReplaying()) {
            double revenue = quantity * unitPrice;
            userProfileManager.recordIAPTransaction(productId, currencyCode, revenue);
        }
        Transaction transaction = new Transaction(AppStoreTypeEnum.AMAZON, productId, currencyCode, quantity, unitPrice, receiptId, userId, purchaseData, "");
        // purchaseData is optional here. When present, it is URL-encoded before the event key is
        // built.
        if (!TextUtils.isEmpty(purchaseData) && !isReplaying()) {
            try {
                transaction.setPurchaseData(URLEncoder.encode(purchaseData, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.d("GaldeliaSDK", "Galdelia WARNING: Your purchase was not sent because purchaseData failed to be encoded.");
            }
        }

        // Amazon purchases also require a receipt id and a user id.
        if (TextUtils.isEmpty(transaction.getProductId()) || TextUtils.isEmpty(transaction.getCurrencyCode()) ||
            !GaldeliaConsts.getCurrencySet().contains(transaction.getCurrencyCode()) || transaction.getQuantity() <= 0 ||
            (TextUtils.isEmpty(transaction.getReceiptId())) || (TextUtils.isEmpty(transaction.getUserId()))) {
            Log.d("GaldeliaSDK", "Galdelia WARNING: Your purchase was not sent because you didn't have valid parameters.");
            return;
        }

        String eventId = EventKey.getEventKey(transaction);
        // If the eventId is being processed, return
        // Otherwise add to the request queue and start the connect task, if necessary
        if (requestIsProcessing(eventId)) {
            return;
        }

        if (!connectSent.get()) {
            addRequestQueue(transaction);
            if (connectTask == null) {
                this.connect();
            }
        } else {
            // Handle cached events if any and then make this event call
            handleCachedEvents();
            new AsyncEvent(transaction).executeOnExecutor( THREAD_POOL_EXECUTOR );
        }
    }

    public void transactionAmazon(Transaction transaction) {
        // Goes through the same encoding, checks and profile recording as the full overload
        // (a replay from processQueue skips the encoding and the recording, done at the first call).
        transactionAmazon(transaction.getProductId(), transaction.getCurrencyCode(), transaction.getQuantity(), transaction.getUnitPrice(), transaction.getReceiptId(), transaction.getUserId(), transaction.getPurchaseData());
    }

    /* Ad Mediation and ILRD Implementations */

    /* AppLovin */
    /**
     * Log Ad Impression Event using AppLovin SDK Ad Revenue Listener
     * @param obj <ins>MaxAd</ins> object from AppLovin SDK callback.
     */
    public void eventAdImpressionAppLovin(Object obj) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = AppLovinHelper.convertToJsonObject(context, obj);
        eventAdImpressionAppLovin(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using AppLovin SDK Ad Revenue Listener
     * @param adImpressionParams JSON object in String format containing all the properties from <ins>MaxAd</ins> object from AppLovin SDK callback.
     */
    public void eventAdImpressionAppLovin(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = getJsonObjectFromJsonString(adImpressionParams);
        eventAdImpressionAppLovin(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using AppLovin SDK Ad Revenue Listener
     * @param adImpressionParams JSON object containing all the properties from <ins>MaxAd</ins> object from AppLovin SDK callback.
     */
    public void eventAdImpressionAppLovin(JSONObject adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        String adRevenueAdNetwork = "applovin";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }


    /* IronSource */
    /**
     * Log Ad Impression Event using IronSource SDK Ad Revenue Listener
     * @param obj <ins>ImpressionData</ins> object from IronSource SDK callback.
     */
    public void eventAdImpressionIronSource(Object obj) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = IronSourceHelper.convertToJsonObject(obj);
        eventAdImpressionIronSource(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using IronSource SDK Ad Revenue Listener
     * @param adImpressionParams JSON object in String format containing all the properties from <ins>ImpressionData</ins> object from IronSource SDK callback.
     */
    public void eventAdImpressionIronSource(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = getJsonObjectFromJsonString(adImpressionParams);
        eventAdImpressionIronSource(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using IronSource SDK Ad Revenue Listener
     * @param adImpressionParams JSON object containing all the properties from <ins>ImpressionData</ins> object from IronSource SDK callback.
     */
    public void eventAdImpressionIronSource(JSONObject adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        String adRevenueAdNetwork = "ironsource";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }


    /* HyperBid */
    /**
     * Log Ad Impression Event using HyperBid (TopOn) SDK Ad Revenue Listener
     * @param obj <ins>ATAdInfo</ins> object from HyperBid (TopOn) SDK callback.
     */
    public void eventAdImpressionHyperBid(Object obj) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = HyperBidHelper.convertToJsonObject(obj);
        eventAdImpressionHyperBid(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using HyperBid (TopOn) SDK Ad Revenue Listener
     * @param adImpressionParams JSON object in String format containing all the properties from <ins>ATAdInfo</ins> object from HyperBid (TopOn) SDK callback.
     */
    public void eventAdImpressionHyperBid(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = getJsonObjectFromJsonString(adImpressionParams);
        eventAdImpressionHyperBid(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using HyperBid (TopOn) SDK Ad Revenue Listener
     * @param adImpressionParams JSON object containing all the properties from <ins>ATAdInfo</ins> object from HyperBid (TopOn) SDK callback.
     */
    public void eventAdImpressionHyperBid(JSONObject adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        String adRevenueAdNetwork = "hyperbid";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }


    /* Custom AdMob */
    /**
     * Log Ad Impression Event using Google AdMob SDK Ad Revenue Listener
     * @param adValue ad value object from the AdMob SDK paid event callback.
     * @param ad ad object from the AdMob SDK.
     */
    public void eventAdImpressionAdMob(Object adValue, Object ad) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject =
                AdMobHelper.convertToJsonObject(adValue, ad);
        eventAdImpressionAdMob(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using Google AdMob SDK Ad Revenue Listener
     * @param adImpressionParams JSON object in String format containing the ad impression properties from AdMob SDK callback.
     */
    public void eventAdImpressionAdMob(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = getJsonObjectFromJsonString(adImpressionParams);
        eventAdImpressionAdMob(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using Google AdMob SDK Ad Revenue Listener
     * @param adImpressionParams
     */
    public void eventAdImpressionAdMob(JSONObject adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        String adRevenueAdNetwork = "admob";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }


    /* TopOn */
    /**
     * Log ILRD Impression Event using HyperBid (TopOn) SDK Ad Revenue Listener
     * @param obj <ins>ATAdInfo</ins> object from HyperBid/TopOn SDK callback.
     */
    public void eventAdImpressionTopOn(Object obj) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = TopOnHelper.convertToJsonObject(obj);
        eventAdImpressionTopOn(adImpressionObject);
    }

    /**
     * Log ILRD Impression Event using HyperBid (TopOn) SDK Ad Revenue Listener
     * @param adImpressionParams in String format containing all the properties of <ins>ATAdInfo</ins> object from HyperBid/TopOn SDK callback.
     */
    public void eventAdImpressionTopOn(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        try {
            // Here a parse failure drops the impression instead of passing null on; the CAS,
            // TradPlus and CloudX string overloads behave the same way.
            JSONObject adImpressionObject = new JSONObject(adImpressionParams);
            eventAdImpressionTopOn(adImpressionObject);
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON TopOn object from string", e);
        }
    }

    /**
     * Log ILRD Impression Event using HyperBid (TopOn) SDK Ad Revenue Listener
     * @param adImpressionParams JSONObject containing all the properties of <ins>ATAdInfo</ins> object from HyperBid/TopOn SDK callback.
     */
    public void eventAdImpressionTopOn(JSONObject adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        String adRevenueAdNetwork = "topon";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }


    /* CAS */
    /**
     * Log ILRD Impression Event using CAS SDK Ad Revenue Listener
     * @param adImpressionParams <ins>CASAdInfo</ins> object from CAS SDK callback.
     */
    public void eventAdImpressionCAS(Object adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = CASHelper.convertToJsonObject(adImpressionParams);
        eventAdImpressionCAS(adImpressionObject);
    }

    /**
     * Log ILRD Impression Event using CAS SDK Ad Revenue Listener
     * @param adImpressionParams in String format containing all the properties of <ins>CASAdInfo</ins> object from CAS SDK callback.
     */
    public void eventAdImpressionCAS(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        try {
            JSONObject adImpressionObject = new JSONObject(adImpressionParams);
            eventAdImpressionCAS(adImpressionObject);
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON CAS object from string", e);
        }
    }

    /**
     * Log ILRD Impression Event using CAS SDK Ad Revenue Listener
     * @param adImpressionParams JSONObject containing all the properties of <ins>CASAdInfo</ins> object from CAS SDK callback.
     */
    public void eventAdImpressionCAS(JSONObject adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        String adRevenueAdNetwork = "cas";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }

    /* TradPlus */
    /**
     * Log ILRD Impression Event using TradPlus SDK Ad Revenue Listener
     * @param adImpressionParams <ins>TPAdInfo</ins> object from TradPlus SDK callback.
     */
    public void eventAdImpressionTradPlus(Object adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = TradPlusHelper.convertToJsonObject(adImpressionParams);
        eventAdImpressionTradPlus(adImpressionObject);
    }

    /**
     * Log ILRD Impression Event using TradPlus SDK Ad Revenue Listener
     * @param adImpressionParams in String format containing all the properties of <ins>TPAdInfo</ins> object from TradPlus SDK callback.
     */
    public void eventAdImpressionTradPlus(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        try {
            JSONObject adImpressionObject = new JSONObject(adImpressionParams);
            eventAdImpressionTradPlus(adImpressionObject);
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON CAS object from string", e);
        }
    }

    /**
     * Log ILRD Impression Event using TradPlus SDK Ad Revenue Listener
     * @param adImpressionParams JSONObject containing all the properties of <ins>TPAdInfo</ins> object from TradPlus SDK callback.
     */
    public void eventAdImpressionTradPlus(JSONObject adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        String adRevenueAdNetwork = "tradplus";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }

    /* CloudX */
    /**
     * Log ILRD Impression Event using CloudX SDK Ad Revenue Listener
     * @param adImpressionParams <ins>CloudXAd</ins> object from CloudX SDK callback.
     */
    public void eventAdImpressionCloudX(Object adImpressionParams) {
        // Unlike the other Object overloads, this one skips eventAdImpression. It records no
        // profile revenue, has no duplicate check, and sends at once, even before connect has
        // succeeded.
        if(!isILRDfeatureEnabled()) return;
        (new AsyncEvent("cloudx", adImpressionParams))
                .executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * Log ILRD Impression Event using CloudX SDK Ad Revenue Listener
     * @param adImpressionParams in String format containing all the properties of <ins>CloudXAd</ins> object from CloudX SDK callback.
     */
    public void eventAdImpressionCloudX(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        try {
            JSONObject adImpressionObject = new JSONObject(adImpressionParams);
            eventAdImpressionCloudX(adImpressionObject);
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON CloudX object from string", e);
        }
    }

    /**
     * Log ILRD Impression Event using CloudX SDK Ad Revenue Listener
     * @param adImpressionParams JSONObject containing all the properties of <ins>CloudXAd</ins> object from CloudX SDK callback.
     */
    public void eventAdImpressionCloudX(JSONObject adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        String adRevenueAdNetwork = "cloudx";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }

    /* Custom */
    // This can be used for any data source which is not listed in other flags.
    /**
     * Log Ad Impression Event using the Custom ILRD Network.
     * @param adImpressionParams ad impression data in <ins>String</ins> format.
     */
    public void eventAdImpressionCustom(String adImpressionParams) {
        if(!isILRDfeatureEnabled()) return;
        JSONObject adImpressionObject = getJsonObjectFromJsonString(adImpressionParams);
        eventAdImpressionCustom(adImpressionObject);
    }

    /**
     * Log Ad Impression Event using the Custom ILRD Network.
     * @param adImpressionParams ad impression data as a JSONObject.
     */
    public void eventAdImpressionCustom(JSONObject adImpressionParams) {
        if (!isILRDfeatureEnabled()) return;

        // A null object is dropped here, unlike in the other networks' JSONObject overloads.
        if (adImpressionParams == null) return;

        String adRevenueAdNetwork = "custom";
        eventAdImpression(adRevenueAdNetwork, adImpressionParams);
    }

    /**
     * @param adRevenueAdNetwork For example, &apos;applovin&apos; for AppLovin, &apos;hyperbid&apos; for HyperBid, &apos;admob&apos; for AdMob.
     * @param adImpressionParams Usual generated params for each platform.
     */
    public void eventAdImpression(String adRevenueAdNetwork, JSONObject adImpressionParams) {

        // Profile revenue is recorded before the duplicate check below, and only when it is
        // positive.
        if (userProfileManager != null && adImpressionParams != null && !isReplaying()) {
            // Record the impression revenue in the user profile
            try {
                double revenueUSD = extractRevenueFromAdData(adRevenueAdNetwork, adImpressionParams);
                if (revenueUSD > 0.0) {
                    userProfileManager.recordILRDRevenue(adRevenueAdNetwork, revenueUSD);
                }
            } catch (Exception e) {
                Log.d("GaldeliaSDK", "Error extracting ILRD revenue: " + e.getMessage());
            }
        }

        // sessionId is part of the key, so identical impression data counts as a duplicate only
        // within this process's session.
        String eventId = EventKey.getEventKey(
                adRevenueAdNetwork,
                adImpressionParams,
                sessionId
        );

        if (requestIsProcessing(eventId) && !inRequestQueue(eventId)) {
            return;
        }

        if (!connectSent.get()) {
            addRequestQueue(adRevenueAdNetwork, adImpressionParams);
            if (connectTask == null) {
                this.connect();
            }
        } else {
            handleCachedEvents();
            new AsyncEvent(adRevenueAdNetwork, adImpressionParams).executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Extract revenue from ad data based on the ad network type
     * @param adRevenueAdNetwork The ad network identifier
     * @param adImpressionParams The ad impression data
     * @return revenue in USD
     */
    private double extractRevenueFromAdData(String adRevenueAdNetwork, JSONObject adImpressionParams) {
        try {
            // Revenue field per network: "admob" uses value_micros (1500000 gives 1.5); "hyperbid"
            // and "topon" use publisher_revenue; every other network, "custom" included, uses
            // revenue. A missing or unparsable field gives 0.0, which the caller does not record.
            if ("admob".equals(adRevenueAdNetwork)) {
                // AdMob revenue is in micros (1/1,000,000 of currency)
                if (adImpressionParams.has("value_micros")) {
                    return adImpressionParams.getDouble("value_micros") / 1000000.0;
                }
            } else if ("hyperbid".equals(adRevenueAdNetwork) || "topon".equals(adRevenueAdNetwork)) {
                // TopOn/HyperBid
                if (adImpressionParams.has("publisher_revenue")) {
                    return adImpressionParams.getDouble("publisher_revenue");
                }
            } else {
                // Default revenue extraction
                if (adImpressionParams.has("revenue")) {
                    return adImpressionParams.getDouble("revenue");
                }
            }
        } catch (Exception e) {
            Log.d("GaldeliaSDK", "Error parsing revenue from ad data: " + e.getMessage());
        }
        return 0.0;
    }

    /**
     * Returns null when the text does not parse as a JSON object. Most callers pass that null on,
     * while eventAdImpressionCustom drops it.
     */
    private JSONObject getJsonObjectFromJsonString(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.d("GaldeliaSDK", "Error while creating JSON object from string", e);
        }
        return jsonObject;
    }

    /** Gets the Galdelia user data, including the deferred deeplink */
    public void getDeeplink(final Callback callback) {
        executeRequestWithCallback("eventGetDeeplink", callback);
    }

    public static void setWrapperVersion(String wrapperVersion) {
        GaldeliaSDK.wrapperVersion = wrapperVersion;
    }

    public static String getPlugin() {
        return plugin;
    }

    public static String getPluginVersion() {
        return pluginVersion;
    }

    private boolean isILRDfeatureEnabled() {
        // Checked by every overload, so each layer of a chained call reads the config key again.
        if (!config.boolForKey(SDKConfigKeys.GaldeliaConfigKeyILRDEnabled)) {
            Log.d("GaldeliaSDK", "Received ILRD data, but ILRD feature is not enabled");
            return false;
        }
        return true;
    }


    //==================================================================================================================================================================================/
    // Private constants
    //==================================================================================================================================================================================/

    /** Preferences key for the customer user id */
    private static final String CUSTOMER_USER_ID_KEY = "customer_user_id";

    // Request paths, sent to the base host of the SDK configuration (see url)

    /** String constant for <open> request */
    private static final String EVENT_URL = "/v0/event";

    /** String constant for POST request */
    private static final String PURCHASE_URL = "/v0/purchase";

    /** String constant for POST request */
    private static final String USER_INFO_URL = "/v0/user";

    /** String constant for &lt;conversion value update&gt; request */
    private static final String CONVERSION_UPDATE_URL = "/v0/conversion-values";

    /** String constant for <ad_impression> POST request */
    private static final String AD_IMPRESSION_URL = "/v0/ad_impression";

    /** String constant for <applovin_ad_impression> POST request */
    private static final String AD_IMPRESSION_APPLOVIN_URL = "/v0/ad_impressions/max";

    /** String constant for <ironsource_ad_impression> POST request */
    private static final String AD_IMPRESSION_IRONSOURCE_URL = "/v0/ad_impressions/ironsource";

    /** String constant for <hyperbid_ad_impression> POST request */
    private static final String AD_IMPRESSION_HYPERBID_URL = "/v0/ad_impressions/hyperbid";

    /** String constant for <admob_ad_impression> POST request */
    private static final String AD_IMPRESSION_ADMOB_URL = "/v0/ad_impressions/admob";

    /** String constant for <topon_ad_impression> POST request */
    private static final String AD_IMPRESSION_TOPON_URL = "/v0/ad_impressions/topon";

    /** String constant for <cas_ad_impression> POST request */
    private static final String AD_IMPRESSION_CAS_URL = "/v0/ad_impressions/cas";

    /** String constant for <tradplus_ad_impression> POST request */
    private static final String AD_IMPRESSION_TRADPLUS_URL = "/v0/ad_impressions/tradplus";

    /** String constant for <cloudx_ad_impression> POST request */
    private static final String AD_IMPRESSION_CLOUDX_URL = "/v0/ad_impressions/cloudx";

    /** String constant for <custom_ad_impression> POST request */
    private static final String AD_IMPRESSION_CUSTOM_URL = "/v0/ad_impressions";

    //==================================================================================================================================================================================/
    // Private Functions
    //==================================================================================================================================================================================/

    /** The full URL of a request path, on the configured base host. */
    private String url(String path) {
        return config.stringForKey(SDKConfigKeys.GaldeliaConfigKeyBaseHost) + path;
    }

    /**
     * Creates a new GaldeliaSDK instance.
     *
     * @param context   The application context
     * @param apiKey   Galdelia's API Key
     * @param sharedSecret   Galdelia's shared secret
     * @param appSubversion   The app's internal version for split-testing
     */
    private GaldeliaSDK( Context context, String apiKey, String sharedSecret, Integer appSubversion ) {
        // Param providers are built from the context as passed in. The application context is
        // stored only after that.
        this(getStandardParams(context), apiKey, sharedSecret, appSubversion);

        this.context = context.getApplicationContext();
        datasource = new GaldeliaDatasource(this.context);

        // Store initialized_at timestamp
        Date now = new Date();
        String timestamp = String.valueOf(now.getTime());
        // Milliseconds since the epoch. It is rewritten each time an instance is built, which with
        // the cached instance is once per process, and is later sent as initialized_at.
        datasource.setInitializedAt(timestamp);

        Log.d("GaldeliaSDK", "Stored initialized_at timestamp: " + timestamp);

        userProfileManager = UserProfileManager.getInstance(this.context, datasource);
    }

    /**
     * Shared by the public constructor. It sets the session id and config before any request can
     * read them.
     */
    private GaldeliaSDK(List<ParamProvider> paramProviders, String apiKey, String sharedSecret, Integer appSubversion) {
        this.apiKey = apiKey;
        this.sharedSecret = sharedSecret;
        this.appSubversion = appSubversion;
        this.startupLock = new Object();

        /**
         * Set a random session ID when the app is launched. It is sent with requests and used to deduplicate ad impression events.
         */
        sessionId = UUID.randomUUID().toString();

        config = new SDKConfig();
        this.paramProviders = paramProviders;

        GaldeliaUtils.startTime = new Date().getTime();
    }

    /**
     * List order decides which provider wins a shared key, since each one applies into the same
     * map in turn.
     */
    private static List<ParamProvider> getStandardParams(Context context) {
        ArrayList<ParamProvider> list = new ArrayList<>();
        list.add(new AndroidParams(context));
        list.add(new GaldeliaParams(new SharedPrefsStore(context)));
        list.add(new DMAParams(context));
        list.add(new MetaReferrerParams(context));
        return list;
    }

    /**
     * Runs on every getInstance call, not only the first, and creates a fresh GaldeliaStartup each
     * time. The passes are serialized by startupLock, and each completed pass appends its
     * providers.
     */
    private void startup() {
        startup = new GaldeliaStartup(context, new SharedPrefsStore(context));

        startup.callback = new GaldeliaStartup.StartupCallback() {
            @Override
            public void onStartupComplete(AttributionParams attribution, PlatformParams platformParams, String firebaseAppInstanceId) {
                Log.d("GaldeliaStartup", "Startup completed");

                // paramProviders is appended here on the startup thread while getParams iterates
                // it on task threads. Both sides lock the list so iteration never sees it change
                // mid-loop.
                synchronized (paramProviders) {
                    if (attribution != null) {
                        paramProviders.add(attribution);
                    }
                    if (platformParams != null) {
                        paramProviders.add(platformParams);
                    }
                    paramProviders.add(new FirebaseParams(firebaseAppInstanceId));
                }
            }
        };

        Runnable startupTask = new Runnable() {
            @Override
            public void run() {
                // doStartup runs while holding startupLock. AsyncConnect takes the same lock
                // before building params, so a connect waits for a running startup pass to finish.
                synchronized (startupLock) {
                    startup.doStartup();
                    Log.d("GaldeliaSDK", "Releasing startup lock");
                }
            }
        };

        GaldeliaUtils.runAsync(startupTask);
    }

    /**
     * Sends an <open> call to Galdelia
     */
    private class AsyncConnect extends AsyncTask<Void, Void, Boolean> {
        private Map<String, String> postParams;

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("GaldeliaSDK", "Starting connect task");
            boolean success = false;

            try {
                String authHeaderName = "Authorization";
                // Basic auth is made from the API key alone, using the URL-safe Base64 alphabet
                // with no line breaks.
                String authHeaderValue = "Basic " + Base64.encodeToString((apiKey).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);

                Map<String, String> authHeaders = new HashMap<String, String>();
                authHeaders.put(authHeaderName, authHeaderValue);
                Log.d("GaldeliaSDK", "Ready to connect - lock available? " + isReadyToConnect());
                // A startup pass posted but not yet running does not hold startupLock yet, so the
                // session waits for startup to complete: its referrer and device params go with it.
                while (!isReadyToConnect()) {
                    Thread.sleep(20);
                }
                // Blocks until any startup pass holding startupLock has finished. The lock stays
                // held through the HTTP call.
                synchronized (startupLock) {
                    Log.d("GaldeliaSDK", "Acquired startup lock, sending connect.");
                    postParams = getParams();

                    success = (new HttpConnection()).connect(url(EVENT_URL), postParams, authHeaders, GaldeliaSDK.this.context);
                    return success;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // If an install referrer was sent with the <open> call, remember that it was sent
            if (success && postParams != null && postParams.containsKey("referrer")) {
                SharedPreferences settings = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
                boolean referrerSent = settings.getBoolean("galdeliaInstallReferrerSent", false);

                // Checks that we have not set any value for "galdeliaInstallReferrerSent" before setting new value to true
                if (!referrerSent) {
                    Log.d("GaldeliaSDK", "Confirmed referral sent");
                    // Written once and never cleared. It also feeds clickedGaldeliaLink in the
                    // deeplink callback.
                    settings.edit().putBoolean("galdeliaInstallReferrerSent", true).apply();
                }
            }

            // connectSent is set before processQueue runs so that the replayed calls take their
            // send branch instead of queuing again. A failed connect stores false and leaves
            // requestQueue untouched until a later connect succeeds.
            synchronized (GaldeliaSDK.connectSent) {
                connectSent.set(success);
            }

            // Cleared before the replay so that calls made from here on can start a new connect
            // when one is needed.
            connectTask = null;

            if( success )
                processQueue();
        }
    }

    /**
     * True while processQueue replays a queued call on this thread: it holds the requestQueue lock
     * for the whole replay. The purchase and ad methods then neither record the profile nor encode
     * the receipt again, both done at the first call.
     */
    private boolean isReplaying() {
        return Thread.holdsLock(requestQueue);
    }

    private boolean isReadyToConnect() {
        if (startup == null) {
            return false;
        }

        return startup.completed().get();
    }

    /**
     * Decodes up to three times to find a form that no longer changes, then encodes that form
     * exactly once. Input arriving with one, two or three layers of encoding therefore leaves with
     * one. Example: "a%252Fb" decodes to "a%2Fb", then "a/b", then "a/b"; the third test matches
     * and "a%2Fb" is returned. If the text still changes after three decodes, the original is
     * encoded as it stands. URLDecoder also turns '+' into a space, and it throws
     * IllegalArgumentException on a malformed escape such as "%zz": that link, like an unsupported
     * encoding, gives "", so the request is still filtered and signed.
     */
    private String decodeDeeplink(String deferredDeeplink) {
        try {
            String decoded_url = URLDecoder.decode(deferredDeeplink, "UTF-8");
            String decoded_url_check = URLDecoder.decode(decoded_url, "UTF-8");
            String decoded_url_double_check = URLDecoder.decode(decoded_url_check, "UTF-8");

            String encoded_url;

            if (deferredDeeplink.equals(decoded_url))
            {
                encoded_url = URLEncoder.encode(decoded_url,"UTF-8");
            }
            else if (decoded_url.equals(decoded_url_check))
            {
                encoded_url = URLEncoder.encode(decoded_url_check,"UTF-8");
            }
            else if (decoded_url_check.equals(decoded_url_double_check))
            {
                encoded_url = URLEncoder.encode(decoded_url_double_check,"UTF-8");
            }
            else
            {
                encoded_url = URLEncoder.encode(deferredDeeplink,"UTF-8");
            }

            return encoded_url;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void handleCachedEvents() {
        GaldeliaDatasource datasource = new GaldeliaDatasource(context);
        boolean useCache = datasource.getCacheEventSetting();

        // Nothing is replayed while caching is off, even if rows were stored while it was on.
        if (!useCache) {
            return;
        }

        // Add events from cache to queue to be retried
        datasource.getAllEvents(events -> {
            if (events.isEmpty()) {
                return;
            }

            // Each cached event goes out in its own task, and each one is tagged with the size of
            // the batch read: three cached rows each carry retry_items=3. The tag is written into
            // the event's own params map. A row whose replay is still in flight is skipped: its
            // stamp stays until that task's onPostExecute, or after a successful replay until its
            // delete has run (these reads run one at a time on the storage thread).
            for (QueueEvent queueEvent : events) {
                String eventId = EventKey.getEventKey(Integer.toString(queueEvent.getId()));
                if (requestProcessingQueue.containsKey(eventId)) {
                    continue;
                }
                queueProcessingEvent(eventId);
                queueEvent.getParams().put("retry_items", Integer.toString(events.size()));
                new AsyncEvent(queueEvent).executeOnExecutor( THREAD_POOL_EXECUTOR );
            }
        });
    }
    
    /**
     * <p>POST request</p>
     */
    private class AsyncEvent extends AsyncTask<Void, Void, Boolean> {
        private String type;
        private String eventId;
        private String postURL = EVENT_URL;
        private String name;
        private String value;
        private int intValue = 0;
        private String productId;
        private String currencyCode;
        private int quantity;
        private double unitPrice;
        private String receiptId;
        private String userId;
        private String purchaseData;
        private String dataSignature;

        private String adRevenueAdNetwork;
        private JSONObject adImpressionData;
        private Object adImpressionObject; // use only in <iLRD> case, when adImpressionData is null

        private Map<String, String> params;
        private QueueEvent event;

        private AsyncEvent( String eventName ) {
            this.type = "eventName";
            this.eventId = EventKey.getEventKey( eventName );
            this.name = eventName;
        }

        private AsyncEvent( String eventName, String eventValue ) {
            this.type = "eventNameValue";
            this.eventId = EventKey.getEventKey( eventName, eventValue );
            this.name = eventName;
            this.value = eventValue;
        }

        private AsyncEvent( String eventName, int eventIntValue ) {
            this.type = "eventNameIntValue";
            this.eventId = EventKey.getEventKey( eventName, eventIntValue );
            this.name = eventName;
            this.intValue = eventIntValue;
        }

        private AsyncEvent( String productId, String currencyCode, int quantity, double unitPrice ) {
            this.type = "eventNameTransaction";
            this.eventId = EventKey.getEventKey( productId, currencyCode, quantity, unitPrice );
            this.postURL = PURCHASE_URL;
            this.productId = productId;
            this.currencyCode = currencyCode;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
        }

        private AsyncEvent( String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature ) {
            this.type = "eventNameTransactionData";
            this.eventId = EventKey.getEventKey( productId, currencyCode, quantity, unitPrice, purchaseData, dataSignature );
            this.postURL = PURCHASE_URL;
            this.productId = productId;
            this.currencyCode = currencyCode;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }

        private AsyncEvent( Transaction transaction ) {
            this.type = transaction.transactionEventName();
            this.eventId = EventKey.getEventKey( transaction );
            this.postURL = PURCHASE_URL;
            this.productId = transaction.getProductId();
            this.currencyCode = transaction.getCurrencyCode();
            this.quantity = transaction.getQuantity();
            this.unitPrice = transaction.getUnitPrice();
            this.receiptId = transaction.getReceiptId();
            this.userId = transaction.getUserId();
            this.purchaseData = transaction.getPurchaseData();
        }

        /**
         * Sends an <AdImpression> object to Galdelia (ie. &lt;AdImpressionAppLovin(), AdImpressionIronSource(), AdImpressionHyperBid()&gt;)
         */
        private AsyncEvent( String adRevenueAdNetwork, JSONObject adImpressionData ) {
            setupAdNetworkEvent(adRevenueAdNetwork);
            this.adRevenueAdNetwork = adRevenueAdNetwork;
            this.eventId = EventKey.getEventKey( adRevenueAdNetwork, adImpressionData, sessionId);
            this.adImpressionData = adImpressionData;
        }

        private AsyncEvent( String adRevenueAdNetwork, Object adImpressionObject ) {
            setupAdNetworkEvent(adRevenueAdNetwork);
            this.adRevenueAdNetwork = adRevenueAdNetwork;
            // The key is built without impression data, which is converted only in doInBackground.
            this.eventId = EventKey.getEventKey( adRevenueAdNetwork, (JSONObject)null, sessionId);
            this.adImpressionObject = adImpressionObject;
        }

        private void setupAdNetworkEvent(String adRevenueAdNetwork) {
            // Sets both the type used for re-queuing and the endpoint. An unknown network falls
            // back to the generic type and URL.
            switch (adRevenueAdNetwork) {
                case "applovin" :
                    this.type = "eventAdImpressionDataAppLovin";
                    this.postURL = AD_IMPRESSION_APPLOVIN_URL;
                    break;
                case "ironsource" :
                    this.type = "eventAdImpressionDataIronSource";
                    this.postURL = AD_IMPRESSION_IRONSOURCE_URL;
                    break;
                case "hyperbid" :
                    this.type = "eventAdImpressionDataHyperBid";
                    this.postURL = AD_IMPRESSION_HYPERBID_URL;
                    break;
                case "admob" :
                    this.type = "eventAdImpressionDataAdMob";
                    this.postURL = AD_IMPRESSION_ADMOB_URL;
                    break;
                case "topon" :
                    this.type = "eventAdImpressionDataTopOn";
                    this.postURL = AD_IMPRESSION_TOPON_URL;
                    break;
                case "cas" :
                    this.type = "eventAdImpressionDataCAS";
                    this.postURL = AD_IMPRESSION_CAS_URL;
                    break;
                case "tradplus" :
                    this.type = "eventAdImpressionDataTradPlus";
                    this.postURL = AD_IMPRESSION_TRADPLUS_URL;
                    break;
                case "cloudx" :
                    this.type = "eventAdImpressionDataCloudX";
                    this.postURL = AD_IMPRESSION_CLOUDX_URL;
                    break;
                case "custom" :
                    this.type = "eventAdImpressionDataCustom";
                    this.postURL = AD_IMPRESSION_CUSTOM_URL;
                    break;
                default:
                    this.type = "eventAdImpressionData";
                    this.postURL = AD_IMPRESSION_URL;
            }
        }

        private AsyncEvent( QueueEvent queueEvent ) {
            this.params = queueEvent.getParams();
            this.postURL = queueEvent.getEndpoint();
            this.event = queueEvent;
            // Keyed by the cached row id, so replays of different rows never share a processing
            // stamp.
            this.eventId = EventKey.getEventKey( Integer.toString(queueEvent.getId()) );
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // This is done to prevent the event name from being null
                String eventName = this.name;
                if (this.name == null) {
                    eventName = "";
                }

                // params is non-null only for a replayed cached QueueEvent. Every other send
                // builds fresh params, which include a new sent_at.
                Map<String, String> postParams = this.params == null ? getParams() : this.params;

                try {
                    // A replayed cached event already carries its full stored params, so the event
                    // name is only added to freshly built params.
                    if (this.params == null) {
                        postParams.put("event", eventName);
                    }
                    // An int value of 0 is never sent, since 0 is also the field's default. For
                    // example, eventWithNameAndValue("level", 0) posts no value key.
                    if (this.value == null && this.intValue != 0) {
                        postParams.put("value", Integer.toString(this.intValue));
                    }
                    if (this.value != null) {
                        postParams.put("value", this.value);
                    }
                    if (this.params == null && postURL.equals(PURCHASE_URL)) {
                        // If event name is a transaction, add the required params (a replayed
                        // cached purchase already carries them, and this task has none)
                        postParams.put("currency", currencyCode);
                        postParams.put("product_id", this.productId);
                        postParams.put("quantity", String.valueOf(this.quantity));
                        postParams.put("price", String.valueOf(this.unitPrice));

                        // Add the purchase data if it exists
                        if (this.dataSignature != null) {
                            postParams.put("signature", this.dataSignature);
                        }
                        if (this.purchaseData != null) {
                            postParams.put("receipt", this.purchaseData);
                        }

                        // Add the amazon purchase data if it exists
                        if (this.receiptId != null) {
                            postParams.put("receipt_id", this.receiptId);
                        }
                        if (this.userId != null) {
                            postParams.put("user_id", this.userId);
                        }
                    }

                    // Add ad data if the ad revenue & partner data & impression data has been passed (i.e., type is ad_impression)
                    if (!TextUtils.isEmpty(this.adRevenueAdNetwork) && this.adImpressionData == null && this.adImpressionObject != null && "cloudx".equals(this.adRevenueAdNetwork)) {
                        // Only "cloudx" arrives as a raw object. It is converted here on the
                        // worker thread, because its eventId was built without the data.
                        this.adImpressionData = CloudXHelper.convertToJsonObject(adImpressionObject);
                    }
                    // The "custom" network is flattened by CustomHelper without a prefix. It gets
                    // neither ad_revenue_mediation nor the derived revenue fields.
                    if (!TextUtils.isEmpty(this.adRevenueAdNetwork) && this.adImpressionData != null && "custom".equals(this.adRevenueAdNetwork)) {
                        postParams.putAll(CustomHelper.flattenToParams(this.adImpressionData));
                    } else if (!TextUtils.isEmpty(this.adRevenueAdNetwork) && this.adImpressionData != null) {
                        String prefix;
                        String revenueKey;

                        switch (this.adRevenueAdNetwork) {
                            case "applovin" :
                                prefix = "max";
                                revenueKey = "revenue";
                                break;
                            case "ironsource" :
                                prefix = "ironsource";
                                revenueKey = "revenue";
                                break;
                            case "hyperbid" :
                                prefix = "hyperbid";
                                revenueKey = "publisher_revenue";
                                break;
                            case "admob" :
                                prefix = "admob";
                                revenueKey = "value_micros";
                                break;
                            case "topon" :
                                prefix = "topon";
                                revenueKey = "publisher_revenue";
                                break;
                            case "cas" :
                                prefix = "cas";
                                revenueKey = "revenue";
                                break;
                            case "tradplus" :
                                prefix = "tradplus";
                                revenueKey = "revenue";
                                break;
                            case "cloudx" :
                                prefix = "cloudx";
                                revenueKey = "revenue";
                                break;
                            // Unknown networks use their own name as the prefix and
                            // publisher_revenue as the revenue key.
                            default:
                                prefix = adRevenueAdNetwork;
                                revenueKey = "publisher_revenue";
                        }

                        // Save typed source name
                        postParams.put("ad_revenue_mediation", this.adRevenueAdNetwork);

                        // Add the revenue as a decimal value and in micros
                        try {
                            Double revenue;
                            Double revenueMicros;

                            if("admob".equals(this.adRevenueAdNetwork)){
                                // For "admob" the stored value is in micros and the decimal is
                                // derived: 1250000 gives revenue 1.25. For every other network the
                                // stored value is the decimal and the micros are derived: 0.5
                                // gives 500000.
                                revenueMicros = adImpressionData.getDouble(revenueKey);
                                revenue = revenueMicros / 1000000.0;
                            } else {
                                revenue = adImpressionData.getDouble(revenueKey);
                                revenueMicros = revenue * 1000000.0;
                            }

                            // Locale.ENGLISH fixes '.' as the decimal separator whatever the
                            // device locale is. The all-'#' pattern applied next gives no
                            // grouping, no exponent form and no leading zero. For example, 0.00012
                            // formats as ".00012", where Double.toString would give "1.2E-4".
                            NumberFormat nf = DecimalFormat.getInstance(Locale.ENGLISH);
                            ((DecimalFormat) nf).applyPattern("################################################.###########################################");

                            String revenueToString = nf.format(revenue);
                            String revenueMicrosToString = nf.format(revenueMicros);

                            if(revenueToString != null) {
                                postParams.put(prefix + "[publisher_revenue_decimal]", revenueToString);
                            }

                            if(revenueMicrosToString != null) {
                                postParams.put(prefix + "[publisher_revenue_micro]", revenueMicrosToString);
                            }
                        } catch (Exception e) {
                            // A missing or non-numeric revenue key skips only the two derived
                            // fields. The raw keys below are still copied.
                            e.printStackTrace();
                        }

                        Iterator<String> keysIterator = adImpressionData.keys();

                        while (keysIterator.hasNext()) {
                            String key = keysIterator.next();
                            // Every key is copied as prefix[key]. getString turns numbers and
                            // nested objects into their text form. Example: prefix "max" and key
                            // "network_name" give "max[network_name]".
                            postParams.put(prefix + "[" + key + "]", adImpressionData.getString(key));
                        }

                    }
                    
                    String authHeaderName = "Authorization";
                    String authHeaderValue = "Basic " + Base64.encodeToString((apiKey).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);

                    Map<String, String> authHeaders = new HashMap<String, String>();
                    authHeaders.put(authHeaderName, authHeaderValue);

                    Pair<Boolean, Boolean> response = (new HttpConnection()).connectWithRetryCheck(url(postURL), postParams, authHeaders, GaldeliaSDK.this.context);

                    // A cached row is deleted only after its own replay succeeds. A failed fresh
                    // send is stored only when caching is on and connectWithRetryCheck reports
                    // that a later retry is allowed. A failed replay stays in the cache unchanged.
                    GaldeliaDatasource datasource = new GaldeliaDatasource(GaldeliaSDK.this.context);
                    boolean successfulCall = response.first;
                    boolean shouldRetryLater = response.second;

                    // Delete the cached event if successful
                    if (successfulCall && datasource.getCacheEventSetting() && this.event != null) {
                        datasource.deleteEvent(this.event);
                    }
                    // If caching is enabled, store this event to be retried later when the call failed and a retry is allowed
                    else if (!successfulCall && shouldRetryLater && datasource.getCacheEventSetting() && this.event == null) {
                        QueueEvent queueEvent = new QueueEvent();
                        queueEvent.setDate(new Date());
                        queueEvent.setEndpoint(postURL);
                        queueEvent.setParams(postParams);

                        handleCacheEvent(queueEvent);
                    }

                    return successfulCall;
                } catch ( Exception e ) {
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute( Boolean success ) {
            // Only fresh sends are re-queued on failure. A replayed cached event never reaches
            // addRequestQueue(AsyncEvent): its type stays null, and a switch on a null String
            // throws NullPointerException. Success, or any replay, clears both the queue entry and
            // the processing stamp. A failed fresh send keeps its stamp. A successful replay's
            // stamp is cleared on the storage thread behind the delete that doInBackground queued
            // there, so a cache read queued before that delete still skips the row.
            if( !success && event == null )
                addRequestQueue( this );
            else {
                removeRequestQueue( this.eventId );

                // Remove the eventId from the processing queue
                if (success && event != null) {
                    new GaldeliaDatasource(GaldeliaSDK.this.context).getExecutorService().execute(() -> removeProcessingRequest(this.eventId));
                } else {
                    removeProcessingRequest( this.eventId );
                }
            }
        }

        void handleCacheEvent(QueueEvent providedQueueEvent) {
                
                // Inserts only when no cached row has identical params. The lookup answers through
                // a callback, so the insert may happen after this method has returned.
                GaldeliaDatasource datasource = new GaldeliaDatasource(GaldeliaSDK.this.context);
                // If not already in queue, add queueEvent to cache
                datasource.getEventWithParams(providedQueueEvent.getParams(), events -> {
                    if (events.isEmpty()) {
                        datasource.insertEvent(providedQueueEvent);
                    }
                });
        }
    }

    /**
     * Gets a Galdelia "user" object.
     * The deferred deeplink can be retrieved as a string value via the
     * <strong><em>deferred_deeplink_url</em></strong>
     * key within the result dictionary.
     */
    private class AsyncGetDeeplink extends AsyncTask<Callback, Void, String> {
        private final Callback callback;

        public AsyncGetDeeplink(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Callback... params) {
            SharedPreferences settings = GaldeliaSDK.this.context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
            // Read before it is cleared, so only the first user request made on this install
            // reports firstLaunch as true.
            boolean firstLaunch = settings.getBoolean("galdeliaFirstLaunchKey", true);
            if (isReadyToConnect()) {
                if (firstLaunch) {
                    settings.edit().putBoolean("galdeliaFirstLaunchKey", false).apply();
                }
                Map postParams = getParams();
                postParams.put("api_key", GaldeliaSDK.this.apiKey);

                HttpConnection httpConnection = new HttpConnection();
                String result = httpConnection.getUser(url(USER_INFO_URL), postParams, GaldeliaSDK.this.context);
                // A null reply skips the callback; onPostExecute then re-queues the request.
                if (result != null) {
                    sendResultToCallback(callback, result, firstLaunch);
                }
                return result;
            } else {
                GaldeliaSDK.this.callback = callback;
                try {
                    // Not ready yet: the callback is stored on the instance, and after 5 s the
                    // request is sent whether or not startup has finished.
                    Thread.sleep(5000);

                    if (firstLaunch) {
                        settings.edit().putBoolean("galdeliaFirstLaunchKey", false).apply();
                    }
                    Map postParams = getParams();
                    postParams.put("api_key", GaldeliaSDK.this.apiKey);

                    HttpConnection httpConnection = new HttpConnection();
                    String result = httpConnection.getUser(url(USER_INFO_URL), postParams, GaldeliaSDK.this.context);
                    if (result != null) {
                        sendResultToCallback(callback, result, firstLaunch);
                    }
                    return result;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            processOnPostExecuteCallback(result, "eventGetDeeplink", callback);
        }
    }

    /**
     * Sends the user data result to the deeplink callback, only once
     */
    private void sendResultToCallback(final Callback callback, final String result, final boolean firstLaunch) {
        // To have only one-time call back for send result
        if (deepLinkSent.get())
            return;

        // If callback has already been sent, then return
        deepLinkSent.set(true);

        // deepLinkSent is static and never reset, so only the first reply delivered in the process
        // reaches a callback. Later getDeeplink calls still send requests, but their callbacks are
        // not invoked.
        Map<String, String> userData = new HashMap<String, String>();
        if (result != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(result);
                if (object.length() > 0) {
                    JSONArray keys = object.names();

                    for (int i = 0; i < keys.length(); ++i) {
                        String key = keys.getString(i);
                        String value = object.getString(keys.getString(i));

                        userData.put(key, value);
                    }
                    // Replaced only when the reply parses to a non-empty object. Otherwise the
                    // callback gets the previous map, which is empty at first.
                    GaldeliaSDK.this.result = userData;
                }
            } catch (Exception ignored) { ignored.printStackTrace(); }

            // The link counts as clicked if the install referrer was sent
            SharedPreferences settings = GaldeliaSDK.this.context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
            // Starts from whether an install referrer went out with a successful connect. A
            // non-null ad_network then decides: "organic" gives false, anything else gives true.
            clickedGaldeliaLink = settings.getBoolean("galdeliaInstallReferrerSent", false);

            // Set clicked galdelia to false if user's network is organic
            if (userData.get("ad_network") != null) {
                clickedGaldeliaLink = !Objects.equals(userData.get("ad_network"), "organic");
            }
        }

        // execute return-response on UI thread
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread. Callers receive the shared result map itself, not a
                // copy.
                callback.onSuccess(clickedGaldeliaLink, firstLaunch, GaldeliaSDK.this.result);
            }
        });
    }

    private void sendResultToAttributionInfoCallback(final AttributionInfoCallback callback, final String result) {
        Map<String, String> results = new HashMap<>();
        if (result != null) {
            JSONObject object;
            try {
                object = new JSONObject(result);
                if (object.length() > 0) {
                    // optString with a null fallback leaves absent keys present in the map with a
                    // null value.
                    results.put("ad_network", object.optString("ad_network", null));
                    results.put("campaign_name", object.optString("campaign_name", null));
                    results.put("campaign_id", object.optString("campaign_id", null));
                    results.put("advertising_id", object.optString("advertising_id", null));
                    results.put("creative_name", object.optString("creative_name", null));
                    results.put("site_id", object.optString("site_id", null));
                    results.put("remote_campaign_id", object.optString("remote_campaign_id", null));
                    results.put("deferred_deeplink_url", object.optString("deferred_deeplink_url", null));
                    results.put("click_id", object.optString("click_id", null));

                    // Replaced only for a non-empty object. Otherwise the callback receives the
                    // previous map.
                    GaldeliaSDK.this.attributionResult = results;
                }
            } catch (Exception ignored) { ignored.printStackTrace(); }
        }

        // execute return-response on UI thread
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(GaldeliaSDK.this.attributionResult);
            }
        });
    }

    /**
     * GetAttributionInfo task
     */
    private class AsyncGetAttributionInfo extends AsyncTask<Callback, Void, String> {
        private final AttributionInfoCallback attributionInfoCallback;

        public AsyncGetAttributionInfo(AttributionInfoCallback attributionInfoCallback) {
            this.attributionInfoCallback = attributionInfoCallback;
        }

        @Override
        protected String doInBackground(Callback... params) {
            try {
                String result = null;
                // Up to five attempts. An attempt made before startup has completed fetches
                // nothing, so result keeps its earlier value and the loop backs off. A sleep also
                // follows the last failed attempt, so the worst case is about 1.5 + 3 + 6 + 10 +
                // 10 = 30.5 s before null or the last empty reply is returned.
                for (int i = 0; i < FETCH_ATTRIBUTION_INFO_DATA_RETRY_COUNT; i++) {
                    Log.d("GaldeliaSDK", "Attempting to retrieve getAttributionInfo, attempt " + (i + 1) + " of " + FETCH_ATTRIBUTION_INFO_DATA_RETRY_COUNT);
                    if (isReadyToConnect()) {
                        // fetchAndReturnUserData calls the callback for every non-null reply,
                        // including "{}". One task can therefore call onSuccess more than once.
                        result = fetchAndReturnUserData();
                    }

                    // Retry with a backoff while the result is missing or empty
                    if (result == null || result.replaceAll("[\\s]+", "").equals("{}")) {
                        double jitterFactor = 0.5 + Math.random();
                        // exponential calculation for backoff time
                        long backoffTime = (long) (Math.pow(2, i) * 1000 * jitterFactor);
                        Thread.sleep(Math.min(backoffTime, FETCH_ATTRIBUTION_INFO_DATA_MAX_BACKOFF_TIME));
                    } else {
                        // data was fetched successfully
                        return result;
                    }
                }

                return result;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        private String fetchAndReturnUserData() {
            Map postParams = getParams();
            postParams.put("api_key", GaldeliaSDK.this.apiKey);

            HttpConnection httpConnection = new HttpConnection();
            String result = httpConnection.getUser(url(USER_INFO_URL), postParams, GaldeliaSDK.this.context);
            if (result != null) {
                sendResultToAttributionInfoCallback(attributionInfoCallback, result);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            processOnPostExecuteCallback(result, "eventGetAttributionInfo", attributionInfoCallback);
        }
    }

    /**
     * Check whether the JSON string has data
     * @param jsonResult JSON result from backend service.
     * @return <ins>true</ins> if data is available, else <ins>false</ins>.
     */
    private boolean hasJsonData(String jsonResult) {
        // True only for a non-empty JSON object. "{}", null, blank text and anything that is not
        // an object count as no data.
        if (TextUtils.isEmpty(jsonResult)) {
            return false;
        }

        boolean hasData = false;
        try {
            JSONObject resultJSON = new JSONObject(jsonResult);
            if (resultJSON.length() > 0) {
                hasData = true;
            }
        } catch (Exception ignored) { ignored.printStackTrace(); }
        return hasData;
    }

    /**
     * Processes the result from the post execute of a callback request
     * @param jsonResult JSON result from backend service.
     * @param requestStringFlag The flag identifying the backend service call.
     * @param callback The callback to return the data.
     */
    private void processOnPostExecuteCallback(String jsonResult, String requestStringFlag, BasicCallback callback) {
        boolean success = hasJsonData(jsonResult);
        if (success) {
            // A failed or empty reply goes back into requestQueue with its callback. That queue is
            // replayed only by processQueue, after the next successful connect.
            removeRequestQueue( requestStringFlag );
        } else {
            addRequestQueue(requestStringFlag, callback);
        }
    }

    /**
     * The flag string serves as both the processing key and the queue key, so at most one request
     * per flag is stamped at a time.
     */
    private void executeRequestWithCallback(String requestStringFlag, BasicCallback callback) {
        // If eventId is being processed, return
        if (requestIsProcessing(requestStringFlag)) {
            return;
        }

        if (!connectSent.get()) {
            addRequestQueue(requestStringFlag, callback);
            if (connectTask == null) {
                this.connect();
            }
        } else {
            startAsyncTask(requestStringFlag, callback);
        }
    }

    private void startAsyncTask(String requestStringFlag, BasicCallback callback) {

        // Only these two flags are valid and anything else throws. A new flag needs a case here
        // and one in processQueue.
        switch (requestStringFlag) {
            case "eventGetDeeplink":
                new AsyncGetDeeplink((Callback) callback).executeOnExecutor( THREAD_POOL_EXECUTOR );
                break;
            case "eventGetAttributionInfo":
                new AsyncGetAttributionInfo((AttributionInfoCallback) callback).executeOnExecutor( THREAD_POOL_EXECUTOR );
                break;
            default:
                throw new IllegalStateException("Unexpected event name in executing request with callback: " + requestStringFlag);
        }
    }
    
    /**
     * <p>POST request</p>
     */
    private class AsyncUpdateConversion extends AsyncTask<Void, Void, Boolean> {
        private Integer conversionValue;
        private String eventId;
        private Map<String, String> postParams;

        private AsyncUpdateConversion(Integer conversionValue) {
            this.conversionValue = conversionValue;
            // Same key that updateConversionValue builds, so removal on success matches the queued
            // entry.
            this.eventId = EventKey.getEventKey( "requestConversionUpdate", conversionValue.intValue() );
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("GaldeliaSDK","Starting conversion task");
            boolean success = false;

            try {
                String authHeaderName = "Authorization";
                String authHeaderValue = "Basic " + Base64.encodeToString((apiKey).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);

                Map<String, String> authHeaders = new HashMap<String, String>();
                authHeaders.put(authHeaderName, authHeaderValue);

                Map<String, String> extraParams = new HashMap<>();
                extraParams.put("conversion_value", this.conversionValue.toString());

                // conversion_value is passed in so it goes through consent filtering and is
                // covered by the signature.
                postParams = getParams(extraParams);
                success =  (new HttpConnection()).connect( url(CONVERSION_UPDATE_URL), postParams, authHeaders, GaldeliaSDK.this.context );
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onPostExecute( Boolean success ) {
            // If we notified the endpoint successfully, then remove it from the queue to avoid sending it on future <connect> requests
            if( success )
                removeRequestQueue( this.eventId );
            else
                addConversionUpdateRequestQueue( this.conversionValue );
        }
    }


    private Map<String, String> getParams() {
        Map<String, String> emptyParams = new HashMap<>();
        return getParams(emptyParams);
    }

    /**
     * Creates the {@link Map} object containing the POST request parameters
     */
    private Map<String, String> getParams(Map<String, String> curParams) {
        // The caller's map is filled in place and returned. Keys passed in, such as
        // conversion_value, go through filtering and signing like the rest.
        Map<String, String> postParams = curParams;

        // Sets user/device params
        try {

            // Order matters here. Each helper puts into the same map, so a later one replaces any
            // key an earlier one set. An exception in any step skips every step after it,
            // including consent filtering and the signature, and the map built so far is still
            // returned.
            applyTrackingParams(postParams);
            addEphemeralDataToParams(postParams);
            addAppSubversionToParams(postParams);
            addDeeplinkToParams(postParams);
            addCustomerUserIdToParams(postParams);
            addRetryEnabledToParams(postParams);
            addInitializedAtToParams(postParams);
            addUserProfileScalarParams(postParams);
            // Filtering runs after every tracking, id and profile param has been added, so
            // opt-outs cover all of them. The result is reassigned because the filter hands back
            // the map used from here on.
            postParams = consentParamFilter.apply(postParams);
            // The signature is computed after consent filtering and covers exactly the keys
            // present at this point. The sandbox flag below is outside it, and so is anything a
            // caller adds to the returned map afterwards, such as the event name, value, purchase
            // and ad fields added in AsyncEvent.
            addSignatureToParams(postParams);
            addSandboxModeToParams(postParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return postParams;
    }

    private void applyTrackingParams(Map<String, String> postParams) {
        // Providers apply in list order. Ones appended by startup come last and so replace earlier
        // values for a shared key.
        synchronized (paramProviders) {
            for (ParamProvider p : paramProviders) {
                p.apply(postParams);
            }
        }
    }

    private void addEphemeralDataToParams(Map<String, String> postParams) {
        postParams.put("session_id", sessionId);
        postParams.put("sent_at", String.valueOf(new Date().getTime()));
    }

    /**
     * Null and 0 both mean no subversion. appendAppSubversion(0) removes the param from later
     * requests.
     */
    private void addAppSubversionToParams(Map<String, String> postParams) {
        // Sets app subversion param if it exists
        if( this.appSubversion != null && this.appSubversion != 0 )
            postParams.put("app_subversion", String.valueOf(this.appSubversion));
    }

    private void addDeeplinkToParams(Map<String, String> postParams) {
        // Sets the deeplink URL param if it exists
        if( this.deferredDeeplink != null ){
            // Reduced to a single encoding layer on every request built while a deep link is set.
            postParams.put("deeplink_url", decodeDeeplink(this.deferredDeeplink));
        }
    }

    private void addCustomerUserIdToParams(Map<String, String> postParams) {
        String customerUserId = getCustomerUserId();
        // The key is always present; its value is null when no customer user id has been stored.
        postParams.put(CUSTOMER_USER_ID_KEY, customerUserId);
    }

    private void addRetryEnabledToParams(Map<String, String> postParams) {
        // Sets the retry enabled setting
        boolean retryEnabled = (new GaldeliaDatasource(context)).getCacheEventSetting();
        // Sent as "true" or "false", taken from the current cache setting.
        postParams.put("retry_enabled", String.valueOf(retryEnabled));
    }

    private void addSignatureToParams(Map<String, String> postParams) {
        if( this.sharedSecret != null ) {
            String hmacSig = GaldeliaUtils.getHMACSignature(postParams, this.sharedSecret);
            postParams.put("signature", hmacSig);
        }
    }

    private void addSandboxModeToParams(Map<String, String> postParams) {
        if( this.amazonSandboxMode ) {
            postParams.put("sandbox", "true");
        }
    }

    private void addInitializedAtToParams(Map<String, String> postParams) {
        if (datasource != null) {
            String initializedAt = datasource.getInitializedAt();
            if (initializedAt != null) {
                // Absent only when nothing has been stored yet.
                postParams.put("initialized_at", initializedAt);
            }
        }
    }

    private void addUserProfileScalarParams(Map<String, String> postParams) {
        if (userProfileManager == null) return;
        Map<String, String> userProfileScalarParams = userProfileManager.getScalarProfileMap();
        if (userProfileScalarParams != null && !userProfileScalarParams.isEmpty()) {
            // Profile keys are added after the others, so a profile key with the same name
            // replaces an earlier value.
            postParams.putAll(userProfileScalarParams);
        }
    }

    //==================================================================================================================================================================================/
    // Request queue
    //==================================================================================================================================================================================/

    private boolean addRequestQueue(String eventName) {
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(eventName);
            // The first entry for a key is kept. A later identical call before connect is ignored
            // and returns false.
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(eventName));
            return true;
        }
    }

    private boolean addRequestQueue(String eventName, String eventValue) {
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(eventName, eventValue);
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(eventName, eventValue));
            return true;
        }
    }

    private boolean addRequestQueue(String eventName, int eventValue) {
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(eventName, eventValue);
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(eventName, eventValue));
            return true;
        }
    }

    private boolean addRequestQueue(Transaction transaction) {
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(transaction);
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(transaction));
            return true;
        }
    }

    private boolean addConversionUpdateRequestQueue(int eventValue) {
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey("requestConversionUpdate", eventValue);
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(eventId, "requestConversionUpdate", eventValue));
            return true;
        }
    }

    private boolean addRequestQueue(String productId, String currencyCode, int quantity, double unitPrice) {
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice);
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(productId, currencyCode, quantity, unitPrice));
            return true;
        }
    }

    private boolean addRequestQueue(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature) {
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(productId, currencyCode, quantity, unitPrice, purchaseData, dataSignature);
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(productId, currencyCode, quantity, unitPrice, purchaseData, dataSignature));
            return true;
        }
    }

    private boolean addRequestQueue(String adRevenueAdNetwork, JSONObject adImpressionData) {
        synchronized (requestQueue) {
            String eventId = EventKey.getEventKey(adRevenueAdNetwork, adImpressionData, sessionId);
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(adRevenueAdNetwork, adImpressionData));
            return true;
        }
    }

    /**
     * Callback requests are keyed by their flag, so a second getDeeplink before connect keeps the
     * first callback and drops the new one.
     */
    private boolean addRequestQueue(String eventId, final BasicCallback callback) {
        synchronized (requestQueue) {
            if (requestQueue.containsKey(eventId)) {
                return false;
            }
            requestQueue.put(eventId, new EventName(eventId, callback));
            return true;
        }
    }

    /** Re-queues a failed event based on its type */
    private boolean addRequestQueue(AsyncEvent asyncEvent) {
        // Any type not listed here returns false and is not re-queued after a failed send.
        switch (asyncEvent.type) {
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
            case "eventAdImpressionDataAppLovin":
            case "eventAdImpressionDataIronSource":
            case "eventAdImpressionDataHyperBid":
            case "eventAdImpressionDataAdMob":
            case "eventAdImpressionDataTopOn":
            case "eventAdImpressionDataCAS":
            case "eventAdImpressionDataTradPlus":
            case "eventAdImpressionDataCloudX":
            case "eventAdImpressionDataCustom":
            case "eventAdImpressionData":
                return addRequestQueue(asyncEvent.adRevenueAdNetwork, asyncEvent.adImpressionData);
            default:
                return false;
        }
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

    /**
     * Returns true if the same request was started within the threshold;
     * otherwise marks the request as processing and returns false.
     */
    private boolean requestIsProcessing(String eventId) {
        // Checks and marks in one step. An unseen id is stamped with the current time and false is
        // returned, so the caller goes ahead. A seen id returns true while its stamp is younger
        // than the threshold. Once older, the stamp is removed and false is returned without a new
        // stamp, so the next call stamps it again. With the default requestThreshold of 1000 ms: a
        // call at t=0 stamps, a call at t=400 is reported as processing, and a call at t=1200
        // clears the stamp and goes ahead.
        if (requestProcessingQueue.containsKey(eventId)) {
            long endTime = new Date().getTime();
            long startTime = requestProcessingQueue.get(eventId).longValue();
            long timeDiff = endTime - startTime;
            // Only the "connect" id uses connectThreshold. At its default of 0 the age check
            // always passes, so only connectTask keeps connect calls apart. After
            // setSessionTime(30000), a second connect within 30 s of the stamp is dropped.
            long threshold = eventId.equals("connect") ? connectThreshold : requestThreshold;
            if (timeDiff >= threshold) {
                removeProcessingRequest(eventId);
                return false;
            }
            return true;
        }
        queueProcessingEvent(eventId);
        return false;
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

    /** Sends all requests queued before the connect call succeeded */
    private void processQueue() {
        // Runs on the main thread from AsyncConnect.onPostExecute. Entries are replayed in
        // insertion order through the public methods. Each processing stamp is removed first so
        // the replay is not reported as a duplicate of its own earlier call (see isReplaying for
        // what the purchase and ad methods skip). connectSent is
        // already true, so the replayed calls send instead of adding to this map. The nested calls
        // also lock requestQueue, which is re-entrant for this thread.
        synchronized (requestQueue) {
            for (Map.Entry<String, Object> entry : requestQueue.entrySet()) {
                EventName queued = (EventName) entry.getValue();
                String requestType = queued.getType();

                if (requestType.equals("eventName")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getName()));
                    eventWithName(queued.getName());
                    continue;
                }
                if (requestType.equals("eventNameValue")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getName(), queued.getValue()));
                    eventWithNameAndValue(queued.getName(), queued.getValue());
                    continue;
                }
                if (requestType.equals("eventNameIntValue")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getName(), queued.getIntValue()));
                    eventWithNameAndValue(queued.getName(), queued.getIntValue());
                    continue;
                }
                if (requestType.equals("eventNameTransaction")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getProductId(), queued.getCurrencyCode(), queued.getQuantity(), queued.getUnitPrice()));
                    transaction(queued.getProductId(), queued.getCurrencyCode(), queued.getQuantity(), queued.getUnitPrice());
                    continue;
                }
                if (requestType.equals("eventNameTransactionData")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getProductId(), queued.getCurrencyCode(), queued.getQuantity(), queued.getUnitPrice(), queued.getPurchaseData(), queued.getDataSignature()));
                    transaction(queued.getProductId(), queued.getCurrencyCode(), queued.getQuantity(), queued.getUnitPrice(), queued.getPurchaseData(), queued.getDataSignature());
                    continue;
                }
                if (requestType.equals("eventNameTransactionAmazon")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getProductId(), queued.getCurrencyCode(), queued.getQuantity(), queued.getUnitPrice(), queued.getReceiptId(), queued.getUserId(), queued.getPurchaseData()));
                    transactionAmazon(queued.getTransactionData());
                    continue;
                }
                if (requestType.equals("eventGetDeeplink")) {
                    removeProcessingRequest("eventGetDeeplink");
                    getDeeplink(queued.getDeferredDeeplinkCallback());
                    continue;
                }
                if (requestType.equals("eventGetAttributionInfo")) {
                    removeProcessingRequest("eventGetAttributionInfo");
                    getAttributionInfo(queued.getAttributionInfoCallback());
                    continue;
                }
                if (requestType.equals("eventAdImpressionDataAppLovin")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData(), sessionId));
                    eventAdImpressionAppLovin(queued.getAdImpressionData());
                    continue;
                }
                if (requestType.equals("eventAdImpressionDataIronSource")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData(), sessionId));
                    eventAdImpressionIronSource(queued.getAdImpressionData());
                    continue;
                }
                if (requestType.equals("eventAdImpressionDataHyperBid")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData(), sessionId));
                    eventAdImpressionHyperBid(queued.getAdImpressionData());
                    continue;
                }
                if (requestType.equals("eventAdImpressionDataAdMob")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData(), sessionId));
                    eventAdImpressionAdMob(queued.getAdImpressionData());
                    continue;
                }
                if (requestType.equals("eventAdImpressionDataTopOn")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData(), sessionId));
                    eventAdImpressionTopOn(queued.getAdImpressionData());
                    continue;
                }
                if (requestType.equals("eventAdImpressionDataCAS")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData(), sessionId));
                    eventAdImpressionCAS(queued.getAdImpressionData());
                    continue;
                }
                if (requestType.equals("eventAdImpressionDataTradPlus")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData(), sessionId));
                    eventAdImpressionTradPlus(queued.getAdImpressionData());
                    continue;
                }
                if (requestType.equals("eventAdImpressionData") && queued.getAdImpressionAdNetwork() != null) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData(), sessionId));
                    eventAdImpression(queued.getAdImpressionAdNetwork(), queued.getAdImpressionData());
                    continue;
                }
                if (requestType.equals("requestConversionUpdate")) {
                    removeProcessingRequest(EventKey.getEventKey(queued.getName()));
                    updateConversionValue(queued.getIntValue());
                }
            }
            // Every entry is dropped after the replay. A replayed send that fails is re-queued
            // later from its task's onPostExecute, which runs after this clear.
            requestQueue.clear();
        }
    }

    /**
     * Kept in the same preferences file as the referrer and first-launch flags, and read again for
     * every request built. Passing null removes the stored id.
     */
    public void setCustomerUserId(String customerUserId) {
        // Get common app context preferences
        SharedPreferences settings = this.context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);

        Log.d("GaldeliaSDK", "Set customer user id " + customerUserId);

        // Set customer_user_id
        settings.edit().putString(CUSTOMER_USER_ID_KEY, customerUserId).apply();
    }

    public String getCustomerUserId() {
        // Get common app context preferences
        SharedPreferences settings = this.context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);

        Log.d("GaldeliaSDK", "Get customer user id");

        // Get customer_user_id
        return settings.getString(CUSTOMER_USER_ID_KEY, null);
    }

    /**
     * Set whether to cache events when retrying.
     *
     * @param cacheEventSetting Value to set the setting to.
     */
    public void setCacheEventSetting(Boolean cacheEventSetting) {
        // Read fresh by every send, so a change applies from the next request on.
        GaldeliaDatasource datasource = new GaldeliaDatasource(this.context);
        datasource.setCacheEventSetting(cacheEventSetting);
    }

    /**
     * Set whether to encrypt API requests.
     *
     * @param encryptRequestsSetting Value to set the setting to.
     */
    public void setEncryptRequestsSetting(Boolean encryptRequestsSetting) {
        GaldeliaDatasource datasource = new GaldeliaDatasource(this.context);
        datasource.setEncryptRequestsSetting(encryptRequestsSetting);
    }

    /**
     * Returns the current LTV user profile state calculated by the SDK.
     * Returns null if the user profile manager is unavailable.
     *
     * @return UserProfileData object containing the user's lifetime value metrics, or null if unavailable
     */
    public UserProfileData getUserProfile() {
        if (userProfileManager != null) {
            return userProfileManager.getProfileData();
        }

        return null;
    }

    /**
     * Returns the user profile metrics as a dictionary for easy access.
     * Returns null if the user profile manager is unavailable.
     *
     * @return Map containing user profile metrics, or null if unavailable
     */
    public Map<String, Object> getUserProfileDictionary() {
        if (userProfileManager != null) {
            return userProfileManager.getProfileDictionary();
        }

        return null;
    }

    /**
     * Returns the scalar-only user profile metrics.
     *
     * @return Map containing scalar-only profile metrics, or null if unavailable
     */
    Map<String, String> getUserProfileScalarMap() {
        if (userProfileManager != null) {
            return userProfileManager.getScalarProfileMap();
        }

        return null;
    }

    /**
     * Resets the user profile to initial state and clears all stored user profile data.
     */
    public void resetUserProfile() {
        if (userProfileManager != null) {
            userProfileManager.resetProfile();
        }
    }

}
