package app.album2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import app.adapter.MediaAdapter;
import app.callback3.IntentHandler;
import app.callback3.PlayerEventListener;

import com.briritor.album.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list's logic shared by the drone's camera list and the phone's list: the media shown,
 * the selection in edit mode, and an item deleted elsewhere (the "deleteItemAction" broadcast,
 * extra "path") leaving the list. The camera and local presenters fill and act on it.
 */
public abstract class MediaPresenter<T extends MediaModel> implements IntentHandler {
    public List<MediaModel> selectedList = new ArrayList<>();
    protected final List<MediaModel> models = new ArrayList<>();
    protected final RecyclerView recyclerView;
    protected final MediaAdapter<T> adapter;
    protected PlayerEventListener listener;
    protected final Context context;
    private boolean editMode;

    public MediaPresenter(RecyclerView recyclerView, MediaAdapter<T> adapter, PlayerEventListener listener, Context context) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Reads the camera's media list (media.list over the media channel) into models; the callback
     * hears 0 failed, 1 loaded, 2 none.
     */
    protected void loadCameraList(MediaLoadCallback callback) {
        new MediaXmlLoader<>(callback, models).start();
    }

    public void selectItem(MediaModel item) {
        if (!editMode) {
            return;
        }
        item.setSelect(!item.isSelect());
        if (item.isSelect()) {
            selectedList.add(item);
        } else {
            selectedList.remove(item);
        }
        refresh(item);
        if (listener != null) {
            listener.onProgress(selectedList.size(), 0);
        }
    }

    /**
     * Redraws the item's cell, when the item is in this list.
     */
    protected void refresh(MediaModel model) {
        int index = models.indexOf(model);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Leaving edit mode clears the selection.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (MediaModel model : selectedList) {
                model.setSelect(false);
            }
            selectedList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void reset() {
        selectedList.clear();
        models.clear();
        adapter.setData(models);
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        String path = intent.getStringExtra("path");
        for (MediaModel model : new ArrayList<>(models)) {
            if (model.getFileLocalPath() != null && model.getFileLocalPath().equals(path)) {
                onItemDeleted(model);
            }
        }
    }

    /**
     * The phone copy of a media item is gone.
     */
    protected abstract void onItemDeleted(MediaModel model);

    public abstract void deleteCameraFiles();

    public abstract void deleteLocalFiles();

    public abstract void downloadSelected();

    public abstract void cancelRequest();

    public abstract void pauseLoading();

    public void release() {
        listener = null;
    }
}
