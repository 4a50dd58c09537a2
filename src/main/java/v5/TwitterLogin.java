/*
 * Signs in through the Twitter Android SDK and then fetches the account's profile. login starts
 * authorize on the stored context, which must be an Activity, and the host Activity's
 * onActivityResult has to pass results through onActivityResult here. On success, the active
 * session's credentials are verified, and the name, user id and full-size avatar URL are handed to
 * the LoginCallback as a string map. Any failure, in either step, calls onFailure.
 */
package v5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.services.AccountService;

import app.social.model.TwitterUser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TwitterLogin {

    public interface LoginCallback {

        void onSuccess(Map<String, String> userInfo);

        void onFailure();
    }

    /**
     * Held weakly so a pending login does not keep the Activity alive; if it is collected, null is
     * passed to authorize.
     */
    final WeakReference<Context> contextRef;
    volatile TwitterAuthClient authClient;

    public TwitterLogin(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Created lazily on first use; the null check and assignment are not atomic, so volatile only
     * makes the stored instance visible across threads.
     */
    TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        return authClient;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only results carrying the auth client's own request code, and ignores the rest.
        if (requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login(final LoginCallback callback) {
        getAuthClient().authorize((Activity) contextRef.get(),
                new Callback<TwitterSession>() {
                    @Override
                    public void failure(TwitterException exception) {
                        exception.printStackTrace();
                        callback.onFailure();
                    }

                    @Override
                    public void success(Result<TwitterSession> result) {
                        String token = result.data.getToken();
                        long userId = result.data.getUserId();

                        // The account request uses the SDK's active session; the userId read here
                        // is what goes into the result map.
                        loadUserInfo(token, userId, callback);
                    }
                });
    }


        private void loadUserInfo(String token, long userId, final LoginCallback callback) {
            final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            TwitterApiClient twitterApiClient = new TwitterApiClient(session);
            AccountService accountService = twitterApiClient.getAccountService();
            accountService.verifyCredentials(false, false, false).enqueue(new Callback<TwitterUser>() {
                @Override
                public void success(Result<TwitterUser> userResult) {
                    TwitterUser user = userResult.data;
                    // Removing "_normal" turns the thumbnail URL into the full-size one, for
                    // example ".../abc_normal.jpg" becomes ".../abc.jpg".
                    String avatar = user.imageUrl.replace("_normal", "");
                    String name = user.name;

                    Map<String, String> info = new HashMap<>();
                    info.put("name", name);
                    // Map values are strings, so the numeric id is stored in decimal text form.
                    info.put("userId", "" + userId);
                    info.put("iconurl", avatar);
                    callback.onSuccess(info);
                }

                @Override
                public void failure(TwitterException exception) {
                    exception.printStackTrace();
                    callback.onFailure();
                }
            });
        }

}
