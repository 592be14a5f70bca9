/*
 * Wraps the support library's LocalBroadcastManager so callers register and unregister receivers
 * for broadcasts inside the app through one small class.
 */
package com.company.project.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * In-process broadcasts of pushed messages (MainActivity.MESSAGE_RECEIVED_ACTION), handed on to the
 * support library's LocalBroadcastManager.
 */
public class LocalBroadcastManager {

    private final android.support.v4.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(Context context) {
        // The support getInstance returns one shared manager per process, so wrappers built from
        // different contexts all reach the same receivers.
        manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        // Builds a new wrapper on each call. This is harmless, since every wrapper delegates to
        // the same shared manager.
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Pass the same receiver object that was registered; a different instance is not matched.
        manager.unregisterReceiver(receiver);
    }
}
