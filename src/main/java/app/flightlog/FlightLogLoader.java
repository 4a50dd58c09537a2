/*
 * Background thread that scans flight log directories, makes one list entry per dated log file,
 * reads each file's 12-byte trailer for flight duration and mileage, and hands the sorted list and
 * summed totals to a FlightLogAdapter. run picks the path. When localOnly is set it scans
 * directly. Otherwise the adapter's current root-section files are first passed to
 * FlightLogFiles.deleteFlightLogs with the sort flag, and a scan follows. The UI learns the
 * outcome only through Handler messages: 0 carries the success and file counts, 1 means nothing
 * was listed, and 2 comes before a rescan.
 */
package app.flightlog;

import android.os.Handler;

import app.util.ByteUtil;
import app.util.DurationFormatter;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.FlightLogAdapter;
import app.section.FlightLogSection;
import v6.FlightLogFiles;
import app.util.DistanceFormatter;
import app.locale.AppConfig;

public class FlightLogLoader extends Thread {
    private FlightLogAdapter fileManager;
    private Handler handler;
    private boolean localOnly;
    private boolean playbackEnabled;
    private boolean sortFiles;
    /**
     * Running totals that each parsed trailer adds to; they start at zero and are never reset, so
     * a second scanLogFiles on the same instance adds onto the first.
     */
    private int totalDuration;
    private float totalMileage;

    /**
     * Note the mapping: sort becomes sortFiles and singlePlayback becomes playbackEnabled.
     */
    public FlightLogLoader(FlightLogAdapter fm, Handler cb, boolean showLocal, boolean sort, boolean singlePlayback) {
        this.fileManager = fm;
        this.handler = cb;
        this.localOnly = showLocal;
        this.sortFiles = sort;
        this.playbackEnabled = singlePlayback;
    }

    /**
     * Returns without sending any message when the adapter is null or its root section has no
     * files; only a non-empty list leads to message 2 and a fresh scan.
     */
    private void loadCachedLogs() {
        if (this.fileManager == null) {
            return;
        }
        List<X8FlightLogFile> cached = this.fileManager.getRootSection().getLogFiles();
        if (cached != null && cached.size() > 0) {
            FlightLogFiles.deleteFlightLogs(cached, this.sortFiles);
            this.handler.sendEmptyMessage(2);
            scanLogFiles();
        }
    }

    /**
     * Walks two levels: each entry listed for the empty path is listed again by its absolute path,
     * and every file found there becomes an entry whose file and name are the outer entry's while
     * the playback file is the inner one.
     */
    public void scanLogFiles() {
        List<File> logFiles = FlightLogFiles.listLogFiles("");
        if (logFiles != null && logFiles.size() > 0) {
            Pattern datePattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
            List<X8FlightLogFile> fileList = new ArrayList<>();
            // fileCount counts listed entries and successCount those for which setPlaybackFile
            // returned true; they go out as arg1 and arg2 of message 0.
            int fileCount = 0;
            int successCount = 0;
            for (File logFile : logFiles) {
                List<File> files = FlightLogFiles.listLogFiles(logFile.getAbsolutePath());
                if (files != null && files.size() > 0) {
                    for (File file : files) {
                        X8FlightLogFile logData = new X8FlightLogFile();
                        logData.setFile(logFile);
                        logData.setFileName(logFile.getName());
                        Matcher matcher = datePattern.matcher(file.getName());
                        // The file AppConfig names as the current log is skipped entirely, so it
                        // is neither listed nor totalled.
                        if (!file.getName().equals(AppConfig.getInstance().getCurrentLogFileName())) {
                            // Only files whose names contain a yyyy-mm-dd date are listed, and
                            // only their trailers are added to the totals.
                            if (matcher.find()) {
                                matcher.group(0);
                                if (logData.setPlaybackFile(file, this.playbackEnabled)) {
                                    successCount++;
                                }
                                // The entry is listed before its trailer is read, so a file with
                                // an unreadable or unmarked trailer still appears, just without
                                // duration or mileage.
                                fileList.add(logData);
                                fileCount++;
                            } else {
                                continue;
                            }
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(file);
                                // The last 12 bytes hold a trailer: marker bytes, duration at offset 4, mileage at offset 8
                                long length = fis.getChannel().size();
                                // Example: for a 100-byte file this skips 88 bytes and the read
                                // below takes bytes 88 to 99.
                                fis.skip((int) (length - 12));
                                if (length != 0) {
                                    byte[] buffer = new byte[12];
                                    fis.read(buffer, 0, buffer.length);
                                    // Only a trailer whose first two bytes match this marker is
                                    // parsed; bytes 2 and 3 are not read.
                                    if (buffer[0] == -3 && buffer[1] == 1) {
                                        int duration = ByteUtil.bytesToInt(buffer, 4);
                                        logData.setFlightDuration(duration);
                                        this.totalDuration += duration;
                                        float mileage = ByteUtil.bytesToFloat(buffer, 8);
                                        logData.setFlightMileage("" + mileage);
                                        // Duration is always totalled once parsed, but mileage
                                        // only when positive, so a zero or negative reading shows
                                        // on the entry yet leaves the total unchanged.
                                        if (mileage > 0.0f) {
                                            this.totalMileage += mileage;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
            }
            // With at least one entry, the sorted list becomes the adapter's section keyed by the
            // empty string, and the formatted mileage and duration totals are stored via
            // setSelectedName and setSelectedDate.
            if (fileList.size() > 0) {
                sortLogs(fileList);
                this.fileManager.addSection("", new FlightLogSection(fileList, true));
                this.fileManager.setSelectedName(DistanceFormatter.format(this.totalMileage, 1));
                String duration2 = DurationFormatter.getInstance().format(this.totalDuration);
                this.fileManager.setSelectedDate(duration2);
                this.handler.obtainMessage(0, successCount, fileCount).sendToTarget();
                return;
            }
            // Both an empty top-level listing and a scan that lists no dated files end with
            // message 1.
            this.handler.sendEmptyMessage(1);
            return;
        }
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public void run() {
        super.run();
        if (this.localOnly) {
            scanLogFiles();
        } else {
            loadCachedLogs();
        }
    }

    /**
     * Orders entries by getFileLogCollectState parsed as an integer, lowest first, and breaks ties
     * by playback file name in descending order. Example: states 1 and 0 give cmp = -1, so 3 is
     * returned and the state-1 entry sorts after the state-0 one. Both states must be numeric
     * strings or parseInt throws.
     */
    private void sortLogs(List<X8FlightLogFile> files) {
        Collections.sort(files, new Comparator<X8FlightLogFile>() {
            public int compare(X8FlightLogFile f0, X8FlightLogFile f1) {
                int p0 = Integer.parseInt(f0.getFileLogCollectState());
                int p1 = Integer.parseInt(f1.getFileLogCollectState());
                int cmp = p1 - p0;
                return cmp != 0 ? cmp < 0 ? 3 : -1 : f1.getPlaybackFile().getName().compareTo(f0.getPlaybackFile().getName());
            }
        });
    }
}
