/*
 * Lists black-box files in a RecyclerView, grouped into named sections whose insertion order sets
 * the row order. Each section's totalCount() covers all of its rows, and an enabled section uses
 * its first row for a header. getItemViewType, getItemPosition and onBindViewHolder all walk the
 * sections, adding counts, to map a flat adapter position to a header or to a file index. Files in
 * IDLE, STOP or FAILED state can be queued with BlackBoxManager, either all at once through
 * refreshPositions or one at a time from a row's save flag. The save flag first requires a network
 * connection and a signed-in user. Both paths record the file's section index and adapter position
 * on the item before queueing it.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s21.widget.ConfirmDialog;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import app.model4.BlackBoxFileItem;
import app.locale.AppConfig;
import app.model.TrackGroup;
import app.route.Router;
import app.blackbox.BlackBoxManager;
import app.upload.ItemState;
import app.util.HostResolver;

public class BlackBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for the rotate animation, the toasts, the login dialog and starting the splash
     * activity.
     */
    private Context context;
    /**
     * Holds the last login dialog built by a save-flag click so that its cancel callback can
     * dismiss it. Each click by a user with no id builds a new one.
     */
    private ConfirmDialog loginDialog;
    /**
     * Row for one file: title, size and a save flag. The save flag's background shows the upload
     * state, and its container takes the queue click.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView sizeView;
        public View rootView;
        private View saveFlagRootView;
        private ImageView iconView;

        public ItemHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rlRootView);
            titleView = (TextView) itemView.findViewById(R.id.tvItme1);
            subtitleView = (TextView) itemView.findViewById(R.id.tvItme2);
            sizeView = (TextView) itemView.findViewById(R.id.tvItme6);
            iconView = (ImageView) itemView.findViewById(R.id.img_save_flag);
            saveFlagRootView = itemView.findViewById(R.id.rlSaveFlag);
        }
    }

    /**
     * Row for a section header. itemView is the view handed to super, so titleView is also looked
     * up in headerView.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View rootView;

        public HeaderHolder(View headerView) {
            super(headerView);
            rootView = headerView.findViewById(R.id.rlRootView);
            titleView = (TextView) itemView.findViewById(R.id.tvItme1);
        }
    }


    /**
     * Keyed by section name. LinkedHashMap keeps insertion order, so sections appear in the order
     * they were added. Re-adding a name swaps the group but keeps its place.
     */
    private volatile Map<String, TrackGroup> sections;

    public BlackBoxAdapter(Context context) {
        this.context = context;
        sections = new LinkedHashMap<>();
    }

    /**
     * Drops every section and redraws, which leaves zero rows.
     */
    public void clearSections() {
        sections.clear();
        notifyDataSetChanged();
    }

    // Index of the item inside its section, not counting the section header
    public int getItemPosition(int position) {
        int offset = 0;
        int count = 0;
        for (Map.Entry<String, TrackGroup> entry : sections.entrySet()) {
            TrackGroup section = entry.getValue();
            count = section.totalCount();
            // A section spans [offset, offset + count - 1]. Take an enabled first section of
            // totalCount 3 and a disabled second section of 2: position 2 gives 2 - 0 - 1 = 1, and
            // position 3 gives 3 - 3 - 0 = 0. This is called only for file rows; on a header row
            // it would give -1.
            if (position >= offset && position <= offset + count - 1) {
                return position - offset - (section.isEnabled() ? 1 : 0);
            }
            offset += count;
        }
        // A negative position, or one at or past getItemCount(), falls outside every range.
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public int getItemCount() {
        // Header rows are part of each totalCount(), so the sum counts headers and files alike.
        int size = 0;
        for (Map.Entry<String, TrackGroup> entry : sections.entrySet()) {
            size += entry.getValue().totalCount();
        }
        return size;
    }

    // 0 = section header, 1 = file item
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        int count = 0;
        for (Map.Entry<String, TrackGroup> entry : sections.entrySet()) {
            TrackGroup section = entry.getValue();
            count = section.totalCount();
            // A section that is not enabled has no header, so all of its positions are items.
            if (position >= offset && position <= offset + count - 1) {
                if (position == offset && section.isEnabled()) {
                    return 0;
                } else {
                    return 1;
                }
            }
            offset += count;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /**
     * Queues every IDLE, STOP or FAILED item of every section with BlackBoxManager, storing its
     * index in the section and its adapter position. An enabled section starts with one header,
     * hence the offset step before its items and count one less than totalCount(). For
     * example, a first section of totalCount 3 has its header at 0 and items 0 and 1 at positions
     * 1 and 2.
     */
    public void refreshPositions() {
        int offset = 0;
        int count = 0;
        for (Map.Entry<String, TrackGroup> entry : sections.entrySet()) {
            TrackGroup group = entry.getValue();
            // The file count is totalCount() without the header row.
            count = group.totalCount() - (group.isEnabled() ? 1 : 0);
            // Steps past the header so that the first file gets the position after it.
            offset += group.isEnabled() ? 1 : 0;
            for (int i = 0; i < count; i++) {
                // Files are read by index from getPoints(). A point that is not a BlackBoxFileItem
                // makes the cast throw.
                BlackBoxFileItem blackBoxFileItem = (BlackBoxFileItem) group.getPoints().get(i);
                if (blackBoxFileItem.getState() == ItemState.IDLE || blackBoxFileItem.getState() == ItemState.STOP || blackBoxFileItem.getState() == ItemState.FAILED) {
                    blackBoxFileItem.setSectionPostion(i);
                    blackBoxFileItem.setItemPostion(offset);
                    BlackBoxManager.getInstance().addItem(blackBoxFileItem);
                }
                // The position advances for every file, queued or not, so stored positions stay
                // aligned with the rows.
                offset++;
            }
        }
        // Rebinds all rows after the queueing pass.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int offset = 0;
        int count = 0;
        // Each section is checked in turn with no early exit. Only the section whose range holds
        // the position binds.
        for (Map.Entry<String, TrackGroup> entry : sections.entrySet()) {
            TrackGroup section = entry.getValue();
            count = section.totalCount();
            // The first row of an enabled section is its header and gets the section name. Every
            // other row gets the file at its index in the section.
            if (position >= offset && position <= offset + count - 1) {
                if (position == offset && section.isEnabled()) {
                    bindHeader(holder, section.getName());
                } else {
                    // The position is passed on as the adapter position, which the click handler
                    // stores and refreshes.
                    bindItem(holder, getItemPosition(position), position, section);
                }
            }
            offset += count;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The types match getItemViewType: 0 inflates the header layout and 1 the file layout. Any
        // other type returns null.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x8_black_box_header_layout, parent, false);
            holder = new HeaderHolder(headerView);
        } else if (viewType == 1) {
            View notificationView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x8_black_box_item_layout, parent, false);
            holder = new ItemHolder(notificationView);
        }
        return holder;
    }

    /**
     * Adds or replaces a section without notifying the view, so a redraw has to follow.
     */
    public void addSection(String name, TrackGroup section) {
        sections.put(name, section);
    }

    public void bindHeader(RecyclerView.ViewHolder holder, String name) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        headerHolder.titleView.setText(name);
    }

    /**
     * offset is the row's adapter position; itemPosition is the file's index in
     * section.getPoints().
     */
    private void bindItem(final RecyclerView.ViewHolder holder, final int itemPosition, final int offset, TrackGroup section) {
        final BlackBoxFileItem file = (BlackBoxFileItem) section.getPoints().get(itemPosition);
        final ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.titleView.setText(file.getNameShow());
        itemHolder.sizeView.setText(file.getShowLen());
        // Defaults to the success image, which only the SUCCESS case keeps.
        int uploadImageRes = R.drawable.x8_img_upload_success;
        switch (file.getState()) {
            case IDLE:
                uploadImageRes = R.drawable.x8_img_upload_idel;
                itemHolder.iconView.setBackgroundResource(uploadImageRes);
                itemHolder.iconView.clearAnimation();
                break;
            case WAIT:
                uploadImageRes = R.drawable.x8_img_upload_wait;
                itemHolder.iconView.setBackgroundResource(uploadImageRes);
                itemHolder.iconView.clearAnimation();
                break;
            case LOADING:
                uploadImageRes = R.drawable.x8_img_upload_runing;
                itemHolder.iconView.setBackgroundResource(uploadImageRes);
                // The rotation starts only when none is attached, so rebinding a loading row does
                // not restart it. Every other state clears it.
                if (itemHolder.iconView.getAnimation()==null) {
                    Animation animation = AnimationUtils.loadAnimation(
                            context, R.anim.rotate_anim);
                    animation.setInterpolator(new LinearInterpolator());
                    itemHolder.iconView.startAnimation(animation);
                }
                break;
            case SUCCESS:
                itemHolder.iconView.setBackgroundResource(uploadImageRes);
                itemHolder.iconView.clearAnimation();
                itemHolder.saveFlagRootView.setOnClickListener(null);
                break;
            case FAILED:
                uploadImageRes = R.drawable.x8_img_upload_restart;
                itemHolder.iconView.setBackgroundResource(uploadImageRes);
                itemHolder.iconView.clearAnimation();
                break;
            case STOP:
                uploadImageRes = R.drawable.x8_img_upload_idel;
                itemHolder.iconView.setBackgroundResource(uploadImageRes);
                itemHolder.iconView.clearAnimation();
                break;
        }
        // Only these three states get a click handler. WAIT, LOADING and SUCCESS rows have it
        // removed below, because a recycled holder may still carry one.
        if (file.getState() == ItemState.IDLE || file.getState() == ItemState.STOP || file.getState() == ItemState.FAILED) {
            itemHolder.saveFlagRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no network, shows a toast and queues nothing.
                    if(!HostResolver.isNetworkConnected()){
                        X8ToastUtil.showToast(context,context.getString(R.string.x8_fds_connect_internet), Toast.LENGTH_SHORT);
                        return;
                    }
                    // A null or empty id means there is no signed-in user, so the dialog offers to
                    // sign in instead of queueing.
                    if(HostConstants.getUserDetail().getFimiId() == null || HostConstants.getUserDetail().getFimiId().equals("")){
                        loginDialog = new ConfirmDialog(context, context.getString(R.string.x8_modify_black_box_login_title)
                                , context.getString(R.string.x8_modify_black_box_login_content)
                                , context.getString(R.string.x8_modify_black_box_login_go)
                                , new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Confirm stores the Ideal user level's ordinal under
                                // sp_person_user_type and opens the splash activity resolved
                                // through Router.
                                SPStoreManager.getInstance().saveInt("sp_person_user_type", AppConfig.UserLevel.Ideal.ordinal());
                                Intent intent = (Intent) Router.resolve(context, "activity://app.SplashActivity");
                                context.startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                                loginDialog.dismiss();
                            }
                        });

                        loginDialog.show();
                        return;
                    }
                    // Does the same bookkeeping as refreshPositions, then rebinds only this row.
                    file.setSectionPostion(itemPosition);
                    file.setItemPostion(offset);
                    BlackBoxManager.getInstance().addItem(file);
                    notifyItemChanged(offset);
                }
            });
        } else {
            itemHolder.saveFlagRootView.setOnClickListener(null);
        }

    }
}
