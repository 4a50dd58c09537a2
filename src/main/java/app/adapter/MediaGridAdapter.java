/*
 * Shows media in a grid of three row kinds: one head row at index 0, then for each day a category
 * row followed by that day's items. The three lists, displayItems (the rows as shown), mediaItems
 * (items only) and itemsByDate (rows per day), are taken from the MediaManager singleton, and
 * localMode picks which set. Adds go through requestAddItem, which posts code 6 to uiHandler;
 * handleMessage then runs addItem, which inserts into all three lists and notifies the view.
 * Removals drop rows and lower the manager's counters through updateCounts, while refresh and
 * reload re-read the lists and post code 5 to redraw.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8s21.R;

import album.MediaManager;
import app.callback3.ItemClickListener;
import app.callback3.MediaSelectListener;
import app.handler.HandlerProvider;
import app.util.DateFormatter;
import app.util.ThumbnailCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements Handler.Callback so that both handlers built in the constructor deliver their
 * messages to handleMessage.
 */
public class MediaGridAdapter<T extends MediaModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Handler.Callback {

    public static final String TAG = MediaGridAdapter.class.getName();

    /**
     * Used only to inflate the head row layout; the other layouts use the parent's context.
     */
    private Context context;

    private Handler cacheHandler;

    /**
     * Main-thread handler; every message code this class sends goes through it.
     */
    private Handler uiHandler;

    /**
     * Items only, no head or category rows; addItem keeps them ordered newest formatDate first.
     */
    private CopyOnWriteArrayList<T> mediaItems;

    /**
     * Index equals adapter position; the head row sits at 0, and each category row is followed by
     * its day's items.
     */
    private CopyOnWriteArrayList<T> displayItems;

    /**
     * Keyed by the day part of formatDate, the text before the first space; element 0 of each
     * group is its category row.
     */
    private HashMap<String, CopyOnWriteArrayList<T>> itemsByDate;

    /**
     * The only binder of rows: onBindViewHolder hands it every holder, so with none set the rows
     * stay unbound.
     */
    private ItemClickListener bodyBinder;

    /**
     * Gets onSelectAllChanged(true) when the grid has no rows, false otherwise, and
     * onMediaSelected after each add.
     */
    private MediaSelectListener emptyListener;

    private MediaManager mediaManager = MediaManager.getInstance();

    /**
     * Head and category rows take 4 spans each, item rows 1, as set in the span lookup.
     */
    private int spanCategory = 4;
    private int spanHead =4;
    private int spanBody = 1;

    /**
     * A day group smaller than this holds only its category row, so the group and that row are
     * removed.
     */
    private int minGroupSize = 2;

    private boolean localMode;

    public MediaGridAdapter(Context context, boolean local , MediaSelectListener listener) {
        // Set before reloadLists, which branches on it.
        this.localMode=local;
        this.reloadLists();
        this.context = context;
        this.cacheHandler = HandlerProvider.getInstance().newBackgroundHandler(this);
        this.uiHandler = HandlerProvider.getInstance().mainHandler(this);
        this.emptyListener=listener;
    }

    /**
     * Stamps createDate and formatDate from the file's last-modified time; when the file is
     * missing the item keeps its old dates. The pattern puts the day before the space, which is
     * what the day key splits on, and its fixed-width fields make string order match time order.
     * Selection is cleared in both cases.
     */
    private void prepareModel(T model) {
        File file = new File(model.getFileLocalPath());
        if(file.exists()) {
            long lastModified = file.lastModified();
            model.setCreateDate(lastModified);
            model.setFormatDate(DateFormatter.formatWithPattern(lastModified, "yyyy.MM.dd HH:mm:ss"));
        }
        model.setSelect(false);
    }

    private void reloadLists() {
        // In local mode mediaItems is replaced only when the manager's list is not null; otherwise
        // the earlier list stays. The other mode replaces all three.
        if(localMode) {
            this.displayItems = this.mediaManager.getCurrentMedia();
            this.itemsByDate = this.mediaManager.getAllGroups();
            if(this.mediaManager.getMediaList()!=null) {
                this.mediaItems = this.mediaManager.getMediaList();
            }
        }else{
            this.displayItems = this.mediaManager.getPendingMedia();
            this.itemsByDate = this.mediaManager.getGroupMap();
            this.mediaItems = this.mediaManager.getLoadedMedia();
        }
    }

