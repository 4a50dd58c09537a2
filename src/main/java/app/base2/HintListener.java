/*
 * Callback for a hint showing, hiding, or changing visibility.
 */
package app.base2;

public interface HintListener {
    void onShowHint();

    void onHideHint();

    void onHintChanged(boolean showing);
}
