/*
 * Callback for a MediaModel being selected and select-all changing.
 */
package app.callback3;

import com.briritor.album.entity.MediaModel;

public interface MediaSelectListener {
    void onSelectAllChanged(boolean isAllSelected);

    void onMediaSelected(MediaModel model);
}
