// Stand-in for twitter-core's TwitterApiClient (scrambled c7 name, not served): gives the account service for a session.
package c7;

import com.twitter.sdk.android.core.services.AccountService;

public class ApiClient {

    private final AccountService accountService;

    public ApiClient(TwitterUserSession session) {
        accountService = new AccountService(session);
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
