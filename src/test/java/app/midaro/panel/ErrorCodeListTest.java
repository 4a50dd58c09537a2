package app.midaro.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import start.DroneLink;
import start.MainScreen;

/**
 * Error-code list: the error words the drone reports (12/4) are listed in the main
 * screen's left tools with the error-code table's text; the drone stand-in, started on a battery
 * down to its return-home charge, reports its low-battery bit (word 1, bit 2: E0-2). Alarms: the
 * error-code table's action for it vibrates the phone and is spoken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class ErrorCodeListTest {

    @After
    public void tearDown() {
        MainScreen.close();
        System.clearProperty("drone.battery");
    }

    @Test
    public void theDronesErrorCodeIsListedInTheLeftTools() throws Exception {
        System.setProperty("drone.battery", "20");
        X8sMainActivity main = MainScreen.open();
        RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(R.id.main_left_tools)).getChildAt(0);
        String low = main.getString(R.string.x8_error_battery_low);
        assertTrue("E0-2 listed", DroneLink.waitFor(() -> list.isShown() && list.getChildCount() > 0
                && low.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_error_text)).getText())));
    }

    @Test
    public void theLowBatteryErrorVibratesAndIsSpoken() throws Exception {
        System.setProperty("drone.battery", "20");
        X8sMainActivity main = MainScreen.open();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String alarm = main.getString(R.string.x8_error_battery_low);
        assertTrue("alarm spoken", DroneLink.waitFor(() -> speech.getSpokenTextList().contains(alarm)));
        assertArrayEquals(new long[]{50, 200, 50, 200, 50, 200},
                shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the dispatcher's next pass
        assertTrue("spoken once", speech.getSpokenTextList().size() == 1);
    }
}
