package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Program start (jobs.md section 1): the launcher's Start button opens the main screen, which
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
}
