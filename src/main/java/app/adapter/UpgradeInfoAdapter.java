/*
 * Lists ConnectionLabel entries, one row each, showing the key as the name and the trimmed label
 * as the code. The name is drawn in blue when the entry is enabled and in white otherwise.
 * getItemViewType returns 0 for every position, so rows are created with the normal layout and
 * VersionViewHolder; onCreateViewHolder maps any other type to the end layout and
 * StatementViewHolder.
 */
package app.adapter;

import app.flight.ConnectionLabel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import java.util.ArrayList;

public class UpgradeInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ConnectionLabel> items;
    private Context context;
    private final int itemType;

    /**
     * Row for one label, holding name, code and update text views.
     */
    static class VersionViewHolder extends RecyclerView.ViewHolder {
        TextView versionName;
        TextView versionCode;
        TextView updateText;
        VersionViewHolder(View itemView) {
            super(itemView);
            versionName = itemView.findViewById(R.id.tv_version_name);
            versionCode = itemView.findViewById(R.id.tv_version_code);
            updateText = itemView.findViewById(R.id.tv_update);
        }
    }

    /**
     * Row with three statement lines, built for any view type other than 0.
     */
    static class StatementViewHolder extends RecyclerView.ViewHolder {
        TextView line1;
        TextView line2;
        TextView line3;
        StatementViewHolder(View itemView) {
            super(itemView);
            line1 = itemView.findViewById(R.id.tv_statement_line1);
            line2 = itemView.findViewById(R.id.tv_statement_line2);
            line3 = itemView.findViewById(R.id.tv_statement_line3);
        }
    }

    public UpgradeInfoAdapter(ArrayList<ConnectionLabel> items) {
        this.itemType = 0;
        this.items = items;
    }

    public void setItems(ArrayList<ConnectionLabel> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VersionViewHolder) {
            ConnectionLabel label = items.get(position);
            VersionViewHolder versionViewHolder = (VersionViewHolder) holder;
            // A null key or label becomes empty text, so a recycled row never shows a previous
            // entry's values; the label is trimmed of surrounding whitespace before display.
            if (label.getKey() != null) {
                versionViewHolder.versionName.setText(label.getKey());
            } else {
                versionViewHolder.versionName.setText("");
            }

            if (label.getLabel() != null) {
                versionViewHolder.versionCode.setText(label.getLabel().trim());
            } else {
                versionViewHolder.versionCode.setText("");
            }

            // The colour is set on each bind for the same recycling reason.
            versionViewHolder.versionName.setTextColor(context.getResources().getColor(label.isEnabled() ? R.color.x8_fc_all_setting_blue : R.color.white_100));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent here and used by onBindViewHolder, which works
        // because a holder is always created before it is bound.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.x8s21_main_general_fw_upgrade_item_normal : R.layout.x8s21_main_general_fw_upgrade_item_end, parent, false);
        if (viewType == 0) {
            return new VersionViewHolder(v);
        } else {
            return new StatementViewHolder(v);
        }
    }

    @Override
    public int getItemCount() {
        // The list is read without a null check, so the constructor and setItems need a non-null
        // list.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
