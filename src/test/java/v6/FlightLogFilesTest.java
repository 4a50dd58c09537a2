/*
 * Tests how flight logs are stored and listed. recordFlight runs AppConfig through a short flight:
 * flying state 1, one state record handled, then flying state 0. It then checks that
 * FlightLogFiles lists exactly one day folder holding one log with the name the config reported,
 * and both tests start from that file. One test writes a 20-byte file beside the log and expects
 * X8FlightLogFile to refuse it for playback. The other moves the log under the collect folder and
 * expects it to still be listed and marked as collected.
 */
package v6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.locale.AppConfig;
import app.locale.AppContextHolder;
import app.storage.FlightLogPaths;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlightLogFilesTest {

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // AppConfig is a singleton, so its logDir is reset before each test.
        AppConfig.getInstance().logDir = "";
    }

    private File recordFlight() {
        AppConfig config = AppConfig.getInstance();
        config.setFlyingState(1);
        config.handleState(new byte[]{1, 2, 3, 4}, true);
        String name = config.getCurrentLogFileName();
        config.setFlyingState(0);
        List<File> days = FlightLogFiles.listLogFiles("");
        assertEquals(1, days.size());
        List<File> logs = FlightLogFiles.listLogFiles(days.get(0).getAbsolutePath());
        assertEquals(1, logs.size());
        assertEquals(name, logs.get(0).getName());
        return logs.get(0);
    }

    /** The flight-log list (FlightLogJobTest) lists an empty log beside; a cut-off one is not playable either. */
    @Test
    public void logCutOffBeforeItsTrailerIsNotPlayable() throws Exception {
        File log = recordFlight();
        File partial = new File(log.getParentFile(), "flight_partial.fl");
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(new byte[20]);
        }
        // Twenty zero bytes stand in for a log that was cut off. setPlaybackFile must return false
        // for it.
        assertFalse(new X8FlightLogFile().setPlaybackFile(partial, true));
    }

    @Test
    public void collectedLogStaysUnderItsDayAsCollected() {
        File log = recordFlight();
        String path = log.getAbsolutePath();
        // For a path made of A, then FLIGHT_LOG_DIR, then a rest, kept becomes A, then collectDir,
        // then FLIGHT_LOG_DIR, then the same rest.
        int index = path.indexOf(FlightLogPaths.FLIGHT_LOG_DIR);
        File kept = new File(new StringBuffer(path).insert(index, FlightLogPaths.getInstance().collectDir).toString());
        kept.getParentFile().mkdirs();
        assertTrue(log.renameTo(kept));

        // After the move, listing from the top must still find the day, and within it exactly one
        // log.
        List<File> logs = FlightLogFiles.listLogFiles(FlightLogFiles.listLogFiles("").get(0).getAbsolutePath());
        assertEquals(1, logs.size());
        X8FlightLogFile entry = new X8FlightLogFile();
        entry.setPlaybackFile(logs.get(0), false);
        assertTrue(entry.isFileLogCollect());
    }
}
