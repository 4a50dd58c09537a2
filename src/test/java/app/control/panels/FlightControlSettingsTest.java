package app.control.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8CustomChartView;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.app.x8s21.widget.X8ValueSeakBarView;

import app.dialog.ImuCheckingDialog;
import app.dialog.ImuResultDialog;

import app.aircraft.DroneManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.drone.DroneStandIn;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * The settings menu and the flight-controller settings, opened from the main screen as the user
 * does (the status bar's settings button), over the link to the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class FlightControlSettingsTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    /**
     * The page opens on the height limit (4/6) and return height (4/9) the drone holds; a
     * new height limit reaches the drone (4/5) and is acknowledged; above 120 m it must be
     * confirmed, and a cancelled question sends nothing; a confirmed lost-link action (hover)
     * reaches the drone (4/12); after the page's reset the page reads both back from the drone
     * (4/6, 4/13).
     */
    @Test
    public void newHeightLimitIsSentAndReadBack() throws Exception {
        Activity main = openFcPage(MainScreen.open());
        X8ValueSeakBarView bar = main.findViewById(R.id.vsb_height_limit);
        assertTrue("limit read", DroneLink.waitFor(() -> bar.getCurrentValue() == 120f));
        X8ValueSeakBarView back = main.findViewById(R.id.vsb_return_height_limit);
        assertTrue("return height read (4/9)", DroneLink.waitFor(() -> back.getCurrentValue() == 50f));
        setAndConfirm(bar, 100);
        assertTrue("height limit sent", MainScreen.received("FC", 4, 5));
        assertTrue("height limit acknowledged", DroneLink.waitFor(() -> DroneManager.getInstance().getFcState().getHeightLimit() == 100f));

        setAndConfirm(bar, 150);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("over 120 m asks first", ask.isShowing());
        StartRun.click(ask.findViewById(R.id.btn_left));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100f, DroneManager.getInstance().getFcState().getHeightLimit(), 0f);

        X8TabHost lostAction = main.findViewById(R.id.th_disconnect_measure);
        assertEquals("Hover", ((TextView) lostAction.getChildAt(0)).getText().toString());
        StartRun.click(lostAction.getChildAt(0));
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("hover sent", MainScreen.received("FC", 4, 12, "01"));
        assertTrue("hover acked", DroneLink.waitFor(() -> lostAction.getSelectIndex() == 0));

        DroneManager.getInstance().getFcState().setHeightLimit(0f);
        bar.setProgress(30);
        lostAction.setSelect(2);
        StartRun.tap(main, "x8_fc_btn_rest_params");
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("height limit read back", DroneLink.waitFor(() -> DroneManager.getInstance().getFcState().getHeightLimit() == 100f));
        assertEquals(100f, bar.getCurrentValue(), 0f);
        assertTrue("hover read back", DroneLink.waitFor(() -> lostAction.getSelectIndex() == 0));
    }

    /** The settings button opens the menu on the flight-controller page; the items and the remote's menu keys switch pages. */
    @Test
    public void settingsMenuOpensAndSwitchesCategories() throws Exception {
        Activity main = openFcPage(MainScreen.open());
        assertTrue(main.findViewById(R.id.img_fc).isSelected());
        StartRun.tap(main, "rl_battery");
        assertTrue(main.findViewById(R.id.img_battery).isSelected());
        // The remote's five-way key: down steps to the next category, up back.
        DroneStandIn.pressRcKey(2);
        assertTrue("down", DroneLink.waitFor(() -> main.findViewById(R.id.img_general).isSelected()));
        DroneStandIn.pressRcKey(1);
        assertTrue("up", DroneLink.waitFor(() -> main.findViewById(R.id.img_battery).isSelected()));
        // The back key closes the menu.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, main.findViewById(R.id.x8_main_setting_menu).getVisibility());
    }

    /** The page's compass button opens the calibration, which steps level, vertical, done with the drone. */
    @Test
    public void compassCalibrationStepsToDone() throws Exception {
        Activity main = openFcPage(MainScreen.open());
        StartRun.tap(main, "btn_compass_calibration");
        View page = (View) main.findViewById(R.id.rl_drone_calibartion_content).getParent().getParent();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue("start enabled", DroneLink.waitFor(() -> page.findViewById(R.id.btn_compass_calibration).isEnabled()));
        StartRun.click(page.findViewById(R.id.btn_compass_calibration));
        assertTrue("start sent", MainScreen.received("FC", 13, 5));
        assertTrue("state polled", MainScreen.received("FC", 13, 6));
        TextView result = page.findViewById(R.id.tv_result_tip);
        String success = main.getString(R.string.x8_compass_result_success);
        assertTrue("level, vertical, done", DroneLink.waitFor(() -> success.equals(result.getText().toString())));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_drone_calibartion_result).getVisibility());
        StartRun.click(page.findViewById(R.id.btn_compass_result_confirm));
        assertEquals(View.GONE, page.getVisibility());
    }

    /** Return during a running calibration asks first; the page stays until the exit is confirmed. */
    @Test
    public void compassReturnDuringCalibrationAsksFirst() throws Exception {
        Activity main = openFcPage(MainScreen.open());
        StartRun.tap(main, "btn_compass_calibration");
        View page = (View) main.findViewById(R.id.rl_drone_calibartion_content).getParent().getParent();
        assertTrue("start enabled", DroneLink.waitFor(() -> page.findViewById(R.id.btn_compass_calibration).isEnabled()));
        StartRun.click(page.findViewById(R.id.btn_compass_calibration));
        String level = main.getString(R.string.x8_compass_calibartion_horizontal);
        assertTrue("level step", DroneLink.waitFor(() -> level.equals(((TextView) page.findViewById(R.id.tv_tip)).getText().toString())));
        StartRun.click(page.findViewById(R.id.img_return));
        assertTrue("exit asked", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /**
     * The stick EXP page opens on the curves the drone holds (4/26); the up/down curve
     * dragged up reaches the drone (4/25: throttle) and the page opens on it again once the app
     * restarts; its reset writes 50 to the three curves.
     */
    @Test
    public void expPageResetsTheCurves() throws Exception {
        Activity main = openFcPage(MainScreen.open());
        StartRun.tap(main, "fc_rocker_exp_setting");
        X8CustomChartView upDown = main.findViewById(R.id.cv_to_up_down);
        assertTrue("curves read", DroneLink.waitFor(() -> "50".equals(text(main, R.id.edt_to_up_down))));
        // Dragged up by two ninths of its height: 20 more.
        float up = Math.max(1, upDown.getHeight()) * 20 / 90f;
        upDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        upDown.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 50 - up, 0));
        upDown.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 50 - up, 0));
        assertTrue("curve sent", MainScreen.received("FC", 4, 25, "0800000046"));

        Activity again = openFcPage(MainScreen.reopen());
        StartRun.tap(again, "fc_rocker_exp_setting");
        assertTrue("curve read back", DroneLink.waitFor(() -> "70".equals(text(again, R.id.edt_to_up_down))));
        StartRun.click(((View) again.findViewById(R.id.exp_content_layout).getParent().getParent()).findViewById(R.id.btn_reset));
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("curves written", MainScreen.received("FC", 4, 25, "0332320000"));
        assertTrue("reset shown", DroneLink.waitFor(() -> "50".equals(text(again, R.id.edt_to_up_down))));
    }

    /**
     * The stick sensitivity page opens on the values the drone holds (4/38, 4/36, 4/34);
     * a step up of the attitude reaches the drone (4/37: roll and pitch) and the page opens on it
     * again once the app restarts; its reset writes the four values.
     */
    @Test
    public void sensitivityPageResetsTheValues() throws Exception {
        Activity main = openFcPage(MainScreen.open());
        StartRun.tap(main, "fc_rocker_sensitivity_setting");
        ViewGroup attitude = main.findViewById(R.id.sb_attitude_sens);
        assertTrue("values read", DroneLink.waitFor(() -> "50".equals(((TextView) attitude.getChildAt(4)).getText().toString())));
        StartRun.click(attitude.getChildAt(3));
        assertTrue("attitude sent", MainScreen.received("FC", 4, 37, "0333330000"));

        Activity again = openFcPage(MainScreen.reopen());
        StartRun.tap(again, "fc_rocker_sensitivity_setting");
        ViewGroup shown = again.findViewById(R.id.sb_attitude_sens);
        assertTrue("attitude read back", DroneLink.waitFor(() -> "51".equals(((TextView) shown.getChildAt(4)).getText().toString())));
        StartRun.click(((View) again.findViewById(R.id.content_layout).getParent().getParent()).findViewById(R.id.btn_reset));
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("attitude written", MainScreen.received("FC", 4, 37, "0332320000"));
        assertTrue("yaw written", MainScreen.received("FC", 4, 37, "0400003200"));
        assertTrue("brake written", MainScreen.received("FC", 4, 35, "0332320000"));
        assertTrue("yaw trip written", MainScreen.received("FC", 4, 33, "0400003200"));
    }

    /** The general page's sensor entry shows the IMU readings and runs the IMU check. */
    @Test
    public void sensorCheckRunsTheImuCheck() throws Exception {
        Activity main = openFcPage(MainScreen.open());
        StartRun.tap(main, "rl_general");
        StartRun.tap(main, "ll_modify");
        View page = main.findViewById(R.id.x8_rl_main_mdify_sensor_layout);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue("accelerometer read (12/7)", DroneLink.waitFor(() -> "9.81".equals(text(main, R.id.accel_z))));
        assertTrue("check enabled", DroneLink.waitFor(() -> page.findViewById(R.id.btn_imu_check).isEnabled()));
        StartRun.click(page.findViewById(R.id.btn_imu_check));
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("checking", ShadowDialog.getLatestDialog() instanceof ImuCheckingDialog);
        assertTrue("each sensor's state polled", MainScreen.received("FC", 13, 8));
        // The check polls once a second up to 65 times, then shows its result.
        for (int i = 0; i < 70 && !(ShadowDialog.getLatestDialog() instanceof ImuResultDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue("result shown", ShadowDialog.getLatestDialog() instanceof ImuResultDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("both sensors report done without error", main.getString(R.string.x8_fc_item_imu_normal),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    /**
     * The general page's debug entry sends the camera rate and the relay parameters
     * (bandwidth 14/48, channel 14/49, power 14/50), which the relay keeps.
     */
    @Test
    public void debugParamsAreSent() throws Exception {
        Activity main = openFcPage(MainScreen.open());
        StartRun.tap(main, "rl_general");
        StartRun.tap(main, "ll_debug_params");
        View page = (View) main.findViewById(R.id.edt_camera_rate).getParent().getParent().getParent();
        assertEquals(View.VISIBLE, page.getVisibility());
        ((TextView) page.findViewById(R.id.edt_camera_rate)).setText("30");
        ((TextView) page.findViewById(R.id.edt_band_width)).setText("2");
        ((TextView) page.findViewById(R.id.edt_channel)).setText("5");
        ((TextView) page.findViewById(R.id.edt_rate)).setText("300");
        StartRun.click(page.findViewById(R.id.btn_set_camera_rate));
        StartRun.click(page.findViewById(R.id.btn_set_relay));
        // The camera rate's builder sends a frame without a body: the camera gets it, unrouted.
        assertTrue("camera rate sent", MainScreen.received("CAMERA", -1, -1));
        assertTrue("relay bandwidth sent", MainScreen.received("REPEATER_VEHICLE", 14, 48, "02"));
        assertTrue("relay channel sent", MainScreen.received("REPEATER_VEHICLE", 14, 49, "05"));
        assertTrue("relay power sent", MainScreen.received("REPEATER_VEHICLE", 14, 50, "2c010000"));
        assertTrue("relay answered", DroneLink.waitFor(() -> !MainScreen.log("  relay bandwidth, channel, power {48=2, 49=5, 50=300}").isEmpty()));
        StartRun.click(page.findViewById(R.id.img_return));
        assertEquals(View.GONE, page.getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity openFcPage(Activity main) throws Exception {
        // The start-up self-check shows the menu's drone-state page first.
        assertTrue("self-check", DroneLink.waitFor(() -> main.findViewById(R.id.x8_main_setting_menu).getVisibility() == View.VISIBLE));
        StartRun.tap(main, "x8_ibtn_setting");
        assertTrue("fc page", DroneLink.waitFor(() -> main.findViewById(R.id.x8_rl_main_fc_item) != null
                && main.findViewById(R.id.vsb_height_limit).isEnabled()));
        return main;
    }

    /** Opens the bar's slider if it is closed, drags it to the height (its range starts at 30 m) and confirms. */
    private static void setAndConfirm(X8ValueSeakBarView bar, float value) {
        ViewGroup slider = (ViewGroup) bar.getChildAt(1);
        if (!slider.isShown()) {
            StartRun.click(bar.getChildAt(0));
        }
        bar.onProgressChanged((SeekBar) slider.getChildAt(0), Math.round(value) - 30, true);
        StartRun.click(slider.getChildAt(1));
    }
}