    private boolean isCategoryAt(int index) {
        // False for a null or empty list or a negative index; callers pass adapter positions,
        // which must be below the list size.
        return displayItems != null && displayItems.size() > 0 && index >= 0 && displayItems.get(index).isCategory();
    }

    private boolean isHeadViewAt(int index) {
        return displayItems != null && displayItems.size() > 0 && index >= 0 && displayItems.get(index).isHeadView();
    }

    /**
     * A null list counts as empty, the same as a list of size 0.
     */
    private void updateEmptyState() {
        if(displayItems!=null) {
            if(displayItems.size()==0) {
                if(emptyListener != null) {
                    emptyListener.onSelectAllChanged(true);
                }
            }else{
                if(emptyListener != null) {
                    emptyListener.onSelectAllChanged(false);
                }
            }
        }else{
            if(emptyListener != null) {
                emptyListener.onSelectAllChanged(true);
            }
        }
    }

    /**
     * Head and category rows change no counters. Videos and other items count separately, each
     * mode using its own pair of counters. When both reach zero the grid is empty: local mode also
     * reports rows 0 and 1 (the head and the last category row) as removed before resetting.
     */
    private void updateCounts(MediaModel model, boolean increment) {
        if(!model.isCategory() && !model.isHeadView()) {
            int delta;
            if(increment) {
                delta=1;
            }else {
                delta=-1;
            }
            if(localMode) {
                if(model.isVideo()) {
                    MediaManager.getInstance().setCacheSize(MediaManager.getInstance().getCachedCount()+delta);
                }else{
                    MediaManager.getInstance().setMaxSize(MediaManager.getInstance().getTotalCount()+delta);
                }
                if(MediaManager.getInstance().getTotalCount() == 0 && MediaManager.getInstance().getCachedCount()==0) {
                    this.notifyItemRangeRemoved(0, 2);
                    MediaManager.getInstance().resetLocal();
                    updateEmptyState();
                }

            }else {
                if(model.isVideo()) {
                    MediaManager.getInstance().setThreshold(MediaManager.getInstance().getLoadedCount()+delta);
                }else{
                    MediaManager.getInstance().setMinCount(MediaManager.getInstance().getPendingCount()+delta);
                }
                if(MediaManager.getInstance().getPendingCount() == 0 && MediaManager.getInstance().getLoadedCount()==0) {
                    MediaManager.getInstance().resetCollection();
                    updateEmptyState();
                }
            }
            // Code 0xB with arg1 0 makes handleMessage call notifyItemChanged(0), redrawing the
            // head row after every counter change.
            Message msg = Message.obtain();
            msg.what = 0xB;
            msg.arg1 = 0;
            this.uiHandler.sendMessage(msg);
        }
    }

