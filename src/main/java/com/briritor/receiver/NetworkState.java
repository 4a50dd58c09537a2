package com.briritor.receiver;

/**
 * The phone's data connection as a NetworkStateReceiver reports it.
 */
public enum NetworkState {
    NONE, WIFI, MOBILE
}
