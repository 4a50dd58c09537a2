package app.mapbase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.briritor.app.x8s21.map.view.google.FimiGMapScaleView;

import app.flow.AircraftState;
import app.flow.ControllerProvider;
import app.flow.SnapshotCallback;
import app.midaro.flymode.TrackShape;
import app.model3.AckNoFlyNormal;
import follow.FollowState;
import map.base.CircleOverlayBase;

/**
 * The map of the main screen and the find-drone page, one subclass per map provider (Google Maps,
 * AMap). It owns the provider's view and its marker helper, which shows the aircraft, home and
 * phone, and hands out the mode layers (orbit route, follow / point target, route line).
 * Positions come in WGS-84; an AMap subclass converts to the map's GCJ-02 itself.
 */
public abstract class BaseMapView {

    /** Map taps as the marker helpers report them: they go to {@link #onTouchAt}. */
    public interface MapListener {
        void onMapTap(double latitude, double longitude);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    protected final Context context;
    protected final MapListener mapListener = this::onTouchAt;
    /** Told once the provider's map exists and is set up. */
    protected OnMapLoadedListener mapReadyListener;
    /** Whether the provider shows its own phone-location layer; off on the find-drone page. */
    protected boolean defaultUiEnabled = true;

    protected BaseMapView(Context context) {
        this.context = context;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapReadyListener = listener;
    }

    /** Set before onCreate. */
    public void setDefaultUiEnabled(boolean enabled) {
        this.defaultUiEnabled = enabled;
    }

    // Lifecycle, forwarded from the hosting screen; onCreate makes the provider's view.
    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract boolean isMapReady();

    /** The provider's view, to add to a layout. */
    public abstract View getMapView();

    /** The provider's map type (1 normal, 2 satellite, ...). */
    public abstract void setMapType(int type);

    /** The map type for a saved map option (OptionKeys.mapMode / defaultMapMode). */
    public abstract void setMapLayer(int layer);

    /** Turns the map back to north-up. */
    public abstract void resetBearing();

    public abstract void moveTo(double latitude, double longitude);

    public abstract void moveToHome();

    public abstract void moveToDrone();

    /** Centres on the aircraft; when the map is unavailable and asked to, tells aircraftState. */
    public abstract void locateCamera(AircraftState aircraftState, boolean notify);

    /** Draws a no-fly zone in the given shape. */
    public abstract void drawOverlay(AckNoFlyNormal ackNoFly, TrackShape trackShape);

    /** Moves the camera to the phone, once its position is known. */
    public void showLocation() {
        double[] phone = getPhoneLocation();
        if (phone != null) {
            moveTo(phone[0], phone[1]);
        }
    }

    /** The aircraft's position; the aircraft marker hides while its position is not valid. */
    public abstract void onDroneLocation(double latitude, double longitude);

    /** Shows the aircraft marker at a position with the given icon (the lost aircraft on the find-drone page). */
    public abstract void addDroneMarker(double latitude, double longitude, int iconRes);

    /** Adds the aircraft's position to its flown track. */
    public abstract void updateDroneMarker(double latitude, double longitude);

    /** The aircraft's heading in degrees. */
    public abstract void onHeading(float heading);

    public abstract void setHomeLocation(double latitude, double longitude);

    /** The phone's compass heading in degrees, for the phone marker. */
    public abstract void setDeviceAngle(float angle);

    /** A map tap, routed to the layer of the AI mode being set up. */
    public abstract void onTouchAt(double latitude, double longitude);

    /** Tells which AI mode is being set up (null for none), so map taps reach its layer. */
    public abstract void setAiModeProvider(ControllerProvider provider);

    public abstract void takeSnapshot(SnapshotCallback callback);

    /** The scale bar that the map keeps up to date with its zoom and latitude. */
    public abstract void setScaleView(FimiGMapScaleView scaleView);

    public abstract void setRadius(float radius);

    public abstract float getRatio();

    public abstract FollowState getHomePoint();

    /** The phone's position as {latitude, longitude}, or null. */
    public abstract double[] getPhoneLocation();

    /** The accuracy in metres of the phone's last position fix, 0 before one. */
    public abstract float getAccuracy();

    /** The picked target as {latitude, longitude}, or null. */
    public abstract double[] getTargetPoint();

    public abstract boolean hasRoute();

    public abstract void resetRoute();

    public abstract void stopDrawing();

    public abstract void clearPoints();

    public abstract CircleOverlayBase getCircleOverlay();

    public abstract PointToPointController getPointOverlay();

    public abstract GalbeVanController getGalbeVanLayer();

    /** A point picked outside the map (a list or the video); the Google map marks it. */
    public void onPointSelected(double latitude, double longitude) {
    }

    public void updatePointAt(double latitude, double longitude, int index) {
    }

    /** The phone's position where the provider does not track it itself (AMap). */
    public void onLocationChanged(double latitude, double longitude) {
    }

    public void onLocationAccuracy(double accuracy, double heading, int satelliteCount) {
    }

    /** Puts the camera back on what the map shows at start; the AMap view keeps such a state. */
    public void resetView() {
    }
}
