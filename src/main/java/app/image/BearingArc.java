/*
 * Computes direction angles between latitude/longitude pairs and builds a 50-point curved path
 * around a centre by stepping a polar radius and angle. buildArc needs bearing's result as a
 * counterclockwise angle from east, so that sine drives the latitude offset and cosine drives the
 * longitude offset. reflectPoint mirrors one point through another.
 */
package app.image;

import static java.lang.Math.PI;

import java.lang.reflect.Array;

public class BearingArc {

    /**
     * @param geoLatFrom
     *            在北半球的纬度
     * @param geoLonFrom
     *            在北半球的经度
     * @param geoLatTo
     *            在北半球的纬度
     * @param geoLonTo
     *            在北半球的经度
     * @return 两点方位
     */
    public double bearing(double geoLatFrom, double geoLonFrom, double geoLatTo,
            double geoLonTo) {

        final double DegreeToMinute = 60;
        final double EarthRadius = 6356725;

        // from 点
        double LatFrom = geoLatFrom;
        double LonFrom = geoLonFrom;

        // to 点
        double LatTo = geoLatTo;
        double LonTo = geoLonTo;

        // °→'
        double fromLatDegree = Math.ceil(LatFrom);
        double fromLatMinute = Math.ceil((LatFrom - fromLatDegree)
                * DegreeToMinute);

        double fromLonDegree = Math.ceil(LonFrom);
        double fromLonMinute = Math.ceil((LonFrom - fromLonDegree)
                * DegreeToMinute);

        double toLatDegree = Math.ceil(LatTo);
        double toLatMinute = Math
                .ceil((LatTo - toLatDegree) * DegreeToMinute);

        double toLonDegree = Math.ceil(LonTo);
        double toLonMinute = Math
                .ceil((LonTo - toLonDegree) * DegreeToMinute);

        // X方向位移
        double cosLatFrom = Math.cos(LatFrom * PI / 180);
        // The radius varies linearly with latitude, from 6378137 at the equator (6356725 + 21412)
        // down to 6356725 at the pole.
        double currentR = (EarthRadius + (21412 * (90 - LatFrom) / 90));
        // The east-west scale shrinks with the cosine of the start latitude, so away from the
        // equator a degree of longitude spans less than a degree of latitude.
        double offsetXFrom = currentR * cosLatFrom;

        double cosLatTo = Math.cos(LatTo * PI / 180);

        // X方向位移 变化
        double deltaX = (LonTo * PI / 180 - LonFrom * PI / 180) * offsetXFrom;

        // Y方向位移 变化
        double deltaY = (LatTo * PI / 180 - LatFrom * PI / 180) * currentR;

        double deltaLon = LonTo - LonFrom;
        double deltaLat = LatTo - LatFrom;

        // 方位角
        double angleRadians = Math.atan(Math.abs(deltaX / deltaY));
        double angleDegree = angleRadians * 180 / PI;
        double bearingDegree = angleDegree;
        // Unfolds the axis angle into a clockwise bearing from north by quadrant; the north-east
        // quadrant and due north keep the angle unchanged.
        if (deltaLon > 0 && deltaLat <= 0) {
            bearingDegree = 90 - angleDegree + 90;
        } else if (deltaLon <= 0 && deltaLat < 0) {
            bearingDegree = 180 + angleDegree;
        } else if (deltaLon < 0 && deltaLat >= 0) {
            bearingDegree = 270 + (90 - angleDegree);
        }
        // Converts the compass bearing to a counterclockwise angle from east in (0, 360]: north 0
        // becomes 90, east 90 becomes 360 and south 180 becomes 270.
        double result = 360 - bearingDegree + 90;
        return result > 360 ? result - 360 : result;
    }

    /**
     * Radius and angle are taken in degree space around the centre, with longitude scaled by the
     * cosine of the centre latitude. The two end points are
     * fixed, and only indexes 1 to 48 are computed.
     */
    public double[][] buildArc(double geoLatFrom, double geoLonFrom,
            double geoLatTo, double geoLonTo, double centerLat, double centerLon) {

        int pointCount = 50;
        double dest[][] = new double[pointCount][2];
        // 起点
        dest[0][0] = geoLatFrom;
        dest[0][1] = geoLonFrom;
        // 终点
        dest[pointCount - 1][0] = geoLatTo;
        dest[pointCount - 1][1] = geoLonTo;

        // 计算距离
        double bearingFrom = bearing(centerLat, centerLon, geoLatFrom, geoLonFrom);
        double bearingTo = bearing(centerLat, centerLon, geoLatTo, geoLonTo);
        double cosCenter = Math.cos(centerLat * PI / 180);
        double latSquare = (centerLat - geoLatFrom) * (centerLat - geoLatFrom);
        double lonSquare = (centerLon - geoLonFrom) * cosCenter * (centerLon - geoLonFrom) * cosCenter;
        double radiusStart = Math.sqrt(latSquare + lonSquare);
        latSquare = (centerLat - geoLatTo) * (centerLat - geoLatTo);
        lonSquare = (centerLon - geoLonTo) * cosCenter * (centerLon - geoLonTo) * cosCenter;
        double radiusEnd = Math.sqrt(latSquare + lonSquare);
        // Both steps divide by more than the 48 computed points, so index 48 sits at 48/50 of the
        // radius change and 48/56 of the angle sweep, with the fixed end point following it.
        double changeRadius = (radiusStart - radiusEnd) / pointCount;
        double changeBearing = bearingTo - bearingFrom;
        // The angle step is never positive, so the angle only decreases. With from 90 and to 180
        // the sweep is -270 over 56, about -4.82 per point; with from 180 and to 90 it is -90 over
        // 56, about -1.61.
        if (changeBearing > 0) {
            changeBearing = -((360 - bearingTo + bearingFrom) / (pointCount + 6));
        } else {
            changeBearing = changeBearing / (pointCount + 6);
        }
        for (int idx = 1; idx < pointCount - 1; idx++) {
            double bearing = bearingFrom + idx * changeBearing;
            if (bearing > 360) {
                bearing = bearing - 360;
            }
            double radius = radiusStart - idx * changeRadius;
            double latOffset = radius * Math.sin(bearing * PI / 180);
            double lonOffset = radius * Math.cos(bearing * PI / 180) / cosCenter;
            dest[idx][0] = centerLat + latOffset;
            dest[idx][1] = centerLon + lonOffset;
        }
        return dest;
    }

    public double[] reflectPoint(double centerLat, double centerLon,
            double alarmAreaCenterLat, double alarmAreaCenterLon) {
        double[] reflectPoint = new double[2];
        // Point reflection of the centre through the alarm-area centre; for example, centre (10,
        // 20) and alarm centre (11, 21) give (12, 22).
        reflectPoint[0] = 2 * alarmAreaCenterLat - centerLat;
        reflectPoint[1] = 2 * alarmAreaCenterLon - centerLon;
        return reflectPoint;
    }
}
