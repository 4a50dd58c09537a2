/*
 * Fetches one thumbnail from the device into the media's thumbnail path, run on the manager's
 * executor. run() prepares the file: it reports success at once when a file of the expected size
 * exists, or else opens a fresh file and asks for the thumbnail by URL. The reply's file id
 * filters incoming packets, which are written in offset order. Once the size is reached the device
 * transfer is stopped, and the stop reply decides success or failure. Both outcomes unsubscribe,
 * close the file and notify the MediaCallback.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import app.album2.ThumbStatus;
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

import v3.ControlCallback;

public class ThumbnailDownloadTask implements Runnable {
    private MediaModel media;
    private RemoteConfigFacade requester;
    private MediaCallback callback;
    private AckMediaFileRequestDownload fileInfo;
    /**
     * Bytes written so far, read back from the file length; a packet is written only if its offset
     * equals this value.
     */
    private long writtenBytes = 0;
    /**
     * Every send request uses this same fixed value, 525312, as its maximum offset.
     */
    private final int chunkSize = 525312;
    RandomAccessFile outputFile;
    private ControlCallback listener = new ControlCallback() {
        @Override
        public void onStateUpdate(MediaFileDownloadPacket packet) {
            if (outputFile == null || packet == null || media == null) {
                return;
            }
            try {
                if (fileInfo == null) {
                    return;
                }
                // Nothing is written unless the size is known and positive and the file is still
                // short of it.
                if (writtenBytes < fileInfo.getFileSize() && fileInfo.getFileSize() > 0) {
                    if (writtenBytes == packet.getOffset()) {
                        outputFile.write(packet.getData());
                        writtenBytes = outputFile.length();
                        boolean isComplete = writtenBytes >= fileInfo.getFileSize();
                        if (isComplete && fileInfo != null) {
                            // Completion does not report success directly; onStopAck does so once
                            // the device answers the stop.
                            requester.stopMediaFileDownload(fileInfo.getFileId(), (result, response) -> {
                                onStopAck(result, response);
                            });
                        }
                    } else {
                        // A packet at the wrong offset triggers a new send request from
                        // writtenBytes, so the device sends again from the first missing byte.
                        if (fileInfo != null) {
                            requester.requestMediaFileSend(fileInfo.getFileId(), (int) writtenBytes, chunkSize, (CmdCallback<AckMediaFileRequestSend>)
                                    (result, mediaFileRequestSend) -> onAckReceived(result, mediaFileRequestSend));
                        }
                    }
                }
            } catch (IOException e) {
                // A write error ends the task as a failure.
                listener.onEventReceived(ThumbStatus.Fail);
                e.printStackTrace();
            }
        }

        @Override
        public void onEventReceived(ThumbStatus status) {
            switch (status) {
                case Success:
                    EventHub.getInstance().removeDataListener(packetListener);
                    closeFile();
                    media.setDownLoadThum(true);
                    callback.onSuccess(media);
                    break;
                case Fail:
                    EventHub.getInstance().removeDataListener(packetListener);
                    closeFile();
                    callback.onFailure(media);
                    break;
            }
        }

        @Override
        public void onReset() {
            prepareFile();
        }
    };

    /**
     * Subscribes to packets at construction, before the task is submitted; packets are ignored
     * until fileInfo is set.
     */
    public ThumbnailDownloadTask(MediaModel media, MediaCallback callback) {
        this.media = media;
        this.callback = callback;
        media.setThumDownloading(true);
        EventHub.getInstance().addDataListener(packetListener);
        requester = new RemoteConfigFacade();
    }

    private synchronized void closeFile() {
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputFile = null;
        }
    }

    private void prepareFile() {
        if (media.getThumLocalFilePath() == null) {
            listener.onEventReceived(ThumbStatus.Fail);
            return;
        }
        File rootFile = new File(media.getThumLocalFilePath());
        LogUtils.logDebug("aedata___thum_rootFile", "====" + rootFile.exists() + "___length:" + rootFile.length() + "size:" + media.getFileSize());
        // An existing file whose length equals the media's file size is treated as done, and no
        // request is sent. Any other existing file is deleted, and the download starts again from
        // zero.
        if (rootFile.exists() && rootFile.length() == media.getFileSize()) {
            listener.onEventReceived(ThumbStatus.Success);
        } else {
            if (rootFile.exists()) {
                rootFile.delete();
            }
            try {
                rootFile.createNewFile();
                // If this fails, failure is reported and no download is requested.
                this.outputFile = new RandomAccessFile(rootFile, "rwd");
            } catch (IOException e) {
                listener.onEventReceived(ThumbStatus.Fail);
                e.printStackTrace();
                return;
            }
            if (media.getThumFileUrl() == null) {
                listener.onEventReceived(ThumbStatus.Fail);
                return;
            }
            requester.requestMediaFileDownload(media.getThumFileUrl(), (CmdCallback<AckMediaFileRequestDownload>)
                    (result, fileInfo) -> onFileInfo(result, fileInfo));
        }
    }

    private static void onAckReceived(CmdResult result, AckMediaFileRequestSend mediaFileRequestSend) {
    }

    private static void onAckLog(CmdResult result, AckMediaFileRequestSend mediaFileRequestSend) {
        LogUtils.logDebug("aedata___thum", "=============Rpt:" + mediaFileRequestSend.getStatus());
    }

    /**
     * A failed stop reply is reported as a failure even when all bytes were written.
     */
    private void onStopAck(CmdResult result, Object response) {
        if (result.getSuccess()) {
            listener.onEventReceived(ThumbStatus.Success);
            LogUtils.logDebug("aedata___thum", "stop=============");
        } else {
            listener.onEventReceived(ThumbStatus.Fail);
        }
    }

    private void onFileInfo(CmdResult result, AckMediaFileRequestDownload fileInfo) {
        if (result.getSuccess() && fileInfo != null) {
            short fileID = fileInfo.getFileId();
            this.fileInfo = fileInfo;
            // writtenBytes is still zero here, so the first request asks for data from offset 0 up
            // to chunkSize.
            requester.requestMediaFileSend(fileID, (int) writtenBytes, chunkSize, (CmdCallback<AckMediaFileRequestSend>)
                    (ackResult, mediaFileRequestSend) -> onAckLog(ackResult, mediaFileRequestSend));
        } else {
            listener.onEventReceived(ThumbStatus.Fail);
        }
    }

    private synchronized void onPacket(byte[] data) {
        if (data != null && data.length > 0) {
            byte typeCode = data[0]; // 获取类型代码
            if (typeCode == 0x05) {
                MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
                packet.unpack(data);
                // A packet for another file id, or one that arrives before fileInfo is set, such as
                // a leftover of the previous transfer, is ignored.
                if (fileInfo != null && fileInfo.getFileId() == packet.getFileId()) {
                    LogUtils.logDebug("aedata___thum_05", packet.toString());
                    listener.onStateUpdate(packet);
                }
            }
        }
    }

    private DataListener packetListener = data -> {
        onPacket(data);
    };

    /**
     * The listener is removed first, so no packet is handled after this call; the file closes only
     * after a packet being written, which holds the same lock. The device transfer is stopped only
     * when a file id is known.
     */
    void stopListening() {
        EventHub.getInstance().removeDataListener(packetListener);
        if (fileInfo != null) {
            requester.stopMediaFileDownload(fileInfo.getFileId(), (result, response) -> {
                onRemoveAck(result, response);
            });
        }
        closeFile();
    }

    private static void onRemoveAck(CmdResult result, Object response) {
        if (result.getSuccess()) {
            LogUtils.logDebug("aedata___thum_remove", "stop=============");
        }
    }

    @Override
    public void run() {
        listener.onReset();
    }


}
