/*
 * Sends insurance and device activation requests to the insurance host path through one lazily
 * created shared instance. Each method packs its arguments into RequestParams and runs them
 * through the inherited getRequestParams. It then hands the request and the caller's Request2
 * callback to HttpClient. Only getInsuranceInfo uses a GET; the rest use postShort.
 */
package com.briritor.network;

import com.briritor.host.HostConstants;

import app.http.HttpClient;

import task.callback.Request2;

import request.RequestFactory;
import request.RequestParams;

public class InsuranceManager extends BaseManager {
    /**
     * Volatile pairs with the synchronized recheck in getInstance, so at most one instance is
     * built even when the first calls arrive concurrently.
     */
    private static volatile InsuranceManager insuranceManager;

    public static InsuranceManager getInstance() {
        if (insuranceManager == null) {
            synchronized (InsuranceManager.class) {
                if (insuranceManager == null) {
                    insuranceManager = new InsuranceManager();
                }
            }
        }
        return insuranceManager;
    }

    /**
     * The insurance number goes under the key insuranceSn, as in every method here that takes one.
     */
    public void checkInsurance(String insuranceNumber , Request2 request2){
        RequestParams params = new RequestParams();
        params.put("insuranceSn",insuranceNumber);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.APP_INSURANCE + "checkInsuranceSn",getRequestParams(params)),request2);
    }

    public void getInsuranceInfo(String insuranceNumber , Request2 request2){
        RequestParams params = new RequestParams();
        params.put("insuranceSn",insuranceNumber);
        HttpClient.get(RequestFactory.createGet(HostConstants.APP_INSURANCE + "getInsuranceInfo",getRequestParams(params)),request2);
    }

    /**
     * Sends the drone serial, insurance number and email in one POST to the activceInsurance path.
     */
    public void activceInsurance(String sn , String insuranceNumber , String email, Request2 request2){
        RequestParams params = new RequestParams();
        params.put("droneSn",sn);
        params.put("insuranceSn",insuranceNumber);
        params.put("email",email);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.APP_INSURANCE + "activceInsurance",getRequestParams(params)),request2);
    }

    public void activeDevice(String sn , Request2 request2){
        RequestParams params = new RequestParams();
        params.put("droneSn",sn);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.APP_INSURANCE + "activeDevice",getRequestParams(params)),request2);
    }

    /**
     * Carries the same three fields as activceInsurance but posts them to updateEmail.
     */
    public void updateEmail(String sn , String insuranceNumber  , String email,Request2 request2){
        RequestParams params = new RequestParams();
        params.put("droneSn",sn);
        params.put("insuranceSn",insuranceNumber);
        params.put("email",email);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.APP_INSURANCE + "updateEmail",getRequestParams(params)),request2);
    }
    /**
     * The remote path is updateInsuranceSn, not the method name, and no email is sent.
     */
    public void updateInsurance(String sn , String insuranceNumber  ,Request2 request2){
        RequestParams params = new RequestParams();
        params.put("droneSn",sn);
        params.put("insuranceSn",insuranceNumber);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.APP_INSURANCE + "updateInsuranceSn",getRequestParams(params)),request2);
    }

    /**
     * Posts to checkDroneActiveStatus2, so the method name and the remote path differ.
     */
    public void checkDroneActiveStatus(String sn, Request2 request2){
        RequestParams params = new RequestParams();
        params.put("droneSn",sn);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.APP_INSURANCE + "checkDroneActiveStatus2",getRequestParams(params)),request2);
    }
}
