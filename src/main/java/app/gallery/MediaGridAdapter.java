/*
 * Feeds a grid from lists held by MediaManager, and localOnly picks which of its two list sets
 * initLists takes. items holds the shown rows: one head row, a category row per day and the media
 * cells. allMedia holds the media, and groupedMedia maps each day to its category row followed by
 * that day's media. addMedia inserts into all three lists and then reports the inserted range,
 * while removeAt and deleteItem drop a day's category row once no media is left under it.
 * updateCounts keeps MediaManager's counters in step on both paths.
 */
package app.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8s.R;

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

public class MediaGridAdapter<T extends MediaModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Handler.Callback {


    public static final String TAG = MediaGridAdapter.class.getName();
    /**
     * Through the lookup set in onAttachedToRecyclerView, head and category rows ask for four
     * spans and each media cell for one.
     */
    private int categorySpan = 4;
    private int headSpan = 4;
    private int bodySpan = 1;
    /**
     * A day's group holds its category row plus its media, so a size below two means only the
     * category row is left.
     */
    private int minGroupSize = 2;
    private MediaManager mediaCache = MediaManager.getInstance();
    private Handler addHandler;
    private Handler eventHandler;
    private MediaSelectListener listener;
    private CopyOnWriteArrayList<T> items;
    private CopyOnWriteArrayList<T> allMedia;
    /**
     * Keyed by the day part of formatDate, the text before the first space. Each list starts with
     * its category row.
     */
    private HashMap<String, CopyOnWriteArrayList<T>> groupedMedia;
    private ItemClickListener bindListener;
    private boolean localOnly;
    private Context context;


    public MediaGridAdapter(Context context, boolean localOnly, MediaSelectListener listener) {
        this.localOnly = localOnly;
        this.initLists();
        this.context = context;
        // Both handlers deliver to this adapter's handleMessage. ADD_MEDIA_MESSAGE goes to
        // eventHandler, so addMedia changes the lists on the main thread that reads them and
        // handles its view update there at once.
        addHandler = HandlerProvider.getInstance().newBackgroundHandler(this);
        eventHandler = HandlerProvider.getInstance().mainHandler(this);
        this.listener = listener;
    }


    /**
     * When the file exists, sets the create date and formatDate from the file's modification time;
     * otherwise formatDate stays as it was. The zero-padded yyyy.MM.dd HH:mm:ss pattern makes
     * string order match time order, and the compareTo calls in addMedia rely on that.
     */
    private void prepareModel(T model) {
        File file = new File(model.getFileLocalPath());
        if (file.exists()) {
            long lastModify = file.lastModified();
            model.setCreateDate(lastModify);
            model.setFormatDate(DateFormatter.formatWithPattern(lastModify, "yyyy.MM.dd HH:mm:ss"));
        }
        model.setSelect(false);
    }


    /**
     * Swaps in the list references for the chosen source. In local mode, if getMediaList returns
     * null, allMedia keeps the list it already had.
     */
    private void initLists() {
        if (localOnly) {
            this.items = mediaCache.getCurrentMedia();
            this.groupedMedia = mediaCache.getAllGroups();
            if (mediaCache.getMediaList() != null) {
                this.allMedia = mediaCache.getMediaList();
            }
        } else {
            this.items = mediaCache.getPendingMedia();
            this.groupedMedia = mediaCache.getGroupMap();
            this.allMedia = mediaCache.getLoadedMedia();
        }
    }


    /**
     * False when items is null or empty or position is negative; otherwise the category flag of
     * the row at position.
     */
    private boolean isCategoryAt(int position) {
        return this.items != null && items.size() > 0 && position >= 0 && items.get(position).isCategory();
    }

    private boolean isHeadViewAt(int position) {
        return this.items != null && items.size() > 0 && position >= 0 && items.get(position).isHeadView();
    }


