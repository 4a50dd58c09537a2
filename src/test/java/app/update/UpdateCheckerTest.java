/*
 * Runs UpdateChecker against a local vendor server whose only release has version 8 and page u8.
 * check sets the installed versionCode through the shadow package manager and then starts a check.
 * It then polls for up to about 10 seconds (1000 × 10 ms), idling the main looper each time, until
 * the callback replaces the "none" sentinel. Installed 7 gets u8, and installed 8 gets a null
 * callback.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.briritor.host.HostConstants;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locale.AppContextHolder;
import server.VendorServer;

/** App-update check: the server's release is offered only when newer than the installed one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * Static, so one server started in startServer serves both checks and is stopped once after
     * the class.
     */
    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File state = File.createTempFile("vendor", ".json");
        Files.write(state.toPath(), "{\"apk\":[{\"pkgName\":\"com.briritor.app\",\"newVersion\":8,\"openUrl\":\"u8\"}]}".getBytes());
        server = new VendorServer(state);
        // The port comes from HostConstants.HostURL, so the checker's requests reach this server.
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static String check(int installedVersion) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        // Overwrites the installed versionCode that the checker compares against the server's
        // newVersion.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installedVersion;
        // The array lets the lambda write the result. "none" is used because null is itself a
        // valid answer meaning no update.
        final String[] url = {"none"};
        UpdateChecker checker = new UpdateChecker(app, null);
        checker.setCallback(u -> url[0] = u);
        checker.checkForUpdate();
        for (int i = 0; i < 1000 && "none".equals(url[0]); i++) {
            Thread.sleep(10);
            // Idling the main looper runs the callbacks posted to the main thread. Without it, url
            // would stay "none" until the loop gives up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return url[0];
    }

    @Test
    public void newerReleaseGivesItsPageAndTheSameVersionNone() throws Exception {
        assertEquals("u8", check(7));
        assertNull(check(8));
    }
}
