package app.midaro.flymode;

/**
 * The settings menu's categories; the main screen selects one to open its page.
 */
public enum ItemCategory {
    FC_ITEM, RC_ITEM, GIMBAL_ITEM, CHANNEL_ITEM, BATTERY_ITEM, GENERAL_ITEM, DRONE_STATE
}
