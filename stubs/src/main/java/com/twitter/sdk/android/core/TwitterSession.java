// Stand-in for twitter-core's TwitterSession (not served): a signed-in user's token and id.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final String token;
    private final long userId;

    public TwitterSession(String token, long userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }
}
