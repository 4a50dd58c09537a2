package app.midaro.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.X8TrackOverlayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.ai.flight.TrackConfig;
import app.aircraft.DroneManager;
import app.midaro.mission.FlightFacade;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Visual tracking from the main screen: point to point, once started, turns the drone's
 * vision on (CV 15/16) and its reply starts tracking; the user then drags a box around a target on
 * the video's track overlay, the box reaches the drone (CV 15/3) and its reply (the selection
 * accepted) keeps the box and the target switch on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class VisualTrackingTest {

    private X8sMainActivity main;

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void boxDrawnOnTheVideoIsTracked() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = MainScreen.open();
        MainScreen.closeStartPage(main);
        assertTrue("the drone's vision answers its version query",
                DroneLink.waitFor(() -> DroneManager.getInstance().getVersionInfo().getCvVersion() != null));
        FlightFacade.getInstance().sendModeD((result, data) -> { });
        assertTrue("flying", DroneLink.waitFor(() -> DroneManager.getInstance().getFlightState().isTripStarted()));
        tap("imb_ai_fly");
        tap("img_ai_point_to_point");
        tap("btn_ai_follow_confirm_ok");
        // The small window (the map) shows in place of the attitude ball once the ball is tapped.
        tap("pose_ball_container");
        tap("rl_switchscreen");
        double lat = DroneManager.getInstance().getFcManager().getLatitude() + 30 / 111320.0;
        ((GoogleMap.OnMapClickListener) main.getMapVideoController().getMapView().getPointOverlay())
                .onMapClick(new LatLng(lat, DroneManager.getInstance().getFcManager().getLongitude()));
        MainScreen.settle();
        tap("img_ai_follow_next");
        tap("btn_ai_follow_confirm_ok");
        assertTrue("point to point turns the vision on (CV 15/16)", MainScreen.received("CV", 15, 16));
        assertTrue("whose reply starts tracking",
                DroneLink.waitFor(() -> TrackConfig.trackStatus == TrackConfig.TrackStatusType.TRACK_STATUS));
        X8TrackOverlayView overlay = main.getMapVideoController().getVideoView().getX8AiTrackContainterView().getViewTrackOverlay();
        assertNotNull(overlay);
        drag(overlay, 100, 80, 220, 190);
        assertTrue("the box reaches the drone (CV 15/3)", MainScreen.received("CV", 15, 3));
        MainScreen.settle();
        assertTrue("tracking shows running: the target switch is on and the overlay shown",
                main.findViewById(R.id.img_vc_targgle).isSelected() && overlay.getVisibility() == View.VISIBLE);
    }

    /** A tap without a drag, while the drone's box is shown, clears the box (onReset) and starts no track. */
    @Test
    public void tapOverTheDronesBoxClearsIt() {
        X8TrackOverlayView overlay = new X8TrackOverlayView(RuntimeEnvironment.getApplication());
        StringBuilder heard = new StringBuilder();
        overlay.setOverlayListener(new X8TrackOverlayView.OverlayListener() {
            public void onTrackStart(float startX, float startY, float endX, float endY, int polygonShape, int trackState, int selectedIndex, int vehiclePosition) {
                heard.append("start ");
            }

            public void onTrackMove(float lastX, float lastY, float lastWidth, float lastHeight, int polygonShape, int trackAction) {
            }

            public void onReset() {
                heard.append("reset ");
            }
        });
        overlay.updateTrackRect(100, 80, 120, 110);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 200, 0));
        assertEquals("reset ", heard.toString());
    }

    /** The user's finger drags across the overlay from one corner of the target to the other. */
    private static void drag(View view, float x0, float y0, float x1, float y1) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        MainScreen.settle();
    }

    private void tap(String id) throws Exception {
        StartRun.tap(main, id);
        MainScreen.settle();
    }

}
