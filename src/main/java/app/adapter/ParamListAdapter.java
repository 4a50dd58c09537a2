/*
 * Shows a list of option strings, marks the row at selectedPosition and reports a tapped row's
 * text with the current key through OnItemChosenListener. update replaces the items, the values
 * map handed to each holder and the key, then rebinds everything.
 */
package app.adapter;

import app.adapter.holder.ParamItemViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s21.R;

import java.util.List;
import java.util.Map;

public class ParamListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> items;
    private Map<String, String> values;
    private String key;
    /**
     * -1 marks no row until setSelectedPosition or update supplies one.
     */
    private int selectedPosition = -1;
    private OnItemChosenListener listener;

    public ParamListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Null arguments keep the previous items, values or key, but the position is always applied;
     * for example, update(null, null, null, 2) only moves the mark to row 2.
     */
    public void update(List<String> items, Map<String, String> values, String key, int position) {
        if (items != null) {
            this.items = items;
        }
        if (values != null) {
            this.values = values;
        }
        if (key != null) {
            this.key = key;
        }

        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ParamItemViewHolder) {
            ParamItemViewHolder myHolder = (ParamItemViewHolder) holder;
            String item = items.get(position);
            // values stays null until update supplies a map, so bind receives null before then.
            myHolder.bind(item, values);
            myHolder.setSelected(position == selectedPosition);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, so the reported item matches the
                        // current list; NO_POSITION, which is returned for a row no longer in the
                        // adapter, is ignored.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onItemChosen(key, items.get(pos));
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.x8s21_photo_array_param_list_item, parent, false);
        return new ParamItemViewHolder(v);
    }

    public void setOnItemChosenListener(OnItemChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface OnItemChosenListener {
        void onItemChosen(String key, String value);
    }
}
