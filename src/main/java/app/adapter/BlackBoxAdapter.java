/*
 * Shows black-box log entries in a RecyclerView, grouped into sections of one header row followed
 * by item rows, and lets the user start uploads. Sections are kept in insertion order in a
 * LinkedHashMap. Every position method walks that map, adding each section's getSectionItemsTotal,
 * to find which section a flat adapter position falls in. onBindViewHolder uses that walk to
 * choose between a header bind and an item bind. bindItemView sets the upload icon from the item's
 * ItemState and gives idle, stopped or failed items a tap that checks network and login before
 * handing the item to BlackBoxManager. refreshUploadStates queues every such item at once.
 */
package app.adapter;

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

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.flight.BlackBoxItem;
import app.locale.AppConfig;
import app.route.Router;
import app.util.HostResolver;

import java.util.LinkedHashMap;
import java.util.Map;

import app.section.BlackBoxSection;
import app.section.Section;
import app.upload.BlackBoxManager;
import app.upload.ItemState;

public class BlackBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Keyed by section tag. Re-adding an existing tag replaces the section but keeps its original
     * slot, because LinkedHashMap order is set by first insertion. Only the field reference is
     * volatile.
     */
    private volatile Map<String, BlackBoxSection> sections;
    /**
     * Holds the most recent login prompt so its own left button can dismiss it. It is replaced on
     * every tap that finds no user id.
     */
    private DoubleButtonDialog loginDialog;

    public BlackBoxAdapter(Context context) {
        this.context = context;
        this.sections = new LinkedHashMap<>();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 is a header and 1 is an item, matching what getItemViewType returns. Any
        // other type yields null.
        if (viewType == 0) {
            //获取view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_black_box_header_layout, parent, false);
            //创建ViewHolder
            RecyclerView.ViewHolder headerHolder = new HeaderHolder(view);
            return headerHolder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_black_box_item_layout, parent, false);
            RecyclerView.ViewHolder contentHolder = new ItemHolder(view);
            return contentHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Walks the sections in map order, with indexed holding the flat position of the current
        // section's first row. With totals 3 and 4, position 0 is section 1's header, 2 is its
        // second item and 3 is section 2's header. Rows of sections without a header are found but
        // left unbound.
        int indexed = 0;
        for (Map.Entry<String, BlackBoxSection> entry : sections.entrySet()) {
            BlackBoxSection section = entry.getValue();
            int sectionItemCount = section.getSectionItemsTotal();

            if (position >= indexed && position <= indexed + sectionItemCount - 1) {
                if (section.hasHeader()) {
                    if (position == indexed) {
                        bindHeader(holder, section.getTitle());
                    } else {
                        bindItemView(holder, getPositionInSection(position), position, section);
                    }
                }
                return;
            }
            indexed += sectionItemCount;
        }
    }



    /**
     * Converts a flat position to an index in the section's item list. It subtracts the section's
     * offset and, when the section has a header, one more for the header row. With totals 3 and 4,
     * position 5 gives 5 - 3 - 1 = 1. A position past the last row throws.
     */
    public int getPositionInSection(int adapterPosition) {
        int sectionIndexed = 0;
        for (Map.Entry<String, BlackBoxSection> entry : sections.entrySet()) {
            Section section = entry.getValue();
            int sectionItemCount = section.getSectionItemsTotal();
            if (adapterPosition >= sectionIndexed && adapterPosition <= sectionIndexed + sectionItemCount - 1) {
                return adapterPosition - sectionIndexed - (section.hasHeader() ? 1 : 0);
            }
            sectionIndexed += sectionItemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /**
     * Returns 0 for a section's first row and 1 for the rest, but only in sections with a header.
     * A position in a headerless section, or at or beyond getItemCount, falls through to the
     * exception.
     */
    @Override
    public int getItemViewType(int position) {
        BlackBoxSection section;
        int sectionIndexed = 0;
        for (Map.Entry<String, BlackBoxSection> entry : sections.entrySet()) {
            section = entry.getValue();
            int sectionItemCount = section.getSectionItemsTotal();
            if (position >= sectionIndexed && position <= sectionIndexed + sectionItemCount - 1 && section.hasHeader()) {
                return (position == sectionIndexed) ? 0 : 1;
            }
            sectionIndexed += sectionItemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }


    @Override
    public int getItemCount() {
        // Each section's total already counts its header row, so the sum is the number of rows the
        // list shows.
        int itemCount = 0;
        for (Map.Entry<String, BlackBoxSection> entry : sections.entrySet()) {
            BlackBoxSection section = entry.getValue();
            itemCount += section.getSectionItemsTotal();
        }
        return itemCount;
    }


    /**
     * Does not notify the RecyclerView, so callers must refresh after adding.
     */
    public void addSection(String sectionTag, BlackBoxSection section) {
        sections.put(sectionTag, section);
    }




    public void bindHeader(RecyclerView.ViewHolder holder, String content) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        headerHolder.titleView.setText(content);

    }

    private void bindItemView(RecyclerView.ViewHolder holder, final int positionInSection, final int adapterPosition,
                              BlackBoxSection section) {
        // positionInSection is already header-adjusted by getPositionInSection, so it indexes the
        // item list directly.
        final BlackBoxItem item = section.getItemList().get(positionInSection);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.nameView.setText(item.getNameShow());
        itemHolder.lengthView.setText(item.getShowLen());

        int resSaveFlag = R.drawable.x8_img_upload_success;

        // Every branch sets its icon explicitly, and every branch except LOADING clears any
        // rotation, because a recycled holder may still carry another item's animation or
        // listener.
        switch (item.getState()) {
            case IDLE:
                resSaveFlag = R.drawable.x8_img_upload_idel;
                itemHolder.saveFlagImage.setBackgroundResource(resSaveFlag);
                itemHolder.saveFlagImage.clearAnimation();
                break;
            case WAIT:
                resSaveFlag = R.drawable.x8_img_upload_wait;
                itemHolder.saveFlagImage.setBackgroundResource(resSaveFlag);
                itemHolder.saveFlagImage.clearAnimation();
                // States that cannot be retried drop any click listener left over from an earlier
                // bind of this recycled view.
                itemHolder.saveFlagView.setOnClickListener(null);
                break;
            case LOADING:
                resSaveFlag = R.drawable.x8_img_upload_runing;
                itemHolder.saveFlagImage.setBackgroundResource(resSaveFlag);
                itemHolder.saveFlagView.setOnClickListener(null);
                // The rotation starts only when none is running, so rebinding a loading row does
                // not restart the spin.
                Animation animation = itemHolder.saveFlagImage.getAnimation();
                if (animation == null) {
                    animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    itemHolder.saveFlagImage.startAnimation(animation);
                }
                break;
            case SUCCESS:
                resSaveFlag = R.drawable.x8_img_upload_success;
                itemHolder.saveFlagImage.setBackgroundResource(resSaveFlag);
                itemHolder.saveFlagImage.clearAnimation();
                itemHolder.saveFlagView.setOnClickListener(null);
                break;
            case FAILED:
                resSaveFlag = R.drawable.x8_img_upload_restart;
                itemHolder.saveFlagImage.setBackgroundResource(resSaveFlag);
                itemHolder.saveFlagImage.clearAnimation();
                break;
            case STOP:
                resSaveFlag = R.drawable.x8_img_upload_idel;
                itemHolder.saveFlagImage.setBackgroundResource(resSaveFlag);
                itemHolder.saveFlagImage.clearAnimation();
                break;
            default:
                break;

        }

        // Only idle, stopped and failed items get a tap action. The switch has already removed the
        // listeners for the other states.
        if (item.getState() == ItemState.IDLE || item.getState() == ItemState.STOP
                || item.getState() == ItemState.FAILED) {
            itemHolder.saveFlagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network the tap only shows a toast and queues nothing.
                    if (!HostResolver.isNetworkConnected()) {
                        X8ToastUtil.showToast(context, context.getString(R.string.x8_fds_connect_internet), 0);
                        return;
                    }

                    // A null or empty user id counts as not logged in, and the tap shows the login
                    // prompt instead of uploading.
                    if (HostConstants.getUserDetail().getFimiId() == null || HostConstants.getUserDetail().getFimiId().equals("")) {
                        loginDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_modify_black_box_login_title)
                                , context.getString(R.string.x8_modify_black_box_login_content)
                                , context.getString(R.string.x8_modify_black_box_login_go)
                                , new DoubleButtonDialog.ButtonListener() {
                            @Override
                            public void onRightClick() {
                                // Stores the ordinal of AppConfig.UserLevel.Ideal under the
                                // user-type key, then routes to the splash activity. The dialog
                                // itself is left open.
                                SPStoreManager.getInstance().saveInt("sp_person_user_type", AppConfig.UserLevel.Ideal.ordinal());
                                Intent intent = (Intent) Router.resolve(context, "activity://app.SplashActivity");
                                context.startActivity(intent);
                            }

                            @Override
                            public void onLeftClick() {
                                loginDialog.dismiss();

                            }
                        });
                        loginDialog.show();
                    } else {
                        // The positions stored on the item are the ones this row was bound with.
                        // notifyItemChanged then re-binds the row, so the icon shows whatever
                        // state upload left on the item.
                        item.setSectionPostion(positionInSection);
                        item.setItemPostion(adapterPosition);
                        BlackBoxManager.getInstance().upload(item);
                        BlackBoxAdapter.this.notifyItemChanged(adapterPosition);
                    }
                }
            });
        }

    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;


        public HeaderHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rlRootView);
            // The title uses the same tvItme1 id that ItemHolder uses for the name, but in a
            // different layout.
            this.titleView = (TextView) itemView.findViewById(R.id.tvItme1);

        }
    }


    public class ItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameView;
        public TextView detailView;
        public TextView lengthView;
        /**
         * saveFlagImage shows the state icon and spins while loading. saveFlagView is the area
         * that takes the upload tap.
         */
        private ImageView saveFlagImage;
        private View saveFlagView;


        public ItemHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rlRootView);
            this.nameView = (TextView) itemView.findViewById(R.id.tvItme1);
            this.detailView = (TextView) itemView.findViewById(R.id.tvItme2);
            this.lengthView = (TextView) itemView.findViewById(R.id.tvItme6);

            this.saveFlagImage = (ImageView) itemView.findViewById(R.id.img_save_flag);
            this.saveFlagView = itemView.findViewById(R.id.rlSaveFlag);

        }
    }

    public void clear() {
        // Removes all sections and redraws. A later addSection needs its own refresh.
        sections.clear();
        this.notifyDataSetChanged();
    }

    public void refreshUploadStates() {
        // Mirrors the flat positions used on tap: one row is counted for each section's header,
        // then one per item. With totals 3 and 2, the items sit at positions 1, 2 and 4.
        int adapterPositiion = 0;
        for (Map.Entry<String, BlackBoxSection> entry : sections.entrySet()) {
            BlackBoxSection section = entry.getValue();
            // Subtracts the header row without checking hasHeader, so every section is counted as
            // having one.
            int sectionItemCount = section.getSectionItemsTotal() - 1;
            adapterPositiion++;
            for (int i = 0; i < sectionItemCount; i++) {
                BlackBoxItem item = section.getItemList().get(i);
                if (item.getState() == ItemState.IDLE || item.getState() == ItemState.STOP
                        || item.getState() == ItemState.FAILED) {
                    item.setSectionPostion(i);
                    item.setItemPostion(adapterPositiion);

                    BlackBoxManager.getInstance().upload(item);
                }
                adapterPositiion++;

            }

        }
        // A full redraw follows so that every queued row re-binds with its current state.
        this.notifyDataSetChanged();

    }
}
