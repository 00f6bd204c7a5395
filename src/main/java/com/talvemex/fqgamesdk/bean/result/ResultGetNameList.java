/*
 * Reply body holding only the account names; getUserNames returns the stored list itself, not a
 * copy, or null if it was never filled.
 */
package com.talvemex.fqgamesdk.bean.result;

import java.util.List;

/**
 * Account name list answer.
 */
public class ResultGetNameList {
    private List<String> userNames;

    public List<String> getUserNames() {
        return userNames;
    }
}
