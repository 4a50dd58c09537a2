/*
 * Reads the album folder once when built and gives each photo or video to the adapter. It then
 * binds grid cells on request, reading MediaManager's row list by grid position and its loaded
 * list as the items to select, count and delete. All cell listeners share editMode. Each selection
 * change reports the counts to the PlayerEventListener and redraws the adapter. release empties
 * the shared lists and drops the listener.
 */
package app.mediaview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.ui.MediaDetailActivity;
import com.briritor.album.ui.VideoPlayActivity;

import java.io.File;
import java.util.List;

import album.MediaFileFilter;
import album.MediaManager;
import album.MediaSourceHolder;
import app.adapter.MediaGridAdapter;
import app.adapter.PhotoViewHolder;
import app.adapter.TitleDescriptionViewHolder;
import app.callback3.ItemClickListener;
import app.callback3.PlayerEventListener;
import app.util.FileDeleter;
import app.util.FrescoImageLoader;
import app.util.StoragePaths;

/**
 * The phone album: fills the grid with the photos and videos in the album folder, binds its
 * cells, opens an item (photo pager or video player), and selects and deletes items. A long
 * press starts selecting.
 */
public class LocalMediaSelectController<T extends MediaModel> implements MediaSelectController, ItemClickListener {
    private RecyclerView recyclerView;
    private MediaGridAdapter<T> adapter;
    /**
     * Gets the selected and total counts on each change, onComplete when a long press starts
     * selecting, and onCancel after a delete; each call is skipped while it is null.
     */
    private PlayerEventListener listener;
    private Context context;
    /**
     * The shared MediaManager instance; rows() and media() read its lists.
     */
    private MediaManager<T> store = MediaManager.getInstance();
    /**
     * True while selecting. A long press or updateEditState(true) sets it; updateEditState(false)
     * and deleteSelected clear it. Cell listeners read it when tapped, not when bound.
     */
    private boolean editMode;

