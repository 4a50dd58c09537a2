// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.amap.api.maps.model;

import android.graphics.Path;
import android.graphics.Point;

import com.amap.api.maps.Projection;

public class CircleHoleOptions extends BaseHoleOptions {
    private LatLng center;
    private double radius;

    public CircleHoleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleHoleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    void addTo(Path path, Projection projection) {
        Point c = projection.toScreenLocation(center);
        double dLng = radius / (111320.0 * Math.cos(Math.toRadians(center.latitude)));
        Point e = projection.toScreenLocation(new LatLng(center.latitude, center.longitude + dLng));
        path.addCircle(c.x, c.y, (float) Math.hypot(e.x - c.x, e.y - c.y), Path.Direction.CW);
    }
}
