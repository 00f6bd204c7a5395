package com.talvemex.fqgamesdk.result;

/**
 * Told when the player confirmed quitting the game (FqGame.exit).
 */
public interface OnExitListener {
    void onExit();
}
