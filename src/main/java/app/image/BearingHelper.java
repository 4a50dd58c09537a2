/*
 * Provides slope-based direction angles and segment interpolation for two coordinate types, AMap
 * LatLng and Google Maps LatLng, with a parallel slope and axis-angle helper for each type. Each
 * angle method takes atan of the slope in degrees and falls back to a fixed axis angle when
 * longitudes match. It then turns that angle into either a compass bearing or a course angle.
 * trisectAngles and normalizeAngle work purely on angles in degrees.
 */
package app.image;

import static java.lang.Math.PI;

import com.amap.api.maps.model.LatLng;

public class BearingHelper {
    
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
    
    private double slope2(com.google.android.gms.maps.model.LatLng firstPosition, com.google.android.gms.maps.model.LatLng secondPosition) {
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
     * Maps the atan angle to a clockwise bearing from north, rounded to whole degrees; east gives
     * 90, north 0 and south 180.
     */
    private float quadrantBearing(double angle, com.google.android.gms.maps.model.LatLng firstPoint, com.google.android.gms.maps.model.LatLng secondPoint) {
        double deltaX = secondPoint.longitude - firstPoint.longitude;
        if (deltaX >= 0)
            return (int) Math.round(90 - angle);
        else {
            return (int) Math.round(90 - angle + 180);
        }
    }
    
    /**
     * Identical points get axis angle 180 and so come out as 90 - 180 = -90.
     */
    public float bearing(com.google.android.gms.maps.model.LatLng firstPoint, com.google.android.gms.maps.model.LatLng secondPoint) {
        double angle = 0;
        double slope= slope2(firstPoint, secondPoint);
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / PI;
        } else {
            angle = axisAngle2(firstPoint, secondPoint);
        }
        return quadrantBearing(angle, firstPoint, secondPoint);
    }
    
    
    /**
     * Returns an angle clockwise from east: east 0, south 90, west 180 and north 270, while a
     * 45-degree north-east line gives 315. Identical points give 180.
     */
    public float courseBearing(com.google.android.gms.maps.model.LatLng firstPoint, com.google.android.gms.maps.model.LatLng secondPoint) {
        double angle = 0;
        double slope= slope2(firstPoint, secondPoint);
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / PI;
        } else {
            angle = axisAngle2(firstPoint, secondPoint);
        }
        // 航向角
        if ( secondPoint.longitude - firstPoint.longitude >= 0) {
            if (angle > 0) {
                return (float) (360 - angle);
            } else {
                return (float) (-angle);
            }
        } else {
            return (float) (180 - angle);
        }
    }
    
    /**
     * 
     * @param courseBearing 航迹角
     * @param course 航线角
     * @return 航迹三等分角
     */
    public float[] trisectAngles(float courseBearing, float course, int direction) {
        float middleAngleLeft = 0.0f;
        float middleAngleRight = 0.0f;
        // Folds both inputs into 0..360. Java's % keeps the sign of its left operand, so this
        // holds only for inputs of -360 or more.
        courseBearing = (courseBearing + 360) % 360;
        course = (course + 360) % 360;
        // Direction 1 sweeps upward from courseBearing to course, direction 2 sweeps upward from
        // course to courseBearing, and any other value takes the shorter arc. The second angle
        // adds two thirds of the step to the first, so courseBearing 0 and course 90 give left 30
        // and right 30 + 20 = 50.
        if (direction == 1) {
            float temp = course - courseBearing;
            float angle = (float)(temp >= 0 ? temp : (temp + 360)) / 3;
            middleAngleLeft = (courseBearing + angle) % 360;
            middleAngleRight = (middleAngleLeft + angle * 2 / 3) % 360;
        } else if(direction == 2) {
            // Example: courseBearing 90 and course 0 give right 30 and left 50.
            float temp = courseBearing - course;
            float angle = (float)(temp >= 0 ? temp : (temp + 360)) / 3;
            middleAngleRight = (course + angle) % 360;
            middleAngleLeft = (middleAngleRight + angle * 2/ 3) % 360;
        } else {
            float diff = course - courseBearing;
            float angle = Math.abs(diff);
            if (angle > 180) {
                angle = 360 - angle;
            }
            angle = angle / 3;
            // It starts from whichever end the shorter arc sweeps upward from. For example,
            // courseBearing 350 and course 10 give left about 356.67.
            if ((diff > 0) != (Math.abs(diff) > 180)) {
                middleAngleLeft = (courseBearing + angle) % 360;
                middleAngleRight = (middleAngleLeft + angle * 2 / 3) % 360;
            } else {
                // Example: courseBearing 10 and course 350 land here, giving right 356.67 and left
                // 361.11 % 360 = 1.11 before normalizing.
                middleAngleRight = (course + angle) % 360;
                middleAngleLeft = (middleAngleRight + angle * 2 / 3) % 360;
            }
        }
        // Turns both angles into signed form, so 356.67 becomes -3.33.
        middleAngleLeft = normalizeAngle(middleAngleLeft); 
        middleAngleRight = normalizeAngle(middleAngleRight); 
        return new float[]{middleAngleLeft, middleAngleRight};
    }

    /**
     * Keeps 0..180 unchanged and shifts anything else down by 360, so (180, 360) maps to (-180,
     * 0); values outside 0..360 are not wrapped any further.
     */
    public float normalizeAngle(float angle) {
        if (0f<=angle && angle <=180f) {
            return angle;
        }
        return angle-360f;
    }
    
    /**
     * AMap counterpart of courseBearing, using the same angle convention and the same result of
     * 180 for identical points.
     */
    public float courseBearing2(LatLng firstPoint, LatLng secondPoint) {
        double angle = 0;
        double slope= slope(firstPoint, secondPoint);
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / PI;
        } else {
            angle = axisAngle(firstPoint, secondPoint);
        }
        // 航向角
        if ( secondPoint.longitude - firstPoint.longitude >= 0) {
            if (angle > 0) {
                return (float) (360 - angle);
            } else {
                return (float) (-angle);
            }
        } else {
            return (float) (180 - angle);
        }
    }
    
    /**
     * Google Maps counterpart of the AMap interpolate. A partition below 2 gives null; otherwise
     * it returns partition - 1 inner points, stepping longitude along the line or, for equal
     * longitudes, latitude alone.
     */
    public com.google.android.gms.maps.model.LatLng[] interpolate(com.google.android.gms.maps.model.LatLng firstPoint,
            com.google.android.gms.maps.model.LatLng secondPoint, int partition) {
        if (partition < 2) {
            return null;
        }
        double slope = slope2(firstPoint, secondPoint);
        com.google.android.gms.maps.model.LatLng[] latLngs = new com.google.android.gms.maps.model.LatLng[partition-1];
        if (slope != Double.MAX_VALUE) {
            double increment = (secondPoint.longitude - firstPoint.longitude) / partition;
            for (int idx = 1; idx < partition; idx++) {
                double longitude = firstPoint.longitude + idx * increment;
                // Equals firstPoint.latitude + (longitude - firstPoint.longitude) * slope, the
                // point-slope line through the first point.
                double latitude = firstPoint.latitude - (firstPoint.longitude - longitude) * slope;
                latLngs[idx-1] = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
            }
        } else {
            double increment = (secondPoint.latitude - firstPoint.latitude) / partition;
            for (int idx = 1; idx < partition; idx++) {
                double latitude = firstPoint.latitude + idx * increment;
                latLngs[idx-1] = new com.google.android.gms.maps.model.LatLng(latitude, secondPoint.longitude);
            }
        }
        
        return latLngs;
    }

    
    /**
     * Reached only when longitudes are equal. Returns 90 when heading north, -90 when heading
     * south, and 180 for identical points.
     */
    private float axisAngle(LatLng firstPoint, LatLng secondPoint) {
        double latDiff = secondPoint.latitude - firstPoint.latitude;
        if (latDiff > 0) {
            return 90;
        } else if (latDiff < 0) {
            return -90;
        } else {
            return 180;
        }
    }
    /**
     * Reached only when longitudes are equal. Returns 90 when heading north, -90 when heading
     * south, and 180 for identical points.
     */
    private float axisAngle2(com.google.android.gms.maps.model.LatLng firstPoint, com.google.android.gms.maps.model.LatLng secondPoint) {
        double latDiff = secondPoint.latitude - firstPoint.latitude;
        if (latDiff > 0) {
            return 90;
        } else if (latDiff < 0) {
            return -90;
        } else {
            return 180;
        }
    }
}
