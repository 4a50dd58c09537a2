package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import x8.control.base.DroneState;

/**
 * Formats distances (metres) and speeds (metres per second) in the unit the user chose in the
 * general settings: metric (m, m/s) or imperial (ft, mph). refresh() picks up a changed choice.
 */
public class DistanceFormatter {
    static final float FEET_PER_METRE = 3.2808399f;
    static final float MPH_PER_METRE_PER_SECOND = 2.2369363f;
    private static boolean metric = DroneState.getInstance().isVisible();

    /** Reads the unit choice again (general settings: metric when true). */
    public static void refresh() {
        metric = DroneState.getInstance().isVisible();
    }

    public static String getDistanceUnit() {
        return metric ? "m" : "ft";
    }

    public static String getSpeedUnit() {
        return metric ? "m/s" : "mph";
    }

    private static String number(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** The distance with its unit, e.g. "12.5m". */
    public static String format(float metres, int decimals) {
        return format(metres, decimals, true);
    }

    public static String format(float metres, int decimals, boolean withUnit) {
        String text = number(metric ? metres : metres * FEET_PER_METRE, decimals);
        return withUnit ? text + getDistanceUnit() : text;
    }

    /** The distance without unit, for a separate unit label. */
    public static String formatDistance(float metres, int decimals) {
        return format(metres, decimals, false);
    }

    public static String formatDistance(float metres, int decimals, boolean withUnit) {
        return format(metres, decimals, withUnit);
    }

    /** The speed without unit, for a separate unit label. */
    public static String formatSpeed(float metresPerSecond, int decimals) {
        return formatSpeed(metresPerSecond, decimals, false);
    }

    public static String formatSpeed(float metresPerSecond, int decimals, boolean withUnit) {
        String text = number(metric ? metresPerSecond : metresPerSecond * MPH_PER_METRE_PER_SECOND, decimals);
        return withUnit ? text + getSpeedUnit() : text;
    }
}
