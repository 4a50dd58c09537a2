/*
 * Connects to a drone over the USB accessory that DroneLink provides, starts device polling, and
 * drives DeviceControlFacade. One test sets the gimbal gain and reads it back. The other turns the
 * gimbal and waits for the new pitch in the next gimbal report. Both tests set up in the same
 * order: attach, context, device API, connect, polling, facade init. tearDown undoes this in
 * reverse.
 */
package app.midaro.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.locale.AppContextHolder;
import app.model3.AckGetGimbalGain;

import dispatch.DevicePoller;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.DroneLink;

/** The gimbal settings' facade over the link to the drone stand-in: a gain set is read back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class DeviceControlFacadeTest {

    /**
     * The application context is shared by the attach, connect and init calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Stops polling before disconnecting and detaching, the reverse of setup.
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void gimbalGainSetIsReadBack() throws Exception {
        DroneLink.attach(context, DroneLink.startDrone());
        AppContextHolder.setAppContext(context);
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(context);
        DevicePoller.getInstance().startPolling();
        DeviceControlFacade facade = new DeviceControlFacade();
        // The facade is initialised before any command is sent through it.
        facade.init(context);

        AtomicReference<CmdResult> set = new AtomicReference<>();
        facade.setGimbalGain(70, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object reply) {
                set.set(result);
            }
        });
        assertTrue("the set is answered", waitFor(() -> set.get() != null));
        assertTrue(set.get().getSuccess());

        AtomicReference<Object> gain = new AtomicReference<>();
        facade.getGimbalGain(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object reply) {
                gain.set(result.getSuccess() ? reply : result);
            }
        });
        assertTrue("the query is answered", waitFor(() -> gain.get() != null));
        assertEquals(70, ((AckGetGimbalGain) gain.get()).getData());
    }

    @Test
    public void gimbalTurnedDownShowsInTheNextGimbalReport() throws Exception {
        DroneLink.attach(context, DroneLink.startDrone());
        AppContextHolder.setAppContext(context);
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(context);
        DevicePoller.getInstance().startPolling();
        DeviceControlFacade facade = new DeviceControlFacade();
        facade.init(context);

        // No callback here; the result is seen only through the gimbal state that DroneManager
        // keeps.
        facade.rotateGimbal(-90, null);
        // The gimbal report gives the pitch in hundredths of a degree.
        assertTrue("the gimbal points down",
                waitFor(() -> DroneManager.getInstance().getGimbalState().getPitchAngle() == -9000));
    }

    /**
     * Tries up to 200 rounds. Each round advances the main looper's clock by 50 ms and then sleeps
     * 50 ms of real time, so about 10 s pass on each clock before it returns false.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep gives link threads that run off the main looper time to deliver.
            Thread.sleep(50);
        }
        return false;
    }
}
