package app.midaro.flymode;

/**
 * The outline of a no-fly area or planned track drawn on the map: a circle, a candy shape
 * (a rectangle with round ends) or an irregular polygon.
 */
public enum TrackShape {
    CIRCLE, CANDY, IRREGULAR
}
