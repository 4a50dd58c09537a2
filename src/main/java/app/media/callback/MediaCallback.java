/*
 * Receives media results: each MediaModel item, progress as current and total for a tag, and a
 * failure or success for that tag.
 */
package app.media.callback;

import com.briritor.album.entity.MediaModel;

public interface MediaCallback {

    public void onItem(MediaModel medialModel);

    public void onProgress(Object tag, long current, long total);

    public void onFailure(Object tag);

    public void onSuccess(Object tag );


}
