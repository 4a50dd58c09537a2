/*
 * Lists flight log files in a sectioned RecyclerView, opens the playback screen when a row is
 * tapped, and keeps each file's collect state in step with its location on disk. Sections are held
 * in insertion order. Flat positions are mapped to sections by summing each section's total, which
 * counts a header row plus its items. The constructor registers the adapter on the default
 * EventBus. A row tap records the file and its section; a later collect event uses them to change
 * the file's state, move the file, re-sort the section and redraw. One of the unregister methods
 * must run before the adapter is dropped.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.flow.ClosableCallback;
import app.util.DurationFormatter;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8FlightPlaybackActivity;
import com.briritor.x8sdk.entity.X8FlightLogFile;

import app.event.EventMessage;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import app.section.FlightLogSection;
import app.section.Section;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.util.DistanceFormatter;
import app.storage.FlightLogPaths;

public class FlightLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Map<String, FlightLogSection> sections;
    /**
     * Its onInit runs after a successful rename on disk. It may be null, in which case the file is
     * still renamed but the item keeps its old path.
     */
    private ClosableCallback refreshCallback;
    /**
     * selectedFile and currentSection stay null until the first row tap.
     */
    private X8FlightLogFile selectedFile;
    /**
     * selectedName and selectedDate are only stored and returned here; nothing in this class reads
     * them.
     */
    private String selectedName;
    private String selectedDate;
    FlightLogSection  currentSection;

    public FlightLogAdapter(Context context, ClosableCallback refreshCallback) {
        this.context = context;
        this.refreshCallback = refreshCallback;
        this.sections = new LinkedHashMap<>();
        // The adapter stays registered, and so reachable from EventBus, until
        // unregisterFromEventBus or detachEventBus runs.
        EventBus.getDefault().register(this);//注册eventBus
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 is a header and 1 is an item; any other value yields null.
        if (viewType == 0) {
            //获取view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_flight_log_header_layout, parent, false);
            //创建ViewHolder
            RecyclerView.ViewHolder headerHolder = new HeaderHolder(view);
            return headerHolder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_flight_log_item_layout, parent, false);
            RecyclerView.ViewHolder contentHolder = new ItemHolder(view);
            return contentHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header rows bind nothing, since HeaderHolder has no views to fill. Only item rows in
        // sections with a header are bound.
        int indexed = 0;
        for (Map.Entry<String, FlightLogSection> entry : sections.entrySet()) {
            FlightLogSection section = entry.getValue();
            int sectionItemCount = section.getSectionItemsTotal();

            if (position >= indexed && position <= indexed + sectionItemCount - 1) {
                if (section.hasHeader()) {
                    if (position != indexed) {
                        bindItemView(holder, getPositionInSection(position), position, section);
                    }
                }
                return;
            }
            indexed += sectionItemCount;
        }

    }



    /**
     * With totals 3 and 4, position 5 gives 5 - 3 - 1 = 1, the second item of the second section.
     * A position past the end throws.
     */
    public int getPositionInSection(int adapterPosition) {
        int sectionIndexed = 0;
        for (Map.Entry<String, FlightLogSection> entry : sections.entrySet()) {
            Section section = entry.getValue();
            int sectionItemCount = section.getSectionItemsTotal();
            if (adapterPosition >= sectionIndexed && adapterPosition <= sectionIndexed + sectionItemCount - 1) {
                return adapterPosition - sectionIndexed - (section.hasHeader() ? 1 : 0);
            }
            sectionIndexed += sectionItemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public int getItemViewType(int position) {
        FlightLogSection section;
        int sectionIndexed = 0;
        for (Map.Entry<String, FlightLogSection> entry : sections.entrySet()) {
            section = entry.getValue();
            int sectionItemCount = section.getSectionItemsTotal();
            // Only sections with a header yield a type. Any other position ends in the exception.
            if (position >= sectionIndexed && position <= sectionIndexed + sectionItemCount - 1 && section.hasHeader()) {
                return (position == sectionIndexed) ? 0 : 1;
            }
            sectionIndexed += sectionItemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }


    @Override
    public int getItemCount() {
        // Each section's total includes its header row.
        int itemCount = 0;
        for (Map.Entry<String, FlightLogSection> entry : sections.entrySet()) {
            FlightLogSection section = entry.getValue();
            itemCount += section.getSectionItemsTotal();
        }
        return itemCount;
    }


    /**
     * Does not notify the RecyclerView; callers refresh themselves.
     */
    public void addSection(String sectionTag, FlightLogSection section) {
        sections.put(sectionTag, section);
    }

    public void clear() {
        // Also leaves selectedFile and currentSection pointing at the old data.
        sections.clear();
        this.notifyDataSetChanged();
    }
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rlRootView);


        }
    }


    public class ItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        private ImageView collectIcon;
        public TextView dateView;
        public TextView mileageView;
        public TextView sizeView;
        public TextView durationView;
        private ImageView saveFlagImage;


        public ItemHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rlRootView);
            this.collectIcon = (ImageView) itemView.findViewById(R.id.x8_iv_flightlog_collect);
            this.dateView = (TextView) itemView.findViewById(R.id.x8_flightlog_itme_date);
            this.mileageView = (TextView) itemView.findViewById(R.id.x8_flightlog_item_mileage);
            this.sizeView = (TextView) itemView.findViewById(R.id.x8_flightlog_item_size);
            this.durationView = (TextView) itemView.findViewById(R.id.x8_flightlog_item_time);
            this.saveFlagImage = (ImageView) itemView.findViewById(R.id.img_save_flag);

        }
    }


    /**
     * selectedFile and currentSection are set only by a row tap, so one must come before this
     * event. The tapped file gets its new collect state and is moved on disk to match. The list of
     * its section is then re-sorted and redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ecentBusUI(EventMessage eventMessage) {
        if (eventMessage != null) {
            // The key is compared with ==, so only a key that is the same String instance as this
            // literal matches.
            if (eventMessage.getKey() == "x8_flightlog_event_key") {
                // The value must be a Boolean. True stores collect state "0" and false stores "1",
                // and the direction of the move follows isFileLogCollect after that change.
                boolean isChecked = (Boolean) eventMessage.getValue();
                if (isChecked) {
                    selectedFile.setFileLogCollectState("0");
                    moveFileForCollect(selectedFile, selectedFile.isFileLogCollect());
                    sortByCollectState(currentSection.getItemList());
                    notifyDataSetChanged();
                } else {
                    selectedFile.setFileLogCollectState("1");
                    moveFileForCollect(selectedFile, selectedFile.isFileLogCollect());
                    sortByCollectState(currentSection.getItemList());
                    notifyDataSetChanged();

                }
            }
        }

    }
    private void bindItemView(RecyclerView.ViewHolder holder, final int positionInSection, final int adapterPosition,
                              final FlightLogSection section) {
        // positionInSection is already header-adjusted, so it indexes the item list directly.
        final X8FlightLogFile file = section.getItemList().get(positionInSection);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.dateView.setText(file.getNameShow());
        itemHolder.sizeView.setText(file.getShowLen());
        // The mileage string is parsed as a float, so a non-numeric value throws
        // NumberFormatException. A negative value is shown as "N/A".
        float flightMileage = Float.parseFloat(file.getFlightMileage());
        if (flightMileage < 0) {
            itemHolder.mileageView.setText("N/A");
        } else {
            itemHolder.mileageView.setText(DistanceFormatter.format(flightMileage, 1));
        }
        itemHolder.durationView.setText(DurationFormatter.getInstance().formatDuration(file.getFlightDuration(), false));

        // Only SUCCESS shows an icon. IDLE and every other state clear the background with
        // resource 0.
        int resSaveFlag = 0;
        switch (file.getState()) {
            case IDLE:
                resSaveFlag = 0;
                itemHolder.saveFlagImage.setBackgroundResource(resSaveFlag);
                break;
            case SUCCESS:
                resSaveFlag = R.drawable.x8_img_playback_syn_end;
                itemHolder.saveFlagImage.setBackgroundResource(resSaveFlag);
                itemHolder.saveFlagImage.clearAnimation();
                itemHolder.saveFlagImage.setOnClickListener(null);
                break;
            default:
                itemHolder.saveFlagImage.setBackgroundResource(0);
                break;

        }
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the icon shows.
        if (file.isFileLogCollect()) {
            itemHolder.collectIcon.setVisibility(View.VISIBLE);
        } else {
            itemHolder.collectIcon.setVisibility(View.INVISIBLE);
        }
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two fields are what the collect event later acts on, so only the most
                // recently tapped row is affected.
                selectedFile = file;
                currentSection = section;
                Intent intent = new Intent(context, X8FlightPlaybackActivity.class);
                // The playback file's absolute path is the only extra handed to the activity.
                intent.putExtra("x8_flightlog_path", file.getPlaybackFile().getAbsolutePath());
                context.startActivity(intent);

            }
        });

    }

    public String getSelectedName() {
        return selectedName;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedName(String name) {
        selectedName = name;
    }

    public void setSelectedDate(String date) {
        selectedDate = date;
    }

    /**
     * Sorts in place by numeric collect state ascending, so "0" comes before "1", then by file
     * name descending. With states 1 and 0, ret = 0 - 1 = -1, so the first file is placed after
     * the second. Equal states with names b and a keep b first. A non-numeric state throws
     * NumberFormatException.
     */
    public void sortByCollectState(List<X8FlightLogFile> dataList) {
        Collections.sort(dataList, new Comparator<X8FlightLogFile>() {
            @Override
            public int compare(X8FlightLogFile fileInfo1, X8FlightLogFile fileInfo2) {
                int ret = Integer.parseInt(fileInfo2.getFileLogCollectState()) - Integer.parseInt(fileInfo1.getFileLogCollectState());
                if (ret != 0) {
                    return ret < 0 ? 1 : -1;
                } else {
                    return fileInfo2.getPlaybackFile().getName().compareTo(fileInfo1.getPlaybackFile().getName());
                }
            }
        });
    }

    //收藏状态改变时移动文件
    private void moveFileForCollect(X8FlightLogFile file, boolean isFavorite) {

        File playbackFile = file.getPlaybackFile();
        String srcPath = playbackFile.getAbsolutePath();
        String desPath;
        if (isFavorite) {
            // To collect, collectDir is inserted just before FLIGHT_LOG_DIR, turning P +
            // FLIGHT_LOG_DIR + rest into P + collectDir + FLIGHT_LOG_DIR + rest.
            if (srcPath.contains(FlightLogPaths.FLIGHT_LOG_DIR)) {
                int index = srcPath.indexOf(FlightLogPaths.FLIGHT_LOG_DIR);
                StringBuffer sb = new StringBuffer(srcPath);
                sb.insert(index, FlightLogPaths.getInstance().collectDir);
                desPath = sb.toString();
            } else {
                // Otherwise the insert goes one character before "playback", ahead of the
                // separator that precedes it. If "playback" is missing as well, indexOf gives -1
                // and the insert at -2 throws StringIndexOutOfBoundsException.
                int index = srcPath.indexOf("playback");
                StringBuffer sb = new StringBuffer(srcPath);
                sb.insert(index - 1, FlightLogPaths.getInstance().collectDir);
                desPath = sb.toString();
            }

        } else {
            // Un-collecting removes every occurrence of collectDir from the path.
            desPath = srcPath.replace(FlightLogPaths.getInstance().collectDir, "");
        }
        File destFile = new File(desPath);
        // renameTo returns false instead of throwing when the move fails.
        boolean renamed = playbackFile.renameTo(destFile);
        // The item's file and the list refresh are updated only when the rename succeeded and a
        // callback was given.
        if (renamed && refreshCallback != null) {
            file.resetPlaybackFile(destFile);
            file.setPlaybackFile(destFile,false);
            refreshCallback.onInit();
        }

    }





    /**
     * Either this method or detachEventBus undoes the registration made in the constructor.
     */
    public void unregisterFromEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void detachEventBus() {
        EventBus.getDefault().unregister(this);//注销EventBus
    }
    /**
     * Returns the section stored under the empty tag, or null when there are no sections or none
     * under that tag.
     */
    public FlightLogSection getRootSection() {
        if (!sections.isEmpty()) {
            return sections.get("");
        }
        return null;
    }
}
