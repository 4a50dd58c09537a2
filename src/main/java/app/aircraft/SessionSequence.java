package app.aircraft;

/**
 * Counts the link sessions: another session opening moves it on.
 */
public class SessionSequence {

    private int value;

    public int next() {
        return ++value;
    }
}
