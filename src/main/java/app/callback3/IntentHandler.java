/*
 * Handles a received Intent together with its Context.
 */
package app.callback3;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {

    void handleIntent(Context context, Intent intent);
}
