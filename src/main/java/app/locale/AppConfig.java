/*
 * Holds app-wide state as public static fields that any class reads and writes, plus one shared
 * instance that owns the flight log stream. setFlyingState opens a log file on a 1 and closes it
 * on a later 0; in between, every handle and save method funnels into record, which appends to the
 * open stream and drops data otherwise. Both setFlyingState and record synchronize on the shared
 * instance, so a record never interleaves with opening or closing the file. reset clears only what
 * a link learns; device type, channel and debug switches keep their values.
 */
package app.locale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.briritor.kernel.store.shared.SPStoreManager;

import app.util.AppDirs;

/**
 * App-wide settings and link facts, and the flight recorder. While the aircraft flies
 * (setFlyingState(1)) every saved frame is appended to the current log file as a record: type
 * byte, length (2 bytes, little-endian), bytes. Landing (setFlyingState(0)) closes the file with
 * a 12-byte trailer: -3, 1, 0, 0, flight seconds (int) and mileage (float), little-endian.
 */
public class AppConfig {

    public enum DeviceType {X8SE2020, X8SE2022}

    public enum UserLevel {Normal, Ideal}

    public enum AppChannel {Google, China}

    /**
     * The recorder writes only the first ending; LogConfig.getLogExtension returns the same one.
     */
    public static final String LOG_FILTER_1 = ".fl";
    public static final String LOG_FILTER_2 = ".log";
    public static final String LOG_FILTER_3 = ".txt";
    public static final String LOG_FILTER_4 = ".zip";
    public static final String PLAYBACK_FILTER = "flight_";

    public static DeviceType deviceType = DeviceType.X8SE2022;
    public static AppChannel appChannel = AppChannel.Google;
    public static String accessoryVersion = "";
    public static boolean isNewAccessory;
    public static String deviceVersion = "";
    public static int repeaterRcModel;
    public static int repeaterVehicleModel;
    /**
     * Only this flag is volatile, so a write to it from one thread is seen by reads on others
     * without locking.
     */
    public static volatile boolean paused;
    public static boolean offlineMode;
    public static boolean updating;
    public static boolean foreground;
    public static boolean switched;
    public static boolean mainPageRequested;
    public static boolean debugMode;
    public static boolean showCenterLines;
    public static boolean gridForced;
    public static final AtomicBoolean fpvInfoSent = new AtomicBoolean();
    public static final AtomicBoolean cameraSettingsLoaded = new AtomicBoolean();
    public static final AtomicInteger trafficBytes = new AtomicInteger();

    /**
     * The first byte of each record; the trailer's -3 differs from every type 1 to 9.
     */
    private static final byte RECORD_STATE = 1;
    private static final byte RECORD_PAYLOAD = 2;
    private static final byte RECORD_HEARTBEAT = 3;
    private static final byte RECORD_FLIGHT = 4;
    private static final byte RECORD_SETTINGS = 5;
    private static final byte RECORD_DEVICE = 6;
    private static final byte RECORD_RC = 7;
    private static final byte RECORD_NFZ = 8;
    private static final byte RECORD_RAW = 9;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppConfig INSTANCE = new AppConfig();
    private static final LogConfig LOG_CONFIG = new LogConfig();

    /**
     * Empty until the first flight fills it from AppDirs; a value set beforehand is kept.
     */
    public String logDir = "";
    private boolean flag;
    private FileOutputStream logStream;
    private String currentLogFileName;
    /**
     * Wall-clock milliseconds at the moment the log file opened; the trailer's seconds are counted
     * from it.
     */
    private long flightStart;

    /**
     * Names and ending of the flight record files.
     */
    public static class LogConfig {
        public final String prefix = PLAYBACK_FILTER;

        public String getLogExtension() {
            return LOG_FILTER_1;
        }
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static LogConfig getLogConfig() {
        return LOG_CONFIG;
    }

    public static boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /**
     * The AMap (Gaode) map serves China; elsewhere the Google map is used unless chosen.
     */
    public static boolean useAmap() {
        return isChineseLocale();
    }

    public static boolean isAmapPreferred() {
        // Always true under a Chinese locale, whatever the stored preference says.
        return SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false) || useAmap();
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isShowCenterLines() {
        return showCenterLines;
    }

    public static boolean isGridForced() {
        return gridForced;
    }

