// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): keeps overlays as objects, plain Web-Mercator, draws plain shapes.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;

/** Web-Mercator with 256-pixel tiles, rotated by the camera bearing about the view centre. */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, camera.zoom);
    }

    private double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude))));
        double x = (p.longitude + 180.0) / 360.0;
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[]{x * worldSize(), y * worldSize()};
    }

    /**
     * Camera tilt is ignored here. The SDK's projection takes tilt into account, so screen points
     * differ from it once the map is tilted.
     */
    public Point toScreenLocation(LatLng location) {
        double[] c = world(camera.target);
        double[] p = world(location);
        double dx = p[0] - c[0];
        double dy = p[1] - c[1];
        double a = Math.toRadians(-camera.bearing);
        double rx = dx * Math.cos(a) - dy * Math.sin(a);
        double ry = dx * Math.sin(a) + dy * Math.cos(a);
        return new Point((int) Math.round(width / 2.0 + rx), (int) Math.round(height / 2.0 + ry));
    }

    public LatLng fromScreenLocation(Point point) {
        double rx = point.x - width / 2.0;
        double ry = point.y - height / 2.0;
        double a = Math.toRadians(camera.bearing);
        double dx = rx * Math.cos(a) - ry * Math.sin(a);
        double dy = rx * Math.sin(a) + ry * Math.cos(a);
        double[] c = world(camera.target);
        double x = (c[0] + dx) / worldSize();
        double y = (c[1] + dy) / worldSize();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, 0)));
    }
}
