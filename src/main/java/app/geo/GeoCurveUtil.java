/*
 * Builds a 50-point curve that spirals around an origin from a first point to a second, in
 * degrees, with x used as latitude. curvePoints gets each endpoint's angle around the origin from
 * bearing and its distance with the longitude part scaled by the cosine of the origin's latitude.
 * It then steps angle and radius together, and mirrorPoint reflects a point through the origin.
 */
package app.geo;

import java.lang.reflect.Array;

public class GeoCurveUtil {
    /**
     * Gives the direction from point 1 to point 2 in degrees counterclockwise from east, in (0,
     * 360]: due north gives 450 - 0 = 90, due east 450 - 90 = 360, which is not wrapped. Identical
     * points make y 0/0, so the result is NaN.
     */
    public double bearing(double lat1, double lon1, double lat2, double lon2) {
        // minute fractions are computed but never used
        Math.ceil((lon1 - Math.ceil(lon1)) * 60.0d);
        Math.ceil((lat1 - Math.ceil(lat1)) * 60.0d);
        double radiansLatitude1 = (lat1 * 3.141592653589793d) / 180.0d;
        // Lat falls linearly from 6378137 at latitude 0 to 6356725 at latitude 90; multiplied by
        // the cosine of lat1 it scales the east-west span in y.
        double Lat = (((90.0d - lat1) * 21412.0d) / 90.0d) + 6356725.0d;
        double radius = Math.cos(radiansLatitude1) * Lat;
        Math.ceil((lon2 - Math.ceil(lon2)) * 60.0d);
        Math.ceil((lat2 - Math.ceil(lat2)) * 60.0d);
        double radiansLatitude2 = (lat2 * 3.141592653589793d) / 180.0d;
        Math.cos(radiansLatitude2);
        double dx = lon2 - lon1;
        double dy = lat2 - lat1;
        double radiansLongitude2 = (lon2 * 3.141592653589793d) / 180.0d;
        double y = ((radiansLongitude2 - ((lon1 * 3.141592653589793d) / 180.0d)) * radius) / ((radiansLatitude2 - radiansLatitude1) * Lat);
        double brng = (Math.atan(Math.abs(y)) * 180.0d) / 3.141592653589793d;
        if (dx > 0.0d && dy <= 0.0d) {
            brng = 90.0d - brng + 90.0d;
        } else if (dx <= 0.0d && dy < 0.0d) {
            brng += 180.0d;
        } else if (dx < 0.0d && dy >= 0.0d) {
            brng = 270.0d + (90.0d - brng);
        }
        double x = 360.0d - brng + 90.0d;
        return x > 360.0d ? x - 360.0d : x;
    }

    public double[][] curvePoints(double x1, double y1, double x2, double y2, double originX, double originY) {
        double increaseT2;
        double[][] curvePoints2 = (double[][]) Array.newInstance(Double.TYPE, new int[]{50, 2});
        curvePoints2[0][0] = x1;
        curvePoints2[0][1] = y1;
        curvePoints2[49][0] = x2;
        curvePoints2[49][1] = y2;
        double t1 = bearing(originX, originY, x1, y1);
        double t2 = bearing(originX, originY, x2, y2);
        double cosOrigin = Math.cos((originX * 3.141592653589793d) / 180.0d);
        double dx1 = originX - x1;
        double dy1 = (originY - y1) * cosOrigin;
        double rt1 = Math.sqrt((dx1 * dx1) + (dy1 * dy1));
        double dx2 = originX - x2;
        double dy2 = (originY - y2) * cosOrigin;
        // Each step removes one fiftieth of the radius difference, so the last interior point,
        // index 48, still lies 2/50 of it short of the second point's radius; the fixed endpoint
        // at index 49 covers the rest.
        double increaseR = (rt1 - Math.sqrt((dx2 * dx2) + (dy2 * dy2))) / 50.0d;
        double increaseT = t2 - t1;
        // The angle step is never positive, so the curve always turns clockwise and wraps through
        // 0 when t2 exceeds t1. Example: t1 = 90 and t2 = 360 give a step of -90/56, about -1.61
        // degrees, and the 48 interior steps cover 48/56 of the sweep.
        if (increaseT > 0.0d) {
            increaseT2 = -(((360.0d - t2) + t1) / 56.0d);
        } else {
            increaseT2 = increaseT / 56.0d;
        }
        int index = 1;
        while (index < 49) {
            double t = t1 + (((double) index) * increaseT2);
            if (t > 360.0d) {
                t -= 360.0d;
            }
            curvePoints2[index][0] = originX + (Math.sin((t * 3.141592653589793d) / 180.0d) * (rt1 - (((double) index) * increaseR)));
            curvePoints2[index][1] = originY + ((rt1 - (((double) index) * increaseR)) * Math.cos((t * 3.141592653589793d) / 180.0d)) / cosOrigin;
            index++;
        }
        return curvePoints2;
    }

    public double[] mirrorPoint(double x1, double y1, double originX, double originY) {
        return new double[]{(originX * 2.0d) - x1, (originY * 2.0d) - y1};
    }
}
