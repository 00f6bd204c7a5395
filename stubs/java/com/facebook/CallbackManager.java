// Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK is not rebuilt here): takes the
// activity results of the SDK's screens and hands each to the callback registered for its
// request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
