package channel;

import app.connection.CommandResult;

public interface Handler2 {

    /**
     * Reports a request that failed: no reply came in time.
     */
    void sendMessage(int group, int msgId, CommandResult command);
}
