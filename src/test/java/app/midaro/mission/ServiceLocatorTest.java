/*
 * Checks the firmware-update readiness watch when there is no drone link. The listener records
 * each callback as a string in a list, so the two assertions check both what the watch reports
 * after onStart and setLevel(0), and in what order.
 */
package app.midaro.mission;

import static org.junit.Assert.assertEquals;

import com.briritor.x8sdk.R;
import com.briritor.x8sdk.entity.ConectState;

import app.aircraft.DroneManager;
import app.playback.view.ToggleListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The firmware-update readiness watch: with no drone link it refuses with the link reason, then
 * reports the first check as done.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    @Test
    public void noLinkRefusesThenReportsDone() {
        // Replaces the DroneManager singleton's connect state before init and onStart, so the
        // watch reads a state with no drone link.
        DroneManager.getInstance().notifyConnectState(new ConectState());
        List<String> events = new ArrayList<>();
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication(), new ToggleListener() {
            @Override
            public void onToggle(boolean enabled, int code) {
                // Records each callback as enabled:code; a refusal for the link reason becomes
                // "false:" followed by the resource id of x8_update_err_connect.
                events.add(enabled + ":" + code);
            }

            @Override
            public void onToggleDone() {
                events.add("done");
            }
        });
        ServiceLocator.getInstance().onStart();
        ServiceLocator.getInstance().setLevel(0);
        assertEquals("false:" + R.string.x8_update_err_connect, events.get(0));
        assertEquals("done", events.get(1));
    }
}
