package app.upload;

import java.io.File;

/**
 * A log the BlackBoxManager uploads: its file and its upload state.
 */
public interface BlackBoxItem {
    File getFile();

    ItemState getState();

    void setState(ItemState state);
}
