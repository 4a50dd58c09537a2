/*
 * Subclasses NetworkStateReceiver but ignores every network change, since onNetworkChanged does
 * nothing.
 */
package com.briritor.receiver;

import android.content.Context;

public class SpeekSignReceiver extends NetworkStateReceiver {
    @Override
    public void onNetworkChanged(NetworkState networkState, Context context) {
    }
}
