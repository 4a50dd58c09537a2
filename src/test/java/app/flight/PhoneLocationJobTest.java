package app.flight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

/** Job 10: the main screen passes the phone's location fixes on to the linked drone (FC 8/5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class PhoneLocationJobTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void aPhoneFixIsSentToTheDrone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsPressureInfo.getInstance().setLocationAvailable(false);

        X8sMainActivity main = MainScreen.open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setAccuracy(5);
        shadowOf((LocationManager) main.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);

        assertTrue(MainScreen.received("FC", 8, 5));
    }
}
