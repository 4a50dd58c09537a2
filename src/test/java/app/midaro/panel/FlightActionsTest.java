/*
 * Tests for the main screen's flight buttons, run under Robolectric against the drone link that
 * the PtyUsbManager shadow supplies. Each test opens the screen, closes its start page, taps a
 * button, confirms its dialog and then checks two things: that the drone received the expected
 * command (module, group, id) through MainScreen.received, and that the status bar text changed.
 * The shows and tapShown helpers and the flight buttons' enabled checks all poll through
 * DroneLink.waitFor, and its boolean is asserted, so a condition that never holds fails the test
 * instead of hanging it. Every helper reads the shared main field.
 */
package app.midaro.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Take-off, return home, pause and land: the main screen's flight buttons and their
 * confirm dialogs send the commands to the drone, and the top status bar follows the drone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class FlightActionsTest {

    /**
     * The activity under test. Each test sets it, and the first test replaces it after
     * MainScreen.reopen. It must be set before tapShown or shows runs, because both look up their
     * views through it.
     */
    private X8sMainActivity main;

    /**
     * Runs after every test, whether it passed or failed, so each test starts from a screen it
     * opened itself.
     */
    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void takeOffReturnPauseAndLandFromTheFlightButtons() throws Exception {
        main = MainScreen.open();
        MainScreen.closeStartPage(main);
        View takeOff = main.findViewById(R.id.take_off_button);
        // Take-off is only tapped once the button is enabled. Tapping earlier could leave no
        // confirm dialog for tapAndConfirm to press.
        assertTrue("take-off enabled on the ground", DroneLink.waitFor(takeOff::isEnabled));
        assertTrue(shows(R.string.x8_fly_status_can_fly));

        // The assertion label pairs take-off with FC group 3 id 16. The check comes only after the
        // dialog is confirmed, because the tap alone only opens the dialog.
        tapAndConfirm(takeOff);
        assertTrue("take-off sent", MainScreen.received("FC", 3, 16));
        assertTrue(shows(R.string.x8_fly_status_flying));

        View returnHome = main.findViewById(R.id.course_reversal_button);
        assertTrue("return shown in the air", DroneLink.waitFor(returnHome::isEnabled));
        tapAndConfirm(returnHome);
        // Home reached, the drone comes down: the pause button stops the landing.
        TextView pause = main.findViewById(R.id.suspend_button);
        // The pause button counts as ready only when it is visible and shows the land-off text.
        // Together these mark the descent after reaching home rather than some other use of the
        // same button.
        String landing = main.getString(R.string.x8_ai_fly_land_off);
        assertTrue("pause shown", DroneLink.waitFor(() -> pause.getVisibility() == View.VISIBLE
                && landing.contentEquals(pause.getText())));
        tapAndConfirm(pause);
        assertTrue("return sent", MainScreen.received("FC", 3, 24));
        assertTrue("landing cancelled", MainScreen.received("FC", 3, 26));
        assertTrue(shows(R.string.x8_fly_status_flying));

        View land = main.findViewById(R.id.landing_button);
        // isShown also checks the parent views, so a landing button inside a hidden container does
        // not count even when it is enabled.
        assertTrue(DroneLink.waitFor(() -> land.isShown() && land.isEnabled()));
        tapAndConfirm(land);
        assertTrue("land sent", MainScreen.received("FC", 3, 21));
        assertTrue("landed", shows(R.string.x8_fly_status_can_fly));

        // Started again with the home fix known: no blank pause button under take-off.
        main = MainScreen.reopen();
        MainScreen.closeStartPage(main);
        assertTrue(shows(R.string.x8_fly_status_can_fly));
        assertTrue("take-off alone", main.findViewById(R.id.take_off_button).isShown() && !main.findViewById(R.id.suspend_button).isShown());
        // A closed screen's panel leaves the event bus.
        Object panel = getField(main, "mapButtonsPanel");
        MainScreen.close();
        // A false result means closing the screen unregistered the panel from the default
        // EventBus.
        assertFalse(EventBus.getDefault().isRegistered(panel));
    }

    /** The AI menu's land and return-home pages send the same commands. */
    @Test
    public void landAndReturnFromTheAiMenu() throws Exception {
        main = MainScreen.open();
        MainScreen.closeStartPage(main);
        View takeOff = main.findViewById(R.id.take_off_button);
        assertTrue(DroneLink.waitFor(takeOff::isEnabled));
        tapAndConfirm(takeOff);
        assertTrue(shows(R.string.x8_fly_status_flying));
        tapShown(R.id.imb_ai_fly);
        tapShown(R.id.img_ai_take_land_off);
        tapShown(R.id.btn_ai_follow_confirm_ok);
        assertTrue("land sent", MainScreen.received("FC", 3, 21));
        assertTrue("landed", shows(R.string.x8_fly_status_can_fly));

        // After the AI-menu landing, take-off must become enabled again before the second flight
        // can start.
        assertTrue(DroneLink.waitFor(takeOff::isEnabled));
        tapAndConfirm(takeOff);
        assertTrue(shows(R.string.x8_fly_status_flying));
        tapShown(R.id.imb_ai_fly);
        tapShown(R.id.img_ai_return_home);
        tapShown(R.id.btn_ai_follow_confirm_ok);
        assertTrue("return sent", MainScreen.received("FC", 3, 24));
        assertTrue("home and landed", shows(R.string.x8_fly_status_can_fly));
    }

    /** Climbing after take-off: the vertical speed shows the climb, the horizontal one stays 0. */
    @Test
    public void speedsShowInTheirOwnFields() throws Exception {
        main = MainScreen.open();
        MainScreen.closeStartPage(main);
        View takeOff = main.findViewById(R.id.take_off_button);
        assertTrue(DroneLink.waitFor(takeOff::isEnabled));
        tapAndConfirm(takeOff);
        TextView horizontal = main.findViewById(R.id.tv_hs);
        TextView vertical = main.findViewById(R.id.tv_vs);
        // The failure message is the field's current text, so a failed run shows what the
        // vertical-speed field displayed.
        assertTrue(vertical.getText().toString(), DroneLink.waitFor(() -> vertical.getText().toString().contains("1.5")));
        // Checked once, right after the vertical field shows 1.5, not polled: the climb speed must
        // not also appear in the horizontal field.
        assertTrue(horizontal.getText().toString(), !horizontal.getText().toString().contains("1.5"));
    }

    /**
     * Waits until the view exists, is shown and is enabled, and names it by its resource entry
     * name if it never does. It then looks the view up again and clicks it.
     */
    private void tapShown(int id) throws InterruptedException {
        assertTrue(main.getResources().getResourceEntryName(id) + " shown", DroneLink.waitFor(() -> {
            View view = main.findViewById(id);
            return view != null && view.isShown() && view.isEnabled();
        }));
        StartRun.click(main.findViewById(id));
    }

    /**
     * The confirm is the right button of the most recently shown dialog. The click must therefore
     * open its dialog before the second line runs, or an older dialog would be pressed instead.
     */
    private void tapAndConfirm(View button) {
        StartRun.click(button);
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
    }

    /**
     * Compares the status bar text with the resolved string resource. contentEquals accepts any
     * CharSequence the TextView holds, such as a Spannable.
     */
    private boolean shows(int text) throws InterruptedException {
        TextView status = main.findViewById(R.id.tv_connect_state);
        String wanted = main.getString(text);
        return DroneLink.waitFor(() -> wanted.contentEquals(status.getText()));
    }
}
