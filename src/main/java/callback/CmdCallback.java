package callback;

import app.callback2.CmdResult;

/**
 * Result of one drone command with the reply it got (null when it failed).
 */
public interface CmdCallback<T> {
    void onComplete(CmdResult result, T response);
}
