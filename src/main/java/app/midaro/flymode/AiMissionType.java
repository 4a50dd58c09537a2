package app.midaro.flymode;

/**
 * What the AI mode menu (MidaRoPanel) shows: the item list, or the confirm view of one mode.
 */
public enum AiMissionType {
    ALL_ITEMS,
    AI_TAKE_OFF,
    AI_LANDING,
    AI_RETURN,
    AI_FOLLOW_CONFIRM,
    AI_POINT2POINT_CONFIRM,
    AI_SURROUNDPOINT_CONFIRM,
    AI_AUTO_PHOTO_CONFIRM,
    AI_LINE_CONFIRM,
    AI_AERIALPHOTOGRAPH,
    AI_FIXEDWING,
    AI_HEADINGLOCK,
    AI_TTIPOD,
    AI_SCREW,
    AI_SAR,
    AI_FLY_GRAVITATION
}
