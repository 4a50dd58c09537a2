package com.briritor.network;

import com.briritor.host.HostConstants;

import request.RequestParams;

/**
 * Every request carries the signed-in user's id (none before sign-in).
 */
public class BaseManager {

    protected RequestParams getRequestParams() {
        return getRequestParams(new RequestParams());
    }

    protected RequestParams getRequestParams(RequestParams params) {
        params.put("fimiId", HostConstants.getUserDetail().getFimiId());
        return params;
    }
}
