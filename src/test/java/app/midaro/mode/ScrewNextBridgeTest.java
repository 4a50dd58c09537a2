package app.midaro.mode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.briritor.app.x8s21.R;

import app.aircraft.DroneManager;
import app.ai.flight.FlyScrewView;
import app.locale.AppContextHolder;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.UsbAccessoryConnector;

import dispatch.DevicePoller;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.DroneLink;

/**
 * The spiral as its run-time panel opens its settings (ScrewNextBridge over ScrewNextView), linked
 * to the drone stand-in: OK sends the rotation, the spiral parameters (FC 3/103) and the start
 * (3/48); the panel then runs and the drone reports the mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class ScrewNextBridgeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void confirmedSpiralRuns() throws Exception {
        AppContextHolder.setAppContext(context);
        DroneLink.attach(context, DroneLink.startDrone());
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(context);
        DevicePoller.getInstance().startPolling();
        assertTrue("linked", waitFor(() -> DroneManager.getInstance().getFcManager().getRemoteState() != null));
        FlightFacade.getInstance().sendModeD((result, data) -> { });
        assertTrue("in the air", waitFor(() -> DroneManager.getInstance().getFlightState().isTripStarted()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        FlyScrewView panel = new FlyScrewView(activity, container, FlyScrewView.ScrewState.IDLE);
        panel.setControllers(ControlCommands.getInstance(), FlightFacade.getInstance());
        panel.showView();
        View next = container.findViewById(R.id.img_ai_follow_next);
        next.performClick();
        container.findViewById(R.id.btn_ai_ok).performClick();

        assertTrue("the spiral panel runs", waitFor(() -> next.getVisibility() == View.GONE));
        assertTrue("the drone reports the spiral",
                waitFor(() -> DroneManager.getInstance().getFcState().getFlightMode() == 14));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
