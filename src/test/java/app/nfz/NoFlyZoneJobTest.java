package app.nfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.VendorServer;
import start.DroneLink;
import start.MainScreen;

/**
 * The main screen downloads the vendor's no-fly zones at start and stores them, and on
 * connect uploads them to the drone: the transfer request, its start, then each zone's value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class NoFlyZoneJobTest {

    private VendorServer server;

    @After
    public void tearDown() throws Exception {
        MainScreen.close();
        server.stop();
        DynamicNFZHelper.getInstance().deleteAllData();
    }

    @Test
    public void zonesDownloadedAtStartAreStoredAndUploadedToTheDroneOnConnect() throws Exception {
        File state = File.createTempFile("vendor", ".json");
        Files.write(state.toPath(), ("{\"nofly\":{\"version\":3,\"dynamicZoneDtos\":["
                + "{\"deviceType\":\"1\",\"latitude\":22.54,\"logitude\":113.95,\"encryptValue\":\"A1B2\"},"
                + "{\"deviceType\":\"1\",\"latitude\":22.60,\"logitude\":114.00,\"encryptValue\":\"C3D4E5\"},"
                + "{\"deviceType\":\"2\",\"latitude\":1,\"logitude\":1,\"encryptValue\":\"FF\"}]}}").getBytes());
        server = new VendorServer(state);
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);

        MainScreen.open();

        // The list for this device type is stored.
        assertTrue(DroneLink.waitFor(() -> DynamicNFZHelper.getInstance().queryData().size() == 2));
        List<DynamicNFZ> stored = DynamicNFZHelper.getInstance().queryData();
        assertEquals("A1B2", stored.get(0).getEncryptValue());
        // Transfer request, start of transfer, then the zones one by one (group 17, NFZ module).
        assertTrue(MainScreen.received("NFZ", 17, 0x80));
        assertTrue(MainScreen.received("NFZ", 17, 0x81));
        assertTrue(MainScreen.received("NFZ", 17, 0x82));
    }
}
