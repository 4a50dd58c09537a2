package app.connection;

import app.listener.TargetListener;
import app.message.MessageBase;

/**
 * The sender of commands (a presenter), told of their replies and failures by group and message
 * id; a sender that awaits none ignores them. Broadcast replies and failures, which answer no
 * request of its own, reach onNotify and onCommandTimeout.
 */
public interface Connection extends TargetListener {

    default void deliverPending(int group, int msgId, MessageBase message) {
    }

    default void deliverIncoming(int group, int msgId, CommandResult command) {
    }

    default void onCommandTimeout(int group, int msgId, CommandResult command) {
    }

    default void onNotify(int group, int msgId, MessageBase message) {
    }

    @Override
    default void onTargetComplete(int group, int msgId, MessageBase message) {
        onNotify(group, msgId, message);
    }

    @Override
    default void onTargetProgress(int group, int msgId, CommandResult command) {
        onCommandTimeout(group, msgId, command);
    }
}
