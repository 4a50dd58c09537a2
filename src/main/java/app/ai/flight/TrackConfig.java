/*
 * Two mutable process-wide static settings: a track status defaulting to ideal and an altitude
 * level defaulting to HIGHT.
 */
package app.ai.flight;

public class TrackConfig {
    public static TrackConfig.TrackStatusType trackStatus = TrackConfig.TrackStatusType.ideal;
    public static AltitudeLevel altitudeLevel = AltitudeLevel.HIGHT;

    public static enum TrackStatusType {
        ideal,
        TRACK_STATUS
    }

    public static enum AltitudeLevel {
        HIGHT,
        MIDELL,
        ORDINARY
    }
}
