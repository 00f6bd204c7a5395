/*
 * Click handler that reruns LoginActivity's presenter setup; activity must be set before any
 * click.
 */
package com.talvemex.fqgamesdk.login;

import android.view.View;

class InitPresenterListener implements View.OnClickListener {

    LoginActivity activity;

    @Override
    public void onClick(View v) {
        activity.initPresenter();
    }

}
