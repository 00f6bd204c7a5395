package com.galdelia.android.utils.threading;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's own background thread: posted runnables run on it one after another, in order. It
 * must be started before the first post.
 */
public class GaldeliaHandlerThread extends HandlerThread implements IThreading {
    private Handler handler;

    public GaldeliaHandlerThread(String name) {
        super(name);
    }

    @Override
    public synchronized void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(r);
    }
}
