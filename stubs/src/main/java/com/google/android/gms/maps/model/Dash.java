// Stand-in for the Google Maps SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
