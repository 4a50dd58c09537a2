package app.control.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
    }

    /** Job 51: the battery page shows the charge and the cells of the stand-in's battery report (12/5). */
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
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
