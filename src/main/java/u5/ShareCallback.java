package u5;

import java.util.Map;

/**
 * The user data a third-party sign-in returns ("name", "userId", "iconurl").
 */
public interface ShareCallback {

    void onSuccess(Map<String, String> userInfo);
}
