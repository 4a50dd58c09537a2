/*
 * Requests firmware detail from the host's v3 endpoint and passes the caller's Request2 callback
 * to receive the reply.
 */
package com.briritor.network;

import com.briritor.host.HostConstants;

import app.http.HttpClient;

import task.callback.Request2;

import request.RequestFactory;

public class FwManager extends BaseManager {

    public void getX9FwNetDetail(Request2 request2) {

        HttpClient.get(RequestFactory.createGet(HostConstants.HostURL + "v3/firmware/getFirmwareDetail",getRequestParams()), request2);
    }

    /**
     * Builds the same GET as getX9FwNetDetail, with the same inherited parameters.
     */
    public void getX9FwNetDetailV3(Request2 request2) {
        HttpClient.get(RequestFactory.createGet(HostConstants.HostURL + "v3/firmware/getFirmwareDetail",getRequestParams()), request2);
    }

}
