/*
 * Downloads a media file's original from the device in chunks. It resumes from a partial file
 * named by the hash code of the file URL, and renames that file to the media name when it is
 * complete. run() posts a start message; the handler then opens the partial file, asks for a
 * download by URL, and on the reply asks the device to send bytes from the current length up to
 * the current chunk limit. Incoming packets arrive through the EventHub listener, are written only
 * when their offset equals downloadedBytes, and move the chunk limit forward. A one-second tick
 * asks for data again when packets stall and checks the media's stop flag, and results reach the
 * MediaCallback as progress, success, item (stopped) or failure.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import app.midaro.mission.RemoteConfigFacade;
import callback.CmdCallback;
import app.callback2.CmdResult;
import app.events.DataListener;
import app.events.EventHub;
import app.media.callback.MediaCallback;
import app.model3.AckMediaFileRequestDownload;
import app.model3.AckMediaFileRequestSend;
import app.model3.MediaFileDownloadPacket;
import app.util.LogUtils;

import com.briritor.album.entity.MediaModel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OriginalFileDownloader implements Runnable {
    private RandomAccessFile outputFile;
    private MediaModel media;
    private AckMediaFileRequestDownload fileInfo;
    private RemoteConfigFacade requester;
    private MediaCallback callback;
    private boolean isClosed = false;
    /**
     * Bytes on disk so far, read back from the file length after each write. It is the offset the
     * next packet must carry and the start offset of every send request.
     */
    private volatile long downloadedBytes = 0;
    /**
     * Chunk limits are chunkIndex * chunkSize: with chunkIndex 1 the device may send up to offset
     * 525312, and with chunkIndex 2 up to 1050624.
     */
    private final int chunkSize = 525312;
    private int chunkIndex = 1; // 分片索引
    private final int tickWhat = 4;
    private final int startWhat = 5;
    /**
     * Last accepted packet. It starts empty, and it is the packet that sendNextPacket checks for
     * chunk completion on each tick.
     */
    private MediaFileDownloadPacket receivedPacket = new MediaFileDownloadPacket();
    private final byte typeCode = 0x04;
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == tickWhat) {
                // A stop seen on a tick cancels the transfer and reports the item through onItem
                // at once, without waiting for the stop acknowledgement.
                if (media.isStop()) {
                    LogUtils.logDebug("aedata___stop555", "=====");
                    cancelRequest();
                    closeFile();
                    callback.onItem(media);
                    return;
                }
                LogUtils.logDebug("aedata___request888", "finished:" + downloadedBytes);
                sendNextPacket();
                timerHandler.sendEmptyMessageDelayed(tickWhat, 1000);
            } else if (msg.what == startWhat) {
                startDownload();
            }
        }
    };


    /**
     * Clears the media's stop and fail flags, marks it downloading and subscribes to packets right
     * away. Nothing is requested until run() posts the start message.
     */
    OriginalFileDownloader(MediaModel media, MediaCallback callback) {
        this.media = media;
        this.callback = callback;
        media.setStop(false);
        media.setDownloadFail(false);
        media.setDownloading(true);
        EventHub.getInstance().addDataListener(packetListener);
        requester = new RemoteConfigFacade();
    }

    private DataListener packetListener = new DataListener() {
        @Override
        public void onData(byte[] data) {
            // Only packets whose first byte is 0x05 are handled; each one is unpacked into its own
            // object and kept only once it is accepted.
            if (data == null || data.length <= 0 || data[0] != 0x05) return;
            MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
            packet.unpack(data);
            if (fileInfo == null) {
                return;
            }
            if (fileInfo.getFileId() != packet.getFileId()) {
                return;
            }
            // Packets are taken only while the size is known and positive and the file is short of
            // it. A packet whose offset differs from downloadedBytes, such as a repeat or one past
            // a gap, is dropped, and the next tick asks again from downloadedBytes.
            if (downloadedBytes < fileInfo.getFileSize() && fileInfo.getFileSize() > 0) {
                if (downloadedBytes != packet.getOffset()) {
                    return;
                }
                receivedPacket = packet;
                LogUtils.logDebug("aedata___request666__", "fileName:----" + media.getName() + "getOffSet:" + receivedPacket.getOffset() + "finished:" + downloadedBytes + "fileSize:" + fileInfo.getFileSize());
                // Moves the watchdog tick a full second past this packet.
                timerHandler.removeMessages(tickWhat);
                timerHandler.sendEmptyMessageDelayed(tickWhat, 1000);
                // Reported before the write, so the progress value does not yet include this
                // packet's bytes.
                callback.onProgress(media, downloadedBytes, fileInfo.getFileSize());
                try {
                    outputFile.write(receivedPacket.getData());
                    // The count is the file length, so after a resume it includes bytes kept from
                    // earlier attempts.
                    downloadedBytes = outputFile.length();
                } catch (Exception e) {
                    LogUtils.logDebug("aedata___Exception", "=====" + e.toString());
                    e.printStackTrace();
                }

                // For example, with a size of 600000 and 590000 bytes held, a 10000-byte packet
                // brings the length to 600000 and ends the download.
                boolean isComplete = downloadedBytes >= fileInfo.getFileSize();
                if (isComplete) {
                    timerHandler.removeMessages(tickWhat);
                    if (packetListener != null) {
                        EventHub.getInstance().removeDataListener(packetListener);
                    }
                    media.setDownloading(false);
                    closeFile();
                    media.setDownloadFinish(true);
                    media.setDownloading(false);
                    media.setDownLoadOriginalFile(true);
                    // The rename happens before the device is told to stop, so the file is already
                    // in place when onStopComplete reports success.
                    finishFile(media);
                    LogUtils.logDebug("aedata___stop333", "=====");
                    if (fileInfo != null) {
                        requester.stopMediaFileDownload(fileInfo.getFileId(), (result, response) -> {
                            onStopComplete(result, response);
                        });
                    }
                } else {
                    // A stop flag seen while packets still arrive stops the device transfer;
                    // onItem follows only if that stop succeeds.
                    if (media.isStop()) {
                        timerHandler.removeMessages(tickWhat);
                        if (packetListener != null) {
                            EventHub.getInstance().removeDataListener(packetListener);
                        }
                        media.setDownloading(false);
                        closeFile();
                        LogUtils.logDebug("aedata___stop444", "=====");
                        if (fileInfo != null) {
                            LogUtils.logDebug("aedata___stop_isStop", fileInfo.getFileId() + "=====");
                            requester.stopMediaFileDownload(fileInfo.getFileId(), (result, response) -> {
                                onStopCancel(result, response);
                            });
                        }
                        return;
                    } else {
                        // Each accepted packet that leaves the file incomplete clears the fail
                        // flag and sets downloading again.
                        media.setDownloading(true);
                        media.setDownloadFail(false);
                    }
                }
                // 如果当前分片完成，请求下一个分片
                if (isChunkComplete(receivedPacket)) {
                    requestChunk();
                }
            }
        }

        private void onStopComplete(CmdResult result, Object response) {
            if (result.getSuccess()) {
                LogUtils.logDebug("aedata___stop_isComplete", fileInfo.getFileId() + "=====");
                callback.onSuccess(media);
            }
        }

        private void onStopCancel(CmdResult result, Object response) {
            if (result.getSuccess()) {
                callback.onItem(media);
            }
        }
    };

    /**
     * Renames the partial file, named by downloadName, to the media name in the same directory,
     * and stores that target's absolute path as the local path.
     */
    private void finishFile(MediaModel media) {
        String fileName = media.getName();
        String filePath = media.getLocalFileDir();
        File dir = new File(filePath, fileName);
        File temp = new File(filePath, media.getDownloadName());
        temp.renameTo(dir);
        media.setFileLocalPath(dir.getAbsolutePath());
    }

    // 请求下一个分片
    private void requestChunk() {
        if (media.isDownloadFinish()) {
            return;
        }
        // For chunkIndex 3 this raises the device's send limit to 1575936 bytes.
        int maxOffSet = chunkIndex * chunkSize;
        LogUtils.logDebug("aedata___request777", "finished:" + downloadedBytes + "maxOffset:" + maxOffSet + "fileID：" + fileInfo.getFileId());
        requester.setMediaFileMaxOffset(fileInfo.getFileId(), maxOffSet, null);
    }

    /**
     * Called on each tick. If the last packet finished its chunk, the limit is raised; otherwise
     * the device is asked again to send from downloadedBytes up to the current limit.
     */
    private void sendNextPacket() {
        LogUtils.logDebug("aedata___sendNextPacket", media.isDownloadFinish() + "======");
        if (media.isDownloadFinish()) {
            return;
        }
        if (isChunkComplete(receivedPacket)) {
            requestChunk();
        } else {
            int maxOffSet = chunkIndex * chunkSize;
            requester.requestMediaFileSend(fileInfo.getFileId(), (int) downloadedBytes, maxOffSet, (CmdCallback<AckMediaFileRequestSend>) (result, ackMediaFileRequestSend) ->
            {
                onSendAck(result, ackMediaFileRequestSend);
            });
            LogUtils.logDebug("aedata___request777R", "finished:" + downloadedBytes + "maxOffset:" + maxOffSet + "fileID：" + fileInfo.getFileId());
        }
    }

    /**
     * Only logs the acknowledgement; the tick loop keeps running whatever the result.
     */
    private static void onSendAck(CmdResult result, AckMediaFileRequestSend ackMediaFileRequestSend) {
        if (ackMediaFileRequestSend != null) {
            LogUtils.logDebug("aedata___requestSendFileData7777", ackMediaFileRequestSend.getStatus() + "=====");
        } else {
            LogUtils.logDebug("aedata___request999", "ackMediaFileRequestSend is null");
        }
        if (result.getSuccess()) {
            LogUtils.logDebug("aedata___request444R", ackMediaFileRequestSend.toString());
        }
    }

    /**
     * Used on a tick once the media is stopped. It closes the file before the stop reply arrives;
     * on success, onStopAck then cancels the tick and clears the downloading flag.
     */
    void cancelRequest() {
        EventHub.getInstance().removeDataListener(packetListener);
        closeFile();
        if (fileInfo != null) {
            LogUtils.logDebug("aedata___stop", fileInfo.getFileId() + "=====");
            requester.stopMediaFileDownload(fileInfo.getFileId(), (result, response) -> {
                onStopAck(result, response);
            });
        }
    }

    private void startDownload() {
        String filePath = media.getLocalFileDir();
        // The partial file name comes from the URL's hash code, so a later attempt for the same
        // URL finds and extends the same file.
        File file = new File(filePath, String.valueOf(media.getFileUrl().hashCode()));
        media.setDownloadName(String.valueOf(media.getFileUrl().hashCode()));
        if (file.exists()) {
            downloadedBytes = file.length(); // 获取已下载字节数
            // 计算当前分片索引
            chunkIndex = (int) (downloadedBytes / chunkSize) + 1;
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Mode "rwd" writes file content synchronously to storage. The seek places new packets
            // after the bytes already held.
            this.outputFile = new RandomAccessFile(file, "rwd");
            outputFile.seek(downloadedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            failDownload();
            return;
        }

        String url = media.getDownLoadOriginalPath();
        LogUtils.logDebug("aedata___request555", url);
        requester.requestMediaFileDownload(url, (CmdCallback<AckMediaFileRequestDownload>)
                (result, ackMediaFileRequestDownload) -> onFileInfo(result, ackMediaFileRequestDownload));
    }

    /**
     * Unsubscribes, closes the file, marks the media failed and reports the failure. Used when the
     * file cannot be opened or the download request is refused.
     */
    private void failDownload() {
        EventHub.getInstance().removeDataListener(packetListener);
        closeFile();
        media.setDownloadFail(true);
        media.setDownloading(false);
        callback.onFailure(media);
    }

    private void closeFile() {
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputFile = null;
        }
    }

    /**
     * Only posts the start message, so startDownload runs 500 ms later on the handler's thread
     * rather than on the caller's.
     */
    @Override
    public void run() {
        timerHandler.sendEmptyMessageDelayed(startWhat, 500);
    }

    /**
     * Has a side effect: a true result increments chunkIndex. With chunkIndex 1, a packet at
     * offset 470000 holding 4100 bytes gives 470000 + 4100 + 51300 = 525400, which is at least
     * 525312, so the chunk counts as complete and chunkIndex becomes 2.
     */
    private boolean isChunkComplete(MediaFileDownloadPacket packet) {
        // 当前分片是否完成
        boolean isChunkComplete = (packet.getOffset() + packet.getDataLength() + 51300) >= (chunkSize * chunkIndex);
        if (isChunkComplete) {
            chunkIndex++; // 更新分片索引
        }
        return isChunkComplete;
    }

    /**
     * Handles the reply to cancelRequest's stop. Only a successful stop removes the pending tick,
     * drops the listener and clears the downloading flag.
     */
    private void onStopAck(CmdResult result, Object response) {
        if (result.getSuccess()) {
            timerHandler.removeMessages(tickWhat);
            if (packetListener != null) {
                EventHub.getInstance().removeDataListener(packetListener);
            }
            media.setDownloading(false);
        }
    }

    /**
     * The tick loop starts only here, 500 ms after a successful acknowledgement of the first send
     * request.
     */
    private void onPacketAck(CmdResult result, AckMediaFileRequestSend ackMediaFileRequestSend) {
        if (result.getSuccess()) {
            LogUtils.logDebug("aedata___request22", "==============" + ackMediaFileRequestSend.getStatus());
            timerHandler.sendEmptyMessageDelayed(tickWhat, 500);
        }
    }

    /**
     * Stores the file info that packet filtering depends on; until it is set, every packet is
     * ignored. The first send request starts at downloadedBytes, so a resumed file continues where
     * it stopped.
     */
    private void onFileInfo(CmdResult result, AckMediaFileRequestDownload ackMediaFileRequestDownload) {
        if (result.getSuccess()) {
            if (ackMediaFileRequestDownload == null) {
                failDownload();
                return;
            }
            short fileID = ackMediaFileRequestDownload.getFileId();
            fileInfo = ackMediaFileRequestDownload;
            LogUtils.logDebug("aedata___request11", "fileID" + fileID + "finished:" + downloadedBytes + "maxOffset:" + (chunkIndex * chunkSize));
            requester.requestMediaFileSend(fileID, (int) downloadedBytes, chunkIndex * chunkSize, (CmdCallback<AckMediaFileRequestSend>)
                    (result1, ackMediaFileRequestSend) -> onPacketAck(result1, ackMediaFileRequestSend));
        } else {
            failDownload();
        }
    }

}
