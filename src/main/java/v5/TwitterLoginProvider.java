/*
 * Adapts TwitterLogin to the ShareHandler interface. start must run before handleActivityResult,
 * because twitterLogin is created only in start. Successful logins pass the user map straight to
 * the ShareCallback.
 */
package v5;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import u5.ShareCallback;
import u5.ShareHandler;

public class TwitterLoginProvider implements ShareHandler {

    ShareCallback callback;
    TwitterLogin twitterLogin;

    @Override
    public void start(Context context, ShareCallback callback) {
        this.callback = callback;

        twitterLogin = new TwitterLogin(context);
        twitterLogin.login(new TwitterLogin.LoginCallback() {
            @Override
            public void onSuccess(Map<String, String> userInfo) {
                TwitterLoginProvider.this.callback.onSuccess(userInfo);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        twitterLogin.onActivityResult(requestCode, resultCode, data);
    }
}
