// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.amap.api.maps.model;

import android.graphics.Path;

import com.amap.api.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class PolygonHoleOptions extends BaseHoleOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolygonHoleOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    void addTo(Path path, Projection projection) {
        if (points.size() >= 3) {
            Polygon.ring(path, points, projection);
        }
    }
}
