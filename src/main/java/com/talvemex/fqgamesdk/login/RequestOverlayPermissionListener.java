/*
 * Click handler that opens the overlay-permission settings through LoginActivity; activity must be
 * set before any click.
 */
package com.talvemex.fqgamesdk.login;

import android.view.View;

class RequestOverlayPermissionListener implements View.OnClickListener {

    LoginActivity activity;

    @Override
    public void onClick(View v) {
        activity.requestOverlayPermission();
    }
}
