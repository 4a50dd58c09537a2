/*
 * Computes the great-circle relation between Google Maps LatLng points: the haversine central
 * angle in degrees, that angle in radians times EarthRadius wrapped in a Distance, and a pixel
 * count per unit of that distance.
 */
package app.geo;

import com.google.android.gms.maps.model.LatLng;

import v6.Distance;

public class GoogleGeoUtil {
    private static final double EarthRadius = 6372797.560856;

    public static double centralAngle(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to) {
        double latFrom = Math.toRadians(from.latitude - to.latitude);
        double lngFrom = Math.toRadians(from.longitude - to.longitude);
        double sinLat = Math.sin(latFrom * 0.5);
        double sinLng = Math.sin(lngFrom * 0.5);
        // Example: two points on the equator one degree of longitude apart give sinLat = 0 and
        // both cosines 1, so the angle is 2·asin(sin 0.5°) = 1 degree.
        return Math.toDegrees(Math.asin(Math.sqrt((sinLat * sinLat) + ((Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))) * (sinLng * sinLng)))) * 2.0d);
    }

    public static Distance distanceOf(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to) {
        return new Distance(Math.toRadians(centralAngle(from, to)) * EarthRadius);
    }

    public static float pixelsPerMeter(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to, int pixels) {
        return ((float) pixels) / ((float) distanceOf(from, to).getValue());
    }
}
