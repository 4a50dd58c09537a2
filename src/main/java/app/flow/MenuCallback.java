/*
 * Menu listener for selecting an item by name, and for reset, refresh, hide, show and back.
 */
package app.flow;

public interface MenuCallback {
    void onItemSelected(String item);
    void onReset();
    void onRefresh();
    void onHide();
    void onShow();
    void onBack();
}
