package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.aircraft.DroneManager;
import app.midaro.mission.UsbAccessoryConnector;
import dispatch.DevicePoller;

/**
 * Program start (jobs.md section 1): the launcher's Start button opens the main screen, which
 * links to the drone stand-in over the USB accessory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class MainScreenStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        DevicePoller.getInstance().stopWorker();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void startButtonOpensTheMainScreenLinkedToTheDrone() throws Exception {
        DroneLink.attach(context, DroneLink.startDrone());
        Activity launcher = StartRun.launch();
        Activity main = StartRun.tap(launcher, "btn_host_start");
        assertTrue(main.getClass().getName(), main instanceof X8sMainActivity);
        assertTrue("the drone links", waitFor(() -> DroneManager.getInstance().getConnectState().isConnectDrone()));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
