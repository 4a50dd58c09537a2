package app.midaro.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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
 * Accurate-landing tip: while the drone reports its accurate-landing flags (in the
 * air) the main screen shows the tip, here that it sees the landing pad at home; its close button
 * hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class AccurateLandingTipTest {

    @After
    public void tearDown() {
        // Closes the main screen after each test, so the next test opens a fresh one.
        MainScreen.close();
    }

    @Test
    public void tipShowsWhatTheDroneSeesInTheAir() throws Exception {
        X8sMainActivity main = MainScreen.open();
        MainScreen.closeStartPage(main);
        View tip = main.findViewById(R.id.x8h_accurateLanding_tip_close_view);
        View takeOff = main.findViewById(R.id.take_off_button);
        // Waits until take-off is enabled before judging the tip, so a GONE tip reflects the
        // ground state.
        assertTrue(DroneLink.waitFor(takeOff::isEnabled));
        assertTrue("none on the ground", DroneLink.waitFor(() -> tip.getVisibility() == View.GONE));

        StartRun.click(takeOff);
        // Confirms the take-off dialog with its right button.
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("shown in the air", DroneLink.waitFor(() -> tip.getVisibility() == View.VISIBLE));
        assertEquals(main.getString(R.string.x8_accurate_check_obj1),
                ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
        StartRun.click(tip.findViewById(R.id.tl_close));
        assertEquals(View.GONE, tip.getVisibility());
    }
}
