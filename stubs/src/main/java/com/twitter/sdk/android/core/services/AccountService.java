// Stand-in for twitter-core's AccountService (not served): Twitter's servers cannot be reached here, so each call answers failure.
package com.twitter.sdk.android.core.services;

import c7.TwitterCallback;
import c7.TwitterSdkException;
import c7.TwitterUserSession;

public class AccountService {

    public AccountService(TwitterUserSession session) {
    }

    public Call verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call();
    }

    public static class Call {

        public <T> void enqueue(TwitterCallback<T> callback) {
            callback.failure(new TwitterSdkException("Twitter is not reachable"));
        }
    }
}
