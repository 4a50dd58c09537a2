package app.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s.R;
import holder.OnStringSelectListener;
import holder.StringItemViewHolder;

import java.util.List;

/**
 * Shows a list of strings with one highlighted row and reports clicks, together with the tag given
 * at construction, to the listener when clicking is enabled.
 */
public class StringListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Row 0 is highlighted until setSelectedIndex is called; the value is not range-checked.
     */
    private int selectedIndex = 0;
    private List<String> items;
    /**
     * Off by default, so clicks are ignored until setClickable(true).
     */
    private boolean clickable = false;
    private OnStringSelectListener listener;
    /**
     * Returned with every selection so that one listener can tell several lists apart.
     */
    private String tag;

    public StringListAdapter(Context context, List<String> items, OnStringSelectListener listener, String tag) {
        this.context = context;
        this.items = items;
        this.tag = tag;
        this.listener = listener;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        notifyDataSetChanged();
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StringItemViewHolder) {
            // With an empty list nothing is bound, so a recycled row keeps what it showed before.
            // A negative selectedIndex binds every row with none highlighted.
            if (items.size() <= 0) return;
            StringItemViewHolder viewHolder = (StringItemViewHolder) holder;
            viewHolder.bind(items.get(position), clickable);
            viewHolder.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Checked at click time, so the current flag applies even before a rebind.
                        if (!clickable) return;
                        if (listener != null) {
                            // Reads from the list as it is at click time, using the position
                            // captured at bind.
                            listener.onStringSelect(tag, items.get(position), position);
                        }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.x8_iso_recycler_item, parent, false);
        StringItemViewHolder viewHolder = new StringItemViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