    /**
     * Runs when code 6 is handled, on uiHandler's thread. It inserts into mediaItems, the day
     * group and displayItems, then handles code 7 at once so the view is notified before it next
     * reads them.
     */
    public void addItem(T item) {
        int position = 0;
        int start = 0;
        int count = 1;
        this.prepareModel(item);
        if(item != null) {
            // Counts the leading entries whose formatDate sorts at or above the new one, so
            // inserting at that index keeps mediaItems newest first; an item with an equal date
            // goes after the ones already there.
            int index = 0;
            for(T entry : this.mediaItems) {
                if(item.getFormatDate().compareTo(entry.getFormatDate()) <= 0) {
                    index+=1;
                }else{
                    break;
                }
            }
            mediaItems.add(index, item);
            updateCounts(item, true);
            // The day part of formatDate, used as the group key and matched again in removeItem
            // and deleteItem.
            String dateKey = item.getFormatDate().split(" ")[0];
            if(!itemsByDate.containsKey(dateKey)) {
                CopyOnWriteArrayList<T> newGroup = new CopyOnWriteArrayList<>();
                int offset = 0;
                // offset totals the rows of groups whose day sorts after the new day. The map keeps
                // the days in the order they came, so every group is looked at. The +1 below
                // skips the head view at index 0.
                for(Map.Entry<String, CopyOnWriteArrayList<T>> group : itemsByDate.entrySet()) {
                    if(dateKey.compareTo(group.getKey()) < 0) {
                        offset += group.getValue().size();
                    }
                }
                // The first row of an empty grid: the head row is added too, start stays 0 and
                // count is 3, covering head, category and item.
                if(displayItems.size()==0) {
                    MediaModel headRow = new MediaModel();
                    headRow.setHeadView(true);
                    displayItems.add(0, (T)headRow);
                    position = offset + 1;
                    count = 3;
                    if(!localMode) {
                        MediaManager.getInstance().setPaused(true);
                    }else{
                        MediaManager.getInstance().setEnabled(true);
                    }
                }else {
                    // Worked case: rows are head, one day's category and two items; a new day that
                    // sorts before it gives offset 3 (that group's size), so the category goes to
                    // 4, the item to 5, and rows 4 and 5 are reported inserted.
                    position = offset + 1;
                    start = position;
                    count = 2;
                }
                MediaModel header = new MediaModel();
                header.setCategory(true);
                header.setFormatDate(item.getFormatDate());
                newGroup.add((T)header);
                newGroup.add(item);
                displayItems.add(position, (T)header);
                displayItems.add(position + 1, item);
                // The new group stores the same category object placed in displayItems, so
                // indexOf(existing.get(0)) finds that row later.
                itemsByDate.put(dateKey, newGroup);
            }else {
                CopyOnWriteArrayList<T> existing = itemsByDate.get(dateKey);
                if(existing.size() > 0) {
                    // For an existing day, the item goes directly under its category row, so the
                    // newest is first within the day.
                    int headerPos = displayItems.indexOf(existing.get(0));
                    existing.add(item);
                    // count stays 1 here, so only this row is reported inserted.
                    displayItems.add(headerPos + 1, item);
                    start = headerPos + 1;
                }
            }
        }
        Message addMsg = Message.obtain();
        addMsg.what = 7;
        // arg1 and arg2 are the first row and the number of rows inserted: the head, category and
        // item rows from 0 for the first item, the category and item rows for a new day, or the
        // item row alone.
        addMsg.arg1 = start;
        addMsg.arg2 = count;
        addMsg.obj = item;
        handleMessage(addMsg);
    }


    /**
     * Null items stop here. Others go to uiHandler as code 6 so addItem runs on the thread that
     * reads the lists, not the caller's.
     */
    public void requestAddItem(T item) {
        if(item== null) {
            return;
        }
        Message msg = new Message();
        msg.what = 6;
        msg.obj = item;
        uiHandler.sendMessage(msg);
    }

    @Override
    public int getItemViewType(int position) {
        // The head row is checked first; the same codes 0x30, 0x10 and 0x20 pick layouts in
        // onCreateViewHolder.
        if(isHeadViewAt(position)) {
            return 0x30;
        }
        if(isCategoryAt(position)) {
            return 0x10;
        }
        return 0x20;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Code 5 redraws everything and reports the empty state; 6 runs addItem; 7 reports the
        // inserted range and the added item; 0xB redraws the row in arg1. Every code, known or
        // not, returns true.
        if(message.what==0x5) {
            updateEmptyState();
            notifyDataSetChanged();
        } else if (message.what == 6) {
            addItem((T)(MediaModel)message.obj);
        } else if(message.what == 7) {
            this.notifyRangeInserted(message.arg1, message.arg2);
             emptyListener.onMediaSelected((MediaModel)message.obj);
        }else if(message.what == 0xB) {
            this.notifyItemChanged(message.arg1);
        }
         return true;
    }

    public void refresh() {
        // The lists are re-read at once on the calling thread; the redraw runs later when
        // uiHandler handles code 5.
        this.reloadLists();
        this.uiHandler.sendEmptyMessage(5);
    }

