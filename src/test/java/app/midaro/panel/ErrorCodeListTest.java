package app.midaro.panel;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import start.DroneLink;
import start.MainScreen;

/**
 * Error-code list (jobs.md 12): the error words the drone reports (12/4) are listed in the main
 * screen's left tools; the drone stand-in, started on a battery down to its return-home charge,
 * reports its low-battery bit (word 1, bit 2: E0-2).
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
        assertTrue("E0-2 listed", DroneLink.waitFor(() -> list.isShown() && list.getChildCount() > 0
                && "E0-2".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_error_text)).getText())));
    }
}
