package app.mapbase;

import app.flow.GestureTargetView;
import follow.FollowState;

/**
 * The follow / point-to-point target layer of a map view: the target the user taps on the map,
 * its icon and its distance from the aircraft.
 */
public interface PointToPointController {

    /** Starts taking map taps as targets. */
    void start();

    void pause();

    void stop();

    void unregisterListeners();

    void setListener(GestureTargetView listener);

    /** Puts the target at (latitude, longitude) with the given height ratio (tenths). */
    void onLocationUpdate(double latitude, double longitude, int ratio);

    /** The target as a point, read from its marker. */
    FollowState syncStateFromMarker();

    void updateIcon(float height);

    void updateDistance();
}
