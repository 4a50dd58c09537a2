package channel;

import app.connection.CommandResult;

public interface Sender {

    /**
     * Queues the command for the write thread.
     */
    void enqueue(CommandResult command);

    /**
     * Writes the command at once, on the caller's thread.
     */
    void sendDirect(CommandResult command);
}
