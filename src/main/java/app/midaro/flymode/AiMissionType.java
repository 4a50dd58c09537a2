package app.midaro.flymode;

/**
 * The AI menu's open item: ALL_ITEMS while the item list shows, else the confirm view open.
 */
public enum AiMissionType {
    ALL_ITEMS, AI_TAKE_OFF, AI_LANDING, AI_RETURN, AI_FOLLOW_CONFIRM, AI_SURROUNDPOINT_CONFIRM,
    AI_POINT2POINT_CONFIRM, AI_AUTO_PHOTO_CONFIRM, AI_AERIALPHOTOGRAPH, AI_FIXEDWING, AI_HEADINGLOCK,
    AI_SAR, AI_SCREW, AI_TTIPOD, AI_LINE_CONFIRM
}
