/*
 * Marks the account switch screen's view, which receives its presenter through ResultCallback.
 */
package com.talvemex.fqgamesdk.login.second.select;

import com.talvemex.fqgamesdk.base.ResultCallback;

public interface SwitchAccountView extends ResultCallback<SwitchAccountContract.Presenter> {
}
