/*
 * Fetches the device's flight records between two times from the playback record service in one
 * HTTP request, and hands the reply to a Request2 callback. A single lazily created instance is
 * shared.
 */
package app.midaro.mission;

import com.briritor.host.HostConstants;
import com.briritor.network.BaseManager;

import app.http.HttpClient;
import request.RequestParams;
import app.locale.AppConfig;
import app.net.RequestDispatcher;
import task.callback.Request2;

/**
 * 拉取飞行器历史记录
 */
public class FlightRecordManager extends BaseManager {


    private volatile static FlightRecordManager instance = null;

    public static FlightRecordManager getInstance() {
        if (instance == null) {
            // The volatile field with double-checked locking lets concurrent first calls agree on
            // one instance.
            synchronized (FlightRecordManager.class) {
                if (instance == null) {
                    instance = new FlightRecordManager();
                }
            }
        }
        return instance;
    }

    public void fetchFlightRecords(String start, String end, Request2 callback) {
        RequestParams params = getRequestParams();
        params.put("start", "0");
        // Starts at offset 0 and asks for up to 10000 records in a single page.
        params.put("pageSize", "10000");
        params.put("startTime", start);
        params.put("endTime", end);
        // Sent as the enum ordinal, so reordering that enum changes the value the server receives.
        params.put("deviceType", AppConfig.productType.ordinal() + "");
        RequestDispatcher.enqueueText(HttpClient.createRequest(
                HostConstants.SAVE_FDS_URL_2_FIMI_URL_PLAYBACK
                        + "record/fetchFlyRecordByPage", params), callback);
    }
}
