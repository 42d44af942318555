/*
 * Broadcasts intents through the support library's LocalBroadcastManager, so only receivers
 * registered in this app process get them; the Context is held weakly.
 */
package ru.mellelia.android.client.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class BroadcastManagerImpl implements BroadcastManager {

    private WeakReference<Context> weakContext;

    public BroadcastManagerImpl(Context context) {
        weakContext = new WeakReference<>(context);
    }

    @Override
    public boolean sendBroadcast(Intent intent) {
        Context context = weakContext.get();
        // Once the Context has been collected, nothing is sent and false is returned.
        return context == null ? false : LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
