/*
 * Each constructor fixes the request type and fills only the fields that its call needs; every
 * other field keeps its default of null, 0 or 0.0. The getters return the fields as set. The
 * receipt and user id getters read through the stored Transaction, and the two callback getters
 * narrow the single stored callback by its runtime type.
 */
package com.galdelia.android.model;

import com.galdelia.android.AttributionInfoCallback;
import com.galdelia.android.BasicCallback;
import com.galdelia.android.Callback;

import org.json.JSONObject;

/**
 * A request kept in the SDK's request queue until it can be sent. The type tells processQueue
 * which public call replays it; the other fields are that call's arguments.
 */
public class EventName {
    /**
     * Final and set by every constructor, so an instance's type never changes after it is built.
     */
    private final String type;
    private String name;
    private String value;
    private int intValue;
    private String productId;
    private String currencyCode;
    private int quantity;
    private double unitPrice;
    private String purchaseData;
    private String dataSignature;
    private Transaction transactionData;
    private BasicCallback callback;
    private String adImpressionAdNetwork;
    private JSONObject adImpressionData;

    public EventName(String name) {
        this.type = "eventName";
        this.name = name;
    }

    public EventName(String name, String value) {
        this.type = "eventNameValue";
        this.name = name;
        this.value = value;
    }

    /**
     * The separate "eventNameIntValue" type keeps an int value apart from the String value of the
     * constructor above, even for the same name.
     */
    public EventName(String name, int value) {
        this.type = "eventNameIntValue";
        this.name = name;
        this.intValue = value;
    }

    /** A conversion value update: the name is its event key, the type "requestConversionUpdate". */
    public EventName(String eventId, String type, int value) {
        // The type is stored as given, with no check against the known type strings.
        this.type = type;
        this.name = eventId;
        this.intValue = value;
    }

    /**
     * The product, price and purchase data are copied now, so a later setPurchaseData on the
     * Transaction changes getTransactionData().getPurchaseData() but not getPurchaseData() here.
     */
    public EventName(Transaction transaction) {
        this.type = transaction.transactionEventName();
        this.transactionData = transaction;
        this.productId = transaction.getProductId();
        this.currencyCode = transaction.getCurrencyCode();
        this.quantity = transaction.getQuantity();
        this.unitPrice = transaction.getUnitPrice();
        this.purchaseData = transaction.getPurchaseData();
    }

    public EventName(String productId, String currencyCode, int quantity, double unitPrice) {
        this.type = "eventNameTransaction";
        this.productId = productId;
        this.currencyCode = currencyCode;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
    }

    /**
     * Built directly, this always takes the "eventNameTransactionData" type, whatever the
     * purchaseData and dataSignature values are, null included.
     */
    public EventName(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature) {
        this.type = "eventNameTransactionData";
        this.productId = productId;
        this.currencyCode = currencyCode;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
    }

    /** A user data request ("eventGetDeeplink" or "eventGetAttributionInfo") with its callback. */
    public EventName(String type, BasicCallback callback) {
        // Only one callback field is kept; getDeferredDeeplinkCallback and
        // getAttributionInfoCallback decide later which kind it is.
        this.type = type;
        this.callback = callback;
    }

    /**
     * An ad impression. Networks with a replay branch of their own keep their own type; any other
     * network, CloudX and custom included, is replayed by the generic eventAdImpression.
     */
    public EventName(String adNetwork, JSONObject adImpressionData) {
        // A null adNetwork makes the String switch in adImpressionType throw NullPointerException,
        // so no event is built.
        this.type = adImpressionType(adNetwork);
        this.adImpressionAdNetwork = adNetwork;
        this.adImpressionData = adImpressionData;
    }

    /**
     * Matching is exact and case-sensitive. For example, "admob" gives
     * "eventAdImpressionDataAdMob", but "AdMob" falls to the default "eventAdImpressionData".
     */
    private static String adImpressionType(String adNetwork) {
        switch (adNetwork) {
            case "applovin":
                return "eventAdImpressionDataAppLovin";
            case "ironsource":
                return "eventAdImpressionDataIronSource";
            case "hyperbid":
                return "eventAdImpressionDataHyperBid";
            case "admob":
                return "eventAdImpressionDataAdMob";
            case "topon":
                return "eventAdImpressionDataTopOn";
            case "cas":
                return "eventAdImpressionDataCAS";
            case "tradplus":
                return "eventAdImpressionDataTradPlus";
            default:
                return "eventAdImpressionData";
        }
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getProductId() {
        return productId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    /**
     * This is non-null only for events built from a Transaction; getUserId below follows the same
     * rule.
     */
    public String getReceiptId() {
        return transactionData == null ? null : transactionData.getReceiptId();
    }

    public String getUserId() {
        return transactionData == null ? null : transactionData.getUserId();
    }

    public Transaction getTransactionData() {
        return transactionData;
    }

    /**
     * Returns null when no callback was stored or when the stored one does not implement Callback.
     */
    public Callback getDeferredDeeplinkCallback() {
        return callback instanceof Callback ? (Callback) callback : null;
    }

    /**
     * Returns null when no callback was stored or when the stored one does not implement
     * AttributionInfoCallback.
     */
    public AttributionInfoCallback getAttributionInfoCallback() {
        return callback instanceof AttributionInfoCallback ? (AttributionInfoCallback) callback : null;
    }

    public String getAdImpressionAdNetwork() {
        return adImpressionAdNetwork;
    }

    public JSONObject getAdImpressionData() {
        return adImpressionData;
    }
}
