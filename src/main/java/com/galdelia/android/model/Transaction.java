/*
 * Holds one purchase's product, price and store receipt fields, and derives from them the request
 * type that the purchase is queued under. Every field is final except purchaseData, so
 * setPurchaseData can change both what getPurchaseData returns and which type transactionEventName
 * picks.
 */
package com.galdelia.android.model;

import com.galdelia.android.enums.AppStoreTypeEnum;

/**
 * One in-app purchase as reported to Galdelia, with the receipt fields of the store it was made in.
 */
public class Transaction {
    private final AppStoreTypeEnum store;
    private final String productId;
    private final String currencyCode;
    private final int quantity;
    private final double unitPrice;
    private final String receiptId;
    private final String userId;
    private String purchaseData;
    private final String dataSignature;

    public Transaction(AppStoreTypeEnum store, String productId, String currencyCode, int quantity, double unitPrice,
                       String receiptId, String userId, String purchaseData, String dataSignature) {
        this.store = store;
        this.productId = productId;
        this.currencyCode = currencyCode;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.receiptId = receiptId;
        this.userId = userId;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
    }

    /**
     * The request-queue type this purchase is kept under; processQueue replays it by this name.
     */
    public String transactionEventName() {
        // The store is checked first, so an Amazon purchase gets the Amazon type even when
        // purchase data and a signature are present.
        if (store == AppStoreTypeEnum.AMAZON) {
            return "eventNameTransactionAmazon";
        }
        // Both values must be non-null. For example, purchaseData "{...}" with a null signature
        // gives "eventNameTransaction", and clearing purchaseData later gives that type too.
        return purchaseData != null && dataSignature != null ? "eventNameTransactionData" : "eventNameTransaction";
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

    public String getReceiptId() {
        return receiptId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }
}
