// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): keeps overlays as objects, plain Web-Mercator, draws plain shapes.
package com.amap.api.maps;

import android.content.Context;

/** The privacy consent the real SDK wants before a map is made; kept as given. */
public final class MapsInitializer {
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
