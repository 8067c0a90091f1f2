/*
 * Registers a receiver for connectivity broadcasts and, on each one, reports to the engine the
 * active network's type, or -1 when there is none or it is not connected. register and unregister
 * must be paired on the same context, because unregistering a receiver that is not registered
 * throws.
 */
package org.egret.runtime.component.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the engine the device's connectivity: the type of the connected network, or -1.
 */
public class DeviceMonitor {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // getType gives a ConnectivityManager constant, e.g. TYPE_MOBILE (0) or TYPE_WIFI (1);
            // a network that is still connecting reports -1.
            nativeNetworkChanged(info != null && info.isConnected() ? info.getType() : -1);
        }
    };

    public void register(Context context) {
        // CONNECTIVITY_ACTION is sticky, so the engine hears the current state right after
        // registering, not only on a later change.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }

    static native void nativeNetworkChanged(int type);
}
