package app.control.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8ValueSeakBarView;

import app.aircraft.DroneManager;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.UsbAccessoryConnector;

import dispatch.DevicePoller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.DroneLink;

/**
 * The flight-controller settings page over the link to the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class FlightControlSettingsPageTest {

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void newHeightLimitIsSentAndReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DroneLink.open(activity);
        assertTrue("flight controller", DroneLink.waitFor(() -> DroneManager.getInstance().getFcManager().isReady()));

        openPage(activity);
        X8ValueSeakBarView bar = activity.findViewById(R.id.vsb_height_limit);
        bar.setProgress(100);
        confirmButton(bar).performClick();
        assertTrue("height limit acknowledged", DroneLink.waitFor(() -> DroneManager.getInstance().getFcState().getHeightLimit() == 100f));

        // Opened again, the page reads the limit from the drone (parameter 5).
        DroneManager.getInstance().getFcState().setHeightLimit(0f);
        openPage(activity);
        assertTrue("height limit read back", DroneLink.waitFor(() -> DroneManager.getInstance().getFcState().getHeightLimit() == 100f));
        assertEquals(100f, DroneManager.getInstance().getFcState().getHeightLimit(), 0f);
    }

    private static void openPage(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        LayoutInflater.from(activity).inflate(R.layout.x8s21_main_fc_setting_items, root, true);
        FlightControlSettingsPage page = new FlightControlSettingsPage(root);
        page.setFlightController(ControlCommands.getInstance());
        page.setFlyModeSource(FlightFacade.getInstance());
        // As the settings menu shows the selected page.
        page.onDestroy();
        page.onVisibilityChanged(true);
    }

    private static Button confirmButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = confirmButton((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
