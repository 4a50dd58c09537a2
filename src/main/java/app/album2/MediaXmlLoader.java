/*
 * Downloads a media list file from a remote device in chunks, writes it to a local cache file and
 * parses it into MediaModel entries in a caller-supplied list. start() runs onReset, which
 * recreates the local files, asks the device to prepare the list, fetches download info for
 * remoteListPath and then requests the first chunk while arming a retry timer. Packets arrive
 * through an EventHub listener, are filtered by file id and are appended in order by
 * onStateUpdate. Handler messages 3 and 4 drive retries and further chunk requests. When the file
 * is complete it is parsed, and a result of 1 (models found), 2 (no media) or 0 (failure) reaches
 * MediaLoadCallback through the Handler after 500 ms.
 */
package app.album2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import app.util.LogUtils;
import app.util.ByteUtil;
import app.util.StoragePaths;
import app.util.FileDownloadChecker;

import album.AlbumPaths;
import album.MediaFileFilter;
import app.midaro.mission.RemoteConfigFacade;
import app.events.DataListener;
import app.events.EventHub;
import app.media.callback.Task;
import app.model3.AckMediaFileRequestDownload;
import app.model3.AckMediaFileRequestSend;
import app.model3.MediaFileDownloadPacket;
import app.callback2.CmdResult;
import v3.ControlCallback;

import com.briritor.album.entity.MediaModel;
import com.briritor.host.HostLogBack;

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
 * 负责下载media.xml文件并解析出媒体列表
 */
public class MediaXmlLoader<T extends MediaModel> implements Task {

    /**
     * Remote path whose download info is requested from the device on every run.
     */
    private final String remoteListPath = "/dev/media/media.list";
    private String xmlFileName = "media.xml";
    private String baseDir = StoragePaths.getMediaCacheDir().getPath();
    /**
     * Local copy of the list; prepareFiles deletes and recreates it on every run, and
     * parseMediaXml reads it.
     */
    private final String mediaXmlPath = baseDir + "/" + xmlFileName;
    /**
     * prepareFiles recreates this file empty on each run, and the writer is closed again on every
     * result.
     */
    private final String errorLogPath = baseDir + "/x8h_error.log";
    private final String thumbDir = AlbumPaths.THUMB_DIR;
    private final String localMediaDir = StoragePaths.getLocalMediaPath();
    private final String tempDir = baseDir + "/temp";
    /**
     * Chunk size for every send request. When writtenBytes lands on a multiple of it, message 4
     * asks for the next chunk.
     */
    private int packetSize = 0x80400;
    private RandomAccessFile mediaFileWriter;
    private AckMediaFileRequestDownload mediaInfo; //当前需要下载的文件的详情
    private MediaFileFilter fileTypes = MediaFileFilter.getInstance();// 用于判断类型
    private long writtenBytes;// 记录已写入文件的字节数，即下次要写入的偏移量

    /**
     * Receives 0, 1 or 2 from the Handler, on the thread whose looper the Handler was built with.
     */
    private MediaLoadCallback callback;
    /**
     * The caller's list, filled in place: parseMediaXml clears it and refills it, so the caller
     * sees the new contents.
     */
    private List<MediaModel> models; // 解析后的媒体文件
    /**
     * requestSendFile gives up once retryCount exceeds this, so there is one first attempt plus at
     * most three timer retries.
     */
    private final int maxRetry = 3;
    private final int retryInterval = 4;
    private long timeoutMillis = 0;
    private boolean finished = false;
    /**
     * Set true by the first packet handled; from then on the retry timer no longer restarts the
     * run.
     */
    private boolean requestPending;
    /**
     * Incremented by each retry of message 3 and checked in requestSendFile.
     */
    private int retryCount;
    private RemoteConfigFacade client;
    private DataListener packetListener;

