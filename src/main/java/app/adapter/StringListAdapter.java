/*
 * Shows a list of strings with one highlighted row. While clicks are enabled, it reports a tap
 * with the adapter's key, the item and its position to ItemSelectListener. setClickEnabled,
 * setSelectedPosition and setItems each rebind every row.
 */
package app.adapter;

import app.adapter.holder.ItemSelectListener;
import app.adapter.holder.StringItemViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s21.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> items;
    private String key;
    /**
     * Off by default: rows are bound as not clickable and taps are ignored until
     * setClickEnabled(true) is called.
     */
    private boolean clickEnabled = false;
    private ItemSelectListener listener;
    private int selectedPosition = 0;

    public StringListAdapter(Context context, List<String> items, ItemSelectListener listener, String key) {
        this.context = context;
        this.items = items;
        this.key = key;
        this.listener = listener;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
    /**
     * A null list is accepted; getItemCount then reports zero rows, so no row is bound.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StringItemViewHolder) {
            // Nothing is bound while the list is empty. A negative selection index highlights no
            // row. The default of 0 highlights the first row.
            if (items.size() > 0) {
                StringItemViewHolder stringItemViewHolder = (StringItemViewHolder) holder;
                String item = items.get(position);
                stringItemViewHolder.bind(item, clickEnabled);
                stringItemViewHolder.setSelected(position == selectedPosition);

                holder.itemView.setOnClickListener((v) -> {
                    int pos = holder.getAdapterPosition();
                    // clickEnabled is read at tap time, and a negative position, such as
                    // NO_POSITION for a removed row, is skipped.
                    if (clickEnabled && pos >= 0) {
                        if (listener != null) {
                            listener.onItemSelect(key, items.get(pos), pos);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.x8s21_iso_recycler_item, parent, false);
        return new StringItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
