/*
 * Follows the location job end to end. Both permissions start denied, so the launcher has to ask
 * for them, and the test checks exactly which ones it asks for. It then grants them, opens the
 * main screen and pushes one GPS fix through the activity's LocationManager. It passes when an FC
 * 8/5 message was received.
 */
package app.flight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * The launcher asks for location (and the microphone); allowed, the main screen passes the
 * phone's location fixes on to the linked drone (FC 8/5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class PhoneLocationJobTest {

    @After
    public void tearDown() {
        // Closes the main screen after each test, also when an assertion has failed.
        MainScreen.close();
    }

    @Test
    public void aPhoneFixIsSentToTheDrone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
        // Denied first, so the launcher's permission request is recorded and can be checked.
        shadowOf(app).denyPermissions(asked);
        Activity launcher = StartRun.agree(StartRun.launch());
        // The array compare checks order as well as content: location first, then the microphone.
        assertArrayEquals(asked, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        // The user allows both.
        shadowOf(app).grantPermissions(asked);
        // Location availability is set to false before the main screen is opened.
        GpsPressureInfo.getInstance().setLocationAvailable(false);

        X8sMainActivity main = MainScreen.open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setAccuracy(5);
        // Hands the fix to whatever registered with the main activity's LocationManager.
        shadowOf((LocationManager) main.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);

        assertTrue(MainScreen.received("FC", 8, 5));
    }
}