    /**
     * Holds the transfer steps. onReset starts a run, onStateUpdate consumes packets and
     * onEventReceived turns Success, NoData or Fail into a delayed Handler result.
     */
    private ControlCallback transferListener = new ControlCallback() {
        public void sendFileInfo(AckMediaFileRequestDownload mediaFileRequestDownload) {
            MediaXmlLoader.this.requestSendFile(mediaFileRequestDownload);
        }

        // Recreates the local files and then chains two asynchronous device calls. If preparing
        // the list fails, the run ends as Fail without asking for download info.
        @Override
        public void onReset() {
            MediaXmlLoader.this.prepareFiles();
            MediaXmlLoader.this.client.prepareMediaList((cmd, o) -> {
                if (cmd.getSuccess()) {
                    MediaXmlLoader.this.client.requestMediaFileDownload(remoteListPath, (result, downloadInfo) -> handleDownloadInfo(result, downloadInfo));
                } else {
                    cancelTransfer();
                    this.onEventReceived(ThumbStatus.Fail);
                }
            });
        }

        // There are three outcomes. A failed call or missing info gives Fail (result 0). A
        // positive size stores mediaInfo and starts the transfer. A size of 0 or less gives NoData
        // (result 2).
        private void handleDownloadInfo(CmdResult result, AckMediaFileRequestDownload downloadInfo) {
            if (!result.getSuccess() || downloadInfo == null) {
                cancelTransfer();
                this.onEventReceived(ThumbStatus.Fail);
            } else if (downloadInfo.getFileSize() > 0) {
                MediaXmlLoader.this.mediaInfo = downloadInfo;
                this.sendFileInfo(downloadInfo);
            } else {
                cancelTransfer();
                this.onEventReceived(ThumbStatus.NoData);
            }
        }

        // Appends a packet only when its offset equals writtenBytes. For example, with
        // writtenBytes at 0, a packet at offset 0 is written and writtenBytes becomes the file
        // length. If that reaches the file size the run ends as Success; if it equals packetSize,
        // message 4 requests the chunk that starts there. A packet at any other offset leads to a
        // new request from writtenBytes.
        @Override
        public void onStateUpdate(MediaFileDownloadPacket data) {
            if (null != mediaFileWriter && null != data) {
                try{
                    // Packets that come before any download info has been stored are dropped.
                    if(mediaInfo==null){return;}
                    LogUtils.logDebug("aedata__mediaData_xml", data.toString());
                    requestPending = true;
                    if ((writtenBytes < mediaInfo.getFileSize()) && mediaInfo.getFileSize() > 0) {
                        if (writtenBytes == data.getOffset()) {
                            mediaFileWriter.write(data.getData());
                            // Taken from the file's length instead of being summed, so the next
                            // offset always matches what is actually on disk.
                            writtenBytes = mediaFileWriter.length();
                            if (writtenBytes >= mediaInfo.getFileSize()) {
                                cancelTransfer();
                                this.onEventReceived(ThumbStatus.Success);
                            } else if (writtenBytes % packetSize == 0) {
                                handler.sendEmptyMessage(4);
                            }
                        } else if (mediaInfo != null) {
                            client.requestMediaFileSend(mediaInfo.getFileId(), (int) writtenBytes, packetSize, (cmd, o) -> {

                            });
                        }
                    }
                }catch (IOException e) {
                    cancelTransfer();
                    this.onEventReceived(ThumbStatus.Fail);
                    HostLogBack.getInstance().writeLog("Johndoe=================IOException:"+e.toString());
                    e.printStackTrace();
                }
            } else {
                LogUtils.logDebug("aedata__mediaData_xml", "null RandomAccessFile");
            }
        }

        @Override
        public void onEventReceived(ThumbStatus event) {
            // Results reach the handler after 500 ms; a parsed list with no models is reported as
            // 2. The run has ended, so its retry timer is dropped.
            handler.removeMessages(3);
            // Each result closes the error log writer, whatever the outcome.
            closeErrorLog();
            switch (event) {
                case Success:
                    closeMediaFile();
                    parseMediaXml();
                    // If parsing failed, its catch has already raised Fail and queued message 0,
                    // so success is not reported as well.
                    if (handler.hasMessages(0)) {
                        return;
                    }
                    if (models.size() < 1) {
                        handler.sendEmptyMessageDelayed(2, 500);
                        return;
                    }
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case NoData:
                    closeMediaFile();
                    handler.sendEmptyMessageDelayed(2, 500);
                    break;
                case Fail:
                    closeMediaFile();
                    handler.sendEmptyMessageDelayed(0, 500);
                    break;
            }
        }
    };

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs this loader,
     * and all the delayed results and timers run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //获取数据失败
                    callback.onResult(0);
                    break;

                case 1://成功解析出媒体数据
                    callback.onResult(1);
                    // On success the packet listener is also removed from EventHub; the other
                    // results rely on cancelTransfer having removed it already.
                    EventHub.getInstance().removeDataListener(packetListener);
                    break;

