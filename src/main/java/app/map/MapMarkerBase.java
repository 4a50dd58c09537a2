package app.map;

/**
 * Base of the Google map's marker-icon builders (app.map.marker.MapMarkerFactory).
 */
public abstract class MapMarkerBase {
}
