/*
 * Uploads the records from DynamicNFZHelper through a FlightFacade, on a worker thread and then in
 * the facade's callbacks. start2 reads the records and sends W with the record count and the user
 * id. A successful acknowledgement with send state 1 leads to uploadPage, which sends x1 and then
 * hands over to uploadNext, which sends each record's encrypted value in turn. start2 uses the
 * facade given to setUploader, so setUploader has to be called first.
 */
package app.dynamic;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper;

import app.midaro.mission.FlightFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckFC0x80;

import java.util.List;

public class DynamicUploader {
    /**
     * Set false while an upload runs and kept false once it is done, so each instance uploads the
     * records once; a failed command sets it back so a later call retries.
     */
    volatile boolean idle = true;
    /**
     * Size of the last non-null query. If queryData returns null it keeps its earlier value (zero
     * on a new instance), and that value decides whether an upload starts.
     */
    int recordCount;
    List<DynamicNFZ> records;
    FlightFacade uploader;

    /**
     * synchronized and the idle check let only one call start the worker thread. The query and
     * every command run off the caller's thread, and i is sent with both W and x1.
     */
    public synchronized void start2(final int i, int i2, int i3) {
        if (this.idle) {
            this.idle = false;
            new Thread(new Runnable() {
                public void run() {
                    records = DynamicNFZHelper.getInstance().queryData();
                    if (records != null) {
                        recordCount = records.size();
                    }
                    if (recordCount > 0) {
                        idle = false;
                        String fimiId = HostConstants.getUserDetail().getFimiId();
                        FlightFacade flightFacade = uploader;
                        if (fimiId == null) {
                            fimiId = "0";
                        }
                        flightFacade.W((short) i, (short) recordCount, (byte) 0, (byte) 0, fimiId, new ResultCallback2() {
                            public void onResult(CmdResult cmdResult, Object obj) {
                                if (cmdResult.getSuccess()) {
                                    AckFC0x80 ackFC0x80 = (AckFC0x80) obj;
                                    // Only a non-null acknowledgement whose send state is 1 moves
                                    // on to the records. Any other acknowledgement ends the run
                                    // with idle still false.
                                    if (obj != null && ackFC0x80.getRequestSendState() == (short) 1) {
                                        uploadPage((short) i);
                                    }
                                } else {
                                    idle = true;
                                }
                            }
                        });
                    } else {
                        idle = true;
                    }
                }
            }).start();
        }
    }

    /**
     * Resets the record index to zero before x1, so each upload starts from the first record.
     * uploadNext runs only once x1 succeeds.
     */
    final void uploadPage(short s) {
        this.pageIndex = 0;
        this.uploader.x1(s, (short) this.recordCount, new ResultCallback2() {
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    uploadNext();
                } else {
                    idle = true;
                }
            }
        });
    }

    /**
     * Sends one record per call. pageIndex advances only on success, so a failure stops at that
     * record. uploadPage resets it.
     */
    private void uploadNext() {
        // The chain ends when pageIndex reaches the list size. For example, with three records the
        // calls send indexes 0, 1 and 2, and the fourth call sends nothing.
        if (records != null && pageIndex < records.size()) {
            uploader.a0(pageIndex,
                    records.get(pageIndex).getEncryptValue(),
                    new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object info) {
                            if (result.getSuccess()) {
                                pageIndex++;
                                uploadNext();
                            } else {
                                idle = true;
                            }
                        }
                    }
            );

        }
    }

    public void setUploader(FlightFacade uploader2) {
        this.uploader = uploader2;
    }

    private short pageIndex;
}
