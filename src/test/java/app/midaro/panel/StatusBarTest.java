/*
 * Tests for the top status bar and the low-battery return prompt. The simulated drone's battery
 * level is set through the drone.battery system property before the screen opens, and tearDown
 * clears it afterwards. The test reads the battery and signal fields by their position in the top
 * bar, draws the battery icon to check its text, and checks the GPS icon's background resource. It
 * then takes off, which at 25% brings up the return prompt, and confirms the return.
 */
package app.midaro.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Top status bar: battery, signal and GPS mode as the drone reports them, and the
 * low-battery prompt: a drone in the air at its return-home charge brings up the return prompt,
 * whose confirm sends return home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class StatusBarTest {

    @After
    public void tearDown() {
        MainScreen.close();
        // Clearing the property keeps the 25% level from reaching later tests that open the
        // screen.
        System.clearProperty("drone.battery");
    }

    @Test
    public void showsBatterySignalAndGpsAndPromptsReturnOnLowBattery() throws Exception {
        // This must happen before MainScreen.open so the drone reports this level from the start.
        System.setProperty("drone.battery", "25");
        X8sMainActivity main = MainScreen.open();
        MainScreen.closeStartPage(main);
        ViewGroup topRight = main.findViewById(R.id.x8main_top_center_view);
        // The fields are taken by child index, 1 for signal and 2 for battery. Reordering the
        // layout would make the casts or the checks fail.
        TextView signal = (TextView) topRight.getChildAt(1);
        TextView battery = (TextView) topRight.getChildAt(2);
        // The trailing space in "25% " means the percent must be followed by more text, not be the
        // whole label.
        assertTrue(battery.getText().toString(), DroneLink.waitFor(() -> battery.getText().toString().startsWith("25% ")));
        // The battery icon beside the settings shows the same percent.
        View power = main.findViewById(R.id.power_view);
        assertTrue("battery icon shown", power.isShown());
        // Bitmap.createBitmap throws for a width or height of 0, so the power view must already be
        // laid out at this point.
        Canvas canvas = new Canvas(Bitmap.createBitmap(power.getWidth(), power.getHeight(), Bitmap.Config.ARGB_8888));
        power.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // ShadowLegacyCanvas records each drawText call. Only the last one is compared, so "25%"
        // has to be the final text the icon draws.
        assertEquals("battery icon", "25%", drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text);
        assertTrue(signal.getText().toString(), DroneLink.waitFor(() -> !signal.getText().toString().contains("N/A")));
        View gps = main.findViewById(R.id.iv_fly_state);
        assertEquals(View.VISIBLE, gps.getVisibility());
        // Checks that the background drawable was created from the GPS-mode resource.
        assertEquals("GPS mode", R.drawable.x8_main_gps_mode, shadowOf(gps.getBackground()).getCreatedFromResId());

        View takeOff = main.findViewById(R.id.take_off_button);
        assertTrue(DroneLink.waitFor(takeOff::isEnabled));
        StartRun.click(takeOff);
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        String prompt = main.getString(R.string.x8_battery_low_return_title);
        // The title view may be missing when the latest dialog has another layout, so null is
        // treated as "not yet" rather than dereferenced.
        assertTrue("low-battery prompt", DroneLink.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView title = d.findViewById(R.id.tv_title);
            return d.isShowing() && title != null && prompt.contentEquals(title.getText());
        }));
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        // Confirming the prompt sends the same return command (FC 3/24) as the return-home button.
        assertTrue("return sent", MainScreen.received("FC", 3, 24));
    }
}
