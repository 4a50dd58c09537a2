/*
 * onReceive queries ConnectivityManager at the moment of each broadcast rather than reading the
 * intent's extras, so the subclass gets the state as it is now. getNetworkState is static and can
 * be called without a registered receiver.
 */
package com.briritor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives connectivity changes and hands the new state to onNetworkChanged.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onNetworkChanged(getNetworkState(context), context);
    }

    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network and a network that is not connected all give NONE.
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        // Any connected type other than Wi-Fi, ethernet for example, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE;
    }

    public abstract void onNetworkChanged(NetworkState networkState, Context context);
}
