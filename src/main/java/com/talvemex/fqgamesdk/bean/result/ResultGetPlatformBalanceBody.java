/*
 * Holds two text values from a platform balance lookup, balance and giftCurrency. Both stay null
 * until set, and no numeric parsing or combining is done here.
 */
package com.talvemex.fqgamesdk.bean.result;

public class ResultGetPlatformBalanceBody {

    private String balance;
    private String giftCurrency;

    public String getGiftCurrency() {
        return giftCurrency;
    }

    public void setGiftCurrency(String giftCurrency) {
        this.giftCurrency = giftCurrency;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