    /**
     * Passes true to the listener when items is null or empty, false otherwise.
     */
    private void updateEmptyState() {
        if (this.items != null) {
            if (this.items.size() == 0) {
                if (listener != null) {
                    listener.onSelectAllChanged(true);
                }
            } else {
                if (listener != null) {
                    listener.onSelectAllChanged(false);
                }
            }
        } else {
            if (listener != null) {
                listener.onSelectAllChanged(true);
            }
        }
    }


    /**
     * Head and category rows change no counter. Videos adjust the cached count in local mode and
     * the loaded count otherwise; other media adjust the total count and the pending count
     * respectively. Only in local mode does reaching zero on both counters also report rows 0 and
     * 1 as removed.
     */
    private void updateCounts(MediaModel model, boolean add) {
        if (model.isCategory() || model.isHeadView()) {
            return;
        }
        int delta = add ? 1 : -1;
        if (this.localOnly) {
            if (model.isVideo()) {
                MediaManager.getInstance().setCacheSize(MediaManager.getInstance().getCachedCount() + delta);
            } else {
                MediaManager.getInstance().setMaxSize(MediaManager.getInstance().getTotalCount() + delta);
            }
            if (MediaManager.getInstance().getTotalCount() == 0 && MediaManager.getInstance().getCachedCount() == 0) {
                notifyItemRangeRemoved(0, 2);
                MediaManager.getInstance().resetLocal();
                updateEmptyState();
            }
        } else {
            if (model.isVideo()) {
                MediaManager.getInstance().setThreshold(MediaManager.getInstance().getLoadedCount() + delta);
            } else {
                MediaManager.getInstance().setMinCount(MediaManager.getInstance().getPendingCount() + delta);
            }
            if (MediaManager.getInstance().getPendingCount() == 0 && MediaManager.getInstance().getLoadedCount() == 0) {
                MediaManager.getInstance().resetCollection();
                updateEmptyState();
            }
        }
        // Refreshes row 0, the head row, through the main handler.
        Message message = Message.obtain();
        message.what = this.UPDATE_BODY_VIEW_HOLDER;
        message.arg1 = 0;
        eventHandler.sendMessage(message);
    }


    /**
     * Runs on the caller's thread. The media goes into allMedia ahead of the first entry with an
     * older date, so entries with an equal date stay ahead of it. The counters are updated before
     * the media joins its day's group and items.
     */
    public void addMedia(T media) {
        prepareModel(media);
        int divider = 0;
        int start = 0;
        int count = 1;
        if (media != null) {
            int mediaPointer = 0;
            for (T m : allMedia) {
                if (media.getFormatDate().compareTo(m.getFormatDate()) > 0) {
                    break;
                }
                mediaPointer++;
            }
            allMedia.add(mediaPointer, media);
            updateCounts(media, true);

            String mediaDay = media.getFormatDate().split(" ")[0];

            // For a new day, divider becomes the insert index of the new category row. It adds the
            // sizes of the groups of every day later than mediaDay, which the map holds in the
            // order they came, plus one for the head row.
            if (!groupedMedia.containsKey(mediaDay)) {
                CopyOnWriteArrayList<T> group = new CopyOnWriteArrayList<>();

                for (Map.Entry<String, CopyOnWriteArrayList<T>> entry : groupedMedia.entrySet()) {
                    String day = entry.getKey();
                    if (mediaDay.compareTo(day) < 0) {
                        CopyOnWriteArrayList<T> groupBucket = entry.getValue();
                        divider += groupBucket.size();
                    }
                }
                // Example: with the head row and two later days of three and two rows already
                // shown, divider is 3 + 2 + 1 = 6. The category goes to row 6 and the media to row
                // 7, and start 6 with count 2 is reported. With no rows and no groups yet, the
                // head goes to row 0, the category and media to rows 1 and 2, and start 0 with
                // count 3 is reported.
                if (items.size() == 0) {
                    MediaModel head = new MediaModel();
                    head.setHeadView(true);
                    items.add(0, (T) head);
                    divider++;
                    count = 3;
                    if (!localOnly) {
                        MediaManager.getInstance().setPaused(true);
                    } else {
                        MediaManager.getInstance().setEnabled(true);
                    }
                } else {
                    divider++;
                    start = divider;
                    count = 2;
                }
                MediaModel category = new MediaModel();
                category.setCategory(true);
                category.setFormatDate(media.getFormatDate());
                group.add((T) category);
                group.add(media);
                items.add(divider, (T) category);
                items.add(divider + 1, media);
                groupedMedia.put(mediaDay, group);
            } else {
                CopyOnWriteArrayList<T> parentGroup = groupedMedia.get(mediaDay);
                if (parentGroup.size() > 0) {
                    // The group's first entry is its category row, so the media goes right under
                    // it, first among that day's rows whatever its time.
                    int categoryPointer = items.indexOf(parentGroup.get(0));
                    parentGroup.add(media);
                    items.add(categoryPointer + 1, media);
                    start = categoryPointer + 1;
                }
            }
        }
        // arg1 and arg2 are the first row and the number of rows inserted: the head, category and
        // media rows from 0 for the first media, the category and media rows for a new day, or the
        // media row alone.
        Message message = Message.obtain();
        message.what = this.ADD_MODEL_MESSAGE;
        message.arg1 = start;
        message.arg2 = count;
        message.obj = media;
        // Called directly rather than sent, so the insert is reported in the same call that
        // changed the lists.
        handleMessage(message);
    }

