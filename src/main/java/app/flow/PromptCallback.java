package app.flow;

/**
 * Handed to the status prompt panel by the main screen; the main screen adds nothing to it.
 */
public interface PromptCallback {
}