    /**
     * The gimbal overlay's calibrate row is a debug tool: shown in debug mode only.
     */
    public static boolean isGimbalCalibrationSupported() {
        return debugMode;
    }

    /**
     * Forgets the link: what a new connection must learn again.
     */
    public static void reset() {
        // Leaves deviceType, appChannel, the debug switches and the repeater models as they are.
        accessoryVersion = "";
        isNewAccessory = false;
        deviceVersion = "";
        paused = false;
        fpvInfoSent.set(false);
        trafficBytes.set(0);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getCurrentLogFileName() {
        return currentLogFileName;
    }

    /**
     * 1 when the aircraft flies, 0 when it stands.
     */
    public synchronized void setFlyingState(int state) {
        // A second 1 while a file is open does nothing, so one flight gives one file.
        if (state == 1 && logStream == null) {
            if (logDir.isEmpty()) {
                logDir = AppDirs.getLogDir("");
            }
            // One folder a day, as the flight-log list reads them.
            Date now = new Date();
            // One folder per day, named by the yyyy-MM-dd pattern; mkdirs does nothing if it
            // exists.
            File dir = new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
            dir.mkdirs();
            currentLogFileName = PLAYBACK_FILTER
                    + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(now)
                    + LOG_FILTER_1;
            try {
                // Opened without append, so a file of the same name is replaced.
                logStream = new FileOutputStream(new File(dir, currentLogFileName));
                flightStart = System.currentTimeMillis();
            } catch (IOException e) {
                // On failure the stream stays null: records are dropped and the next 1 tries
                // again.
                logStream = null;
            }
        } else if (state == 0 && logStream != null) {
            ByteBuffer trailer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            trailer.put((byte) -3).put((byte) 1).put((byte) 0).put((byte) 0);
            // Integer division truncates: a flight of 95,400 ms is stored as 95.
            trailer.putInt((int) ((System.currentTimeMillis() - flightStart) / 1000));
            // The recorder does not measure distance.
            trailer.putFloat(0f);
            try {
                // Write and close sit in separate tries so a failed write still closes the file.
                logStream.write(trailer.array());
            } catch (IOException ignored) {
            }
            try {
                logStream.close();
            } catch (IOException ignored) {
            }
            // Clearing both fields lets the next 1 open a new file.
            logStream = null;
            currentLogFileName = null;
        }
    }

    private synchronized void record(byte type, byte[] data) {
        // Drops the data while no flight is being recorded or when data is null.
        if (logStream == null || data == null) {
            return;
        }
        try {
            // The header is the type, then the length low byte first: 300 bytes give 0x2C, 0x01.
            logStream.write(new byte[]{type, (byte) data.length, (byte) (data.length >> 8)});
            logStream.write(data);
        } catch (IOException ignored) {
        }
    }

    /**
     * A flight-controller (fc true) or relay report.
     */
    public void handleState(byte[] data, boolean fc) {
        // A relay report shares type 3 with saveHeartbeat, so the two are told apart only by
        // content.
        record(fc ? RECORD_STATE : RECORD_HEARTBEAT, data);
    }

    public void handlePayload(byte[] data) {
        record(RECORD_PAYLOAD, data);
    }

    /**
     * The relay heartbeat, with the time it came and the phone's position accuracy.
     */
    public void saveHeartbeat(byte[] data, long time, float accuracy) {
        // The 12 extra bytes hold the 8-byte time and 4-byte accuracy before the data; 20 bytes of
        // data give a 32-byte record.
        ByteBuffer record = ByteBuffer.allocate(data.length + 12).order(ByteOrder.LITTLE_ENDIAN);
        record.putLong(time).putFloat(accuracy).put(data);
        record(RECORD_HEARTBEAT, record.array());
    }

    public void saveFlightInfo(byte[] data) {
        record(RECORD_FLIGHT, data);
    }

    public void saveSettings(byte[] data) {
        record(RECORD_SETTINGS, data);
    }

    public void saveDeviceInfo(byte[] data) {
        record(RECORD_DEVICE, data);
    }

    public void saveRcInfo(byte[] data) {
        record(RECORD_RC, data);
    }

    public void saveNfzInfo(byte[] data) {
        record(RECORD_NFZ, data);
    }

    /**
     * Stored as type 9.
     */
    public void setRawData(byte[] data) {
        record(RECORD_RAW, data);
    }
}
