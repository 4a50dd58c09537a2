package app.midaro.flymode;

/**
 * How the main screen shows the map: the normal layout with its panels, or the map fullscreen.
 */
public enum DisplayMode {
    NORMAL, FULL
}
