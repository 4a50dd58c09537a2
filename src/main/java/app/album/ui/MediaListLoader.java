/*
 * Fetches a media list file from the connected device, parses its fixed-size records into the
 * caller's MediaModel list and reports one outcome code to MediaLoadListener. execute starts load,
 * which recreates the output files, enters download mode, requests the list file and asks for its
 * data while arming a 2-second watchdog message. Packets delivered to onData are appended by
 * onPacket until the reported file size is covered. onFinish stops the transfer and, after 500 ms,
 * posts code 0 for failure, 1 for a non-empty list or 2 for an empty one; handling that code
 * unregisters the loader from EventHub.
 */
package app.album.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.briritor.album.entity.MediaModel;
import com.briritor.host.HostLogBack;

import app.midaro.mission.RemoteConfigFacade;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.events.DataListener;
import app.events.EventHub;
import app.handler.HandlerProvider;
import app.media.callback.Task;
import app.model3.AckMediaFileRequestDownload;
import app.model3.AckMediaFileRequestSend;
import app.model3.MediaFileDownloadPacket;
import app.util.ByteUtil;
import util.LocalFileChecker;
import util.PathUtil;

import album.AlbumConstants;
import album.MediaFileFilter;

import loader.ChunkLoader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 媒体文件列表
 */

public class MediaListLoader<T extends MediaModel> implements Task, DataListener {

    private final String mediaListPath = "/dev/media/media.list";
    private String mediaFileName = "media.xml";
    private String rootDir = PathUtil.getRootDir().getPath();
    private final String mediaFilePath = rootDir + "/" + mediaFileName;
    private final String errorLogPath = rootDir + "/x8h_error.log";
    private final String cacheDir = AlbumConstants.CACHE_DIR;
    private final String mediaDir = PathUtil.getMediaDir();
    private final String tempDir = rootDir + "/temp";

    /**
     * Starting size for resend requests. requestData lowers it to the bytes left, and the field
     * keeps the lower value for later calls.
     */
    private int chunkSize = 524288;
    private MediaFileFilter fileSuffixes = MediaFileFilter.getInstance();
    private long fileOffset = 0;
    private boolean retryScheduled = false;
    /**
     * Selects where onPacket writes: true sends data to the error log file, false to the media
     * list file.
     */
    private boolean logFileMode;

    private List<MediaModel> mediaModels;
    private RemoteConfigFacade client;
    private MediaLoadListener listener;

