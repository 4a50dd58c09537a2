/*
 * Connects a media album activity to the shared MediaManager. It registers itself as a
 * ToggleListener at construction and unregisters in release. On a toggle it hides the loading bar
 * on the main thread and releases the media fragment's resources. loadFile shows the bar and asks
 * the manager to remove the matching group, and the other methods pass selection and bottom-bar
 * state to the media fragment.
 */
package app.mediaview;

import android.app.Activity;
import android.view.View;

import app.callback3.ToggleListener;
import app.handler.HandlerProvider;

import album.MediaManager;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.ui.MediaActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaActivityPresenter<T extends Activity> implements ToggleListener {

    private WeakReference<T> activityRef;
    private MediaActivity activity;
    private MediaManager<MediaModel> mediaStore;

    public MediaActivityPresenter(T activity) {
        mediaStore = MediaManager.getInstance();
        activityRef = new WeakReference<>(activity);
        // The activity is cast to MediaActivity and kept strongly in this field next to the weak
        // reference, so T must be a MediaActivity at runtime or the constructor throws
        // ClassCastException.
        this.activity = (MediaActivity) activityRef.get();
        mediaStore.addListener(this);
    }

    @Override
    public void onToggle(boolean x, boolean y) {
        // The bar change is posted to the main handler, while refreshPlayer runs at once on the
        // calling thread.
        HandlerProvider.getInstance().mainHandler().post(new Runnable() {
            @Override
            public void run() {
                activity.getLoadingBar().setVisibility(View.GONE);
            }
        });
        refreshPlayer();
    }

    public void loadFile(String path) {
        File local = new File(path);
        // A missing file is skipped: the bar is not shown and nothing is removed.
        if (local.exists()) {
            activity.getLoadingBar().setVisibility(View.VISIBLE);
            mediaStore.removeGroup(local.getAbsolutePath());
        }
    }

    /**
     * Stops toggle callbacks and also clears the manager's collection and pending work.
     */
    public void release() {
        mediaStore.removeListener(this);
        mediaStore.resetCollection();
        mediaStore.clearPending();
    }

    public void setPlaybackState(boolean flag) {
        if (flag) {
            activity.getMediaFragment().selectAll();
        } else {
            activity.getMediaFragment().cancelSelection();
        }
    }

    public void updatePlayback(boolean x, boolean y) {
        activity.getMediaFragment().updateBottomState(x, y);
    }

    public void refreshPlayer() {
        activity.getMediaFragment().releaseResources();
    }
}
