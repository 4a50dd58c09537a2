/*
 * Command and reply callbacks keyed by group and message id; commands and results carry a
 * CommandResult, while messages and replies carry a MessageBase.
 */
package listener;

import app.connection.CommandResult;
import app.message.MessageBase;

/**
 * Command and reply events of a presenter.
 */
public interface PacketListener {

    void onCommand(int group, int msgId, CommandResult command);

    void onResult(int group, int msgId, CommandResult command);

    void onMessage(int group, int msgId, MessageBase message);

    void onReply(int group, int msgId, MessageBase message);
}
