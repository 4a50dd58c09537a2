// Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesUtil (play-services-base 17.0.0 is AndroidX-based): Play services are absent in this host, so it reports SERVICE_MISSING, which the user could resolve by installing them.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }
}
