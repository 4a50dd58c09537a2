/*
 * Downloads one file from the device into the model's local directory, resuming from a partial
 * file and renaming it once complete. run calls startDownload, which opens a file named after the
 * hash of the file URL and asks the device for the file. It then requests data from the bytes
 * already held up to the next 524,288-byte boundary. Packets reach packetListener, which the
 * constructor registers: in-order ones are appended, and others trigger a delayed re-request.
 * Progress, success, failure and a stop are reported through MediaCallback, and finishDownload
 * stops the transfer and unregisters the listener.
 */
package app.album.ui;

import com.briritor.album.entity.MediaModel;

import app.midaro.mission.RemoteConfigFacade;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.events.DataListener;
import app.events.EventHub;
import app.handler.HandlerProvider;
import app.media.callback.MediaCallback;
import app.model3.AckMediaFileRequestDownload;
import app.model3.AckMediaFileRequestSend;
import app.model3.MediaFileDownloadPacket;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SingleFileDownloader implements Runnable {
    private MediaCallback callback;
    private MediaModel mediaModel;
    private final int chunkSize = 524288;
    private long downloadedBytes = 0;
    private boolean retryScheduled = false;
    private RandomAccessFile outputFile = null;
    private AckMediaFileRequestDownload mediaInfo;
    private RemoteConfigFacade client;
    /**
     * Counts chunks from 1; chunkIndex times 524,288 is the boundary that isNotChunkEnd compares
     * packet ends with, and the end value passed to requestFileSend.
     */
    private int chunkIndex = 1;

    SingleFileDownloader(MediaModel media, MediaCallback callback) {
        mediaModel = media;
        this.callback = callback;
        mediaModel.setStop(false);
        mediaModel.setDownloadFail(false);
        mediaModel.setDownloading(true);
        // Registered before run, so packets can arrive early; they are ignored until mediaInfo is
        // set.
        EventHub.getInstance().addDataListener(packetListener);
        client = new RemoteConfigFacade();
    }

    private DataListener packetListener = new DataListener() {
        @Override
        public void onData(byte[] bytes) {
            if (bytes == null || bytes.length <= 0 || bytes[0] != 5) {
                return;
            }
            MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
            packet.unpack(bytes);
            if (mediaInfo == null) return;
            // Drops packets for another file, packets after the file is complete, and any packet
            // when the reported size is not positive.
            if (mediaInfo.getFileId() != packet.getFileId()
                    || (downloadedBytes >= mediaInfo.getFileSize())
                    || mediaInfo.getFileSize() <= 0) {
                return;
            }
            // A packet is written only if it starts at downloadedBytes and does not end exactly on
            // the chunk boundary. With chunkIndex 1, a 4,288-byte packet at offset 520,000 ends at
            // 524,288, so it takes the re-request branch. After 500 ms that branch moves
            // chunkIndex to 2 and asks for data from 520,000 up to 1,048,576.
            if (downloadedBytes == packet.getOffset() && isNotChunkEnd(packet)) {
                // Progress is reported with the count from before this packet is added.
                callback.onProgress(mediaModel, downloadedBytes, mediaInfo.getFileSize());

                try {
                    outputFile.write(packet.getData());
                    downloadedBytes += packet.getDataLength();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean full = downloadedBytes >= mediaInfo.getFileSize();
                if (full) {
                    renameDownloaded(mediaModel);
                    mediaModel.setDownloadFinish(true);
                    mediaModel.setDownloading(false);
                    mediaModel.setDownLoadOriginalFile(true);
                    callback.onSuccess(mediaModel);
                    finishDownload();
                    closeFile();
                } else {
                    // isStop is set outside this class. A stop leaves the partial file on disk,
                    // where startDownload resumes from its length, and is reported through onItem.
                    if (mediaModel.isStop()) {
                        callback.onItem(mediaModel);
                        finishDownload();
                        closeFile();
                    } else {
                        mediaModel.setDownloading(true);
                        mediaModel.setDownloadFail(false);
                    }
                }
            } else if (!retryScheduled) {
                // Only one re-request can be pending; further mismatched packets are dropped until
                // it runs.
                retryScheduled = true;
                HandlerProvider.getInstance().mainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isNotChunkEnd(packet)) {
                            chunkIndex++;
                        }
                        callback.onProgress(mediaModel, downloadedBytes, mediaInfo.getFileSize());
                        client.requestFileSend(mediaInfo.getFileId(), (int) downloadedBytes, chunkIndex * 524288, new ResultCallback2<AckMediaFileRequestSend>() {
                            @Override
                            public void onResult(CmdResult result, AckMediaFileRequestSend data) {
                            }
                        });
                        retryScheduled = false;
                    }
                }, 500);
            }

        }
    };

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

    private void renameDownloaded(MediaModel media) {
        String downloadFinishName = media.getName();
        String folderPath = media.getLocalFileDir();
        File finishFile = new File(folderPath, downloadFinishName);
        // The partial file, named by the URL hash, takes the model's name once complete.
        new File(folderPath, media.getDownloadName()).renameTo(finishFile);
        media.setFileLocalPath(finishFile.getAbsolutePath());
    }

    private void startDownload() {
        String folderPath = mediaModel.getLocalFileDir();
        String downloadName = String.valueOf(mediaModel.getFileUrl().hashCode());
        mediaModel.setDownloadName(downloadName);
        File downloadFile = new File(folderPath, downloadName);
        if (!downloadFile.exists()) {
            try {
                downloadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // When resuming with 1,200,000 bytes on disk, chunkIndex becomes 1,200,000 / 524,288 +
            // 1 = 3. The request below then asks for data from 1,200,000 up to 1,572,864.
            downloadedBytes = downloadFile.length();
            if (downloadedBytes >= 524288L) {
                chunkIndex = (int) (downloadedBytes / 524288L) + 1;
            }
        }
        try {
            outputFile = new RandomAccessFile(downloadFile, "rwd");
            outputFile.seek(downloadedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // The listener is removed and the file closed before onFailure is called, so no later
            // packet reaches this download.
            mediaModel.setDownloadFail(true);
            finishDownload();
            closeFile();
            callback.onFailure(mediaModel);
            return;
        }
        client.requestFileDownload(mediaModel.getDownLoadOriginalPath(), new ResultCallback2<AckMediaFileRequestDownload>() {
            @Override
            public void onResult(CmdResult result, AckMediaFileRequestDownload data) {
                if (result.getSuccess() && data != null) {
                    short fileId = data.getFileId();
                    mediaInfo = data;
                    int beginOffset = (int) (downloadedBytes / 524288L);
                    client.requestFileSend(fileId, (int) (downloadedBytes), (beginOffset + 1) * 524288, new ResultCallback2<AckMediaFileRequestSend>() {
                        @Override
                        public void onResult(CmdResult result, AckMediaFileRequestSend data) {
                        }
                    });
                } else {
                    mediaModel.setDownloadFail(true);
                    finishDownload();
                    closeFile();
                    callback.onFailure(mediaModel);
                }
            }
        });
    }

    void finishDownload() {
        if (mediaInfo != null) {
            client.stopFileDownload(mediaInfo.getFileId(), new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object obj) {
                }
            });
        }
        if (packetListener != null) {
            EventHub.getInstance().removeDataListener(packetListener);
        }
        mediaModel.setDownloading(false);
    }

    /**
     * This stops the device transfer, unregisters the packet listener and closes the output file.
     */
    void cancelDownload() {
        EventHub.getInstance().removeDataListener(packetListener);
        closeFile();
        if (mediaInfo == null) return;
        client.stopFileDownload(mediaInfo.getFileId(), new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object obj) {
            }
        });
    }


    @Override
    public void run() {
        startDownload();
    }

    /**
     * True when the packet does not end exactly at the end of the current requested chunk.
     */
    private boolean isNotChunkEnd(MediaFileDownloadPacket packet) {
        return packet.getOffset() + packet.getDataLength() != chunkIndex * 524288;
    }
}
