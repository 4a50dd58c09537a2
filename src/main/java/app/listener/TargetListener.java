package app.listener;

import app.connection.CommandResult;
import app.message.MessageBase;

/**
 * Told of every reply (onTargetComplete) and every failed request (onTargetProgress) that is not
 * addressed to one sender.
 */
public interface TargetListener {

    void onTargetComplete(int group, int msgId, MessageBase message);

    void onTargetProgress(int group, int msgId, CommandResult command);
}
