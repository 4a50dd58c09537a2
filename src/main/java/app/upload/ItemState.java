package app.upload;

/**
 * Upload state of a BlackBoxItem: not sent, queued, sending, sent, failed, stopped by the user.
 */
public enum ItemState {IDLE, WAIT, LOADING, SUCCESS, FAILED, STOP}
