/*
 * Lists flight log files in a RecyclerView, grouped into sections whose insertion order sets the
 * row order. Each section's totalCount() includes a header row when the section is enabled. Log
 * rows show name, size, mileage, duration, a sync image and a collect marker. A tap remembers the
 * file and its group, then opens the playback screen with the file's path. ecentBusUI later acts
 * on that remembered pair: it flips the collect state, renames the file on disk, re-sorts the
 * group and redraws. When a RefreshListener was given, a successful rename also points the file
 * object at the new path and calls the listener.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import format.DistanceFormatter;
import storage.PathConfig;
import app.util.DurationFormatter;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8FlightPlaybackActivity;
import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import app.base2.RefreshListener;
import event.EventMessage;
import app.model.FlightLogGroup;

public class FlightLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Set by a row tap and read by ecentBusUI, so an event is expected only after a tap.
     */
    private X8FlightLogFile currentLog;
    private Map<String, FlightLogGroup> sections;

    /**
     * The group of the most recently clicked row. The event handler sorts this group, together with
     * currentLog, the most recently clicked file.
     */
    FlightLogGroup currentSection;
    /**
     * Both tag and key are only stored and returned for callers; nothing in this adapter reads
     * them.
     */
    private String tag;
    private String key;

    /**
     * Called after a log file is renamed. When it is null, the file object is not updated either.
     */
    private RefreshListener listener;

    /**
     * 飞行log Item
     */
    public class LogItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView dateView;
        public TextView mileageView;
        public TextView sizeView;
        public TextView timeView;
        private ImageView saveFlagView;
        private ImageView collectIcon;

        public LogItemHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rlRootView);
            collectIcon = (ImageView) itemView.findViewById(R.id.x8_iv_flightlog_collect);
            dateView = (TextView) itemView.findViewById(R.id.x8_flightlog_itme_date);
            mileageView = (TextView) itemView.findViewById(R.id.x8_flightlog_item_mileage);
            sizeView = (TextView) itemView.findViewById(R.id.x8_flightlog_item_size);
            timeView = (TextView) itemView.findViewById(R.id.x8_flightlog_item_time);
            saveFlagView = (ImageView) itemView.findViewById(R.id.img_save_flag);
        }
    }

    /**
     * Header row that holds only its root view.
     */
    public class LogHeaderHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public LogHeaderHolder(View headerView) {
            super(headerView);
            rootView = headerView.findViewById(R.id.rlRootView);
        }
    }

    public FlightLogAdapter(Context context,RefreshListener listener) {
        this.context = context;
        this.listener = listener;
        sections = new LinkedHashMap<String, FlightLogGroup>();
        // Passes this adapter to r8.c_2.c().m; releaseEvents and unregisterEvents both pass it to
        // .o on the same object.
        r8.c_2.c().m(this);
    }

    public void clearSections() {
        sections.clear();
        notifyDataSetChanged();
    }

    // Index of the log inside its section, not counting the section header
    public int getItemPosition(int position) {
        int offset = 0;
        int count = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            FlightLogGroup section = entry.getValue();
            count = section.totalCount();
            if (position >= offset && position <= offset + count - 1) {
                // For an enabled section at offset 5 with totalCount 4, position 7 maps to 7 - 5 -
                // 1 = 1. This is called only for log rows; a header would give -1.
                return position - offset - (section.isEnabled() ? 1 : 0);
            }
            offset += count;
        }
        // Positions outside every section's range end here.
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public int getItemCount() {
        // Sums totalCount(), so header rows are counted along with logs.
        int size = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            size += entry.getValue().totalCount();
        }
        return size;
    }

    // 0 = section header, 1 = log item
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        int count = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            FlightLogGroup section = entry.getValue();
            count = section.totalCount();
            if (position >= offset && position <= offset + count - 1) {
                if (section.isEnabled() && position == offset) {
                    return 0;
                } else {
                    return 1;
                }
            }
            offset += count;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int offset = 0;
        int count = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            FlightLogGroup group = entry.getValue();
            count = group.totalCount();
            // Header rows are left as inflated, and all log rows are bound.
            if (position >= offset && position <= offset + count - 1 && (!group.isEnabled() || position != offset)) {
                bindLogItem(holder, getItemPosition(position), position, group);
            }
            offset += count;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // 0 inflates the header layout and 1 the log layout. Other types return null.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x8_flight_log_header_layout, parent, false);
            holder = new LogHeaderHolder(headerView);
        } else if (viewType == 1) {
            View notificationView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x8_flight_log_item_layout, parent, false);
            holder = new LogItemHolder(notificationView);
        }
        return holder;
    }

    /**
     * Adds or replaces a section without notifying the view.
     */
    public void addSection(String name, FlightLogGroup group) {
        sections.put(name, group);
    }

    /**
     * Looks up the section stored under the empty-string name, not the earliest one added. Returns
     * null when the map is empty or that key is absent.
     */
    public FlightLogGroup getFirstSection() {
        if (!sections.isEmpty()) {
            return sections.get("");
        } else {
            return null;
        }
    }

    /**
     * itemPosition indexes group.getFlightLogs(), and the cast expects X8FlightLogFile entries.
     */
    private void bindLogItem(RecyclerView.ViewHolder holder, final int itemPosition, int adapterPosition, final FlightLogGroup group) {
        final X8FlightLogFile file = (X8FlightLogFile) group.getFlightLogs().get(itemPosition);
        LogItemHolder logHolder = (LogItemHolder) holder;
        logHolder.dateView.setText(file.getNameShow());
        logHolder.sizeView.setText(file.getShowLen());
        // The mileage string must parse as a float, or parseFloat throws. A negative value shows
        // N/A.
        float distance = Float.parseFloat(file.getFlightMileage());
        if (distance < 0) {
            logHolder.mileageView.setText("N/A");
        } else {
            logHolder.mileageView.setText(DistanceFormatter.formatDistance(distance, 1));
        }
        logHolder.timeView.setText(DurationFormatter.getInstance().formatDuration(file.getFlightDuration(), false));
        int uploadImageRes;
        // The icon is cleared first, and only SUCCESS sets one.
        logHolder.saveFlagView.setBackgroundResource(0);
        switch (file.getState()) {
            case IDLE:
                uploadImageRes = 0;
                logHolder.saveFlagView.setBackgroundResource(uploadImageRes);
                break;
            case WAIT:
                break;
            case LOADING:
                break;
            case SUCCESS:
                uploadImageRes = R.drawable.x8_img_playback_syn_end;
                logHolder.saveFlagView.setBackgroundResource(uploadImageRes);
                logHolder.saveFlagView.clearAnimation();
                logHolder.saveFlagView.setOnClickListener(null);
                break;
            case FAILED:
                break;
            case STOP:
                break;
        }
        // INVISIBLE keeps the marker's space when a log is not collected, so the row layout does
        // not shift.
        if (file.isFileLogCollect()) {
            logHolder.collectIcon.setVisibility(View.VISIBLE);
        } else {
            logHolder.collectIcon.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on each bind, so a recycled holder always opens its current
        // file.
        logHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before launching so that a later event acts on this file and re-sorts its
                // group.
                currentLog = file;
                currentSection = group;
                Intent intent = new Intent(context, X8FlightPlaybackActivity.class);
                intent.putExtra("x8_flightlog_path", file.getPlaybackFile().getAbsolutePath());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Handles an EventMessage for the last tapped log. A null message is ignored.
     */
    @r8.j_2(threadMode = ThreadMode.MAIN)
    public void ecentBusUI(EventMessage msg) {
        if (null == msg) {
            return;
        }
        String flightLogKey = msg.getKey();
        if (flightLogKey == "x8_flightlog_event_key") {
            // The value must be a Boolean. true stores collect state "0" and false stores "1". The
            // rename then follows isFileLogCollect() for the new state.
            boolean state = (boolean) msg.getValue();
            if (state) {
                currentLog.setFileLogCollectState("0");
                renameLogFile(currentLog, currentLog.isFileLogCollect());
                // Re-sorting changes the row order inside the section, so the whole list is
                // redrawn instead of a single row.
                sortLogs(currentSection.getFlightLogs());
                notifyDataSetChanged();
            } else {
                currentLog.setFileLogCollectState("1");
                renameLogFile(currentLog, currentLog.isFileLogCollect());
                sortLogs(currentSection.getFlightLogs());
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Sorts in place: lower collect-state numbers first, then names in descending order. With lhs
     * "1" and rhs "0", dif is 0 - 1 = -1, so lhs goes after rhs; names "b" and "a" keep "b" first.
     * States must be integer strings, or parseInt throws.
     */
    public void sortLogs(List<X8FlightLogFile> flightLogFileList) {
        Collections.sort(flightLogFileList, new Comparator<X8FlightLogFile>() {
            @Override
            public int compare(X8FlightLogFile lhs, X8FlightLogFile rhs) {
                int dif = Integer.parseInt(rhs.getFileLogCollectState())-Integer.parseInt(lhs.getFileLogCollectState());
                if (dif != 0) {
                    return dif < 0 ? 1 : -1;
                }
                return rhs.getPlaybackFile().getName().compareTo(lhs.getPlaybackFile().getName());
            }
        });
    }

    /**
     * Marking (state true) inserts the configured folder into the path, and unmarking removes
     * every occurrence of it.
     */
    private void renameLogFile(X8FlightLogFile flightLogFile, boolean state) {
        File file = flightLogFile.getPlaybackFile();
        String path = file.getAbsolutePath();
        if (state) {
            // When PLAYBACK_FLAG is in the path, the folder goes right before the flag. Otherwise
            // it goes before the character that precedes "playback": for "/a/playback/x",
            // "playback" starts at 3, so the folder goes in at 2, before the slash.
            if (path.contains(PathConfig.PLAYBACK_FLAG)) {
                int inx = path.indexOf(PathConfig.PLAYBACK_FLAG);
                StringBuffer sb = new StringBuffer(path);
                sb.insert(inx, PathConfig.getConfig().folder);
                path = sb.toString();
            } else {
                int inx = path.indexOf("playback");
                StringBuffer sb = new StringBuffer(path);
                sb.insert(inx - 1, PathConfig.getConfig().folder);
                path = sb.toString();
            }
        } else {
            path = path.replace(PathConfig.getConfig().folder, "");
        }
        File targetFile = new File(path);
        // renameTo returns false on failure. In that case the object still points at the old file
        // and no refresh happens.
        if (!file.renameTo(targetFile)) {
            return;
        }

        if (listener != null) {
            // Both calls move the file object to the renamed path before the listener is told.
            flightLogFile.resetPlaybackFile(targetFile);
            flightLogFile.setPlaybackFile(targetFile, false);
            listener.onRefresh();
        }
    }

    public String getTag() {
        return tag;
    }

    public String getKey() {
        return key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Does the same as unregisterEvents: hands this adapter to r8.c_2.c().o.
     */
    public void releaseEvents() {
        r8.c_2.c().o(this);
    }

    public void unregisterEvents() {
        r8.c_2.c().o(this);
    }
}
