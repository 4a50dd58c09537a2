package com.briritor.x8sdk.entity;

import app.locale.AppConfig;
import app.storage.FlightLogPaths;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One flight log in the list: its folder, the log file played back, the totals read from its
 * trailer, whether it is collected ("0") or not ("1") and its sync state.
 */
public class X8FlightLogFile {
    public enum SyncState {IDLE, WAIT, LOADING, SUCCESS, FAILED}

    private File file;
    private String fileName;
    private File playbackFile;
    private int flightDuration;
    private String flightMileage = "0";
    private String fileLogCollectState = "1";
    private SyncState state = SyncState.IDLE;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getPlaybackFile() {
        return playbackFile;
    }

    /**
     * Takes the log to play and its collect state from its path. Returns whether it can be played:
     * a non-empty file, and with checkTrailer one closed by the recorder's trailer (-3, 1).
     */
    public boolean setPlaybackFile(File playbackFile, boolean checkTrailer) {
        this.playbackFile = playbackFile;
        this.fileLogCollectState = playbackFile.getPath().contains(FlightLogPaths.getInstance().collectDir) ? "0" : "1";
        long length = playbackFile.length();
        if (!playbackFile.isFile() || length == 0) {
            return false;
        }
        if (!checkTrailer) {
            return true;
        }
        if (length < 12) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(playbackFile, "r")) {
            raf.seek(length - 12);
            return raf.readByte() == -3 && raf.readByte() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Points the entry at the file's new place; its sync state starts again.
     */
    public void resetPlaybackFile(File playbackFile) {
        this.playbackFile = playbackFile;
        this.state = SyncState.IDLE;
    }

    /**
     * The start time from a recorder name ("flight_2024-05-01_10-20-30.fl" gives
     * "2024-05-01 10:20:30"), otherwise the file name.
     */
    public String getNameShow() {
        String name = playbackFile.getName();
        String stamp = name.replace(AppConfig.PLAYBACK_FILTER, "").replace(AppConfig.getLogConfig().getLogExtension(), "");
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(in.parse(stamp));
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * The file size as text: "512B", "1.5KB", "2.0MB".
     */
    public String getShowLen() {
        long len = playbackFile.length();
        if (len < 1024) {
            return len + "B";
        } else if (len < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", len / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", len / (1024f * 1024f));
    }

    public int getFlightDuration() {
        return flightDuration;
    }

    public void setFlightDuration(int flightDuration) {
        this.flightDuration = flightDuration;
    }

    public String getFlightMileage() {
        return flightMileage;
    }

    public void setFlightMileage(String flightMileage) {
        this.flightMileage = flightMileage;
    }

    public String getFileLogCollectState() {
        return fileLogCollectState;
    }

    public void setFileLogCollectState(String fileLogCollectState) {
        this.fileLogCollectState = fileLogCollectState;
    }

    public boolean isFileLogCollect() {
        return "0".equals(fileLogCollectState);
    }

    public SyncState getState() {
        return state;
    }
}
