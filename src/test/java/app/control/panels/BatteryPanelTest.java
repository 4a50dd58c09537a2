package app.control.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.aircraft.DroneManager;
import app.midaro.mission.ControlCommands;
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
 * The battery page of the settings menu showing the battery report (12/5) of the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class BatteryPanelTest {

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void pageShowsTheCellsAndChargeTheDroneReports() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DroneLink.open(activity);
        assertTrue("battery report", DroneLink.waitFor(() -> DroneManager.getInstance().getFcManager().getMissionState() != null));

        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        LayoutInflater.from(activity).inflate(R.layout.x8s21_main_fc_setting_items, root, true);
        BatteryPanel panel = new BatteryPanel(root);
        panel.setController(ControlCommands.getInstance());
        // The menu opens the selected category's page this way (ItemSelectorPanel.setPanelsActive).
        panel.onDestroy();
        panel.updateBatteryInfo(DroneManager.getInstance().getFcManager().getMissionState());

        assertEquals("95%", ((TextView) activity.findViewById(R.id.tv_remain_electric)).getText().toString());
        // Cells are reported in hundredths of a volt above 2 V: 210 is 4.10 V.
        String cell = ((TextView) activity.findViewById(R.id.layout_battery_core1)
                .findViewById(R.id.img_battery_core_state)).getText().toString();
        assertTrue(cell, cell.contains("4.10V"));
    }

}
