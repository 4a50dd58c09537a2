/*
 * Holds preference key names and a few mutable global switches; DroneState saves its gline option
 * and low-power flags under three of these keys.
 */
package x8.control.base;

public class OptionKeys {
    public static String unityOptionKey = "x8_unity_option";
    public static String mapOptionKey = "x8_map_option";
    public static String showLogOptionKey = "x8_show_log_option";
    public static String mapStyleOptionKey = "x8_map_style_option";
    public static String glineLineOptionKey = "x8_gline_line_option";
    public static String lowPowerReturnKey = "x8_low_power_return";
    public static String lowPowerLandingKey = "x8_low_power_landing";
    public static String mapRectifyinOptionKey = "x8_map_rectifyin_option";
    /**
     * None of these fields is final, so any code can change a key or mode at runtime.
     */
    public static int mapMode = 0;
    /**
     * 状态开关设置
     */
    public static boolean debugEnabled = false;
    public static int defaultMapMode = 1;
}
