package app.midaro.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
 * Payload drop: the bottom bar's hanger button can be used only while the drone is in
 * the air, and shows the hook closed as the camera reports it. The app holds no hook command, so
 * a press sends nothing to the drone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class HangerTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void hangerButtonIsUsableInTheAir() throws Exception {
        X8sMainActivity main = MainScreen.open();
        MainScreen.closeStartPage(main);
        View hanger = main.findViewById(R.id.btn_hanger);
        View takeOff = main.findViewById(R.id.take_off_button);
        assertTrue(DroneLink.waitFor(takeOff::isEnabled));
        assertTrue("not on the ground", DroneLink.waitFor(() -> !hanger.isEnabled()));

        StartRun.click(takeOff);
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("usable in the air", DroneLink.waitFor(hanger::isEnabled));
        assertFalse("hook closed", hanger.isSelected());
    }
}
