package u5;

import android.content.Context;
import android.content.Intent;

/**
 * A third-party sign-in: start opens it, and the host activity forwards its results.
 */
public interface ShareHandler {

    void start(Context context, ShareCallback callback);

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
