/*
 * Haversine-based distance helpers for Google Maps coordinates. centralAngle yields the
 * great-circle angle between two points in degrees. distanceBetween converts that angle to radians
 * and multiplies it by the 6372797.560856 radius, and ratioToDistance divides a caller length by
 * the result.
 */
package app.image;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import com.google.android.gms.maps.model.LatLng;

import v6.Distance;

public class GmsGeoUtils {
	
	public static double centralAngle(LatLng latLon1, LatLng latLon2) {
		double radiansLat = Math.toRadians(latLon1.latitude
				- latLon2.latitude);
		double radiansLon = Math.toRadians(latLon1.longitude
				- latLon2.longitude);
		double sinHalfLat = sin(radiansLat * 0.5);
		double sinHalfLon = sin(radiansLon * 0.5);
		double a = sinHalfLat * sinHalfLat
				  + cos(Math.toRadians(latLon1.latitude))
				  * cos(Math.toRadians(latLon2.latitude)) * (sinHalfLon
				  * sinHalfLon);
		// asin of sqrt(a) gives half the central angle. For two points on the equator 90 degrees
		// of longitude apart, a is 0.5 and c is pi/2, which converts to 90 degrees.
		double c = 2.0 * asin(sqrt(a));
		return Math.toDegrees(c);
    }

    /**
     * 将两点之间的地址距离用Distance对象返回
     * 
     * @return Distance
     */
    public static Distance distanceBetween(LatLng latLon1, LatLng latLon2) {
    	
    	final double EARTH_RADIUS = 6372797.560856;
        double degrees = centralAngle(latLon1, latLon2);
        double radiansOb = Math.toRadians(degrees);
        double disSpheroid = radiansOb * EARTH_RADIUS;
    	return new Distance(disSpheroid);
    }
    
    /**
     * 比例尺
     * @param length 比例尺截取的总长度
     */
    public static float ratioToDistance(LatLng latLon1, LatLng latLon2, int length) {
    	Distance dis = distanceBetween(latLon1, latLon2);
    	float ratio = length/(float)dis.getDistance();
    	return ratio;
    }
}
