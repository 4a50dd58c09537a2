package app.midaro.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import start.DroneLink;
import start.MainScreen;

/**
 * Attitude ball, plane angle and north arrow: the drone stand-in faces east
 * (heading 90); the north arrow and the plane angle bar turn with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class AttitudeTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void northArrowAndPlaneAngleFollowTheDronesHeading() throws Exception {
        X8sMainActivity main = MainScreen.open();
        View north = main.findViewById(R.id.device_north_view);
        View plane = main.findViewById(R.id.plane_angle_seek_bar);
        // What the views draw from: the arrow turns by the heading, the bar's view by the
        // heading and its heading line to the heading.
        assertTrue("north arrow", DroneLink.waitFor(() -> getField(north, "heading").equals(90f)));
        assertEquals(90f, (float) getField(plane, "viewAngle"), 0f);
        assertEquals(90, (int) getField(plane, "headOrientation"));
    }
}
