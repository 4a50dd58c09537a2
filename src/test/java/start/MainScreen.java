package start;

import android.app.Activity;
import android.view.View;

import com.briritor.app.x8s21.R;

import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;

import app.aircraft.DroneManager;
import app.model3.AutoFcHeart;
import app.midaro.mission.UsbAccessoryConnector;
import dispatch.DevicePoller;

/**
 * The way every job's test begins: the drone stand-in, the launcher started from the manifest, its
 * privacy consent agreed to and its Start button tapped as the user does, and the main screen's own
 * link to the drone up. Records what the drone stand-in prints, so a test can see what reached the
 * drone.
 * Needs {@code @Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)}.
 */
public class MainScreen {

    private static final List<String> DRONE_LOG = new CopyOnWriteArrayList<>();
    private static PrintStream console;
    private static int dronePort;

    public static X8sMainActivity open() throws Exception {
        dronePort = DroneLink.startDrone();
        return open(dronePort);
    }

    /** Closes the app and starts it again, linked to the same drone stand-in, which keeps what it was sent. */
    public static X8sMainActivity reopen() throws Exception {
        close();
        return open(dronePort);
    }

    private static X8sMainActivity open(int port) throws Exception {
        if (console == null) {
            console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                private final StringBuilder line = new StringBuilder();

                @Override
                public synchronized void write(int b) {
                    console.write(b);
                    if (b != '\n') {
                        line.append((char) b);
                    } else {
                        if (line.indexOf("[drone] ") == 0) {
                            DRONE_LOG.add(line.toString());
                        }
                        line.setLength(0);
                    }
                }
            }, true));
        }
        DRONE_LOG.clear();
        DroneLink.attach(RuntimeEnvironment.getApplication(), port);
        Activity main = StartRun.tap(StartRun.agree(StartRun.launch()), "btn_host_start");
        // Linked anew: the state an earlier test's link left (linked, flying, over the landing pad) is not this drone's.
        DroneManager.getInstance().getConnectState().setConnectDrone(false);
        DroneManager.getInstance().getFlightState().setNavigation(new AutoFcHeart());
        DroneManager.getInstance().getFlightState().setLandingFlag(false);
        BooleanSupplier linked = () -> !DRONE_LOG.isEmpty() && DroneManager.getInstance().getConnectState().isConnectDrone();
        if (!DroneLink.waitFor(linked) && !DroneLink.waitFor(linked)) {
            throw new AssertionError("the main screen does not link to the drone");
        }
        return (X8sMainActivity) main;
    }

    /** Closes the drone-state page the main screen opens at start, with its close control as the user does. */
    public static void closeStartPage(X8sMainActivity main) throws Exception {
        View page = main.findViewById(R.id.x8_main_setting_menu);
        if (!DroneLink.waitFor(page::isShown)) {
            throw new AssertionError("no drone-state page at start");
        }
        StartRun.tap(main, "iv_more");
    }

    /** Waits until the drone stand-in has received a command of this group and message id to that module (e.g. "FC"). */
    public static boolean received(String module, int group, int msgId) throws InterruptedException {
        return received(module, group, msgId, "");
    }

    /** As received, for a command whose fields (after the message header) begin with these bytes, in hex. */
    public static boolean received(String module, int group, int msgId, String fields) throws InterruptedException {
        String wanted = "cmd module=" + module + "(";
        String ids = " group=" + group + " msgId=" + msgId + " ";
        return DroneLink.waitFor(() -> DRONE_LOG.stream().anyMatch(l -> l.contains(wanted) && l.contains(ids)
                && l.contains(" payload=" + fields)));
    }

    /** The lines the drone stand-in has printed since open that begin with this text (after "[drone] "). */
    public static List<String> log(String start) {
        return DRONE_LOG.stream().filter(l -> l.startsWith("[drone] " + start)).collect(Collectors.toList());
    }

    /** Lets a command's reply and a few reports come in (about a second). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            DroneLink.waitFor(() -> true);
            Thread.sleep(100);
        }
    }

    /** Ends the screens and the link the main screen opened. */
    public static void close() {
        StartRun.finishAll();
        DevicePoller.getInstance().stopPolling();
        DevicePoller.getInstance().stopWorker();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }
}
