/*
 * Fetches dynamic no-fly zone points for a device over HTTP and replaces the locally stored zone
 * rows with a given list. One lazily created shared instance serves both calls, and the fetch
 * reply goes to the caller's Request2 callback.
 */
package com.briritor.network;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper;
import com.briritor.network.entity.DynamicNFZEntity;

import java.util.List;

import app.http.HttpClient;

import task.callback.Request2;

import request.RequestFactory;
import request.RequestParams;

public class DynamicNFZManager extends BaseManager {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile DynamicNFZManager dynamicNFZManager;

    public static DynamicNFZManager getInstance() {
        if (dynamicNFZManager == null) {
            synchronized (DynamicNFZManager.class) {
                if (dynamicNFZManager == null) {
                    dynamicNFZManager = new DynamicNFZManager();
                }
            }
        }
        return dynamicNFZManager;
    }

    public void getDynamicNoflyPois(String deviceType , String sn , Request2 request2){
        RequestParams params = new RequestParams();
        params.put("deviceType",deviceType);
        params.put("droneSN",sn);
        HttpClient.get(RequestFactory.createGet(HostConstants.HostURL + "v1/nofly/getDynamicNoflyPois", getRequestParams(params)),request2);
    }

    /**
     * Deletes before inserting, so the table ends up holding exactly the given list; an empty list
     * leaves it empty.
     */
    public void saveNFZDataToDatabase(List<DynamicNFZEntity> list) {
        DynamicNFZHelper.getInstance().deleteAllData();
        DynamicNFZHelper.getInstance().insertDataAll(list);
    }
}
