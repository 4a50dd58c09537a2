/*
 * Measures the great-circle separation of two AMap LatLng points. centralAngle applies the
 * haversine formula to the coordinate differences and returns the central angle in degrees.
 * distanceOf converts that angle back to radians and scales it by EarthRadius, and pixelsPerMeter
 * divides a pixel count by that distance.
 */
package app.geo;

import com.amap.api.maps.model.LatLng;

import v6.Distance;

public class AmapGeoUtil {
    private static final double EarthRadius = 6372797.560856;

    public static double centralAngle(LatLng from, LatLng to) {
        double latFrom = Math.toRadians(from.latitude - to.latitude);
        double lngFrom = Math.toRadians(from.longitude - to.longitude);
        double sinLat = Math.sin(latFrom * 0.5);
        double sinLng = Math.sin(lngFrom * 0.5);
        return Math.toDegrees(Math.asin(Math.sqrt((sinLat * sinLat) + ((Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))) * (sinLng * sinLng)))) * 2.0d);
    }

    public static Distance distanceOf(LatLng from, LatLng to) {
        return new Distance(Math.toRadians(centralAngle(from, to)) * EarthRadius);
    }

    public static float pixelsPerMeter(LatLng from, LatLng to, int pixels) {
        // Identical points give a distance of zero, so this float division yields Infinity, or NaN
        // when pixels is also 0.
        return ((float) pixels) / ((float) distanceOf(from, to).getValue());
    }
}
