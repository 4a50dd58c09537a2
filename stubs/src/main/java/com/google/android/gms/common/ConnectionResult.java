// Stand-in for Play services' com.google.android.gms.common.ConnectionResult (play-services-basement 17.0.0 is AndroidX-based): the error code of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
