package app.ai.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.X8PlusMinusSeekBar2;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.aircraft.DroneManager;
import app.locale.AppContextHolder;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * The AI modes that hold or steer the flying drone, each as the user runs it from
 * the main screen: the app's own take-off, the AI button, the mode's item and its confirm view.
 * The drone stand-in receives the start; its report of the mode brings up the mode's run-time
 * panel; the panel's back button and exit dialog send the stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class AiModesRunTest {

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
    public void tripod() throws Exception {
        flyAndChoose(R.id.img_ai_tripod);
        tap(R.id.btn_ai_follow_confirm_ok);
        assertTrue("tripod on", MainScreen.received("FC", 4, 41));
        assertRunning(15);
        exit();
        assertTrue("tripod off", MainScreen.received("FC", 4, 42));
        assertClosed();
    }

    @Test
    public void headingLock() throws Exception {
        flyAndChoose(R.id.img_ai_heading_lock);
        tap(R.id.btn_ai_follow_confirm_ok);
        tap(R.id.btn_ai_follow_confirm_ok);
        assertTrue("heading lock on", MainScreen.received("FC", 4, 51));
        assertRunning(12);
        exit();
        assertTrue("heading lock off", MainScreen.received("FC", 4, 52));
        assertClosed();
    }

    @Test
    public void fixedWing() throws Exception {
        flyAndChoose(R.id.img_ai_fixed_wing);
        tap(R.id.btn_ai_follow_confirm_ok);
        assertTrue("fixed wing on", MainScreen.received("FC", 13, 7));
        assertRunning(13);
        exit();
        assertTrue("AI mode ended", MainScreen.received("FC", 3, 80));
        assertClosed();
    }

    @Test
    public void aerialPhotography() throws Exception {
        flyAndChoose(R.id.img_ai_aerial_photograph);
        tap(R.id.btn_ai_follow_confirm_ok);
        assertTrue("aerial photography on", MainScreen.received("FC", 3, 1));
        assertRunning(16);
        exit();
        assertTrue("aerial photography off", MainScreen.received("FC", 3, 0));
        assertClosed();
    }

    /** The spiral's panel opens idle; its settings send the direction, the parameters and the start. */
    @Test
    public void spiral() throws Exception {
        flyAndChoose(R.id.img_ai_screw);
        tap(R.id.btn_ai_follow_confirm_ok);
        tap(R.id.img_ai_follow_next);
        tap(R.id.btn_ai_ok);
        assertTrue("direction", MainScreen.received("FC", 3, 39));
        assertTrue("spiral parameters", MainScreen.received("FC", 3, 103));
        assertTrue("spiral on", MainScreen.received("FC", 3, 48));
        assertRunning(14);
        assertTrue("no settings once running", DroneLink.waitFor(() -> !main.findViewById(R.id.img_ai_follow_next).isShown()));
        exit();
        assertTrue("AI mode ended", MainScreen.received("FC", 3, 80));
        assertClosed();
    }

    /** The spiral's max distance (up to 199) stops at 199 on its settings page: the plus button at the top sends no 200. */
    @Test
    public void spiralMaxDistanceStopsAtItsTop() throws Exception {
        flyAndChoose(R.id.img_ai_screw);
        tap(R.id.btn_ai_follow_confirm_ok);
        tap(R.id.img_ai_follow_next);
        X8PlusMinusSeekBar2 bar = main.findViewById(R.id.sb_max_distance);
        bar.setProgress(199);
        StartRun.click(bar.findViewById(R.id.rl_plus));
        assertEquals(199, bar.getProgress());
    }

    /** Search and rescue runs on the phone: its panel shows the drone's reported position; back ends it. */
    @Test
    public void searchAndRescue() throws Exception {
        flyAndChoose(R.id.img_ai_sar);
        tap(R.id.btn_ai_follow_confirm_ok);
        assertTrue("position shown", DroneLink.waitFor(() -> {
            View position = main.findViewById(R.id.tv_latlng);
            return position != null && position.isShown() && ((TextView) position).getText().toString().startsWith("22.54");
        }));
        tap(R.id.img_ai_follow_back);
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("closed", DroneLink.waitFor(() -> main.findViewById(R.id.tv_latlng) == null));
    }

    /** Main screen, take-off through its own button and dialog, then the AI menu and the mode's item. */
    private void flyAndChoose(int item) throws Exception {
        main = MainScreen.open();
        tap(R.id.imb_x8_take_off_land);
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("take-off", MainScreen.received("FC", 3, 16));
        assertTrue("flying", DroneLink.waitFor(() -> DroneManager.getInstance().getFlightState().isTripStarted()));
        tap(R.id.imb_ai_fly);
        tap(item);
    }

    /** The drone reports the mode and the run-time panel is up; the confirm opened no dialog (no take-off or land). */
    private void assertRunning(int mode) throws InterruptedException {
        assertTrue("mode " + mode + " reported", DroneLink.waitFor(() -> DroneManager.getInstance().getFcState().getFlightMode() == mode));
        assertTrue("run-time panel", DroneLink.waitFor(() -> shown(R.id.img_ai_follow_back)));
        MainScreen.settle();
        assertNull("no dialog after the confirm", StartRun.dialog());
    }

    private void exit() throws InterruptedException {
        tap(R.id.img_ai_follow_back);
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
    }

    private void assertClosed() throws InterruptedException {
        assertTrue("back in free flight", DroneLink.waitFor(() -> DroneManager.getInstance().getFcState().getFlightMode() == 1));
        assertTrue("run-time panel closed", DroneLink.waitFor(() -> !shown(R.id.img_ai_follow_back)));
        // Some reports after the drone's free flight: the take-off, return and AI row is back.
        MainScreen.settle();
        assertTrue("take-off, return and AI row shown", shown(R.id.imb_ai_fly));
    }

    private boolean shown(int id) {
        View view = main.findViewById(id);
        return view != null && view.isShown();
    }

    /** Taps the view as the user does, once it is on screen and enabled. */
    private void tap(int id) throws InterruptedException {
        assertTrue(main.getResources().getResourceEntryName(id) + " shown and enabled",
                DroneLink.waitFor(() -> shown(id) && main.findViewById(id).isEnabled()));
        StartRun.click(main.findViewById(id));
    }
}
