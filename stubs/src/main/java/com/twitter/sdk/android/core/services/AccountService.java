// Stand-in for twitter-core's AccountService (not served): Twitter's servers cannot be reached here, so each call answers failure.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class AccountService {

    public AccountService(TwitterSession session) {
    }

    public Call verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call();
    }

    public static class Call {

        public <T> void enqueue(Callback<T> callback) {
            callback.failure(new TwitterException("Twitter is not reachable"));
        }
    }
}
