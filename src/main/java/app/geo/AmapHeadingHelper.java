/*
 * Treats latitude and longitude as flat y/x coordinates to get a heading between two AMap points
 * and to split the straight segment between them into equal steps. Both public methods start from
 * slope, which returns Double.MAX_VALUE when the longitudes are equal so that they can switch to
 * the vertical case.
 */
package app.geo;

import com.amap.api.maps.model.LatLng;

public class AmapHeadingHelper {
    private double slope(LatLng p0, LatLng p1) {
        if (p1.longitude == p0.longitude) {
            return Double.MAX_VALUE;
        }
        return (p1.latitude - p0.latitude) / (p1.longitude - p0.longitude);
    }

    /**
     * Turns the atan angle a, measured from the east axis, into a whole-degree heading clockwise
     * from north; westward segments add 180. Example: P(0,0) to Q(1,1) gives a = 45 and 45; to
     * Q(1,-1) gives a = -45 and 90+45+180 = 315.
     */
    private float quadrantBearing(double a, LatLng p, LatLng q) {
        if (q.longitude - p.longitude >= 0.0d) {
            return (int) Math.round(90.0d - a);
        }
        return (int) Math.round((90.0d - a) + 180.0d);
    }

    private float fallbackBearing(LatLng p, LatLng q) {
        return q.latitude - p.latitude > 0.0d ? 90.0f : -90.0f;
    }

    public float bearing(LatLng P, LatLng Q) {
        double k = slope(P, Q);
        // The angle from atan becomes 90 minus a. For vertical segments, 90 or -90 is used as a
        // instead, giving 0 or 180.
        return (float) quadrantBearing(k != Double.MAX_VALUE ? (Math.atan(k) * 180.0d) / Math.PI : (double) fallbackBearing(P, Q), P, Q);
    }

    /**
     * Returns the n-1 points that cut P–Q into n equal parts, endpoints excluded, or null when n
     * is below 2. Example: P(0,0), Q(2,4) as (latitude, longitude) and n = 4 give slope 0.5 and
     * points (0.5,1), (1,2), (1.5,3).
     */
    public LatLng[] interpolate(LatLng P, LatLng Q, int n) {
        if (n < 2) {
            return null;
        }
        LatLng[] newList = new LatLng[(n - 1)];
        double k = slope(P, Q);
        int index = 1;
        if (k != Double.MAX_VALUE) {
            double deltaLng = (Q.longitude - P.longitude) / ((double) n);
            while (index < n) {
                double fixedLng = P.longitude + (((double) index) * deltaLng);
                newList[index - 1] = new LatLng(P.latitude - ((P.longitude - fixedLng) * k), fixedLng);
                index++;
            }
        } else {
            // Vertical segments step the latitude instead and keep Q's longitude for every point.
            double deltaLat = (Q.latitude - P.latitude) / ((double) n);
            while (index < n) {
                newList[index - 1] = new LatLng(P.latitude + (((double) index) * deltaLat), Q.longitude);
                index++;
            }
        }
        return newList;
    }
}