    private ChunkLoader callback = new ChunkLoader() {

        @Override
        public void load() {
            // prepareFiles runs first so both writers exist, empty, before any packet can arrive.
            prepareFiles();
            client.enterDownloadMode(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object obj) {
                    // A failure to enter download mode is reported as Fail.
                    if (result.getSuccess()) {
                        client.requestFileDownload(mediaListPath, new ResultCallback2<AckMediaFileRequestDownload>() {
                            @Override
                            public void onResult(CmdResult result, AckMediaFileRequestDownload info) {
                                if (result.getSuccess() && info != null) {
                                    if (info.getFileSize() > 0) {
                                        // Stored before data is requested, because onData matches
                                        // packets by its file id and requestData, cancelRequest
                                        // and onPacket read its id and size.
                                        mediaInfo = info;
                                        requestFile(info);
                                    } else {
                                        // A zero-size list ends the load as empty (code 2) without
                                        // requesting any data.
                                        onFinish(LoadResult.NoData);
                                    }
                                } else {
                                    onFinish(LoadResult.Fail);
                                }
                            }
                        });
                    } else {
                        onFinish(LoadResult.Fail);
                    }
                }
            });
        }

        @Override
        public void onPacket(MediaFileDownloadPacket packet) {
            // In log mode, covering the file size only unregisters the loader and stops the
            // transfer; onFinish is not called, so no outcome code reaches the listener.
            if (logFileMode) {
                if (logFileWriter == null) return;
                try {
                    fileOffset = logFileWriter.length();
                    if (fileOffset == packet.getOffset()) {
                        logFileWriter.seek(fileOffset);
                        logFileWriter.write(packet.getData());
                        if (packet.coversPosition(mediaInfo.getFileSize())) {
                            if (mediaInfo != null) {
                                cancelRequest();
                            }
                            EventHub.getInstance().removeDataListener(MediaListLoader.this);
                        }
                    } else if (!retryScheduled) {
                        retryScheduled = true;
                        HandlerProvider.getInstance().mainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestData(fileOffset);
                                retryScheduled = false;
                            }
                        }, 3000);
                    }
                } catch (IOException e) {
                    onFinish(LoadResult.Fail);
                    HostLogBack.getInstance().writeLog("Rovanek=================IOException:" + e.toString());
                    e.printStackTrace();
                }
            } else {
                if (mediaFileWriter == null) return;
                try {
                    fileOffset = mediaFileWriter.length();
                    // Packets are taken only in order: the file's current length must equal the
                    // packet offset. With 1,048,576 bytes written, a packet at 1,048,576 is
                    // appended, while one at 1,572,864 schedules a resend from 1,048,576 after 3
                    // seconds.
                    if (fileOffset == packet.getOffset()) {
                        mediaFileWriter.seek(fileOffset);
                        mediaFileWriter.write(packet.getData());
                        // Completion is judged by packet.coversPosition against the size the
                        // device reported, not by counting the bytes written.
                        if (packet.coversPosition(mediaInfo.getFileSize())) {
                            if (mediaInfo != null) {
                                cancelRequest();
                            }
                            onFinish(LoadResult.Success);
                        }
                    } else if (!retryScheduled) {
                        // fileOffset is read when the runnable runs, so the resend starts from the
                        // length last seen by onPacket. The flag allows only one resend to be
                        // pending at a time.
                        retryScheduled = true;
                        HandlerProvider.getInstance().mainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestData(fileOffset);
                                retryScheduled = false;
                            }
                        }, 3000);
                    }
                } catch (IOException e) {
                    onFinish(LoadResult.Fail);
                    HostLogBack.getInstance().writeLog("Rovanek=================IOException:" + e.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFinish(LoadResult result) {
            // Drops any pending watchdog, so a finished load is not restarted by message 3.
            cancelRequest();
            handler.removeMessages(3);
            closeLogFile();
            switch (result) {
                case Fail:
                    closeMediaFile();
                    handler.sendEmptyMessageDelayed(0, 500);
                    break;
                case Success:
                    // The writer is closed before parseMediaFile reads the file back from disk.
                    closeMediaFile();
                    parseMediaFile();
                    // On a parse error, parseMediaFile has already called onFinish(Fail), which
                    // posted code 0; breaking here keeps a second code from being posted.
                    if (parseFailed) {
                        break;
                    }
                    if (mediaModels.size() < 1) {
                        handler.sendEmptyMessageDelayed(2, 500);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case NoData:
                    closeMediaFile();
                    handler.sendEmptyMessageDelayed(2, 500);
                    break;
            }
        }

        public void requestFile(AckMediaFileRequestDownload info) {
            requestNextChunk(info);
        }
    };

    /**
     * Rebuilds mediaModels from the downloaded file. Each video or image record becomes one entry,
     * and panorama records become sub-models of the entry before them. Records of any other type
     * are skipped.
     */
    private void parseMediaFile() {
        parseFailed = false;
        File tempDir1 = new File(cacheDir);
        // File.delete removes the cache directory only if it is empty; the mkdirs call then
        // recreates it when it is gone.
        tempDir1.delete();
        if (!tempDir1.exists()) {
            tempDir1.mkdirs();
        }
        File localDir = new File(mediaDir);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        File tempFile = new File(tempDir);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        File mediaFile = new File(mediaFilePath);
        // If the file is missing, the caller's list is left unchanged and parseFailed stays false,
        // so onFinish reports the old list's size.
        if (!mediaFile.exists()) return;
        try {
            mediaModels.clear();
            boolean gNextModel = false;
            List<MediaModel> gList = new ArrayList<>();
            byte[] fileBytes = ByteUtil.readFileBytes(mediaFile);
            int bufferLen = fileBytes.length;
            // Each record is 100 bytes: path (64), date (20), size at 84, type at 98
            int blockSize = 100;
            // A trailing partial record is ignored: a 1,050-byte file gives 10 records, and its
            // last 50 bytes are never read.
            int recordCount = bufferLen / blockSize;
            int offset;
            for (int i = 0; i < recordCount; i++) {
                MediaModel fileInfo = new MediaModel();
                fileInfo.setLocalFileDir(mediaDir);
                offset = blockSize * i;
                String fileUrl = new String(fileBytes, offset + 0, 64, StandardCharsets.UTF_8).trim();
                String[] segments = fileUrl.split("/");
                String name = segments[segments.length - 1];
                fileInfo.setFileUrl(fileUrl);
                String s3 = new String(fileBytes, offset + 64, 20, StandardCharsets.UTF_8).trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                // An unparseable date throws ParseException, which ends the whole parse as failed.
                Date date = sdf.parse(s3);
                sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                String displayDate = sdf.format(date);
                fileInfo.setFormatDate(displayDate);
                fileInfo.setCreateDate(date.getTime());
                fileInfo.setMd5(date.getTime() + name);
                long fileSize = ByteUtil.bytesToLong(fileBytes, offset + 64 + 20, true);
                byte type = fileBytes[offset + 64 + 20 + 8 + 6];
                fileInfo.setType(type);
                fileInfo.setFileSize(fileSize);
                // The hash of name, size, display date and type is prefixed to every local file
                // name for this record, including the thumbnail and the original.
                int nameHash = String.format(Locale.US, "%s-%020d-%s-%020d", name, fileSize, displayDate, (int) type).hashCode();
                fileInfo.setName(nameHash + name);
                // For videos, the remote thumbnail URL swaps the mp4 extension for the thm one,
                // and the original download path swaps it for the lrv one. The local thumbnail is
                // stored under a jpg name.
                if (fileSuffixes.isVideoOnly(name)) {
                    fileInfo.setVideo(true);
                    String thumName = name.replace(fileSuffixes.mp4Extension, fileSuffixes.jpgExtension);
                    String thumbUrl = fileUrl.replace(fileSuffixes.mp4Extension, fileSuffixes.thmExtension);
                    fileInfo.setFileUrl(fileUrl);
                    fileInfo.setThumFileUrl(thumbUrl);
                    fileInfo.setThumName(thumName);
                    String lrvUrl = fileUrl.replace(fileSuffixes.mp4Extension, fileSuffixes.lrvExtension);
                    fileInfo.setDownLoadOriginalPath(lrvUrl);
                    fileInfo.setThumLocalFilePath(cacheDir + "/" + nameHash + thumName);
                    fileInfo.setFileLocalPath(mediaDir + "/" + nameHash + name);
                    fileInfo.setDownLoadOriginalFile(fileExists(mediaDir, nameHash + name));
                    boolean thumExist = LocalFileChecker.getInstance().isFileComplete(cacheDir, nameHash + name.replace(fileSuffixes.mp4Extension, fileSuffixes.jpgExtension), fileSize);
                    fileInfo.setDownLoadThum(thumExist);
                } else if (fileSuffixes.isImageFile(name)) {
                    fileInfo.setVideo(false);
                    fileInfo.setFileUrl(fileUrl);
                    String thumUrl;
                    // A jpg maps straight to the thumbnail extension. Any other image has its dng
                    // extension replaced, and its original download path points at the jpg of the
                    // same name, while the model's fileUrl keeps the value set above.
                    if (fileUrl.endsWith(fileSuffixes.jpgExtension)) {
                        thumUrl = fileUrl.replace(fileSuffixes.jpgExtension, fileSuffixes.jpgThumbExtension);
                    } else {
                        thumUrl = fileUrl.replace(fileSuffixes.dngExtension, fileSuffixes.jpgThumbExtension);
                        fileUrl = fileUrl.replace(fileSuffixes.dngExtension, fileSuffixes.jpgExtension);
                    }
                    fileInfo.setThumFileUrl(thumUrl);
                    fileInfo.setThumName(name);
                    fileInfo.setDownLoadOriginalPath(fileUrl);
                    fileInfo.setThumLocalFilePath(cacheDir + "/" + nameHash + name);
                    fileInfo.setFileLocalPath(mediaDir + "/" + nameHash + name);
                    fileInfo.setDownLoadOriginalFile(fileExists(mediaDir, nameHash + name));
                    fileInfo.setDownLoadThum(LocalFileChecker.getInstance().isFileComplete(cacheDir, nameHash + name, fileSize));
                } else {
                    continue;
                }
                mediaModels.remove(fileInfo);
                // Panorama records never enter the top-level list. They collect in gList until the
                // next ordinary record or the end of the file. For records A, P1, P2, B, entry A
                // gets sub-models P1 and P2, and B is added after it.
                if (fileUrl.contains("PANORAMA")) {
                    gNextModel = true;
                    fileInfo.setLocalFileDir(cacheDir);
                    gList.add(fileInfo);
                    if (i == recordCount - 1 && !mediaModels.isEmpty()) {
                        List<MediaModel> tempList = new ArrayList<>(gList);
                        // If the list starts with panorama records, mediaModels is empty and
                        // they are attached to no entry.
                        MediaModel lastModel = mediaModels.get(mediaModels.size() - 1);
                        lastModel.setModels(tempList);
                    }
                } else {
                    if (gNextModel && !mediaModels.isEmpty()) {
                        List<MediaModel> tempList = new ArrayList<>(gList);
                        MediaModel lastModel = mediaModels.get(mediaModels.size() - 1);
                        lastModel.setModels(tempList);
                    }
                    gList.clear();
                    mediaModels.add(fileInfo);
                    gNextModel = false;
                }
            }
        } catch (Exception e) {
            // Any exception while reading records marks the parse as failed and reports the
            // failure directly.
            parseFailed = true;
            callback.onFinish(LoadResult.Fail);
            e.printStackTrace();
        }
    }

    /**
     * Codes 0, 1 and 2 each report once and unregister the loader; 3 is the watchdog armed by
     * requestNextChunk.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    listener.onLoadFinished(0);
                    EventHub.getInstance().removeDataListener(MediaListLoader.this);
                    break;
                case 3:
                    // If no matching packet has arrived within 2 seconds, the transfer is stopped
                    // and the whole load runs again with retryCount one higher. That includes
                    // recreating the files and re-entering download mode.
                    if (!headerReceived) {
                        cancelRequest();
                        retryCount++;
                        callback.load();
                    }
                    break;
                case 1:
                    listener.onLoadFinished(1);
                    EventHub.getInstance().removeDataListener(MediaListLoader.this);
                    break;
                case 2:
                    listener.onLoadFinished(2);
                    EventHub.getInstance().removeDataListener(MediaListLoader.this);
                    break;
            }
        }
    };


    /**
     * Registers with EventHub at once; onData ignores packets until mediaInfo is set.
     */
    MediaListLoader(MediaLoadListener listener, List<MediaModel> list) {
        this.listener = listener;
        mediaModels = list;
        client = new RemoteConfigFacade();
        EventHub.getInstance().addDataListener(this);
    }

    private AckMediaFileRequestDownload mediaInfo;
    private int retryCount;
    private boolean headerReceived;
    private boolean parseFailed;
    private RandomAccessFile mediaFileWriter;

    private RandomAccessFile logFileWriter;

    /**
     * Asks the device to resend data after an out-of-order packet, and sends nothing once offset
     * reaches the file size. With a 600,000-byte file and offset 524,288, chunkSize becomes
     * 75,712.
     */
    private void requestData(long offset) {
        if (mediaInfo.getFileSize() - offset <= 0) return;
        long remaining = mediaInfo.getFileSize() - offset;
        chunkSize = remaining < chunkSize ? (int) (mediaInfo.getFileSize() - offset) : chunkSize;
        client.resendFileData(mediaInfo.getFileId(), chunkSize, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object obj) {
            }
        });
    }

    private void requestNextChunk(final AckMediaFileRequestDownload mediaInfo) {
        // Send requests go out only while retryCount is 0 through 3, so at most four tries. After
        // that, the load is reported as failed.
        if (retryCount > 3) {
            callback.onFinish(LoadResult.Fail);
            return;
        }
        // The watchdog is armed before the request, so a device that never sends data still
        // triggers message 3.
        handler.sendEmptyMessageDelayed(3, 2000);
        client.requestFileSend(mediaInfo.getFileId(), 0, 1048576, new ResultCallback2<AckMediaFileRequestSend>() {
            @Override
            public void onResult(CmdResult result, AckMediaFileRequestSend ack) {
                // Only a rejected request fails here; a delayed or missing stream is left to the
                // watchdog.
                if (!result.success) {
                    callback.onFinish(LoadResult.Fail);
                }
            }
        });
    }

    private void closeMediaFile() {
        if (mediaFileWriter == null) return;
        try {
            mediaFileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mediaFileWriter != null) {
                try {
                    mediaFileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mediaFileWriter = null;
        }
    }

    private void closeLogFile() {
        if (logFileWriter == null) return;
        try {
            logFileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        logFileWriter = null;
    }

    /**
     * Both files are deleted and created empty, so writes start at length 0, the value onPacket
     * compares with packet offsets. If createNewFile returns false, the writer stays null and
     * onPacket drops every packet.
     */
    private void prepareFiles() {
        File rootDirFile = new File(rootDir);
        if (!rootDirFile.exists()) {
            rootDirFile.mkdirs();
        }

        closeLogFile();
        File logFile = new File(errorLogPath);
        if (logFile.exists()) {
            logFile.delete();
        }
        try {
            if (logFile.createNewFile()) {
                logFileWriter = new RandomAccessFile(logFile, "rwd");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        closeMediaFile();
        File mediaFile = new File(mediaFilePath);
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        try {
            if (mediaFile.createNewFile()) {
                mediaFileWriter = new RandomAccessFile(mediaFile, "rwd");
            }
        } catch (IOException e) {
            // Only a failure to create the media file ends the load; a log-file error is printed
            // and loading goes on.
            callback.onFinish(LoadResult.Fail);
            e.printStackTrace();
        }
    }

    private boolean fileExists(String cacheDir, String name) {
        return new File(cacheDir, name).exists();
    }

    void cancelRequest() {
        if (client != null && mediaInfo != null) {
            client.stopFileDownload(mediaInfo.getFileId(), new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object obj) {
                }
            });
        }
    }

    @Override
    public void onData(byte[] data) {
        // Only messages whose first byte is 5 are unpacked as download packets; null, empty and
        // other messages are ignored.
        if (data == null || data.length <= 0 || data[0] != 5) {
            return;
        }
        MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
        packet.unpack(data);
        if (mediaInfo != null && mediaInfo.getFileId() == packet.getFileId()) {
            // headerReceived is never reset, so after the first matching packet the watchdog no
            // longer restarts the load.
            headerReceived = true;
            callback.onPacket(packet);
        }
    }

    @Override
    public void execute() {
        callback.load();
    }
}
