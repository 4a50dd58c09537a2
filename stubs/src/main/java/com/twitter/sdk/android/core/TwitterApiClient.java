// Stand-in for twitter-core's TwitterApiClient (not served): gives the account service for a session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

    private final AccountService accountService;

    public TwitterApiClient(TwitterSession session) {
        accountService = new AccountService(session);
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
