package app.mapbase;

import app.flow.GestureTargetView;
import follow.FollowState;

/**
 * The follow / point-to-point target layer of a map view: the target the user taps on the map,
 * its icon and its distance from the aircraft.
 */
public interface PointToPointController {

    /** Starts taking map taps as targets. */
    void enableTouch();

    void disableTouch();

    void setPointListener(GestureTargetView listener);

    /** Removes the target and its lines. */
    void clearPoints();

    /** The aircraft is flying to the target: the target stays shown and stops following taps. */
    void showRunningState();

    /** Puts the target at (latitude, longitude) with the given height ratio (tenths). */
    void setFlyToPoint(double latitude, double longitude, int ratio);

    /** The target as a point, read from its marker. */
    FollowState getSelectedPoint();

    /** The slider value shown on the target's icon. */
    void setPitchProgress(float height);

    /** The target is confirmed (its distance from the aircraft is taken). */
    void confirmPoint();
}