    public void postAdd(T media) {
        if (media == null) {
            return;
        }
        Message message = new Message();
        message.what = this.ADD_MEDIA_MESSAGE;
        message.obj = media;
        eventHandler.sendMessage(message);
    }

    /**
     * These codes must match onCreateViewHolder, where any code other than 48 and 16 makes a media
     * cell. The head check runs before the category check.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeadViewAt(position)) {
            // header row
            return 48;
        } else if (isCategoryAt(position)) {
            // date category row
            return 16;
        } else {
            // media cell
            return 32;
        }
    }

    /**
     * ADD_MODEL_MESSAGE is built and handled within addMedia itself; the other codes are sent to
     * eventHandler.
     */
    private final int ADD_MEDIA_MESSAGE = 0x06;
    private final int RELOAD = 0x05;
    private final int ADD_MODEL_MESSAGE = 0x07;
    private final int UPDATE_BODY_VIEW_HOLDER = 0x0B;

    /**
     * Returns true for every code, including codes it does not handle.
     */
    @Override
    public boolean handleMessage(Message message) {

        if (message.what == RELOAD) {
            updateEmptyState();
            notifyDataSetChanged();
        } else if (message.what == ADD_MEDIA_MESSAGE) {
            MediaModel media = (MediaModel) message.obj;
            addMedia((T) media);
        } else if (message.what == ADD_MODEL_MESSAGE) {
            notifyInserted(message.arg1, message.arg2);
            listener.onMediaSelected((MediaModel) message.obj);
        } else if (message.what == UPDATE_BODY_VIEW_HOLDER) {
            notifyItemChanged(message.arg1);
        }
        return true;
    }

    /**
     * Fetches the list references again at once and then posts the full rebind, so the view
     * redraws on the main thread after the swap.
     */
    public void reload() {
        this.initLists();
        eventHandler.sendEmptyMessage(RELOAD);
    }


