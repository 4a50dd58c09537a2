/*
 * Fetches assist data from a remote server through AgpsClient and uploads it to the aircraft in
 * 128-byte chunks. requestReport asks the aircraft to accept an upload. On success, prepareRequest
 * waits on a worker thread for a position, builds the request string and calls sendAssistRequest.
 * If data comes back, uploadHeader sends the size and chunk count, and its success callback starts
 * uploadChunks. The uploading flag allows one chain until stop clears it, and clearing it also
 * ends the position wait.
 */
package app.device;

import android.util.Log;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.google.android.gms.maps.model.LatLng;

import ai.follow.FollowDataSource;
import galbevan.map.AircraftDataSource;
import app.midaro.mission.FlightFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.locale.AppConfig;
import app.model3.AckUbloxAssistPacket;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UbloxAssistUploader {
    /**
     * Volatile because callers write it on their threads while the worker loop reads it.
     */
    private volatile boolean uploading = false;
    private final int chunkSize = 128;
    private String requestMessage;
    private byte[] ubloxData;
    /**
     * Format string filled with latitude and longitude at two decimals; the other fields are
     * fixed.
     */
    private final String requestTemplate = "cmd=aid;user=agps.user@mail.example;pwd=PASSWORD_PLACEHOLDER;lat=%.2f;lon=%.2f;pacc=1000;";
    private ExecutorService executor;
    private int dataLength;
    private int chunkCount;

    public UbloxAssistUploader() {
        // At most one thread, with a SynchronousQueue and DiscardPolicy, so a task submitted while
        // the worker is busy is dropped rather than queued; an idle thread ends after 1000 s
        // because core timeout is allowed.
        executor = new ThreadPoolExecutor(1, 1,
                1000L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    /**
     * 在远程请求U-Blox的AGPS数据
     *
     * @return
     */
    private boolean sendAssistRequest() {
        AgpsClient agps = new AgpsClient();
        // A failed connect returns false at once, without any request.
        if (!agps.connect()) {
            return false;
        }

        int tryCount = 0;
        boolean isOk = false;
        // Up to three attempts on the same connection; only timeouts (status 0) count toward the
        // limit, success stores the body and stops, and an error stops at once.
        while (tryCount < 3) {
            AgpsClient.AgpsResponse response = agps.request(requestMessage);

            Log.d("ublox", "sendMsg");

            if (0 == response.status) {
                // read timed out, retry
                ++tryCount;
            }

            else if (1 == response.status) {
                ubloxData = response.data;
                isOk = true;
                break;
            }
            // error, abort
            else if (-1 == response.status) {
                break;
            }
        }
        Log.d("ublox", "tryCount=" + tryCount + " isOk=" + isOk);
        if (null != ubloxData) {
            Log.d("ublox", "receive from ublox size =>" + ubloxData.length);
        }
        return isOk;
    }

    /**
     * 分包传输
     */
    private void uploadChunks() {
        // Sends every chunk in index order without waiting for each acknowledgement; the index i
        // tells the receiver where each chunk goes.
        for (int i = 0; i < chunkCount; i++) {
            // Every chunk is a full 128 bytes. For the last one only the remaining bytes are
            // copied and the rest stay zero: 300 bytes give 3 chunks, and the third holds bytes
            // 256 to 299 (44 bytes) plus 84 zeros, while 256 bytes give 2 chunks with the last
            // copying a full 128.
            byte[] chunkData = new byte[128];
            if (i == chunkCount - 1) {
                // the last chunk holds the remaining bytes
                System.arraycopy(ubloxData, i * 128, chunkData, 0, dataLength - i * 128);
            }
            else {
                System.arraycopy(ubloxData, i * 128, chunkData, 0, 128);
            }
            FlightFacade.getInstance().uploadAgpsData(i, chunkData, new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if (cmdResult.success) {
                        // The payload is cast without a check, so a successful acknowledgement
                        // must carry an AckUbloxAssistPacket.
                        AckUbloxAssistPacket ackIntValue = (AckUbloxAssistPacket) o;
                        Log.d("ublox", "上传数据序列号=" + ackIntValue.getValue());
                    }
                }
            });
        }
    }


    /**
     * 上传数据包大小信息
     */
    private void uploadHeader() {
        // Nothing is sent if no body has been fetched.
        if (ubloxData == null) return;
        // dataLength and chunkCount are kept in fields because uploadChunks reads them later, from
        // the callback.
        dataLength = ubloxData.length;
        // Ceiling division: 300 / 128.0 = 2.34 gives 3 chunks, and exactly 256 gives 2.
        chunkCount = (int) Math.ceil(dataLength / 128.0);
        FlightFacade.getInstance().uploadAgpsSize(ubloxData.length, chunkCount, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                Log.d("ublox", "上传数据包大小信息=>" + cmdResult.success);
                if (cmdResult.success) {
                    uploadChunks();
                }
            }
        });
    }

    /**
     * 上报
     */
    public void requestReport() {
        // The flag is set before the async request, so a second call made before the reply is
        // ignored.
        if (uploading) return;
        uploading = true;
        FlightFacade.getInstance().requestAgpsUpload(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.success) {
                    // uploading stays true whether or not the aircraft accepts, so a new report
                    // needs stop to be called first.
                    prepareRequest();
                }
                Log.d("ublox", "请求上报=》" + cmdResult.success);
            }
        });
    }

    /**
     * 每3秒尝试获取一次当前位置，最多10次
     */
    private void prepareRequest() {
        executor.execute(new Runnable() {

            // These are fields of the runnable so the loop can set them and the code after the
            // loop can read them.
            private boolean hasGpsInfo;
            private double lat = 0;
            private double lng = 0;

            @Override
            public void run() {
                // Up to 10 checks 3 s apart, about 30 s in all; stop ends the wait at the next
                // check.
                int loop = 10;
                while (uploading && loop > 0) {
                    // The stored map preference or AppConfig chooses the source: the com.amap
                    // position from FollowDataSource, otherwise the aircraft map source.
                    boolean useAmap = SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false);

                    if (useAmap || AppConfig.isAmapPreferred()) {
                        com.amap.api.maps.model.LatLng amapLatLng = FollowDataSource.currentLatLng;
                        if (null != amapLatLng) {
                            lat = amapLatLng.latitude;
                            lng = amapLatLng.longitude;
                            hasGpsInfo = true;
                            break;
                        }
                    }
                    else {
                        LatLng latLng = AircraftDataSource.currentLatLng;
                        if (null != latLng) {
                            lat = latLng.latitude;
                            lng = latLng.longitude;
                            hasGpsInfo = true;
                            break;
                        }
                    }
                    --loop;
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Format
                requestMessage = String.format(Locale.ENGLISH, requestTemplate, lat, lng);
                Log.d("ublox", "hasGpsInfo=" + hasGpsInfo);
                if (hasGpsInfo) {
                    boolean isOk = sendAssistRequest();
                    // The header, and with it the chunks, goes out only after a body was received.
                    if (isOk) {
                        uploadHeader();
                    }
                }
            }
        });
    }

    /**
     * 停止
     */
    public void stop() {
        uploading = false;
    }
}
