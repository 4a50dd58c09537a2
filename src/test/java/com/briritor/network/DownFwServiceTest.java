/*
 * Checks that the firmware download service fetches the selected firmware from a local
 * VendorServer, started once for the class on the port taken from HostConstants.HostURL and seeded
 * with two published entries. Before each test the service's state and the stored firmware details
 * are reset, leaving FC (whose file the server publishes) and Camera (whose file it does not) as
 * the candidates. The download helper starts DownFwService through Robolectric with the selection
 * as an Intent extra. It collects the presenter's "state progress name" reports while idling the
 * main looper. The tests then assert on the last report, the service state, the stored file and
 * the recorded result.
 */
package com.briritor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.host.HostConstants;
import com.briritor.libdownfw.R;
import com.briritor.libdownfw.update.FindeNewFwDownActivity;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.locale.AppContextHolder;
import app.util.PathUtils;
import download.FwDownloadManager;
import presenter.DownloadPresenter;
import server.VendorServer;

/** Firmware download: the service fetches the selected firmware from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownFwServiceTest {
    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File state = File.createTempFile("vendor", ".json");
        // The FC entry's size of 20000 is the length the first test expects of the stored file;
        // the Gimbal entry is not among the types any test selects.
        Files.write(state.toPath(), ("{\"firmware\":[{\"type\":1,\"model\":1,\"logicVersion\":5,\"sysName\":\"FC\",\"fileUrl\":\"/firmware/fc.bin\",\"size\":20000},"
                + "{\"type\":3,\"model\":1,\"logicVersion\":2,\"sysName\":\"Gimbal\",\"fileUrl\":\"/firmware/gimbal.bin\"}]}").getBytes());
        server = new VendorServer(state);
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // The state is read and written through static methods, so it outlives a test; without
        // this reset a previous run's Finish or DownFail would be seen by the next one.
        DownFwService.setState(DownFwService.DownState.UnStart);
        HostConstants.clearLocalFwEntitys();
        UpfirewareDto fc = fw(1, "FC", "/firmware/fc.bin");
        UpfirewareDto camera = fw(2, "Camera", "/firmware/none.bin");
        // Both records share model 1 and logicVersion 5. Camera points at /firmware/none.bin,
        // which the server state does not list, and that is what makes the two-module download
        // fail.
        HostConstants.saveFirmwareDetail(Arrays.asList(fc, camera));
    }

    private static UpfirewareDto fw(int type, String name, String url) {
        UpfirewareDto fw = new UpfirewareDto();
        fw.setType(type);
        fw.setModel(1);
        fw.setLogicVersion(5);
        fw.setSysName(name);
        fw.setFileUrl(url);
        return fw;
    }

    /** Starts the service for the modules and returns the reports until the run ended. */
    private static List<String> download(int... types) throws InterruptedException {
        ArrayList<DownloadFwSelectInfo> selected = new ArrayList<>();
        for (int type : types) {
            selected.add(new DownloadFwSelectInfo(type, 1));
        }
        final List<String> reports = new ArrayList<>();
        // Each report becomes one string, for example "Downing 0 FC" at the start or "DownFail 100
        // Camera" at a failed end.
        DownloadPresenter presenter = new DownloadPresenter((state, progress, name) -> reports.add(state + " " + progress + " " + name));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownFwService.class);
        intent.putExtra("listDownloadFwSelectInfo", (Serializable) selected);
        Robolectric.buildService(DownFwService.class, intent).create().startCommand(0, 1);
        // Waits while there is no report yet or the last one is "Downing" with a one- or two-digit
        // progress. "Downing 45 FC" keeps the loop going; "Downing 100 FC" or any DownFail line
        // stops it. After 1000 rounds of 10 ms (about 10 s) it gives up silently, and the caller's
        // assertions then fail.
        for (int i = 0; i < 1000 && (reports.isEmpty() || reports.get(reports.size() - 1).matches("Downing \\d\\d? .*")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        presenter.release();
        return reports;
    }

    @Test
    public void selectedFirmwareIsStoredAndTheDownloadEndsAtHundred() throws Exception {
        List<String> reports = download(1);
        assertEquals("Downing 100 FC", reports.get(reports.size() - 1));
        assertTrue(reports.contains("Downing 0 FC"));
        assertEquals(DownFwService.DownState.Finish, DownFwService.getState());
        assertEquals(20000, new File(PathUtils.resolvePath("FC")).length());
        assertEquals("0", FwDownloadManager.getDownloadedFws().get(0).getDownResult());
    }

    @Test
    public void aFileTheServerLacksFailsTheDownload() throws Exception {
        List<String> reports = download(1, 2);
        assertEquals("DownFail 100 Camera", reports.get(reports.size() - 1));
        assertEquals(DownFwService.DownState.DownFail, DownFwService.getState());
        // Even on failure the last report carries progress 100; the second downloaded entry,
        // Camera, is what holds the failing result "1".
        assertEquals("1", FwDownloadManager.getDownloadedFws().get(1).getDownResult());
    }

    @Test
    public void aStoppedDownloadCanBeStartedAgainFromItsScreen() {
        // The stopped state is set before the activity is built, so its setup already finds the
        // download stopped and shows the retry button.
        DownFwService.setState(DownFwService.DownState.StopDown);
        ActivityController<FindeNewFwDownActivity> controller = Robolectric.buildActivity(FindeNewFwDownActivity.class).setup();
        Button again = controller.get().findViewById(R.id.btn_down_again);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertEquals(controller.get().getString(R.string.host_try_down_fwname_again), again.getText().toString());
        controller.destroy();
    }
}
