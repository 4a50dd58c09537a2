package app.connection;

/**
 * A link that takes commands to send.
 */
public abstract class BaseConnection {

    public abstract void enqueue(CommandResult command);

    public void send(CommandResult command) {
        enqueue(command);
    }
}