                case 2://无媒体文件
                    callback.onResult(2);
                    break;

                // Retry timer armed by requestSendFile: unless a packet of the list has arrived,
                // stop the transfer, count the retry and run the whole sequence again.
                case 3:
                    if (!requestPending) {
                        stopTransfer();
                        retryCount++;
                        transferListener.onReset();
                    }
                    break;
                case 4:
                    // Requests the next chunk starting at the bytes already written.
                    requestNextPacket(writtenBytes);
                    break;
            }
        }
    };
    private RandomAccessFile errorLogWriter;

    /**
     * The packet listener is registered right away, so packets can arrive before start(). Any
     * matching packet that comes while mediaInfo is null, or that carries another file id, calls
     * cancelTransfer, which unregisters this listener.
     */
    MediaXmlLoader(MediaLoadCallback mediaLoadCallBack, List<MediaModel> mediaModels) {
        this.callback = mediaLoadCallBack;
        models = mediaModels;
        client = new RemoteConfigFacade();
        packetListener = new DataListener() {
            @Override
            public void onData(byte[] bytes) {
                // Only non-empty payloads whose first byte is 5 are unpacked as download packets;
                // all others are ignored.
                if (bytes != null && bytes.length > 0 && bytes[0] == 5) {
                    MediaFileDownloadPacket data = new MediaFileDownloadPacket();
                    data.unpack(bytes);
                    if (MediaXmlLoader.this.mediaInfo != null && MediaXmlLoader.this.mediaInfo.getFileId() == data.getFileId()) {
                        LogUtils.logDebug("aedata__load", data.toString());
                        MediaXmlLoader.this.transferListener.onStateUpdate(data);
                    }else{
                        cancelTransfer();
                    }
                }
            }

        };
        EventHub.getInstance().addDataListener(packetListener);
    }

    // 创建本地文件
    private void prepareFiles() {
        // Closes any open writers before deleting the files, so a retry starts from an empty list
        // file with writtenBytes at 0. Mode "rwd" writes content changes synchronously to storage.
        File dir = new File(baseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        closeErrorLog();
        File logFile = new File(errorLogPath);
        if (logFile.exists()) {
            logFile.delete();
        }
        try {
            if (logFile.createNewFile()) {
                errorLogWriter = new RandomAccessFile(logFile, "rwd");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        closeMediaFile();
        writtenBytes = 0;
        File mediaFile = new File(mediaXmlPath);
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        try {
            if (mediaFile.createNewFile()) {
                // A writer is opened only when createNewFile succeeds.
                mediaFileWriter = new RandomAccessFile(mediaFile, "rwd");
            }
        } catch (IOException e) {
            // If the list file cannot be created, the run ends as Fail.
            cancelTransfer();
            transferListener.onEventReceived(ThumbStatus.Fail);
            e.printStackTrace();
        }
    }

    private boolean fileExists(String path, String fileName) {
        return new File(path, fileName).exists();
    }

    // 停止传输的回调
    private static void onStopThumb(CmdResult result, Object o) {
        if (result.getSuccess()) {
            LogUtils.logDebug("aedata___thum_remove", "stop=============");
        }
    }

    private static void onRequestDone(CmdResult result, Object o) {
        if (result.getSuccess()) {
            LogUtils.logDebug("aedata___ar1002Data", "==============");
        }
    }

    /**
     * If the first chunk request is refused, the run ends as Fail.
     */
    private void onSendFileResponse(CmdResult result, AckMediaFileRequestSend sendData) {
        LogUtils.logDebug("aedata_______44", sendData.toString() + "===" + result.success);
        if (!result.success) {
            this.cancelTransfer();
            this.transferListener.onEventReceived(ThumbStatus.Fail);
        }

    }

    /**
     * thumbDir is removed only if it is empty, because File.delete does not remove non-empty
     * directories; it is then recreated. Each record is a fixed 100 bytes: 64 bytes of path, 20
     * bytes of date text, a size read at byte 84 and a type byte at byte 98. A trailing partial
     * record is ignored, so a 250-byte file yields 2 records.
     */
    private void parseMediaXml() {
        File thumbFile = new File(thumbDir);
        thumbFile.delete();
        if (!thumbFile.exists()) {
            thumbFile.mkdirs();
        }

        File localFile = new File(localMediaDir);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }

        File dirTemp = new File(tempDir);
        if (!dirTemp.exists()) {
            dirTemp.mkdirs();
        }

        File mediaFile = new File(mediaXmlPath);
        if (mediaFile.exists()) {
            try {
                models.clear();
                List<MediaModel> panoramaModels = new ArrayList<>();
                byte[] bytes = ByteUtil.readFileBytes(mediaFile);
                // 每条媒体记录占100字节
                int modelNum = bytes.length / 100;
                boolean hasPanorama = false;
                for (int i = 0; i < modelNum; i++) {
                    MediaModel model = new MediaModel();
                    model.setLocalFileDir(localMediaDir);
                    model.setLocalThumFileDir(thumbDir);

                    int offset = i * 100;
                    String filePathName = new String(bytes, offset, 64, StandardCharsets.UTF_8).trim();
                    String[] splits = filePathName.split("/");
                    String fileName = splits[splits.length - 1];
                    model.setFileUrl(filePathName);

                    String dateStr = new String(bytes, offset + 64, 20, StandardCharsets.UTF_8).trim();
                    // Parses the device's slash-separated date and stores it again with dots
                    // between the date fields; the second formatter uses the default locale.
                    Date dateObj = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(dateStr);
                    String date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(dateObj);
                    model.setFormatDate(date);
                    model.setCreateDate(dateObj.getTime());
                    // The md5 field holds the creation time in milliseconds followed by the file
                    // name.
                    model.setMd5(dateObj.getTime()+fileName);

                    long fileSize = ByteUtil.bytesToLong(bytes, offset + 64 + 20, true);
                    byte fileType = bytes[offset + 98];
                    model.setType(fileType);
                    model.setFileSize(fileSize);

                    // The hash of name, size, date and type prefixes every local file name. A
                    // record listed again with the same four values therefore maps to the same
                    // local paths, and the exists checks then mark it as downloaded.
                    String s = String.format(Locale.US, "%s-%020d-%s-%020d", fileName, fileSize, date, (int) fileType);
                    int hash = s.hashCode();
                    model.setName(hash + fileName);


                    // For videos, the remote thumbnail path swaps mp4 for thm, the local thumbnail
                    // name uses jpg, and the download path swaps mp4 for lrv.
                    if (this.fileTypes.isVideoOnly(fileName)) {
                        model.setVideo(true);
                        String thumName = fileName.replace(fileTypes.mp4Extension, fileTypes.jpgExtension);
                        String thumPath = filePathName.replace(fileTypes.mp4Extension, fileTypes.thmExtension);
                        model.setFileUrl(filePathName);
                        model.setThumFileUrl(thumPath);
                        model.setThumName(thumName);
                        model.setDownLoadOriginalPath(filePathName.replace(fileTypes.mp4Extension, fileTypes.lrvExtension));
                        model.setThumLocalFilePath(thumbDir + "/" + hash + thumName);
                        model.setFileLocalPath(localMediaDir + "/" + hash + fileName);
                        model.setDownLoadOriginalFile(this.fileExists(localMediaDir, hash + fileName));
                        model.setDownLoadThum(FileDownloadChecker.getInstance().isDownloaded(thumbDir, hash + fileName.replace(fileTypes.mp4Extension, fileTypes.jpgExtension), fileSize));

                    } else {
                        // Records that are neither video nor image are skipped entirely, and they
                        // do not take part in panorama grouping.
                        if (!this.fileTypes.isImageFile(fileName)) {
                            continue;
                        }

                        model.setVideo(false);
                        model.setFileUrl(filePathName);
                        String thumPath;
                        // DNG entries take their thumbnail path from the dng name, and their
                        // download path is switched to the jpg name.
                        if (filePathName.endsWith(fileTypes.jpgExtension)) {
                            thumPath = filePathName.replace(fileTypes.jpgExtension, fileTypes.jpgThumbExtension);
                        } else {
                            thumPath = filePathName.replace(fileTypes.dngExtension, fileTypes.jpgThumbExtension);
                            filePathName = filePathName.replace(fileTypes.dngExtension, fileTypes.jpgExtension);
                        }

                        model.setThumFileUrl(thumPath);
                        model.setThumName(fileName);
                        model.setDownLoadOriginalPath(filePathName);

                        model.setThumLocalFilePath(thumbDir + "/" + hash + fileName);
                        model.setFileLocalPath(localMediaDir + "/" + hash + fileName);
                        model.setDownLoadOriginalFile(this.fileExists(localMediaDir, hash + fileName));
                        model.setDownLoadThum(FileDownloadChecker.getInstance().isDownloaded(thumbDir, hash + fileName, fileSize));
                    }
                    // Drops any existing entry equal to the new model under MediaModel.equals
                    // before it may be added again.
                    models.remove(model);
                    // PANORAMA entries are collected and attached to the last model already in
                    // models, when the next non-panorama arrives or at the final record. If a
                    // panorama precedes every kept model, it is attached to no entry.
                    if (!filePathName.contains("PANORAMA")) {
                        if (hasPanorama && !models.isEmpty()) {
                            List<MediaModel> list = new ArrayList<>(panoramaModels);
                            models.get(models.size() - 1).setModels(list);
                        }

                        panoramaModels.clear();
                        this.models.add(model);
                        hasPanorama = false;
                    } else {
                        hasPanorama = true;
                        // Panorama children keep their local directory in thumbDir rather than
                        // localMediaDir.
                        model.setLocalFileDir(thumbDir);
                        panoramaModels.add(model);
                        if (i == modelNum - 1 && !models.isEmpty()) {
                            List<MediaModel> list = new ArrayList<>(panoramaModels);
                            models.get(models.size() - 1).setModels(list);
                        }
                    }
                }
            } catch (Exception e) {
                cancelTransfer();
                transferListener.onEventReceived(ThumbStatus.Fail);
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the packet listener and, once download info is known, asks the device to stop
     * sending that file.
     */
    private void cancelTransfer() {
        EventHub.getInstance().removeDataListener(packetListener);
        if (mediaInfo != null) {
            this.client.stopMediaFileDownload(mediaInfo.getFileId(), (result, o) -> onStopThumb(result, o));
        }
    }

    /**
     * Does nothing once the offset has reached the file size; otherwise it requests one chunk from
     * that offset.
     */
    private void requestNextPacket(long offset) {
        if (this.mediaInfo.getFileSize() - offset <= 0L) {
        } else {
            LogUtils.logDebug("aedata___reqNextPacket", "==============" + (int)this.mediaInfo.getFileId() + "____" + offset);
            this.client.requestMediaFileSend(this.mediaInfo.getFileId(), (int) offset, this.packetSize, (result, o) -> onRequestDone(result, o));
        }
    }

    /**
     * With retryCount at 4 the run ends as Fail. Otherwise message 3 is armed for 3 s before chunk
     * 0 is requested, and if no packet has been handled by then, the timer restarts the whole run.
     */
    private void requestSendFile(AckMediaFileRequestDownload fileRequestDownload) {
        if (retryCount > maxRetry) {cancelTransfer(); transferListener.onEventReceived(ThumbStatus.Fail); return;}
        this.handler.sendEmptyMessageDelayed(3, 3000L);
        LogUtils.logDebug("aedata_______22_requestSendFileData", fileRequestDownload.toString() + "===");
        this.client.requestMediaFileSend(fileRequestDownload.getFileId(), 0, this.packetSize, (result, sendData) -> onSendFileResponse(result, sendData));
    }

    /**
     * Clearing the field lets the next prepareFiles or result skip an already closed log.
     */
    private void closeErrorLog() {
        if (errorLogWriter != null) {
            try {
                errorLogWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            errorLogWriter = null;
        }
    }

    /**
     * Closes the list writer, but the field keeps the instance afterwards.
     */
    private void closeMediaFile() {
        if (this.mediaFileWriter != null) {
            try {
                this.mediaFileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (this.mediaFileWriter != null) {
                    try {
                        this.mediaFileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    /**
     * Stops the device-side transfer but leaves the packet listener registered, so the retry in
     * message 3 can call onReset right after it.
     */
    void stopTransfer() {
        if (client != null && mediaInfo != null) {
            this.client.stopMediaFileDownload(this.mediaInfo.getFileId(), (cmd, o) -> onStopResponse(cmd, o));
        }
    }

    private static void onStopResponse(CmdResult cmd, Object o) {
    }

    @Override
    public void start() {
        // Entry point: starts the first run, which begins with retryCount at 0.
        this.transferListener.onReset();
    }
}
