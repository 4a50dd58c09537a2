/*
 * Scans the flight log folders on a background thread and reports the result to the UI through
 * `uiHandler`. Each log file whose name contains a `dddd-dd-dd` digit pattern becomes an
 * `X8FlightLogFile` entry. Each entry's duration and mileage come from a fixed trailer at the end
 * of the file, and both are also added to running totals. The sorted list becomes the adapter's
 * section, the formatted totals become its tag and key, and a message goes out: what 0 when
 * entries were found, what 1 when none were. When `syncOnly` is false, the adapter's current logs
 * are deleted first, what 2 is sent, and then the scan runs.
 */
package app.flightlog2;

import android.os.Handler;

import app.gallery.FlightLogAdapter;
import app.model.FlightLogGroup;
import app.util.ByteUtil;
import app.util.DurationFormatter;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import v6.FlightLogFiles;

import app.format.DistanceFormatter;

import app.locale.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One loader runs once, so `totalFlightTime` and `totalMileage` start at zero for each new
 * instance. They are not reset inside `scanFlightLogs`.
 */
public class FlightLogLoader extends Thread {

    // 飞行时间总和
    private int totalFlightTime;

    // 飞行里程总和
    private float totalMileage;

    private FlightLogAdapter fileManager;

    private Handler uiHandler;

    /**
     * Used only as the second argument of `FlightLogFiles.deleteFlightLogs`; the panel fills it
     * with its delete dialog's checkbox state.
     */
    private boolean ascending;

    private boolean syncOnly;

    /**
     * Passed to `setPlaybackFile` for every matched file; a true return from that call is what
     * `newCount` counts.
     */
    private boolean playbackEnabled;

    public FlightLogLoader(FlightLogAdapter fileManager, Handler uiHandler, boolean syncOnly, boolean ascending, boolean playbackEnabled) {
        this.fileManager = fileManager;
        this.uiHandler = uiHandler;
        this.syncOnly = syncOnly;
        this.ascending = ascending;
        this.playbackEnabled = playbackEnabled;
    }

    @Override
    public void run() {
        super.run();
        // `syncOnly` true means a plain rescan; false means delete the listed logs, then rescan.
        if (syncOnly) {
            scanFlightLogs();
        } else {
            loadCachedList();
        }
    }

    /**
     * Does nothing when there is no adapter, or when its first section holds no logs. In that case
     * no message reaches the UI at all.
     */
    private void loadCachedList() {
        if (fileManager == null) return;
        List<X8FlightLogFile> x8FlightLogFiles = fileManager.getFirstSection().getFlightLogs();
        if (x8FlightLogFiles != null && x8FlightLogFiles.size() > 0) {
            FlightLogFiles.deleteFlightLogs(x8FlightLogFiles, ascending);
            // Tells the UI the deletion is done (what 2) before the rescan refreshes the list.
            uiHandler.sendEmptyMessage(2);
            scanFlightLogs();
        }
    }

    public void scanFlightLogs() {
        // An empty path lists the top-level log folders; each folder is then listed again by its
        // absolute path to get its files.
        List<File> dirs = FlightLogFiles.listLogFiles("");
        if (dirs != null && dirs.size() > 0) {
            // `find()` below accepts the pattern anywhere in the name, not only as the whole name.
            Pattern regex = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
            int count = 0, newCount = 0;
            FileInputStream fis = null;
            List<X8FlightLogFile> flightLogs = new ArrayList<>();
            for (File dir : dirs) {
                List<File> files = FlightLogFiles.listLogFiles(dir.getAbsolutePath());
                if (files != null && files.size() > 0) {
                    for (File file : files) {
                        X8FlightLogFile flightLog = new X8FlightLogFile();
                        // The entry's file and file name are the parent folder; the log file
                        // itself is attached through `setPlaybackFile`.
                        flightLog.setFile(dir);
                        flightLog.setFileName(dir.getName());
                        Matcher matcher = regex.matcher(file.getName());
                        // Skips the log that `AppConfig` reports as the current one, so it never
                        // appears in the list or the counts.
                        if (file.getName().equals(AppConfig.getInstance().getCurrentLogFileName())) {
                            continue;
                        }
                        // Only names holding the pattern enter the list and the count. The trailer
                        // below is read only for those files.
                        if (matcher.find()) {
                            matcher.group(0);
                            // `newCount` counts only entries whose playback file was accepted,
                            // while `count` counts every matched entry. They become arg1 and arg2
                            // of the what 0 message.
                            if (flightLog.setPlaybackFile(file, playbackEnabled)) {
                                newCount++;
                            }
                            flightLogs.add(flightLog);
                            count++;
                        } else {
                            continue;
                        }
                        try {
                            // `fis` is reused for each file and closed in the `finally` block of
                            // the same iteration.
                            fis = new FileInputStream(file);
                            long length = fis.getChannel().size();
                            // Positions at the last 12 bytes; for a 100-byte file it skips 88
                            // bytes and reads bytes 88 to 99.
                            fis.skip((int) (length - 12));
                            if (length != 0) {
                                byte[] bytes = new byte[12];
                                fis.read(bytes, 0, bytes.length);
                                // The values are used only when the first two trailer bytes match
                                // this marker. Otherwise the entry stays in the list without a
                                // duration or a mileage.
                                if (((bytes[0] & 0xFF) == 0xfd) && ((bytes[1] & 0xFF) == 0x01)) {
                                    int fileFlightTime = ByteUtil.bytesToInt(bytes, 4);
                                    flightLog.setFlightDuration(fileFlightTime);
                                    // Duration is added to the total unconditionally, but mileage
                                    // below is added only when positive; the entry still stores a
                                    // zero or negative mileage as text.
                                    totalFlightTime += fileFlightTime;
                                    float fileFlightMileage = ByteUtil.bytesToFloat(bytes, 8);
                                    flightLog.setFlightMileage(fileFlightMileage + "");
                                    if (fileFlightMileage > 0) {
                                        totalMileage += fileFlightMileage;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one file is printed and the loop moves on; that file's
                            // entry is already in the list.
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            if (flightLogs.size() > 0) {
                sortLogFiles(flightLogs);
                fileManager.addSection("", new FlightLogGroup(flightLogs, true));
                fileManager.setTag(DistanceFormatter.format(totalMileage, 1));
                String timeStr = DurationFormatter.getInstance().format(totalFlightTime);
                fileManager.setKey(timeStr);
                // arg1 carries the accepted-playback count and arg2 the count of all matched
                // files.
                uiHandler.obtainMessage(0, newCount, count).sendToTarget();
            } else {
                uiHandler.sendEmptyMessage(1);
            }
        } else {
            uiHandler.sendEmptyMessage(1);
        }
    }

    private void sortLogFiles(List<X8FlightLogFile> flightLogs) {
        Collections.sort(flightLogs, new Comparator<X8FlightLogFile>() {
            @Override
            public int compare(X8FlightLogFile o1, X8FlightLogFile o2) {
                // Collect states must parse as integers. Lower states sort first: for states "1"
                // and "0", `ret` is -1, the method returns 3, and "1" goes after "0".
                int ret = Integer.parseInt(o2.getFileLogCollectState()) - Integer.parseInt(o1.getFileLogCollectState());
                if (ret != 0) {
                    return ret<0 ? 3 : -1;
                }
                // Equal states fall back to the playback file name in descending order.
                return o2.getPlaybackFile().getName().compareTo(o1.getPlaybackFile().getName());
            }
        });
    }
}
