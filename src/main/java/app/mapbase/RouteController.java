package app.mapbase;

/**
 * The orbit route layer of a map view: the ring the aircraft flies round a point, the arc it has
 * flown, and the centre marker.
 */
public interface RouteController {

    /** The ring round (latitude, longitude) of the given size, started at heading degrees. */
    void drawRing(double latitude, double longitude, float radius, float heading);

    void drawArc(boolean clockwise, double centerLatitude, double centerLongitude, double latitude, double longitude, float arcRadius, float rangeRadius, boolean clear);

    /** Replaces the circle with one of the new radius. */
    void updateRadius(double latitude, double longitude, float radius);

    void drawCircle(double latitude, double longitude, float radius);

    /** Puts the centre marker there. */
    void setCenter(double latitude, double longitude);

    /** Ground distance in metres between two points given longitude first. */
    float measureRadius(double longitude1, double latitude1, double longitude2, double latitude2);

    void clearLines();

    void clear();

    void hide();
}
