package app.midaro.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.aircraft.DroneManager;
import app.aircraft.VersionInfo;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.locale.AppContextHolder;
import app.model3.AutoFcSportState;

import dispatch.DevicePoller;

import listener.ConnectStateListener;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.DroneLink;

/**
 * The link as the main screen opens it: UsbAccessoryConnector over the USB accessory, bridged to the
 * drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class DroneLinkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void linkToTheDroneGoesLive() throws Exception {
        DroneLink.attach(context, DroneLink.startDrone());
        open();
        VersionInfo versions = DroneManager.getInstance().getVersionInfo();
        // Not the vision module's: the dispatcher matches a vision reply to its request only when
        // it carries a device id, and the version query is sent with none.
        assertTrue("every polled module's version", waitFor(() -> versions.getFcVersion() != null
                && versions.getRcVersion() != null && versions.getCameraVersion() != null
                && versions.getNfzVersion() != null
                && versions.getEscVersion() != null && versions.getBatteryVersion() != null
                && versions.getUltrasonicVersion() != null && versions.getRepeaterRcVersion() != null
                && versions.getRepeaterVehicleVersion() != null));
        // The stand-in's sport-state report carries its home position while on the ground.
        assertTrue("a flight report", waitFor(() -> DroneManager.getInstance().getFcManager().getRemoteState() != null));
        AutoFcSportState sport = DroneManager.getInstance().getFcManager().getRemoteState();
        assertEquals(22.5431, sport.getLatitude(), 1e-4);

        CmdResult result = setFcParameter();
        assertTrue(result.getSuccess());
    }

    @Test
    public void connectAndDisconnectReachTheListeners() throws Exception {
        AtomicBoolean drone = new AtomicBoolean();
        ConnectStateListener listener = state -> drone.set(state.isConnectDrone());
        DroneManager.getInstance().addConnectStateListener(listener);
        DevicePoller.getInstance().startWorker();
        try {
            DroneLink.attach(context, DroneLink.startDrone());
            open();
            assertTrue("connected", waitFor(drone::get));
            UsbAccessoryConnector.getInstance().disconnect();
            assertTrue("disconnected", waitFor(() -> !drone.get()));
        } finally {
            DevicePoller.getInstance().stopWorker();
            DroneManager.getInstance().removeConnectStateListener(listener);
        }
    }

    @Test
    public void commandTimesOutWithoutTheDrone() throws Exception {
        DroneLink.attach(context, DroneLink.freePort());
        open();
        CmdResult result = setFcParameter();
        assertFalse(result.getSuccess());
    }

    private void open() {
        // As the app's start does (MapInitializer.init): replies are turned into texts with it.
        AppContextHolder.setAppContext(context);
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(context);
        DevicePoller.getInstance().startPolling();
    }

    /** An FC parameter set (the speed limit) through the ControlCommands facade; its callback's result. */
    private CmdResult setFcParameter() throws InterruptedException {
        AtomicReference<CmdResult> result = new AtomicReference<>();
        ControlCommands.getInstance().setSpeedLimit(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object reply) {
                result.set(cmdResult);
            }
        }, 120f);
        assertTrue("the callback is called", waitFor(() -> result.get() != null));
        return result.get();
    }

    /**
     * Runs the main looper, where replies and failures are delivered, and keeps Android's clock,
     * which the link's timeouts read, in step with the time waited, until the condition holds.
     */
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
