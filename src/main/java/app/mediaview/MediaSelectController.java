package app.mediaview;

import app.callback3.IntentHandler;

/**
 * Selection and deletion in an album grid. As an IntentHandler it takes the "deleteItemAction"
 * broadcast of an item deleted elsewhere (the detail pager).
 */
public interface MediaSelectController extends IntentHandler {
    void updateEditState(boolean edit);

    void selectAll();

    void cancelSelection();

    int getSelectedCount();

    void deleteSelected();

    void refresh();

    void release();
}
