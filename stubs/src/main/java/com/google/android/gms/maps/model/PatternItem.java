// Stand-in for the Google Maps SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.google.android.gms.maps.model;

import android.graphics.DashPathEffect;

import java.util.List;

public class PatternItem {
    /** Length in pixels along the line. */
    final float length;

    PatternItem(float length) {
        this.length = length;
    }

    /** Dash and gap lengths as a path effect for the stand-in's drawing; null for a solid line. */
    public static DashPathEffect effect(List<PatternItem> pattern) {
        if (pattern == null || pattern.size() < 2 || pattern.size() % 2 != 0) {
            return null;
        }
        float[] intervals = new float[pattern.size()];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = Math.max(1f, pattern.get(i).length);
        }
        return new DashPathEffect(intervals, 0);
    }
}
