/*
 * Heading, angle and interpolation math that treats latitude and longitude as flat y/x
 * coordinates, mostly on Google Maps LatLng, though slope, fallbackBearing and azimuth2 take AMap
 * LatLng. Each heading starts from a slope, where Double.MAX_VALUE marks equal longitudes and
 * selects a ±90 fallback. bearing rounds to whole degrees clockwise from north, while azimuth and
 * azimuth2 give degrees clockwise from east in [0, 360). trisectAngles places two angles inside
 * the arc between two azimuths and folds them through normalizeAngle.
 */
package app.geo;

import com.amap.api.maps.model.LatLng;

public class GoogleHeadingHelper {
    private double slope(LatLng p0, LatLng p1) {
        if (p1.longitude == p0.longitude) {
            return Double.MAX_VALUE;
        }
        return (p1.latitude - p0.latitude) / (p1.longitude - p0.longitude);
    }

    private double slope2(com.google.android.gms.maps.model.LatLng p0, com.google.android.gms.maps.model.LatLng p1) {
        if (p1.longitude == p0.longitude) {
            return Double.MAX_VALUE;
        }
        return (p1.latitude - p0.latitude) / (p1.longitude - p0.longitude);
    }

    private float quadrantBearing(double a, com.google.android.gms.maps.model.LatLng p, com.google.android.gms.maps.model.LatLng q) {
        if (q.longitude - p.longitude >= 0.0d) {
            return (int) Math.round(90.0d - a);
        }
        return (int) Math.round((90.0d - a) + 180.0d);
    }

    private float fallbackBearing(LatLng p, LatLng q) {
        return q.latitude - p.latitude > 0.0d ? 90.0f : -90.0f;
    }

    private float fallbackBearing2(com.google.android.gms.maps.model.LatLng p, com.google.android.gms.maps.model.LatLng q) {
        return q.latitude - p.latitude > 0.0d ? 90.0f : -90.0f;
    }

    public float bearing(com.google.android.gms.maps.model.LatLng P, com.google.android.gms.maps.model.LatLng Q) {
        double k = slope2(P, Q);
        return (float) quadrantBearing(k != Double.MAX_VALUE ? (Math.atan(k) * 180.0d) / Math.PI : (double) fallbackBearing2(P, Q), P, Q);
    }

    /**
     * Example, as (latitude, longitude) from (0,0): to (1,1) b is 45 and the result 315; to (-1,1)
     * b is -45 and the result 45; to (1,-1) b is -45 and the result 225; due north gives 270.
     */
    public float azimuth(com.google.android.gms.maps.model.LatLng p, com.google.android.gms.maps.model.LatLng q) {
        double k = slope2(p, q);
        double b = k != Double.MAX_VALUE ? (Math.atan(k) * 180.0d) / Math.PI : (double) fallbackBearing2(p, q);
        double deltaLng = q.longitude - p.longitude;
        if (deltaLng >= 0.0d) {
            return (float) (b > 0.0d ? 360.0d - b : -b);
        }
        return (float) (180.0d - b);
    }

