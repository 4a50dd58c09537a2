// Stand-in for the Google Maps SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
