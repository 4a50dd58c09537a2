package app.control.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.ui.main.HostNewMainActivity;
import com.briritor.app.x8s21.widget.FrequencySweepView;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.app.x8s21.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.drone.DroneStandIn;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * The settings menu's pages, each opened from the main screen as the user opens it, against the
 * drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class SettingsPagesJobTest {

    @After
    public void tearDown() {
        MainScreen.close();
        System.clearProperty("drone.battery");
    }

    /**
     * The battery page shows the charge and the cells of the stand-in's battery report
     * (12/5) and the low-power levels the drone holds (4/23); a new warning level confirmed on its
     * slider reaches the drone (4/24) and the page opens on it again once the app restarts.
     */
    @Test
    public void batteryPageShowsTheCellsTheDroneReports() throws Exception {
        Activity main = MainScreen.open();
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_battery");
        assertTrue("battery shown", DroneLink.waitFor(() -> "95%".equals(text(main, R.id.tv_remain_electric))));
        // Cells are reported in hundredths of a volt above 2 V: 210 is 4.10 V.
        String cell = ((TextView) main.findViewById(R.id.layout_battery_core1)
                .findViewById(R.id.img_battery_core_state)).getText().toString();
        assertTrue(cell, cell.contains("4.10V"));

        X8ValueSeakBarView warning = main.findViewById(R.id.vsb_low_power_warning);
        assertTrue("levels read", DroneLink.waitFor(() -> warning.getCurrentValue() == 25f));
        StartRun.click(warning.getChildAt(0));
        ViewGroup slider = (ViewGroup) warning.getChildAt(1);
        warning.onProgressChanged((SeekBar) slider.getChildAt(0), 20, true);
        StartRun.click(slider.getChildAt(1));
        assertTrue("30% sent with the serious level", MainScreen.received("FC", 4, 24, "1e0a0001"));

        Activity again = MainScreen.reopen();
        StartRun.tap(again, "x8_ibtn_setting");
        StartRun.tap(again, "rl_battery");
        X8ValueSeakBarView shown = again.findViewById(R.id.vsb_low_power_warning);
        assertTrue("30% read back", DroneLink.waitFor(() -> shown.getCurrentValue() == 30f));
    }

    /**
     * The remote-controller page's stick-mode button opens the stick-mode page on the mode
     * the remote reports (11/18); choosing China and confirming sends it (11/17), and once acked
     * the page and the remote-controller page show it.
     */
    @Test
    public void stickModeIsSentAndShown() throws Exception {
        Activity main = MainScreen.open();
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_rc");
        StartRun.tap(main, "btn_rocker_mode");
        assertTrue("mode read", MainScreen.received("RC", 11, 18));
        View page = main.findViewById(R.id.x8_main_setting_page);
        ViewGroup tabs = page.findViewById(R.id.th_switch_rockers);
        StartRun.click(tabs.getChildAt(2));
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("mode sent", MainScreen.received("RC", 11, 17));
        String china = main.getString(R.string.x8_rc_setting_chinese_rocker);
        assertTrue("mode shown", DroneLink.waitFor(() -> china.equals(text(main, R.id.btn_rocker_mode))));
        assertEquals(main.getString(R.string.x8_rc_setting_rc_rocker_to_left_turn),
                ((TextView) page.findViewById(R.id.tv_right_side_left)).getText().toString());
    }

    /**
     * The remote-controller page's five-key buttons list what a key can do: the remote's
     * down key set to None does nothing, set to Menu down it steps the menu on.
     */
    @Test
    public void fiveKeyOptionsDoWhatTheyName() throws Exception {
        Activity main = MainScreen.open();
        // The start-up self-check opens the menu on its drone-state page first.
        assertTrue("self-check", DroneLink.waitFor(() -> main.findViewById(R.id.x8_main_setting_menu).getVisibility() == View.VISIBLE));
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_rc");
        chooseDownKey(main, "None");
        DroneStandIn.pressRcKey(2);
        MainScreen.settle();
        assertTrue("none", main.findViewById(R.id.img_rc).isSelected());
        chooseDownKey(main, "Menu down");
        DroneStandIn.pressRcKey(2);
        assertTrue("menu down", DroneLink.waitFor(() -> main.findViewById(R.id.img_gimbal).isSelected()));
    }

    private static void chooseDownKey(Activity main, String option) throws Exception {
        StartRun.tap(main, "btn_five_key_down");
        View page = main.findViewById(R.id.x8_main_setting_page);
        StartRun.click(StartRun.withText(page, option));
        StartRun.click(page.findViewById(R.id.img_return));
        assertEquals(option, text(main, R.id.btn_five_key_down));
    }

    /**
     * The gimbal page's advanced set-up opens on the gain the gimbal reports (9/31); a new
     * gain confirmed on its slider is sent (9/30) and, once acked, the confirm button is off again;
     * its tuning opens the gimbal's sensor values.
     */
    @Test
    public void gimbalGainIsSentAndAcked() throws Exception {
        Activity main = MainScreen.open();
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_gimbal");
        StartRun.tap(main, "x8_ll_advanced_setting");
        assertTrue("gain read", MainScreen.received("GIMBAL", 9, 31));
        X8ValueSeakBarView gain = main.findViewById(R.id.x8_main_setting_page).findViewById(R.id.vsb_gimbal_gain);
        ViewGroup slider = (ViewGroup) gain.getChildAt(1);
        SeekBar bar = (SeekBar) slider.getChildAt(0);
        Button confirm = (Button) slider.getChildAt(1);
        gain.onProgressChanged(bar, 40, true);
        assertTrue(confirm.isEnabled());
        StartRun.click(confirm);
        assertTrue("gain sent", MainScreen.received("GIMBAL", 9, 30));
        assertTrue("acked", DroneLink.waitFor(() -> !confirm.isEnabled()));

        // The three-axis tuning, once accepted, opens the sensor page, which polls the gimbal (9/96).
        StartRun.click(main.findViewById(R.id.x8_main_setting_page).findViewById(R.id.x8_btn_three_axis_tuning));
        assertTrue("sensors read", MainScreen.received("GIMBAL", 9, 96));
        assertTrue("sensors shown", DroneLink.waitFor(() -> "0".equals(text(main, R.id.gimbal_gyro_k))));
    }

    /**
     * The gimbal page's calibration starts on the gimbal (9/44) and follows its progress
     * (9/45) to the end, whose confirm closes the page; a calibration left by closing the menu
     * polls no more.
     */
    @Test
    public void gimbalCalibrationRunsToItsEnd() throws Exception {
        Activity main = MainScreen.open();
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_gimbal");
        StartRun.tap(main, "btn_gimbal_calibration");
        View page = main.findViewById(R.id.x8_main_setting_page);
        StartRun.click(page.findViewById(R.id.btn_start_calibration));
        assertTrue("started", MainScreen.received("GIMBAL", 9, 44, "00"));
        assertTrue("done", DroneLink.waitFor(() -> page.findViewById(R.id.rl_cloud_calibration_result).isShown()));
        StartRun.click(page.findViewById(R.id.btn_rt_confirm));
        assertEquals(View.GONE, page.getVisibility());

        String poll = "cmd module=GIMBAL(4) group=9 msgId=45 ";
        int done = MainScreen.log(poll).size();
        StartRun.tap(main, "btn_gimbal_calibration");
        StartRun.click(page.findViewById(R.id.btn_start_calibration));
        assertTrue("polled again", DroneLink.waitFor(() -> MainScreen.log(poll).size() > done));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        int polls = MainScreen.log(poll).size();
        MainScreen.settle();
        assertEquals("no poll once closed", polls, MainScreen.log(poll).size());
    }

    /**
     * The image-transmission page reads the mode from the relay (14/12); choosing the
     * quality mode sends it (14/11) and, acked, the page keeps it with its tip. Manual channel
     * mode reaches the radio (baseband 70: 0), a channel tapped on its sweep sets the frequency
     * (28), and the page opens on manual again once the app restarts (the radio's state, 25).
     */
    @Test
    public void transmissionModeIsSentAndKept() throws Exception {
        Activity main = MainScreen.open();
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_channel");
        assertTrue("mode read", MainScreen.received("REPEATER_RC", 14, 12));
        String fluent = main.getString(R.string.x8_channel_setting_transmission_fluent_tip);
        assertTrue("mode shown", DroneLink.waitFor(() -> fluent.equals(text(main, R.id.tv_setting_transmission))));
        X8TabHost tabs = main.findViewById(R.id.th_setting_transmission);
        StartRun.click(tabs.getChildAt(1));
        assertTrue("mode sent", MainScreen.received("REPEATER_RC", 14, 11));
        // A refused mode would put the tab back when the answer comes.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, tabs.getSelectIndex());
        assertEquals(main.getString(R.string.x8_channel_setting_transmission_quality_tip), text(main, R.id.tv_setting_transmission));

        StartRun.click(((ViewGroup) main.findViewById(R.id.th_setting_channel_mode)).getChildAt(1));
        assertTrue("manual sent", DroneLink.waitFor(() -> !MainScreen.log("baseband cmd=70 payload=00").isEmpty()));
        // In manual mode a tap on the sweep's middle channel chooses its frequency (baseband 28).
        View sweep = main.findViewById(R.id.frequencySweepView);
        assertTrue("swept", DroneLink.waitFor(() -> sweep.isShown() && sweep.getHeight() > 0 && !MainScreen.log("baseband cmd=17").isEmpty()));
        long now = SystemClock.uptimeMillis();
        sweep.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sweep.getWidth() / 2f, sweep.getHeight() / 2f, 0));
        sweep.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, sweep.getWidth() / 2f, sweep.getHeight() / 2f, 0));
        assertTrue("frequency sent", DroneLink.waitFor(() -> !MainScreen.log("baseband cmd=28").isEmpty()));

        Activity again = MainScreen.reopen();
        StartRun.tap(again, "x8_ibtn_setting");
        StartRun.tap(again, "rl_channel");
        X8TabHost channelMode = again.findViewById(R.id.th_setting_channel_mode);
        assertTrue("manual read back", DroneLink.waitFor(() -> channelMode.getSelectIndex() == 1));
    }

    /**
     * On the general page, the frequency-point entry opens its page, where a
     * point is chosen, over the menu until its return; imperial units reach the status bar's
     * height label (and metric brings it back); Reset, once confirmed, runs to its toast with the
     * link's callbacks registered again; choosing the other map provider, once confirmed,
     * is kept and restarts the app at its main page.
     */
    @Test
    public void generalPageChangesUnitsAndMapProvider() throws Exception {
        Activity main = MainScreen.open();
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_general");
        StartRun.tap(main, "ll_frequency_point");
        View points = (View) main.findViewById(R.id.v_fre_point).getParent();
        StartRun.click(points.findViewById(R.id.tv_point2));
        assertTrue(points.findViewById(R.id.tv_point2).isSelected());
        StartRun.click(points.findViewById(R.id.img_return));
        assertTrue(!points.isShown());

        X8TabHost units = main.findViewById(R.id.th_unity);
        StartRun.click(units.getChildAt(1));
        assertTrue("imperial", DroneLink.waitFor(() -> "ft".equals(text(main, R.id.tv_height_lable))));
        StartRun.click(units.getChildAt(0));
        assertTrue("metric", DroneLink.waitFor(() -> "m".equals(text(main, R.id.tv_height_lable))));
        StartRun.tap(main, "btn_rest_params");
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("reset", DroneLink.waitFor(() -> main.getString(R.string.x8_general_rest_paramters_success).equals(ShadowToast.getTextOfLatestToast())));
        MainScreen.settle();

        X8TabHost maps = main.findViewById(R.id.switch_map);
        StartRun.click(maps.getChildAt(maps.getSelectIndex() == 0 ? 1 : 0));
        boolean google = maps.getSelectIndex() == 0;
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertEquals(!google, SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true));
        assertEquals(HostNewMainActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The status bar's drone-state button opens the self-check page on the linked drone's
     * inspection result (its heart allows take-off: normal) and its errors, each with the
     * error-code table's text and level (down to its return-home charge: low battery, serious).
     */
    @Test
    public void droneStatePageShowsTheSelfCheck() throws Exception {
        System.setProperty("drone.battery", "20");
        Activity main = MainScreen.open();
        StartRun.tap(main, "x8_drone_info_state");
        View page = main.findViewById(R.id.x8_main_setting_menu);
        String normal = main.getString(R.string.x8_fc_state_normal);
        assertTrue("drone state", DroneLink.waitFor(() -> page.findViewById(R.id.tv_inspection_result).isShown()
                && normal.equals(text(main, R.id.tv_inspection_result))));
        // Built when opened, the page reads the drone's lost-link action (Return, its third tab) and return height.
        X8TabHost lostLink = page.findViewById(R.id.th_disconnect_measure);
        assertTrue("lost-link action", DroneLink.waitFor(() -> lostLink.getSelectIndex() == 2));
        assertTrue("return height", DroneLink.waitFor(() -> text(main, R.id.tv_return_height).startsWith("50")));
        RecyclerView errors = page.findViewById(R.id.recycler_view_err_code);
        String low = main.getString(R.string.x8_error_battery_low);
        assertTrue("error row", DroneLink.waitFor(() -> errors.getChildCount() > 0
                && low.contentEquals(((TextView) errors.getChildAt(0).findViewById(R.id.tv_error_text)).getText())));
        Drawable icon = ((TextView) errors.getChildAt(0).findViewById(R.id.tv_error_text)).getCompoundDrawablesRelative()[0];
        assertEquals("serious", main.getDrawable(R.drawable.x8_ic_warn_red).getConstantState(), icon.getConstantState());
    }

    /** The sweep's columns follow its size: with data set before its first layout, a tap still picks its channel. */
    @Test
    public void sweepSetBeforeLayoutTapsItsChannel() {
        FrequencySweepView sweep = laidOutSweep(new int[24]);
        int[] chosen = {-1};
        sweep.setOnFrequencyChoosedListener(value -> chosen[0] = value);
        sweep.setAuto(false);
        // The plot runs from x 85 to 385, so the middle of three channels spans 185 to 285.
        long now = SystemClock.uptimeMillis();
        sweep.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 235, 150, 0));
        sweep.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 235, 150, 0));
        assertEquals(11, chosen[0]);
    }

    /** A sweep with samples but no levels yet draws without failing once a channel is current. */
    @Test
    public void sweepWithoutLevelsDraws() {
        FrequencySweepView sweep = laidOutSweep(null);
        sweep.setCurrentValue(11);
        sweep.draw(new Canvas(Bitmap.createBitmap(515, 300, Bitmap.Config.ARGB_8888)));
    }

    private static FrequencySweepView laidOutSweep(int[] levels) {
        FrequencySweepView sweep = new FrequencySweepView(Robolectric.buildActivity(Activity.class).setup().get());
        sweep.setData(levels, new short[]{10, 11, 12});
        sweep.measure(View.MeasureSpec.makeMeasureSpec(515, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        sweep.layout(0, 0, 515, 300);
        return sweep;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
