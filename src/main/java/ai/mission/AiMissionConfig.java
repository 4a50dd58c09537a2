/*
 * Holds two process-wide mutable settings: a mission state starting at ideal and a display level
 * starting at HIGHT.
 */
package ai.mission;

public class AiMissionConfig {

    public static MissionState missionState = MissionState.ideal;
    public static DisplayLevel displayLevel = DisplayLevel.HIGHT;

    public enum DisplayLevel {
        HIGHT,
        MIDELL,
        ORDINARY
    }

    public enum MissionState {
        ideal,
        TRACK_STATUS,
    }

}
