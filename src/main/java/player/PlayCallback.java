package player;

/**
 * What the main screen hands the live-stream player with the stream's address; the main screen
 * adds nothing to it.
 */
public interface PlayCallback {
}
