// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.amap.api.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Circle {
    private final List<Object> owner;
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private float zIndex;
    private boolean visible;
    private final boolean dotted;
    private List<BaseHoleOptions> holeOptions = new ArrayList<>();

    /** Made by the stand-in map, which keeps it in owner until remove(). */
    public Circle(CircleOptions o, List<Object> owner) {
        this.owner = owner;
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
        zIndex = o.zIndex;
        visible = o.visible;
        dotted = o.strokeDottedLineType >= 0;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    /**
     * This setter, like the other setters, only stores the value and does not redraw the map. The
     * SDK updates the shown circle at once.
     */
    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    /**
     * The zIndex is stored but never used for drawing order, unlike the SDK, where a higher zIndex
     * draws on top.
     */
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<BaseHoleOptions> getHoleOptions() {
        return holeOptions;
    }

    public void setHoleOptions(List<BaseHoleOptions> holeOptions) {
        this.holeOptions = holeOptions != null ? new ArrayList<>(holeOptions) : new ArrayList<>();
    }

    public void draw(Canvas canvas, Projection projection) {
        if (!visible || center == null) {
            return;
        }
        Point c = projection.toScreenLocation(center);
        // radius in metres -> pixels through a point that far to the east
        double dLng = radius / (111320.0 * Math.cos(Math.toRadians(center.latitude)));
        Point e = projection.toScreenLocation(new LatLng(center.latitude, center.longitude + dLng));
        float r = (float) Math.hypot(e.x - c.x, e.y - c.y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addCircle(c.x, c.y, r, Path.Direction.CW);
        for (BaseHoleOptions hole : holeOptions) {
            hole.addTo(path, projection);
        }
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        if (dotted) {
            paint.setPathEffect(new DashPathEffect(new float[]{strokeWidth * 3, strokeWidth * 3}, 0));
        }
        canvas.drawCircle(c.x, c.y, r, paint);
    }
}
