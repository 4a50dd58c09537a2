/*
 * Callback for selecting all, clearing the selection, and selection changes.
 */
package app.base2;

public interface SelectionListener {

    void onSelectAll();

    void onClearSelection();

    void onSelectChanged(boolean selected);
}
