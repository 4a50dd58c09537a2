package app.callback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.host.HostConstants;

import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.VendorServer;
import start.DroneLink;
import start.MainScreen;

/**
 * On connect the main screen asks the flight controller for A-GPS, fetches assistance
 * data for the phone's position from the A-GPS host, and sends its size, then the data in
 * 128-byte packets (group 21: 0x80 request, 0x81 size header, 0x82 packets).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class AgpsUploadJobTest {

    private VendorServer server;

    @After
    public void tearDown() throws Exception {
        MainScreen.close();
        server.stop();
    }

    @Test
    public void assistDataForThePhonesPositionReachesTheFlightControllerInPackets() throws Exception {
        server = new VendorServer(null);
        server.start(URI.create(HostConstants.HostURL).getPort(), 46434);
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        X8sMainActivity main = MainScreen.open();
        // A phone fix: the map's phone marker takes it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        shadowOf((LocationManager) main.getSystemService(Application.LOCATION_SERVICE))
                .simulateLocation(fix);

        assertTrue(MainScreen.received("FC", 21, 0x80));
        assertTrue(MainScreen.received("FC", 21, 0x81));
        assertTrue(MainScreen.received("FC", 21, 0x82));
    }
}