    /**
     * Removes by object, not by index, from both lists. The notifies use the rows' indexes in
     * displayItems.
     */
    public void removeItem(int index) {
        MediaModel item = displayItems.get(index);
        String localPath = item.getFileLocalPath();
        // Computed before the removal, while the item is still at hand.
        String dateKey = item.getFormatDate().split(" ")[0];
        this.mediaItems.remove(item);
        this.displayItems.remove(item);
        this.notifyItemRemoved(index);
        updateCounts(item, false);
        if(this.itemsByDate != null && localPath != null) {
            CopyOnWriteArrayList<T> group = itemsByDate.get(dateKey);
            if(group!= null) {
                // A CopyOnWriteArrayList iterator walks a snapshot, so removing from the group
                // inside the loop does not throw. Every entry with the same local path is removed.
                for(MediaModel g : group) {
                    if(g != null && localPath.equals(g.getFileLocalPath())) {
                        group.remove(g);
                    }
                }
                if(group.size() < minGroupSize) {
                    itemsByDate.remove(group.get(0).getFormatDate().split(" ")[0]);
                    // The category row's index is read before removing it, so the notify names the
                    // row where it sat.
                    int categoryIndex = displayItems.indexOf(group.get(0));
                    displayItems.remove(group.get(0));
                    notifyItemRemoved(categoryIndex);
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        GridLayoutManager layoutManager = null;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is set only for a GridLayoutManager.
        if(manager instanceof GridLayoutManager) {
            layoutManager = (GridLayoutManager) manager;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Head and category rows span 4 columns, item rows 1, so each day's items
                    // start on a new line under their category row.
                    if(isHeadViewAt(position)) {
                        return MediaGridAdapter.this.spanHead;
                    }
                    return isCategoryAt(position) ? MediaGridAdapter.this.spanCategory : MediaGridAdapter.this.spanBody;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(this.bodyBinder != null) {
            this.bodyBinder.onItemClick(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == 0x30) {
            View view = LayoutInflater.from(context).inflate(R.layout.x8s21_recyleview_head, parent, false);
            holder = new HeadViewHolder(view);
        }else if(viewType == 0x10) {
            // Category and item rows inflate with the parent's context; the head row uses the
            // adapter's context.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_panel_view_holder, parent, false);
            holder = new TitleDescriptionViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_body_view_holder, parent, false);
            holder = new PhotoViewHolder(view);
        }
        return holder;
    }

    /**
     * Unlike removeItem it removes by position, and only from displayItems and the day group, not
     * from mediaItems; it also drops the item's thumbnail from ThumbnailCache.
     */
    public void deleteItem(int position) {
        MediaModel item = this.displayItems.get(position);
        if(item != null) {
            String formatDate = item.getFormatDate();
            String localPath = item.getFileLocalPath();
             ThumbnailCache.getInstance().remove(item.getThumLocalFilePath());
             displayItems.remove(position);
             updateCounts(item, false);
             notifyItemRemoved(position);

            if(this.itemsByDate != null && localPath != null) {
                CopyOnWriteArrayList<T> group = itemsByDate.get(formatDate.split(" ")[0]);
                if(group!= null) {
                    for(MediaModel g : group) {
                        if(g != null && localPath.equals(g.getFileLocalPath())) {
                            group.remove(g);
                        }
                    }
                    if(group.size() < minGroupSize) {
                        itemsByDate.remove(formatDate.split(" ")[0]);
                        if(group.size() < minGroupSize) {
                            // The group is down to its category row, which sits directly above the
                            // removed item at position - 1, so that row goes too, and the day
                            // leaves the map. The rows after it move up and are bound again.
                            int previous = position -1;
                            // Worked case: rows head, category, item; deleting position 2 leaves
                            // head and category, the group drops to just its category row,
                            // previous is 1, so the category row goes and the range change from 1
                            // covers 0 rows.
                            if(previous < displayItems.size()) {
                                displayItems.remove(previous);
                                notifyItemRemoved(previous);
                                notifyItemRangeChanged(previous, displayItems.size()-previous);
                            }else{
                               displayItems.remove(displayItems.size()-1);
                               notifyItemRemoved(displayItems.size()-1);
                            }

                        }
                        updateEmptyState();
                        return;
                    }
                }
            }
            updateEmptyState();
            // Rows from position on have moved up one, so they are bound again with their new
            // indexes.
            notifyItemRangeChanged(position, displayItems.size() - position);

        }
    }

    private void notifyRangeInserted(int start, int count) {
        this.notifyItemRangeInserted(start,count);
    }

    @Override
    public int getItemCount() {
        // No list yet means no rows.
        if(this.displayItems == null) {
            return 0;
        }
        return this.displayItems.size();
    }

    /**
     * Re-reads the lists from MediaManager and redraws everything, as refresh does.
     */
    public void reload() {
        this.reloadLists();
        this.uiHandler.sendEmptyMessage(5);
    }

    public void release() {

    }

    public void setBodyBinder(ItemClickListener callback) {
        this.bodyBinder = callback;
    }
    /**
     * Only redraws; unlike refresh it neither re-reads the lists nor reports the empty state.
     */
    public void refreshDisplay() {
         notifyDataSetChanged();
    }
}
