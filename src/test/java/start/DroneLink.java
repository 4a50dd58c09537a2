package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import app.midaro.mission.FlightFacade;
import app.midaro.mission.UsbAccessoryConnector;
import app.locale.AppContextHolder;
import dispatch.DevicePoller;
import standin.drone.DroneStandIn;

/**
 * Android's part of the drone link, shared by the start harness and the tests: the drone stand-in
 * in this process on a free loopback port, a pty that Debian's socat bridges to that port, and the
 * remote controller's USB accessory on Robolectric's UsbManager, permission granted, whose
 * openAccessory opens the pty (needs {@code @Config(shadows = DroneLink.PtyUsbManager.class)}).
 */
public class DroneLink {

    private static File tty;
    private static Process socat;

    /** A loopback port nothing listens on. */
    public static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return probe.getLocalPort();
        }
    }

    /** Starts the drone stand-in on a free port, on a daemon thread; returns the port. */
    public static int startDrone() throws IOException {
        return startDrone(freePort());
    }

    /** Starts the drone stand-in on this port, as startDrone. */
    public static int startDrone(int port) {
        Thread drone = new Thread(() -> {
            try {
                DroneStandIn.main(new String[] {String.valueOf(port)});
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, "drone-stand-in");
        drone.setDaemon(true);
        drone.start();
        return port;
    }

    /**
     * Bridges a new pty to the port (socat keeps trying until something listens there; the pty
     * holds what the app writes meanwhile) and attaches the accessory that opens it.
     */
    public static void attach(Context context, int port) throws Exception {
        detach();
        tty = new File("target/drone-tty-" + port).getAbsoluteFile();
        // A link left by the bridge before (a reopen on the same drone) must not pass for the new one.
        tty.delete();
        socat = new ProcessBuilder("socat", "PTY,raw,echo=0,link=" + tty,
                "TCP:127.0.0.1:" + port + ",forever,interval=0.1").inheritIO().start();
        for (int i = 0; i < 100 && !tty.exists(); i++) {
            Thread.sleep(50);
        }
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = new UsbAccessory("briritor", "X8", "remote controller",
                "V020SP11B160602R102", null, "0001");
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
    }

    /** Starts the drone and opens the app's own link to it: the USB connector and the device poller. */
    public static void open(Activity activity) throws Exception {
        attach(activity, startDrone());
        AppContextHolder.setAppContext(activity.getApplicationContext());
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(activity);
        DevicePoller.getInstance().startPolling();
    }

    /** Runs the main looper until the condition holds, for up to about 20 seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Ends the bridge, which the app's side sees as the accessory going away. */
    public static void detach() {
        if (socat != null) {
            socat.destroy();
            try {
                socat.waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            socat = null;
        }
    }

    @Implements(UsbManager.class)
    public static class PtyUsbManager extends ShadowUsbManager {

        @Implementation
        protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
            try {
                return ParcelFileDescriptor.open(tty, ParcelFileDescriptor.MODE_READ_WRITE);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
    }
}
