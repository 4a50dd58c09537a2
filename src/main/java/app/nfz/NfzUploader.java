/*
 * Uploads the records returned by DynamicNFZHelper through a FlightFacade in three acknowledged
 * steps. startUpload clears the enabled flag and starts a thread that loads the records and sends
 * a request with the start index, the record count and an id. Once the reply accepts it,
 * uploadEntry sends the start and count pair. uploadNext then sends each record's getEncryptValue
 * text by index, moving on only after each success. The enabled flag stops a second upload from
 * starting and is set back when there are no records or a send fails; setUploader must be called
 * before startUpload.
 */
package app.nfz;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper;

import app.midaro.mission.FlightFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckFC0x80;

import java.util.List;

public class NfzUploader {
    private short index;
    List<DynamicNFZ> nfzList;
    FlightFacade uploader;
    int count;
    /**
     * Volatile because the worker thread and the callbacks write it while startUpload reads it.
     */
    volatile boolean enabled = true;

    // Sends the stored zones one by one, advancing only after each entry is acknowledged.
    private void uploadNext() {
        // Also ends the chain once index has passed the last record.
        if (this.nfzList == null || this.index >= this.nfzList.size()) {
            return;
        }

        String encryptValue = this.nfzList.get(this.index).getEncryptValue();
        uploader.sendNamedString(this.index, encryptValue, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (!result.getSuccess()) {
                    NfzUploader.this.enabled = true;
                    return;
                }
                NfzUploader.this.index++;
                NfzUploader.this.uploadNext();
            }
        });
    }

    /**
     * synchronized makes the check and the clearing of enabled one step, so two callers cannot
     * both start an upload.
     */
    public synchronized void startUpload(int start, int capacity, int packet) {
        if (!enabled) {
            return;
        }
        enabled = false;
        UploadTask task = new UploadTask(this, start);
        new Thread(task).start();
    }

    class UploadTask implements Runnable {

        final int start;
        final NfzUploader outer;

        @Override
        public void run() {
            nfzList = DynamicNFZHelper.getInstance().queryData();
            if (nfzList != null) {
                count = nfzList.size();
            }
            if (count <= 0) {
                enabled = true;
                return;
            }
            String fimiId = HostConstants.getUserDetail().getFimiId();
            // A missing id is sent as the text 0.
            if (fimiId == null) {
                fimiId = "0";
            }
            UploadCallback callback = new UploadCallback(this);
            // start and count are cast to short, which keeps the low 16 bits, so a count of 40000
            // would be sent as -25536.
            outer.uploader.sendNamedParams((short) start, (short) count, (byte) 0, (byte) 0, fimiId, callback);
        }

        UploadTask(NfzUploader outer, int start) {
            this.outer = outer;
            this.start = start;
        }

        class UploadCallback implements ResultCallback2 {
            final UploadTask task;

            @Override
            public void onResult(CmdResult result, Object bean) {
                // Only continue when the aircraft accepted the transfer request.
                if (!(result.getSuccess() && bean != null && ((AckFC0x80) bean).getRequestSendState() == 1)) {
                    // A failed request may be retried; a declined one is not asked again.
                    if (!result.getSuccess()) {
                        task.outer.enabled = true;
                    }
                    return;
                }
                task.outer.uploadEntry((short) task.start);
            }

            UploadCallback(UploadTask task) {
                this.task = task;
            }
        }
    }

    final void uploadEntry(short index) {
        // index restarts at 0 for the record sends even when start is not 0; start goes only into
        // the pair sent here.
        this.index = 0;
        short count = (short) this.count;
        uploader.sendPairShort(index, count, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (!result.getSuccess()) {
                    enabled = true;
                    return;
                }
                uploadNext();
            }
        });
    }

    public void setUploader(FlightFacade uploader) {
        this.uploader = uploader;
    }

}
