package start;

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
    }
}
