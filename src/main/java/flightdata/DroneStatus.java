/*
 * Fields start at their defaults: numbers 0, circleOption false, each named point a fresh FLatLng
 * and the point list empty. The getters hand back the field objects themselves, so a caller that
 * changes a returned point or the list changes this object.
 */
package flightdata;

import com.briritor.x8sdk.entity.FLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The planned route shape shown with a played-back flight: its kind (index: 0 circle, 2 candy,
 * 3 irregular polygon), the points that draw it, mode, colour, radius and whether the circle is
 * shown selected.
 */
public class DroneStatus {
    private int index;
    private int mode;
    private int color;
    private int radius;
    private boolean circleOption;
    /**
     * Each named point is created up front, so it is non-null from construction.
     */
    private FLatLng origin = new FLatLng();
    private FLatLng startPoint = new FLatLng();
    private FLatLng endPoint = new FLatLng();
    private FLatLng pointD = new FLatLng();
    private FLatLng pointE = new FLatLng();
    private FLatLng pointF = new FLatLng();
    private FLatLng pointG = new FLatLng();
    private FLatLng pointH = new FLatLng();
    private FLatLng pointI = new FLatLng();
    private FLatLng pointJ = new FLatLng();
    /**
     * Final, so the list object stays the same while its contents change through getPoints.
     */
    private final List<FLatLng> points = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public int getMode() {
        return mode;
    }

    public int getColor() {
        return color;
    }

    public int getRadius() {
        return radius;
    }

    public boolean getCircleOption() {
        return circleOption;
    }

    public FLatLng getOrigin() {
        return origin;
    }

    public FLatLng getStartPoint() {
        return startPoint;
    }

    public FLatLng getEndPoint() {
        return endPoint;
    }

    public FLatLng getPointD() {
        return pointD;
    }

    public FLatLng getPointE() {
        return pointE;
    }

    public FLatLng getPointF() {
        return pointF;
    }

    public FLatLng getPointG() {
        return pointG;
    }

    public FLatLng getPointH() {
        return pointH;
    }

    public FLatLng getPointI() {
        return pointI;
    }

    public FLatLng getPointJ() {
        return pointJ;
    }

    /**
     * Counts what the list holds now: 0 until points are added to it.
     */
    public int getPointCount() {
        return points.size();
    }

    /**
     * Returns the list itself as a raw List, so points a caller adds show up in getPointCount, and
     * elements read from it need a cast to FLatLng.
     */
    public List getPoints() {
        return points;
    }
}
