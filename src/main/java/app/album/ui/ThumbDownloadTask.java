/*
 * Downloads a media item's thumbnail from the device into a local file, one chunk at a time. The
 * constructor flags the media as downloading and registers the task with EventHub, so raw frames
 * reach onData. run calls chunkLoader.start, which prepares the file, fetches the download info
 * and requests the first chunk. onData turns type-5 frames into packets for chunkLoader.onPacket,
 * which appends data that arrives in order and requests each following chunk until the task's size
 * is reached. Every terminal state goes through chunkLoader.onState, which unregisters the
 * listener, closes the file and notifies the callback.
 */
package app.album.ui;

import com.briritor.album.entity.MediaModel;

import app.midaro.mission.RemoteConfigFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.events.DataListener;
import app.events.EventHub;
import app.media.callback.MediaCallback;
import app.model3.AckMediaFileRequestDownload;
import app.model3.AckMediaFileRequestSend;
import app.model3.MediaFileDownloadPacket;
import app.download.ChunkLoader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

 public class ThumbDownloadTask implements Runnable, DataListener {
   /**
    * Opened in "rwd" mode by startDownload, so each write's content is written synchronously to
    * storage. closeThumbFile sets it back to null, and after that onPacket ignores every packet.
    */
   RandomAccessFile thumbFile;
   /**
    * Size in bytes of each chunk request (512 KiB). The next request is sent only when
    * downloadedBytes lands on a multiple of this value.
    */
   private final  int chunkSize = 524288;
   /**
    * Offset of the next expected byte. It is taken from the file length after each write and cast
    * to int when sent in a chunk request.
    */
   private long downloadedBytes = 0;
   /**
    * Reply to requestDownloadInfo. Its file id filters incoming packets and its file size bounds
    * the transfer; until it arrives, onPacket drops every packet.
    */
   private AckMediaFileRequestDownload  currentTask;
   private MediaModel media;
   private MediaCallback loadCallback;

   private RemoteConfigFacade downloadClient;

   /**
    * Registration happens here, before run, so frames can arrive early; onPacket discards them
    * while thumbFile or currentTask is still null.
    */
   public ThumbDownloadTask(MediaModel media, MediaCallback callback) {
       this.media = media;
       this.loadCallback = callback;
       this.media.setThumDownloading(true);
       EventHub.getInstance().addDataListener(this);
       downloadClient = new RemoteConfigFacade();
   }


   /**
    * With no local path this reports failure and returns. An existing file whose
    * length equals the media's file size counts as finished, and no request is sent.
    */
   private void startDownload() {
       if(media.getThumLocalFilePath()==null) {
           chunkLoader.onState(CameraConstants.Fail);
           return;
       }
       File filePath = new File(media.getThumLocalFilePath());
       if (filePath.exists() && filePath.length() == media.getFileSize()) {
           chunkLoader.onState(CameraConstants.Success);
       } else {
           // Starting from a fresh empty file puts the write position and downloadedBytes both at
           // 0, so the first packet is accepted only at offset 0.
           if (filePath.exists()) filePath.delete();
           try {
               filePath.createNewFile();
               thumbFile = new RandomAccessFile(filePath, "rwd");
           } catch (IOException e) {
               chunkLoader.onState(CameraConstants.Fail);
               e.printStackTrace();
               return;
           }
           if (media.getThumFileUrl() == null) {
               chunkLoader.onState(CameraConstants.Fail);
               return;
           }

           // currentTask is stored before the first chunk is requested from downloadedBytes, so
           // packets answering that request pass the file-id check. A failed result or null data
           // ends in Fail.
           downloadClient.requestDownloadInfo(media.getThumFileUrl(), new ResultCallback2<AckMediaFileRequestDownload>() {
               @Override
               public void onResult(CmdResult result, AckMediaFileRequestDownload data) {
                   if (result.getSuccess()) {
                       if (data != null) {
                           short id = data.getFileId();
                           currentTask = data;
                           downloadClient.requestChunk(id, (int) downloadedBytes, chunkSize, new ResultCallback2<AckMediaFileRequestSend>() {
                               @Override
                               public void onResult(CmdResult result2, AckMediaFileRequestSend data2) {

                               }
                           });

                       } else {
                           chunkLoader.onState(CameraConstants.Fail);
                       }
                   } else {
                       chunkLoader.onState(CameraConstants.Fail);
                   }
               }
           });
       }
   }

    ChunkLoader chunkLoader=new ChunkLoader() {
        @Override
        public void onPacket(MediaFileDownloadPacket packet) {
            if (thumbFile == null || packet == null || media == null) return;
            try {
                if (currentTask == null) return;
                if (currentTask.getFileId() == packet.getFileId()) {
                    // Reached only while bytes remain and the task reports a positive size.
                    // Otherwise resumeDownload runs, and it sends nothing once the media's file
                    // size minus downloadedBytes is zero or less.
                    if (downloadedBytes < currentTask.getFileSize() && currentTask.getFileSize() > 0) {
                        // Only a packet starting exactly at downloadedBytes is written. Because
                        // the file only grows by appends from empty, the file pointer equals that
                        // offset.
                        if (downloadedBytes == packet.getOffset()) {
                            thumbFile.write(packet.getData());
                            downloadedBytes=thumbFile.length();
                            // Success runs before finishDownload. onState closes the file and
                            // nulls thumbFile, so any later packet returns at the first check.
                            if (packet.coversPosition(currentTask.getFileSize())) {
                                onState( CameraConstants.Success);
                                if (currentTask != null) {
                                    downloadClient.finishDownload(currentTask.getFileId(), new ResultCallback2() {
                                        @Override
                                        public void onResult(CmdResult result, Object data) {

                                        }
                                    });
                                }
                            } else if (downloadedBytes % chunkSize == 0) {
                                downloadClient.requestChunk(currentTask.getFileId(), (int) downloadedBytes, chunkSize, new ResultCallback2<AckMediaFileRequestSend>() {
                                    @Override
                                    public void onResult(CmdResult result2, AckMediaFileRequestSend data2) {

                                    }
                                });
                            }
                        } else {
                            // out-of-order chunk: ask again from the current offset
                            if (currentTask != null) {
                                downloadClient.requestChunk(currentTask.getFileId(), (int) downloadedBytes, chunkSize, new ResultCallback2<AckMediaFileRequestSend>() {
                                    @Override
                                    public void onResult(CmdResult result2, AckMediaFileRequestSend data2) {

                                    }
                                });
                            }
                        }
                    } else {
                        resumeDownload();
                    }

                }
            }catch (IOException e){
                onState(CameraConstants.Fail);
                e.printStackTrace();
            }

        }

        @Override
        public void onState(CameraConstants state) {
            // Both branches unregister and close the file before invoking the callback; only
            // Success marks the thumbnail as downloaded.
            switch (state) {
                case Success:
                    EventHub.getInstance().removeDataListener(ThumbDownloadTask.this);
                    closeThumbFile();
                    media.setDownLoadThum(true);
                    loadCallback.onSuccess(media);
                    break;
                case Fail:
                    EventHub.getInstance().removeDataListener(ThumbDownloadTask.this);
                    closeThumbFile();
                    loadCallback.onFailure(media);
            }
        }

        @Override
        public void start() {
            startDownload();
        }


    };

    /**
     * A second call does nothing, because thumbFile is null after the first.
     */
    private void closeThumbFile() {
        if (thumbFile == null) return;
        try {
            thumbFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        thumbFile = null;
    }

    /**
     * Example: a media size of 1,000,000 with downloadedBytes at 600,000 leaves 400,000 bytes, so
     * a chunk is requested from offset 600,000. Without currentTask, nothing is sent.
     */
    private void resumeDownload(){
        long nowBytes= media.getFileSize() - downloadedBytes;
        if ( nowBytes<= 0) return;
        if (media.getThumFileUrl() == null) {
            chunkLoader.onState(CameraConstants.Fail);
            return;
        }
        if (currentTask != null) {
            downloadClient.requestChunk(currentTask.getFileId(), (int) downloadedBytes, chunkSize, new ResultCallback2<AckMediaFileRequestSend>() {
                @Override
                public void onResult(CmdResult result, AckMediaFileRequestSend data) {

                }
            });

        }
    }

    /**
     * Receives every frame delivered to this registered listener; onPacket then filters the
     * packets by file id.
     */
    @Override
    public void onData(byte[] data) {
        // only packets of type 5 carry file download data
        if(data!=null && data.length>0&&data[0]==(byte) 0x05){
            MediaFileDownloadPacket packet=new MediaFileDownloadPacket();
            packet.unpack(data);
            chunkLoader.onPacket(packet);

        }
    }

    @Override
    public void run() {
        chunkLoader.start();
    }
}
