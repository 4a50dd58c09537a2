package app.midaro.panel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.callback2.ResultCallback2;
import app.locale.AppContextHolder;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.UsbAccessoryConnector;
import app.model3.AutoFcHeart;
import dispatch.DevicePoller;
import start.DroneLink;

/**
 * The take-off, return and land commands the main screen's flight buttons send once their dialog
 * is confirmed (FlyActionPresenter, the low-battery prompt), over the link to the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class FlightButtonsCommandTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void takeOffReturnAndLandChangeTheFlightState() throws Exception {
        // Nothing left from an earlier link: this drone's version and heartbeat are awaited.
        FlightState flight = DroneManager.getInstance().getFlightState();
        flight.setReady(false);
        flight.setNavigation(new AutoFcHeart());
        DroneLink.attach(context, DroneLink.startDrone());
        AppContextHolder.setAppContext(context);
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(context);
        DevicePoller.getInstance().startPolling();
        // The flight controller's reports and replies count once its version is in.
        assertTrue("linked", waitFor(flight::isReady));
        assertTrue("on the ground", flight.isOnGround());

        FlightFacade facade = FlightFacade.getInstance();
        assertTrue("take-off acked", send(callback -> facade.sendModeD(callback)));
        assertTrue("flying", waitFor(flight::isInSky));
        assertTrue("return acked", send(callback -> facade.sendModeE(callback)));
        assertTrue("land acked", send(callback -> facade.sendFormat96(callback)));
        assertTrue("landed", waitFor(flight::isOnGround));
    }

    private interface Command {
        void send(ResultCallback2 callback);
    }

    private static boolean send(Command command) throws InterruptedException {
        AtomicBoolean acked = new AtomicBoolean();
        AtomicBoolean answered = new AtomicBoolean();
        command.send((result, reply) -> {
            acked.set(result.getSuccess());
            answered.set(true);
        });
        return waitFor(answered::get) && acked.get();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
