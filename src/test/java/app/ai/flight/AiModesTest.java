package app.ai.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.aircraft.DroneManager;
import app.locale.AppContextHolder;
import app.midaro.mission.FlightFacade;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * The AI flight modes as the user runs them from the main screen with the
 * drone in the air: the AI button opens the mode menu, a mode's item opens its confirm view, and
 * confirming opens the mode's run-time panel; its start reaches the drone stand-in, which then
 * reports the mode, and the panel's exit sends the stop (FC 3/80).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class AiModesTest {

    private X8sMainActivity main;

    /** The start-up self-check (general settings) is off: its page would cover the flight screen. */
    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on", false);
    }

    @After
    public void tearDown() {
        MainScreen.close();
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on", true);
    }

    @Test
    public void followMe() throws Exception {
        openMenuInTheAir();
        tap("img_ai_follow");
        tap("rl_ai_follow_normal");
        tap("btn_ai_follow_confirm_ok");
        assertTrue("the follow panel opens", shown(R.id.img_ai_follow_back));
        tap("img_ai_follow_go");
        assertTrue("follow starts (FC 3/67)", MainScreen.received("FC", 3, 67));
        assertTrue("the drone reports follow", mode(11));
        assertTrue("the follow panel shows it running (its tip goes)", gone(R.id.v_content_tip));
        tap("img_ai_follow_back");
        confirmDialog();
        assertTrue("exit stops it (FC 3/80)", stopped());
        assertTrue("and closes the panel", gone(R.id.img_ai_follow_back));
    }

    @Test
    public void autoPhoto() throws Exception {
        openMenuInTheAir();
        tap("img_ai_auto_photo");
        tap("rl_ai_photo1");
        tap("btn_ai_follow_confirm_ok");
        assertTrue("the auto photo panel opens", shown(R.id.img_ai_follow_next));
        // The user brings the video back in place of the attitude ball and draws a box around the
        // subject on it; the drone accepts it.
        tap("pose_ball_container");
        drawBox();
        assertTrue("the subject is accepted", DroneLink.waitFor(() -> main.findViewById(R.id.img_ai_follow_next).isEnabled()));
        tap("img_ai_follow_next");
        tap("btn_ai_confirm_ok");
        assertTrue("auto photo starts (FC 3/59)", MainScreen.received("FC", 3, 59));
        assertTrue("the drone reports auto photo", mode(10));
        assertTrue("the auto photo panel shows it running (its countdown)", shown(R.id.img_ai_time));
        tap("img_ai_follow_back");
        confirmDialog();
        assertTrue("exit stops it (FC 3/80)", stopped());
        assertTrue("and closes the panel", gone(R.id.img_ai_follow_back));
    }

    @Test
    public void aiButtonOpensTheModeMenu() throws Exception {
        openMenuInTheAir();
        tap("img_ai_surround_to_point");
        assertTrue("an item opens its confirm view", shown(R.id.btn_ai_follow_confirm_ok));
        tap("img_ai_follow_return");
        assertTrue("its return goes back to the items", shown(R.id.img_ai_follow));
        tap("x8_rl_main_ai_fly_blank");
        assertTrue("a tap beside the menu closes it", DroneLink.waitFor(() -> !main.findViewById(R.id.x8_rl_main_ai_fly).isShown()));
    }

    /** The point's settings open at the default speed of 2.0 (progress 10), as the label shows it. */
    @Test
    public void pointToPointOpensAtTheDefaultSpeed() throws Exception {
        openMenuInTheAir();
        tap("img_ai_point_to_point");
        tap("btn_ai_follow_confirm_ok");
        assertTrue("the point to point panel opens", shown(R.id.img_ai_follow_next));
        tap("pose_ball_container");
        tap("rl_switchscreen");
        double lat = DroneManager.getInstance().getFcManager().getLatitude() + 30 / 111320.0;
        ((GoogleMap.OnMapClickListener) main.getMapVideoController().getMapView().getPointOverlay())
                .onMapClick(new LatLng(lat, DroneManager.getInstance().getFcManager().getLongitude()));
        MainScreen.settle();
        tap("img_ai_follow_next");
        assertTrue(shown(R.id.tv_ai_follow_speed));
        assertEquals(app.util.DistanceFormatter.formatSpeed(2.0f, 1, true),
                ((TextView) main.findViewById(R.id.tv_ai_follow_speed)).getText().toString());
    }

    @Test
    public void pointToPoint() throws Exception {
        openMenuInTheAir();
        tap("img_ai_point_to_point");
        tap("btn_ai_follow_confirm_ok");
        assertTrue("the point to point panel opens", shown(R.id.img_ai_follow_next));
        // The user brings the small window back in place of the attitude ball and the map to the
        // full screen (the panel stays), and taps it 30 m north of the drone, as the map delivers
        // the tap (the main layout leaves the map view no size).
        tap("pose_ball_container");
        tap("rl_switchscreen");
        assertTrue("the point to point panel stays", shown(R.id.img_ai_follow_next));
        double lat = DroneManager.getInstance().getFcManager().getLatitude() + 30 / 111320.0;
        ((GoogleMap.OnMapClickListener) main.getMapVideoController().getMapView().getPointOverlay())
                .onMapClick(new LatLng(lat, DroneManager.getInstance().getFcManager().getLongitude()));
        MainScreen.settle();
        tap("img_ai_follow_next");
        tap("btn_ai_follow_confirm_ok");
        assertTrue("the point is sent (FC 3/52)", MainScreen.received("FC", 3, 52));
        assertTrue("point to point starts (FC 3/51)", MainScreen.received("FC", 3, 51));
        assertTrue("the drone reports point to point", mode(4));
        assertTrue("and flies towards the point", DroneLink.waitFor(() -> DroneManager.getInstance().getFcManager().getLatitude() > lat - 29 / 111320.0));
        // With the video back in place, its Target toggle shows above the map buttons (and the bottom bar).
        tap("rl_switchscreen");
        assertTrue(shown(R.id.img_vc_targgle));
        assertTrue("Target apart from the map buttons", top(R.id.img_vc_targgle) + main.findViewById(R.id.img_vc_targgle).getHeight()
                <= top(R.id.map_option_container));
        tap("img_ai_follow_back");
        confirmDialog();
        assertTrue("exit stops it (FC 3/80)", stopped());
        assertTrue("and closes the panel", gone(R.id.img_ai_follow_back));
    }

    @Test
    public void surround() throws Exception {
        openMenuInTheAir();
        // The user has climbed to 10 m (orbit needs 5 m or more).
        flyTo(0, 100);
        tap("img_ai_surround_to_point");
        tap("btn_ai_follow_confirm_ok");
        assertTrue("the orbit panel opens", shown(R.id.img_ai_set_dot));
        assertEquals("its button names what it sets first", "Set the centre here", text(R.id.img_ai_set_dot));
        tap("img_ai_set_dot");
        assertEquals("then the start, as its tip asks", "Set the start here", text(R.id.img_ai_set_dot));
        // ... flies 20 m away from the centre just set, and sets the orbit's start there.
        flyTo(20, 100);
        tap("img_ai_set_dot");
        assertTrue("the orbit is sent (FC 3/68)", MainScreen.received("FC", 3, 68));
        tap("btn_ai_follow_confirm_ok");
        assertTrue("speed, heading, then orbit on (FC 3/39, 3/72, 3/32)", MainScreen.received("FC", 3, 39)
                && MainScreen.received("FC", 3, 72) && MainScreen.received("FC", 3, 32));
        assertTrue("the drone reports the orbit", mode(5));
        assertTrue("the orbit panel shows it running (its speed control)", shown(R.id.v_surround_speed));
        tap("img_ai_follow_back");
        confirmDialog();
        assertTrue("exit stops it (FC 3/80)", stopped());
        assertTrue("and closes the panel", gone(R.id.img_ai_follow_back));
    }

    @Test
    public void gravitation() throws Exception {
        openMenuInTheAir();
        tap("img_ai_fly_gravitation");
        tap("btn_ai_gravitation_confirm_ok");
        assertTrue("the gravitation panel opens", shown(R.id.img_ai_gravitation_follow_next));
        tap("pose_ball_container");
        drawBox();
        tap("img_ai_gravitation_follow_next");
        tap("btn_ai_gravitation_excute_ok");
        assertTrue("gravitation starts (FC 3/96)", MainScreen.received("FC", 3, 96));
        assertTrue("the drone reports gravitation", mode(18));
        assertTrue("the gravitation panel shows it running (no next step)", gone(R.id.img_ai_gravitation_follow_next));
        tap("img_ai_gravitation_follow_back");
        confirmDialog();
        assertTrue("exit stops it (FC 3/80, 3/97)", MainScreen.received("FC", 3, 97) && mode(1));
        assertTrue("and closes the panel", gone(R.id.img_ai_gravitation_follow_back));
        MainScreen.settle();
        assertTrue("the take-off, return and AI row is back", main.findViewById(R.id.imb_ai_fly).isShown());
    }

    private void openMenuInTheAir() throws Exception {
        // The user has let the app use the phone's location, so the map sets up its overlays.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = MainScreen.open();
        FlightFacade.getInstance().sendModeD((result, data) -> { });
        assertTrue("flying", DroneLink.waitFor(() -> DroneManager.getInstance().getFlightState().isTripStarted()));
        tap("imb_ai_fly");
        assertTrue("the AI menu shows", shown(R.id.img_ai_follow));
    }

    /** Flies the drone this many metres north of where it is, to this height in decimetres. */
    private static void flyTo(double north, int height) throws InterruptedException {
        double lat = DroneManager.getInstance().getFcManager().getLatitude() + north / 111320;
        double lon = DroneManager.getInstance().getFcManager().getLongitude();
        FlightFacade.getInstance().sendCoordinates(lon, lat, height, 0, (result, data) -> { });
        assertTrue("flown there", DroneLink.waitFor(() -> DroneManager.getInstance().getFcManager().getLatitude() >= lat - 0.00001
                && DroneManager.getInstance().getCurrentAircraft().getStatus().getAltitude() >= height / 10f - 0.1f));
    }

    private void tap(String id) throws Exception {
        StartRun.tap(main, id);
        MainScreen.settle();
    }

    private boolean shown(int id) throws InterruptedException {
        return DroneLink.waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int top(int id) {
        int[] at = new int[2];
        main.findViewById(id).getLocationInWindow(at);
        return at[1];
    }

    private boolean gone(int id) throws InterruptedException {
        return DroneLink.waitFor(() -> main.findViewById(id) == null || !main.findViewById(id).isShown());
    }

    private static boolean mode(int mode) throws InterruptedException {
        return DroneLink.waitFor(() -> DroneManager.getInstance().getFcState().getFlightMode() == mode);
    }

    private boolean stopped() throws InterruptedException {
        return MainScreen.received("FC", 3, 80) && mode(1);
    }

    private static void confirmDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("an exit dialog shows", dialog != null && dialog.isShowing());
        StartRun.click(dialog.findViewById(R.id.btn_right));
        MainScreen.settle();
    }

    /** The user's finger drags a box around the subject on the video's target layer. */
    private void drawBox() throws InterruptedException {
        View overlay = main.getMapVideoController().getVideoView().getX8AiTrackContainterView().getViewTrackOverlay();
        assertTrue("the video takes a target box", overlay.isShown());
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 80, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 220, 190, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 220, 190, 0));
        MainScreen.settle();
    }
}
