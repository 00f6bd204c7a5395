package com.talvemex.fqgamesdk.result;

/**
 * Told when the player logged out to switch accounts (FqGame.setSwitchAccountListener).
 */
public interface SwitchAccountListener {
    void onLogout();
}
