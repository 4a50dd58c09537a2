package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.aircraft.DroneManager;

/**
 * Program start: the launcher's Start button opens the main screen, which
 * links to the drone stand-in over the USB accessory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class MainScreenStartTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void startButtonOpensTheMainScreenLinkedToTheDrone() throws Exception {
        assertNotNull(MainScreen.open());
        // The FPV set-up (camera 2/115 query, 2/114 size, 2/116 live view) goes out once per link,
        // not on each of the link's connect ticks.
        MainScreen.settle();
        MainScreen.settle();
        MainScreen.settle();
        for (int msgId = 114; msgId <= 116; msgId++) {
            assertEquals("2/" + msgId, 1, MainScreen.log("cmd module=CAMERA(3) group=2 msgId=" + msgId + " ").size());
        }
    }

    /**
     * A drone switched on after Start: until its first position report the poller registers the
     * link's callbacks on each tick, and the drone answers each of their queries once it is on.
     */
    @Test
    public void aDroneSwitchedOnLateLinksWithNoThrow() throws Exception {
        int port = DroneLink.freePort();
        DroneLink.attach(RuntimeEnvironment.getApplication(), port);
        StartRun.tap(StartRun.agree(StartRun.launch()), "btn_host_start");
        DroneManager.getInstance().getConnectState().setConnectDrone(false);
        DroneManager.getInstance().getFlightState().setRemoteState(null);
        MainScreen.settle();
        MainScreen.settle();
        DroneLink.startDrone(port);
        assertTrue("linked", DroneLink.waitFor(() -> DroneManager.getInstance().getConnectState().isConnectDrone()));
        MainScreen.settle();
    }
}
