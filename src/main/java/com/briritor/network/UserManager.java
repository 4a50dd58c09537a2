/*
 * Each method puts its fields into RequestParams, lets BaseManager add the user id and posts the
 * request to a path under HostConstants.HostURL through HttpClient.postShort. The answer is handed
 * to the caller's Request2. All callers share one instance obtained through getIntance.
 */
package com.briritor.network;

import com.briritor.host.HostConstants;

import app.http.HttpClient;

import task.callback.Request2;

import request.RequestFactory;
import request.RequestParams;

public class UserManager extends BaseManager {
    /**
     * volatile so the double-checked lock in getIntance publishes a fully built instance to other
     * threads.
     */
    private static volatile UserManager userManager;

    /**
     * Checks once without the lock and again inside it, so two threads calling for the first time
     * still create only one instance.
     */
    public static UserManager getIntance() {
        if (userManager == null) {
            synchronized (UserManager.class) {
                if (userManager == null) {
                    userManager = new UserManager();
                }
            }
        }
        return userManager;
    }

    /**
     * type is "0" for a phone number and "1" for an email address.
     */
    public void loginFmUser(String loginName, String password, String type, Request2 request2) {
        RequestParams params = new RequestParams();
        params.put("loginName", loginName);
        params.put("password", password);
        params.put("type", type);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.HostURL + "v1/user/login", getRequestParams(params)), request2);
    }

    /**
     * Posts the email, type and login name to v1/user/sendEmail; no value is checked here before
     * sending.
     */
    public void sendEmail(String email, String type, String loginName, Request2 request2) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("type", type);
        params.put("loginName", loginName);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.HostURL + "v1/user/sendEmail", getRequestParams(params)), request2);
    }

    /**
     * Asks the server to send a verification code to the account; type as for login.
     */
    public void sendVerifyCode(String loginName, String type, Request2 request2) {
        // Uses the same type values as loginFmUser; the code obtained this way is what
        // registerFmUser sends.
        RequestParams params = new RequestParams();
        params.put("loginName", loginName);
        params.put("type", type);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.HostURL + "v1/user/sendVerifyCode", getRequestParams(params)), request2);
    }

    /**
     * Creates the account with the code the server sent to it; the answer is the user, as for login.
     */
    public void registerFmUser(String loginName, String password, String code, String type, Request2 request2) {
        RequestParams params = new RequestParams();
        params.put("loginName", loginName);
        params.put("password", password);
        params.put("code", code);
        params.put("type", type);
        HttpClient.postShort(RequestFactory.createPost(HostConstants.HostURL + "v1/user/register", getRequestParams(params)), request2);
    }
}
