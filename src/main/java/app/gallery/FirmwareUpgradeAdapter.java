/*
 * Lists one row per device version, then a single statement row after the last item. getItemCount
 * adds one to the item count, and getItemViewType gives that last position the end type.
 * onCreateViewHolder captures the context that onBindViewHolder later uses for colors.
 */
package app.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model4.DeviceTitle;
import com.briritor.app.x8s.R;

import java.util.ArrayList;

public class FirmwareUpgradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; setItems is the way to swap it and refresh.
     */
    private ArrayList<DeviceTitle> items;
    /**
     * View type codes: 0 for version rows and 1 for the final statement row.
     */
    private final int normalType = 0;
    private final int endType = 1;

    /**
     * Null until the first onCreateViewHolder call, which always runs before any bind that reads
     * it.
     */
    private Context context;

    public FirmwareUpgradeAdapter(ArrayList<DeviceTitle> items) {
        this.items = items;
    }

    public void setItems(ArrayList<DeviceTitle> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VersionViewHolder) {
            // Only version holders reach items.get, so the extra row at position items.size()
            // never indexes past the list.
            DeviceTitle deviceTitle = items.get(position);
            VersionViewHolder versionHolder = (VersionViewHolder) holder;
            // A null key or title shows an empty text.
            if (deviceTitle.getKey() != null) {
                versionHolder.versionName.setText(deviceTitle.getKey());
            } else {
                versionHolder.versionName.setText("");
            }
            if (deviceTitle.getTitle() != null) {
                versionHolder.versionCode.setText(deviceTitle.getTitle());
            } else {
                versionHolder.versionCode.setText("");
            }
            // A checked item shows its update button and has its name in blue; an unchecked item
            // hides the button and uses white.
            versionHolder.updateButton.setVisibility(deviceTitle.isChecked() ? View.VISIBLE : View.GONE);
            versionHolder.versionName.setTextColor(this.context.getResources().getColor(deviceTitle.isChecked() ? R.color.x8_fc_all_setting_blue : R.color.white_100));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(viewType == normalType ? R.layout.x8_main_general_fw_upgrade_item_normal : R.layout.x8_main_general_fw_upgrade_item_end, parent, false);
        return viewType == normalType ? new VersionViewHolder(itemView) : new StatementViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // For example, 3 items give 4 rows, and row 3 is the statement.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? endType : normalType;
    }

    static class VersionViewHolder extends RecyclerView.ViewHolder {

        TextView versionName;
        TextView versionCode;
        TextView updateButton;

        public VersionViewHolder(View itemView) {
            super(itemView);
            versionName = (TextView) itemView.findViewById(R.id.tv_version_name);
            versionCode = (TextView) itemView.findViewById(R.id.tv_version_code);
            updateButton = (TextView) itemView.findViewById(R.id.tv_update);
        }
    }

    /**
     * Binding leaves this row exactly as it was inflated; its three text views are only looked up
     * here.
     */
    static class StatementViewHolder extends RecyclerView.ViewHolder {

        TextView line1;
        TextView line2;
        TextView line3;

        public StatementViewHolder(View itemView) {
            super(itemView);
            line1 = (TextView) itemView.findViewById(R.id.tv_statement_line1);
            line2 = (TextView) itemView.findViewById(R.id.tv_statement_line2);
            line3 = (TextView) itemView.findViewById(R.id.tv_statement_line3);
        }
    }

}
