package updateui;

/**
 * The screen an UpdateChecker belongs to.
 */
public interface UpdateView {
}