    /**
     * Removes by object and notifies at the rows' indexes in items. If the
     * day's group falls below minGroupSize (2), for example [category, photo] after removing the
     * photo, only the category row is left, and it is dropped from groupedMedia and items.
     */
    public void removeAt(int position) {
        MediaModel model = items.get(position);
        String localPath = model.getFileLocalPath();
        String formatDate = model.getFormatDate();
        String day = formatDate.split(" ")[0];
        // Both removals go by object, while notifyItemRemoved uses the original position.
        allMedia.remove(model);
        items.remove(model);
        notifyItemRemoved(position);
        updateCounts(model, false);
        if (groupedMedia != null && localPath != null) {
            CopyOnWriteArrayList<T> bucket = groupedMedia.get(day);
            if (bucket != null) {
                // Removing inside the for-each works because a CopyOnWriteArrayList iterator walks
                // a snapshot. Every entry with the same file path is removed.
                for (MediaModel md : bucket) {
                    if (md != null && localPath.equals(md.getFileLocalPath())) {
                        bucket.remove(md);
                    }
                }
                if (bucket.size() < minGroupSize) {
                    groupedMedia.remove(bucket.get(0).getFormatDate().split(" ")[0]);
                    // The index is read before the category row is removed, so the notification
                    // names the row where it stood.
                    int categoryIndex = items.indexOf(bucket.get(0));
                    items.remove(bucket.get(0));
                    notifyItemRemoved(categoryIndex);
                }
            }
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (isHeadViewAt(position)) {
                                return headSpan;
                            } else if (isCategoryAt(position)) {
                                return categorySpan;
                            }
                            return bodySpan;
                        }
                    });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.bindListener != null) {
            this.bindListener.onItemClick(holder, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The head row is inflated with the adapter's context; the other rows use the parent's
        // context.
        if (viewType == 48) {
            View view = LayoutInflater.from(context).inflate(R.layout.x8_recyleview_head, parent, false);
            return new VideoCountViewHolder(view);
        }
        RecyclerView.ViewHolder holder;
        if (viewType == 16) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8_panel_view_holder, parent, false);
            holder = new SelectAllViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8_body_view_holder, parent, false);
            holder = new MediaViewHolder(view);
        }
        return holder;
    }


    public void deleteItem(int position) {
        MediaModel model = items.get(position);
        if (model != null) {
            String formatDate = model.getFormatDate();
            String localPath = model.getFileLocalPath();
            // Unlike removeAt, this removes by index and also drops the thumbnail from
            // ThumbnailCache.
            ThumbnailCache.getInstance().remove(model.getThumLocalFilePath());
            items.remove(position);
            updateCounts(model, false);
            notifyItemRemoved(position);
            if (groupedMedia != null && localPath != null) {
                CopyOnWriteArrayList<T> bucket = groupedMedia.get(formatDate.split(" ")[0]);
                if (bucket != null) {
                    for (MediaModel md : bucket) {
                        if (md != null && localPath.equals(md.getFileLocalPath())) {
                            bucket.remove(md);
                        }
                    }
                    // Once the group is below two, the row before position is taken as the day's
                    // category row, and the day leaves the map. The rows after it move up and are
                    // bound again.
                    if (bucket.size() < minGroupSize) {
                        groupedMedia.remove(formatDate.split(" ")[0]);
                        if (bucket.size() < minGroupSize) {
                            // Example: for rows [head, category A, photo, category B, video] and
                            // position 4, group B keeps only its category. Row 3 is removed, and
                            // the range change from row 3 covers 3 - 3 = 0 rows.
                            int previousPosition = position - 1;
                            if (previousPosition < items.size()) {
                                items.remove(previousPosition);
                                notifyItemRemoved(previousPosition);
                                notifyItemRangeChanged(previousPosition, items.size() - previousPosition);
                            } else {
                                items.remove(items.size() - 1);
                                notifyItemRemoved(items.size() - 1);
                            }
                        }
                        updateEmptyState();
                        return;
                    }
                }
            }
            updateEmptyState();
            // The rows from position to the end have moved up by one, so they are bound again.
            notifyItemRangeChanged(position, items.size() - position);
        }
    }


    /**
     * Reports count rows as inserted starting at position.
     */
    private void notifyInserted(int position, int count) {
        notifyItemRangeInserted(position, count);
    }


    /**
     * Zero when no list has been assigned.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void release() {

    }

    public void setBindListener(ItemClickListener bindListener) {
        this.bindListener = bindListener;
    }

    /**
     * Rebinds every row without fetching the lists again, unlike reload.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

}
