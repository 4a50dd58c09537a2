package app.midaro.mode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.briritor.app.x8s21.R;

import app.aircraft.DroneManager;
import app.flow.TripleActionCallback;
import app.locale.AppContextHolder;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.UsbAccessoryConnector;

import dispatch.DevicePoller;

import follow.FollowState;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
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
 * Point to point as its run-time panel opens the confirm step (FollowSettingBridge over
 * FollowConfirmView2), linked to the drone stand-in: confirming sends the point (FC 3/52) and the
 * start (3/51); the drone then reports the mode and flies towards the point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class FollowSettingBridgeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void confirmedPointIsFlownTo() throws Exception {
        AppContextHolder.setAppContext(context);
        DroneLink.attach(context, DroneLink.startDrone());
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(context);
        DevicePoller.getInstance().startPolling();
        assertTrue("linked", waitFor(() -> DroneManager.getInstance().getFcManager().getRemoteState() != null));
        FlightFacade.getInstance().sendModeD((result, data) -> { });
        assertTrue("in the air", waitFor(() -> DroneManager.getInstance().getFlightState().isTripStarted()));
        double startLatitude = DroneManager.getInstance().getFcManager().getLatitude();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        AtomicBoolean started = new AtomicBoolean();
        FollowSettingBridge bridge = new FollowSettingBridge();
        bridge.attach(activity, content);
        bridge.bindData(new TripleActionCallback() {
            @Override
            public void onAlpha() {
            }

            @Override
            public void onBeta() {
                started.set(true);
            }

            @Override
            public void onGamma() {
            }
        }, FlightFacade.getInstance());
        FollowState point = new FollowState();
        point.latitude = startLatitude + 0.001;
        point.longitude = DroneManager.getInstance().getFcManager().getLongitude();
        point.height = 10;
        point.distance = 111;
        bridge.setPoint(point);
        content.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();

        assertTrue("the run-time panel hears the start", waitFor(started::get));
        assertTrue("the drone reports point to point",
                waitFor(() -> DroneManager.getInstance().getFcState().getFlightMode() == 4));
        assertTrue("the drone flies towards the point",
                waitFor(() -> DroneManager.getInstance().getFcManager().getLatitude() > startLatitude + 0.0001));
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
