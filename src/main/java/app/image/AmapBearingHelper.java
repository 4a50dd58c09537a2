/*
 * Derives a compass bearing between two AMap coordinates from the slope of their joining line in
 * plain degree space, and splits a segment into evenly spaced inner points. Both public methods
 * rely on slope, whose Double.MAX_VALUE result marks equal longitudes and sends them down a
 * latitude-only branch.
 */
package app.image;

import static java.lang.Math.PI;

import com.amap.api.maps.model.LatLng;

public class AmapBearingHelper {
		
	private double slope(LatLng firstPosition, LatLng secondPosition) {
	    double deltaX = secondPosition.longitude - firstPosition.longitude;
	    double deltaY = secondPosition.latitude - firstPosition.latitude;
	    
	    double slope = 0.0;
		if (deltaX == 0) {
			slope = Double.MAX_VALUE;
	    } else {
			slope = (deltaY) / (deltaX);
		}

	    return slope;
	}
	
	
	/**
	 * Maps the atan angle, counted from east within -90..90, to a clockwise bearing from north. It
	 * picks the half-plane by the sign of the longitude change and rounds to whole degrees, so a
	 * 45-degree south-west line gives 270 - 45 = 225.
	 */
	private float quadrantBearing(double angle, LatLng firstPoint, LatLng secondPoint) {
		double deltaX = secondPoint.longitude - firstPoint.longitude;
		if (deltaX >= 0)
			return (int) Math.round(90 - angle);
		else {
			return (int) Math.round(90 - angle + 180);
		}
	}
	
	public float bearing(LatLng firstPoint, LatLng secondPoint) {
		double angle = 0;
		double slope= slope(firstPoint, secondPoint);
		if (slope != Double.MAX_VALUE) {
			angle = Math.atan(slope) * 180 / PI;
		} else {
			// Identical points land here with a zero latitude difference and come out as bearing
			// 90 - (-90) = 180.
			angle = axisAngle(firstPoint, secondPoint);
		}
		return quadrantBearing(angle, firstPoint, secondPoint);
	}
	
	/**
	 * 在两点之间等分插值
	 * @param firstPoint 起点
	 * @param secondPoint 终点
	 * @param partition 份数
	 * @return 中间点列表(不含起点和终点), 份数小于2时为null
	 */
	public LatLng[] interpolate(LatLng firstPoint, LatLng secondPoint, int partition) {
		if (partition < 2)
			return null;
		double slope= slope(firstPoint, secondPoint);
		LatLng[] latLngs = new LatLng[partition-1];
		if (slope != Double.MAX_VALUE) {
			double increment = (secondPoint.longitude - firstPoint.longitude) / partition;
			for (int idx = 1; idx < partition; idx++) {
				double longitude = firstPoint.longitude + idx * increment;
				// Example in (lat, lon): from (0,0) to (2,4) with partition 4, longitude steps by
				// 1 at slope 0.5, giving (0.5,1), (1,2) and (1.5,3).
				double latitude = firstPoint.latitude - (firstPoint.longitude - longitude) * slope;
				latLngs[idx-1] = new LatLng(latitude, longitude);
			}
		} else {
			double increment = (secondPoint.latitude - firstPoint.latitude) / partition;
			for (int idx = 1; idx < partition; idx++) {
				double latitude = firstPoint.latitude + idx * increment;
				latLngs[idx-1] = new LatLng(latitude, secondPoint.longitude);
			}
		}
		
		return latLngs;
	}
	
	/**
	 * Reached only when longitudes are equal. Returns 90 when heading north; otherwise, including
	 * identical points, returns -90.
	 */
	private float axisAngle(LatLng firstPoint, LatLng secondPoint) {
		double latDiff = secondPoint.latitude - firstPoint.latitude;
		if (latDiff > 0) {
			return 90;
		} else {
			return -90;
		}
	}
}
