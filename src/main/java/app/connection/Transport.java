package app.connection;

/**
 * An open link to the aircraft.
 */
public interface Transport {
    void close();
}
