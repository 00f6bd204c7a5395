/*
 * Swaps a fragment into a container view and records the change on the back stack, so Back
 * restores the previous fragment.
 */
package com.talvemex.fqgamesdk.utils;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {

    public static void replaceFragment(@NonNull FragmentManager fragmentManager,
                                       @NonNull Fragment fragment,
                                       @IdRes int frameId) {
        AppUtils.requireNonNull(fragmentManager);
        AppUtils.requireNonNull(fragment);
        // commit() schedules the transaction to run later on the main thread, not immediately; the
        // back-stack entry has no name.
        fragmentManager
                .beginTransaction()
                .replace(frameId, fragment)
                .addToBackStack(null)
                .commit();
    }
}