    public LocalMediaSelectController(RecyclerView recyclerView, MediaGridAdapter<T> adapter, PlayerEventListener listener, Context context) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.listener = listener;
        this.context = context;
        // This is set on every construction, so the last controller built decides the current
        // source.
        MediaSourceHolder.currentSource = MediaSourceHolder.SourceType.LOCAL_MEDIA_LIB;
        loadLocalMedia(adapter);
    }

    /**
     * Adds every photo and video of the phone's album folder to the grid; the adapter sorts them
     * by date.
     */
    public static <T extends MediaModel> void loadLocalMedia(MediaGridAdapter<T> adapter) {
        // listFiles returns null when the path is not a readable directory, so a missing album
        // folder leaves the grid empty instead of failing.
        File[] files = new File(StoragePaths.getLocalMediaPath()).listFiles();
        if (files == null) {
            return;
        }
        MediaFileFilter filter = MediaFileFilter.getInstance();
        for (File file : files) {
            String name = file.getName();
            // Subfolders are skipped, and so are files whose names the filter takes as neither
            // video nor image; the filter sees only the name.
            if (!file.isFile() || !(filter.isVideoFile(name) || filter.isImageFile(name))) {
                continue;
            }
            MediaModel model = new MediaModel();
            model.setName(name);
            model.setVideo(filter.isVideoFile(name));
            model.setFileSize(file.length());
            model.setLocalFileDir(file.getParent());
            model.setFileLocalPath(file.getPath());
            // The file path serves as thumbnail and URL, and the model is marked as downloaded;
            // bindMedia hides every download view for these items.
            model.setThumLocalFilePath(file.getPath());
            model.setFileUrl(file.getPath());
            model.setDownLoadOriginalFile(true);
            adapter.requestAddItem((T) model);
        }
    }

    /**
     * Indexed by grid position, since onItemClick reads it with the adapter position; it can hold
     * title rows as well as media.
     */
    private List<T> rows() {
        return store.getPendingMedia();
    }

    /**
     * The media that selection, counting, deletion and the photo pager index all walk.
     */
    private List<T> media() {
        return store.getLoadedMedia();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, final int position) {
        // This binds a cell rather than handling a click; the model's item position is updated to
        // the bound position first.
        final T model = rows().get(position);
        model.setItemPosition(position);
        if (holder instanceof TitleDescriptionViewHolder) {
            TitleDescriptionViewHolder title = (TitleDescriptionViewHolder) holder;
            // Shows the part of the format date before its first space, so a format date "A B"
            // gives the title "A".
            title.titleView.setText(model.getFormatDate().split(" ")[0]);
            // The day's select-all button shows only in edit mode; its click reads the day again
            // from the model captured at bind time.
            title.selectAllButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            title.selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDay(model.getFormatDate().split(" ")[0]);
                }
            });
        } else if (holder instanceof PhotoViewHolder) {
            bindMedia((PhotoViewHolder) holder, model);
        }
    }

    private void bindMedia(PhotoViewHolder holder, final T model) {
        // Thumbnails are decoded at 200 by 200 from the local path given as a file URI.
        FrescoImageLoader.loadImage(holder.thumbnail, "file://" + model.getThumLocalFilePath(), 200, 200);
        holder.videoFlag.setVisibility(model.isVideo() ? View.VISIBLE : View.GONE);
        // The tick and mask need both edit mode and a selected item, so a flag left set is not
        // drawn outside edit mode.
        holder.selectedIcon.setVisibility(editMode && model.isSelect() ? View.VISIBLE : View.GONE);
        holder.selectMask.setVisibility(editMode && model.isSelect() ? View.VISIBLE : View.GONE);
        // Local files have no download, so the four download views stay hidden.
        holder.downloadMask.setVisibility(View.GONE);
        holder.downloaded.setVisibility(View.GONE);
        holder.downloadStateView.setVisibility(View.GONE);
        holder.downloadState.setVisibility(View.GONE);
        holder.fileSize.setText(android.text.format.Formatter.formatFileSize(context, model.getFileSize()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    model.setSelect(!model.isSelect());
                    selectionChanged();
                } else {
                    open(model);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press in edit mode changes nothing. Returning true consumes the press
                // either way, so Android does not also deliver a click.
                if (!editMode) {
                    editMode = true;
                    model.setSelect(true);
                    selectionChanged();
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
                return true;
            }
        });
    }

    private void open(T model) {
        Intent intent;
        if (model.isVideo()) {
            intent = new Intent(context, VideoPlayActivity.class);
            intent.putExtra("videoPlayUrl", model.getFileLocalPath());
        } else {
            intent = new Intent(context, MediaDetailActivity.class);
            // The pager opens at the index in media(), not the grid position, because rows() can
            // also hold title rows; indexOf gives -1 when the item is not there.
            intent.putExtra("selectPosition", media().indexOf(model));
        }
        context.startActivity(intent);
    }

    private void selectDay(String day) {
        for (T model : media()) {
            // A prefix match on the format date: every item whose date string begins with the day
            // is selected, and the others keep their state.
            if (model.getFormatDate().startsWith(day)) {
                model.setSelect(true);
            }
        }
        selectionChanged();
    }

    private void selectionChanged() {
        if (listener != null) {
            // Reports selected against total from media(); getSelectedCount walks the whole list
            // on each call.
            listener.onProgress(getSelectedCount(), media().size());
        }
        adapter.refreshDisplay();
    }

    @Override
    public void updateEditState(boolean edit) {
        editMode = edit;
        // Entering edit mode keeps any selection flags and only redraws; leaving clears every
        // flag, which also redraws and reports.
        if (!edit) {
            cancelSelection();
        } else {
            adapter.refreshDisplay();
        }
    }

    @Override
    public void selectAll() {
        for (T model : media()) {
            model.setSelect(true);
        }
        selectionChanged();
    }

    @Override
    public void cancelSelection() {
        for (T model : media()) {
            model.setSelect(false);
        }
        selectionChanged();
    }

    @Override
    public int getSelectedCount() {
        int count = 0;
        for (T model : media()) {
            if (model.isSelect()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deletes the selected files from the phone and their items from the grid, then ends
     * selecting.
     */
    @Override
    public void deleteSelected() {
        // Each selected file is deleted by its local path and then its row is removed; an item not
        // found in rows() is deleted but leaves the grid unchanged.
        for (T model : media()) {
            if (model.isSelect()) {
                FileDeleter.getInstance().delete(model.getFileLocalPath());
                removeFromGrid(model);
            }
        }
        // Selecting ends after the delete; selectionChanged reports the new counts before onCancel
        // is sent.
        editMode = false;
        selectionChanged();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void removeFromGrid(MediaModel model) {
        // Found with indexOf. The index is written to the model before the adapter removes that
        // row, and an item not in rows() is ignored.
        int index = rows().indexOf(model);
        if (index >= 0) {
            model.setItemPosition(index);
            adapter.removeItem(index);
        }
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // Without a "deleteItem" extra the intent does nothing.
        MediaModel model = (MediaModel) intent.getSerializableExtra("deleteItem");
        if (model != null) {
            removeFromGrid(model);
        }
    }

    @Override
    public void refresh() {
        // Posted to the RecyclerView, so the count report and redraw run on the main thread after
        // work already queued there.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                selectionChanged();
            }
        });
    }

    /**
     * The lists are shared through MediaManager, so they are emptied for the next opening.
     */
    @Override
    public void release() {
        store.resetCollection();
        // With the listener gone, later selection changes still redraw but report nothing.
        listener = null;
    }
}
