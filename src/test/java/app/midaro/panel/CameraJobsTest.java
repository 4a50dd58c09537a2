package app.midaro.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.X8Camera9GridView;
import com.briritor.app.x8s21.widget.X8TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.adapter.StringListAdapter;
import java.util.Arrays;
import app.locale.AppContextHolder;
import standin.drone.DroneStandIn;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * The camera, gimbal and video jobs, run from the launcher through the
 * main screen linked to the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class CameraJobsTest {

    /** The start-up self-check (general settings) is off: its menu page would take the remote's keys. */
    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on", false);
    }

    @After
    public void tearDown() {
        MainScreen.close();
        // The settings outlive the test in this process: back to their defaults.
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on", true);
        SPStoreManager.getInstance().saveInt("five_key_up_key", 0);
        SPStoreManager.getInstance().saveInt("five_key_down_key", 1);
        SPStoreManager.getInstance().saveInt("five_key_centre_key", 4);
    }

    private static String text(X8sMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The bottom bar shows the camera's EV and card; a tap on EV opens its setting, a step there reaches the camera and the bar. */
    @Test
    public void bottomBarShowsTheCameraAndEvStepsReachIt() throws Exception {
        X8sMainActivity a = MainScreen.open();
        assertTrue("card space", DroneLink.waitFor(() -> text(a, R.id.tv_bottom_sdk).endsWith("G")));
        assertTrue("EV shown", DroneLink.waitFor(() -> text(a, R.id.tv_bottom_ev).equals("0.0")));

        StartRun.tap(a, "tv_bottom_ev");
        assertEquals(View.VISIBLE, a.findViewById(R.id.x8_rl_main_camera_setting).getVisibility());
        StartRun.tap(a, "ev_add_btn");
        assertTrue("EV set", MainScreen.received("CAMERA", 2, 25));
        assertTrue("EV on the bar", DroneLink.waitFor(() -> text(a, R.id.tv_bottom_ev).equals("+0.3")));
        assertEquals("+0.3", text(a, R.id.ev_value));
    }

    /** A step of the remote's wheel sets the EV one step up; the camera gets it and the bar shows it. */
    @Test
    public void wheelStepsTheEv() throws Exception {
        X8sMainActivity a = MainScreen.open();
        assertTrue("EV shown", DroneLink.waitFor(() -> text(a, R.id.tv_bottom_ev).equals("0.0")));
        DroneStandIn.turnRcWheel(1);
        assertTrue("EV set", MainScreen.received("CAMERA", 2, 25));
        assertTrue("EV on the bar", DroneLink.waitFor(() -> text(a, R.id.tv_bottom_ev).equals("+0.3")));
    }

    /**
     * The camera settings' manual tab (2/99 1) and photo format RAW (2/87 1) reach the
     * camera, which keeps them: once the app starts again the camera's parameters (2/64) show
     * manual and RAW, and a step of the remote's wheel steps the ISO (2/29).
     */
    @Test
    public void manualModeAndRawAreKeptAndTheWheelStepsTheIso() throws Exception {
        X8sMainActivity a = MainScreen.open();
        assertTrue("EV shown", DroneLink.waitFor(() -> text(a, R.id.tv_bottom_ev).equals("0.0")));
        StartRun.tap(a, "tv_bottom_ev");
        StartRun.click(((X8TabHost) a.findViewById(R.id.camera_tab)).getChildAt(1));
        assertTrue("manual sent", MainScreen.received("CAMERA", 2, 99, "01"));
        StartRun.tap(a, "record_setting_btn");
        clickText(a, a.getString(R.string.x8_photo_format));
        clickText(a, "RAW");
        assertTrue("RAW sent", MainScreen.received("CAMERA", 2, 87, "01"));

        X8sMainActivity b = MainScreen.reopen();
        assertTrue("parameters read", MainScreen.received("CAMERA", 2, 64));
        MainScreen.settle();
        assertTrue("manual read back", DroneLink.waitFor(() -> X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageMode() == 1));
        StartRun.tap(b, "x8_ibtn_camera_setting");
        StartRun.tap(b, "record_setting_btn");
        assertTrue("RAW read back", find(b.getWindow().getDecorView(), "RAW") != null);
        DroneStandIn.turnRcWheel(1);
        assertTrue("ISO set", MainScreen.received("CAMERA", 2, 29));
    }

    /** The camera settings' other page: the grid choice reaches the video; the card format is confirmed and sent. */
    @Test
    public void gridReachesTheVideoAndFormatIsSent() throws Exception {
        X8sMainActivity a = MainScreen.open();
        StartRun.tap(a, "x8_ibtn_camera_setting");
        StartRun.tap(a, "other_setting_btn");
        StartRun.tap(a, "x8_lines_layout");
        StartRun.tap(a, "x8_lines_layout_nine_lines");
        View grid = gridOf(a.getMapVideoController().getVideoView());
        assertEquals(View.VISIBLE, grid.getVisibility());
        StartRun.tap(a, "x8_lines_layout_none");
        assertEquals(View.GONE, grid.getVisibility());

        StartRun.tap(a, "img_return");
        StartRun.tap(a, "x8_sdcard_format_layout");
        Dialog confirm = ShadowDialog.getLatestDialog();
        StartRun.click(confirm.findViewById(R.id.btn_right));
        assertTrue("format sent", MainScreen.received("CAMERA", 2, 12));
    }

    /** The remote's map key (the down key, as the RC page set it) swaps map and video, and a tap on the small window swaps them back. */
    @Test
    public void mapKeyAndSmallWindowSwapMapAndVideo() throws Exception {
        SPStoreManager.getInstance().saveInt("five_key_down_key", 6);
        X8sMainActivity a = MainScreen.open();
        MapVideoController screens = a.getMapVideoController();
        View video = screens.getVideoView();
        View map = screens.getMapView().getMapView();
        View small = a.findViewById(R.id.cv_map_video);
        assertTrue("video full screen", isIn(map, small) && !isIn(video, small));
        DroneStandIn.pressRcKey(2);
        assertTrue("map full screen", DroneLink.waitFor(() -> isIn(video, small) && !isIn(map, small)));
        // The small window shows in place of the attitude ball once the ball is tapped.
        StartRun.tap(a, "pose_ball_container");
        assertEquals("corner video its size", small.getWidth(), video.getWidth() - video.getPaddingLeft() - video.getPaddingRight());
        StartRun.tap(a, "rl_switchscreen");
        assertTrue("video full screen again", isIn(map, small) && !isIn(video, small));
        assertTrue("bottom bar back", a.findViewById(R.id.main_bottom_parameter).isShown());
    }

    private static View gridOf(ViewGroup video) {
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof X8Camera9GridView) {
                return video.getChildAt(i);
            }
        }
        throw new AssertionError("no grid on the video");
    }

    private static boolean isIn(View view, View parent) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
    }

    /** With spot metering chosen in the camera settings, a tap on the video meters there: the point reaches the camera and the marker shows. */
    @Test
    public void spotMeteringTapOnTheVideoMetersThere() throws Exception {
        X8sMainActivity a = MainScreen.open();
        assertTrue("home fix", DroneLink.waitFor(() -> app.aircraft.DroneManager.getInstance().getFlightState().hasHomeFix()));
        // The panels have taken the link (take-off enabled on the ground), the camera settings with them.
        View takeOff = a.findViewById(R.id.take_off_button);
        assertTrue("linked", DroneLink.waitFor(takeOff::isEnabled));
        StartRun.tap(a, "x8_ibtn_camera_setting");
        StartRun.tap(a, "record_setting_btn");
        clickText(a, a.getString(R.string.x8_camera_metering));
        clickText(a, "Spot");
        assertTrue("metering mode sent", MainScreen.received("CAMERA", 2, 71));
        StartRun.tap(a, "item_back_btn");
        StartRun.tap(a, "x8_rl_main_camera_setting_blank");

        View marker = a.findViewById(R.id.x8_iv_interest_metering);
        View video = a.getMapVideoController().getVideoView().getX8AiTrackContainterView();
        assertTrue("marker shown", DroneLink.waitFor(() -> {
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 200, 0));
            return marker.getVisibility() == View.VISIBLE;
        }));
        // The point on 0..255 across the preview as it is on screen (960 x 720 at 4:3).
        String point = String.format("02%02x%02x", 300 * 255 / video.getWidth(), 200 * 255 / video.getHeight());
        assertEquals("preview", 960, video.getWidth());
        assertTrue("point " + point + " sent", MainScreen.received("CAMERA", 2, 71, point));
    }

    /** The ISO list takes a pick only in manual exposure; the pick reaches the camera. */
    @Test
    public void isoPickedInManualReachesTheCamera() throws Exception {
        X8sMainActivity a = MainScreen.open();
        View takeOff = a.findViewById(R.id.take_off_button);
        assertTrue("linked", DroneLink.waitFor(takeOff::isEnabled));
        StartRun.tap(a, "x8_ibtn_camera_setting");
        String iso = "cmd module=CAMERA(3) group=2 msgId=29 ";
        clickText(a, "400");
        MainScreen.settle();
        assertTrue("no pick in auto exposure", MainScreen.log(iso).isEmpty());

        StartRun.click(((ViewGroup) a.findViewById(R.id.camera_tab)).getChildAt(1));
        // Manual exposure takes the EV steps away and gives the ISO list.
        View evUp = a.findViewById(R.id.ev_add_btn);
        assertTrue("manual exposure", DroneLink.waitFor(() -> !evUp.isEnabled()));
        clickText(a, "400");
        assertTrue("ISO sent", MainScreen.received("CAMERA", 2, 29));
        assertTrue(MainScreen.log(iso).get(0).endsWith("payload=03"));
    }

    /** The link lost and back in manual exposure: the EV steps stay taken away. */
    @Test
    public void evStaysLockedInManualOnceTheLinkIsBack() throws Exception {
        X8sMainActivity a = MainScreen.open();
        View takeOff = a.findViewById(R.id.take_off_button);
        assertTrue("linked", DroneLink.waitFor(takeOff::isEnabled));
        StartRun.tap(a, "x8_ibtn_camera_setting");
        StartRun.click(((ViewGroup) a.findViewById(R.id.camera_tab)).getChildAt(1));
        View evUp = a.findViewById(R.id.ev_add_btn);
        assertTrue("manual exposure", DroneLink.waitFor(() -> !evUp.isEnabled()));
        ConectState link = new ConectState();
        a.onConnectStateChanged(link);
        link.setConnectDrone(true);
        link.setConnectRelay(true);
        a.onConnectStateChanged(link);
        assertFalse("EV step in manual", evUp.isEnabled());
    }

    /** In video, the record shutter list's first entry (1/8) reaches the camera as full index 22. */
    @Test
    public void firstRecordShutterReachesTheCamera() throws Exception {
        X8sMainActivity a = MainScreen.open();
        View takeOff = a.findViewById(R.id.take_off_button);
        assertTrue("linked", DroneLink.waitFor(takeOff::isEnabled));
        a.getCommandSender().setFlag((byte) 3, null);
        StartRun.tap(a, "x8_ibtn_camera_setting");
        View shutters = a.findViewById(R.id.shutter_recycler);
        assertTrue("record list", DroneLink.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return find(shutters, "Auto") == null && find(shutters, "1/8") != null;
        }));
        StartRun.click(((ViewGroup) a.findViewById(R.id.camera_tab)).getChildAt(1));
        assertTrue("manual exposure", DroneLink.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shutters.isEnabled() && find(shutters, "1/8") != null;
        }));
        // The list takes taps once the camera's answer to manual exposure has come in.
        String shutter = "cmd module=CAMERA(3) group=2 msgId=27 ";
        for (int i = 0; i < 10 && MainScreen.log(shutter).isEmpty(); i++) {
            View first = find(shutters, "1/8");
            while (!first.hasOnClickListeners()) {
                first = (View) first.getParent();
            }
            StartRun.click(first);
            MainScreen.settle();
        }
        assertTrue("shutter sent", MainScreen.received("CAMERA", 2, 27));
        assertTrue(MainScreen.log(shutter).get(0), MainScreen.log(shutter).get(0).endsWith("payload=16"));
    }

    /** An ISO the list does not hold (index -1) highlights no row, and the rows still show their values. */
    @Test
    public void isoListWithNoMatchingValueStillShowsItsRows() {
        StringListAdapter adapter = new StringListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("100", "200"), null, "iso");
        adapter.setSelectedPosition(-1);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("200", ((TextView) row.itemView.findViewById(R.id.item_text)).getText().toString());
        assertFalse(row.itemView.isSelected());
    }

    /** The photo-mode row opens its modes, a mode picked reaches the camera (2/103) and the row shows it; the record-mode row likewise (2/101). */
    @Test
    public void photoAndRecordModesReachTheCamera() throws Exception {
        X8sMainActivity a = MainScreen.open();
        View takeOff = a.findViewById(R.id.take_off_button);
        assertTrue("linked", DroneLink.waitFor(takeOff::isEnabled));
        StartRun.tap(a, "x8_ibtn_camera_setting");
        StartRun.tap(a, "record_setting_btn");
        clickText(a, a.getString(R.string.x8_photo_mode));
        clickText(a, "Burst");
        assertTrue("photo mode sent", MainScreen.received("CAMERA", 2, 103, "01"));
        clickText(a, "Timelapse");
        clickText(a, "2s");
        assertTrue("timelapse interval sent", MainScreen.received("CAMERA", 2, 103, "03"));
        StartRun.tap(a, "item_back_btn");
        // The camera's next report shows the mode picked (its first word).
        assertTrue("photo mode shown", DroneLink.waitFor(() -> find(a.getWindow().getDecorView(), "Timelapse") != null));

        // The camera switched to video (2/3): the page shows the record rows.
        a.getCommandSender().setFlag((byte) 3, null);
        assertTrue("record rows", DroneLink.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return find(a.getWindow().getDecorView(), a.getString(R.string.x8_record_mode)) != null;
        }));
        clickText(a, a.getString(R.string.x8_record_mode));
        clickText(a, "Slow");
        assertTrue("record mode sent", MainScreen.received("CAMERA", 2, 101, "01"));
    }

    /** Clicks the row that shows this text, as the user taps a list entry. */
    private static void clickText(X8sMainActivity a, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View found = find(a.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no " + text + " shown");
        }
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        StartRun.click(found);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The remote's adjust key (the five-key centre) turns the gimbal down; the bar shows the pitch the gimbal reports. */
    @Test
    public void adjustKeyTurnsTheGimbalDown() throws Exception {
        SPStoreManager.getInstance().saveInt("five_key_centre_key", 4);
        X8sMainActivity a = MainScreen.open();
        assertTrue("home fix", DroneLink.waitFor(() -> app.aircraft.DroneManager.getInstance().getFlightState().hasHomeFix()));
        DroneStandIn.pressRcKey(5);
        assertTrue("gimbal turned", MainScreen.received("GIMBAL", 9, 28));
        assertTrue("pitch shown", DroneLink.waitFor(() -> text(a, R.id.tv_bottom_cloud).startsWith("-90.0")));
    }

    /** The remote's shutter key (the up key, as the RC page set it), in photo mode, fires the camera's shutter (2/103). */
    @Test
    public void shutterKeyFiresTheCamera() throws Exception {
        SPStoreManager.getInstance().saveInt("five_key_up_key", 5);
        X8sMainActivity a = MainScreen.open();
        assertTrue("photo mode", DroneLink.waitFor(() -> X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraMode() == 0x10));
        DroneStandIn.pressRcKey(1);
        assertTrue("shutter", MainScreen.received("CAMERA", 2, 103));
    }
}
