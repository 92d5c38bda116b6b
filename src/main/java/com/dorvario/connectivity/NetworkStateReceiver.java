/*
 * Reports network availability to listeners. init registers a new receiver on the application
 * context for CONNECTIVITY_ACTION and posts a first check to the main looper. Every broadcast and
 * that check go through updateState, which notifies the listeners only when the state differs from
 * the last known one. connected stays null until the first check, so listeners added before it
 * wait for that first notice, while later ones are told the current state at once.
 */
package com.dorvario.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Receives the connectivity changes and tells its listeners when the network
 * becomes available or unavailable.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = NetworkStateReceiver.class.getSimpleName();

    /**
     * As a HashSet, the same listener is held and notified only once.
     */
    private final Set<NetworkStateReceiverListener> listeners = new HashSet<>();
    /**
     * Null means the state has not been checked yet.
     */
    private Boolean connected = null;

    /**
     * Creates a receiver for the listener and registers it for connectivity changes.
     * The listener learns the current state right after (on the main thread).
     */
    public static void init(Context context, NetworkStateReceiverListener listener) {
        // Registering on the application context keeps the receiver independent of the lifetime of
        // the activity that calls init.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final NetworkStateReceiver receiver = new NetworkStateReceiver();
        receiver.addListener(listener);
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first check is posted instead of run here, so the listener learns the state on the
        // main thread after init has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.updateState(appContext);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        updateState(context);
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
        if (connected != null) {
            notifyState(listener);
        }
    }

    private void updateState(Context context) {
        boolean isConnected = Connectivity.isConnected(context);
        // An unchanged state returns without a notice, so a broadcast and the posted check that
        // report the same state notify only once.
        if (connected != null && connected == isConnected) {
            return;
        }
        connected = isConnected;
        Log.d(LOG_TAG, "network " + (isConnected ? "available" : "unavailable"));
        // The loop runs over a copy, so a listener can call addListener during the notice without
        // a ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new HashSet<>(listeners)) {
            notifyState(listener);
        }
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        // connected is set before every call, because updateState assigns it first and addListener
        // checks it for null.
        if (connected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