    /**
     * Inputs are first moved into [0, 360), which holds for values down to -360. Mode 1 sweeps
     * upward from a1 to a2, mode 2 upward from a2 to a1, and any other mode takes the shorter arc.
     * With t a third of the sweep, the azimuth nearer the start sits t past it and the other a
     * further 2t/3. Example: mode 1 with a1 = 0 and a2 = 90 gives t = 30, then 30 and 50.
     */
    public float[] trisectAngles(float a1, float a2, int mode) {
        float azimuth2;
        float azimuth1;
        float angle1 = (a1 + 360.0f) % 360.0f;
        float angle2 = (a2 + 360.0f) % 360.0f;
        if (mode == 1) {
            float t;
            float delta = angle2 - angle1;
            if (delta >= 0.0f) {
                t = (angle2 - angle1) / 3.0f;
            } else {
                t = ((angle2 - angle1) + 360.0f) / 3.0f;
            }
            azimuth1 = (angle1 + t) % 360.0f;
            azimuth2 = (((t * 2.0f) / 3.0f) + azimuth1) % 360.0f;
        } else if (mode == 2) {
            float t;
            float delta = angle1 - angle2;
            if (delta >= 0.0f) {
                t = (angle1 - angle2) / 3.0f;
            } else {
                t = ((angle1 - angle2) + 360.0f) / 3.0f;
            }
            azimuth2 = (angle2 + t) % 360.0f;
            azimuth1 = (((t * 2.0f) / 3.0f) + azimuth2) % 360.0f;
        } else {
            // Example: a1 = 350 and a2 = 20 give delta -330, a 30-degree short arc and t = 10;
            // going up from 350 is shorter, so azimuth1 = 0 and azimuth2 is about 6.67. Equal
            // angles give t = 0, and both results equal angle2.
            float delta = angle2 - angle1;
            float absDelta = Math.abs(delta);
            float deltaAngle = absDelta;
            if (absDelta > 180.0f) {
                deltaAngle = 360.0f - absDelta;
            }
            float t = deltaAngle / 3.0f;
            // The count starts from whichever end the shorter arc sweeps upward from.
            if ((delta > 0.0f) != (Math.abs(delta) > 180.0f)) {
                azimuth1 = (angle1 + t) % 360.0f;
                azimuth2 = (((t * 2.0f) / 3.0f) + azimuth1) % 360.0f;
            } else {
                azimuth2 = (angle2 + t) % 360.0f;
                azimuth1 = (((t * 2.0f) / 3.0f) + azimuth2) % 360.0f;
            }
        }
        float[] ret = {azimuth1, azimuth2};
        ret[0] = normalizeAngle(azimuth1);
        ret[1] = normalizeAngle(azimuth2);
        return ret;
    }

    /**
     * Same result as azimuth, but for AMap LatLng points.
     */
    public float azimuth2(LatLng p, LatLng q) {
        double k = slope(p, q);
        double b = k != Double.MAX_VALUE ? (Math.atan(k) * 180.0d) / Math.PI : (double) fallbackBearing(p, q);
        double deltaLng = q.longitude - p.longitude;
        if (deltaLng >= 0.0d) {
            return (float) (b > 0.0d ? 360.0d - b : -b);
        }
        return (float) (180.0d - b);
    }

    /**
     * Leaves [0, 180] unchanged and subtracts 360 otherwise, so inputs in [0, 360) come out in
     * (-180, 180]; negative inputs only move further down, e.g. -10 becomes -370.
     */
    public float normalizeAngle(float a) {
        return (0.0f > a || a > 180.0f) ? a - 360.0f : a;
    }

    /**
     * Same n-1 equal interior steps as the AMap interpolate. Equal longitudes, checked exactly,
     * step the latitude and keep Q's longitude, and n below 2 returns null.
     */
    public com.google.android.gms.maps.model.LatLng[] interpolate(com.google.android.gms.maps.model.LatLng P, com.google.android.gms.maps.model.LatLng Q, int n) {
        if (n < 2) {
            return null;
        }
        com.google.android.gms.maps.model.LatLng[] newList = new com.google.android.gms.maps.model.LatLng[(n - 1)];
        double k = slope2(P, Q);
        int index = 1;
        if (k != Double.MAX_VALUE) {
            double deltaLng = (Q.longitude - P.longitude) / ((double) n);
            while (index < n) {
                double fixedLng = P.longitude + (((double) index) * deltaLng);
                newList[index - 1] = new com.google.android.gms.maps.model.LatLng(P.latitude - ((P.longitude - fixedLng) * k), fixedLng);
                index++;
            }
        } else {
            double deltaLat = (Q.latitude - P.latitude) / ((double) n);
            while (index < n) {
                newList[index - 1] = new com.google.android.gms.maps.model.LatLng(P.latitude + (((double) index) * deltaLat), Q.longitude);
                index++;
            }
        }
        return newList;
    }
}
