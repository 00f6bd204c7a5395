package com.galdelia.android.utils.threading;

/**
 * Runs work off the caller's thread.
 */
public interface IThreading {
    void post(Runnable r);
}
