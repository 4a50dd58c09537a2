package com.briritor.network;

import com.briritor.host.HostConstants;

import app.http.HttpClient;

import task.callback.Request2;

import request.RequestFactory;
import request.RequestParams;

public class ApkVersionManager extends BaseManager {

    /**
     * Asks for the newest published version of the package; beta also takes test releases.
     */
    public void getOnlineNewApkFileInfo(String pkgName, Request2 request2, boolean beta) {
        RequestParams params = new RequestParams();
        params.put("pkgName", pkgName);
        params.put("beta", beta ? "1" : "0");
        HttpClient.get(RequestFactory.createGet(HostConstants.HostURL + "v1/apk/getNewVersion", getRequestParams(params)), request2);
    }
}
