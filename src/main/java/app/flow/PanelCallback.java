package app.flow;

/**
 * Told when the drone-state page's "more" entry is clicked.
 */
public interface PanelCallback {
    void onMoreClick();
}
