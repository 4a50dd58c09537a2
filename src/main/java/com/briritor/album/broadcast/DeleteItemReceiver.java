/*
 * Receives a broadcast and hands its context and intent to the listener set through setListener;
 * while no listener is set, broadcasts are ignored.
 */
package com.briritor.album.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callback3.IntentHandler;

public class DeleteItemReceiver extends BroadcastReceiver {

    private IntentHandler listener;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.handleIntent(context,intent);
        }
    }

    public void setListener(IntentHandler listener) {
        this.listener = listener;
    }
}
