package app.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s.R;
import holder.SubParamViewHolder;

import java.util.List;
import java.util.Map;

/**
 * Shows the names of sub-parameters with one highlighted row and reports clicks as the current
 * title plus the clicked name. update replaces the list, the value map and the title together, and
 * row binding looks names up in that map.
 */
public class SubParamAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;
    private OnSubParamClickListener listener;
    private String title;
    /**
     * Stays null until update is given a map, so bind may receive null.
     */
    private Map<String, String> values;

    public interface OnSubParamClickListener {
        void onItemClick(String title, String name);
    }

    public SubParamAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Null arguments keep their previous values, but selectedIndex is always replaced; for
     * example, update(null, null, null, 2) only moves the highlight to row 2.
     */
    public void update(List<String> items, Map<String, String> values,String title,int selectedIndex){
        if(items!=null){
            this.items=items;
        }
        if(values!=null){
            this.values=values;
        }
        if(title!=null){
            this.title=title;
        }
        this.selectedIndex=selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SubParamViewHolder) {
            SubParamViewHolder viewHolder = (SubParamViewHolder) holder;
            viewHolder.bind(items.get(position),values);
            viewHolder.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // The title is read at click time, so it is null if update has never set
                        // one.
                        listener.onItemClick(title,items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.x8_photo_array_param_list_item, parent, false);
        SubParamViewHolder viewHolder = new SubParamViewHolder(itemView);
        return viewHolder;
    }

    public void setListener(OnSubParamClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

}
