package app.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8s.R;

import java.util.List;

import app.model4.SelectionState;

/**
 * Lists SelectionState rows and colors the name and value by their title info. Only ERROR rows
 * with a nonzero position get a click handler.
 */
public class DroneStateAdapter extends RecyclerView.Adapter<DroneStateAdapter.StateHolder> {

    /**
     * Taken from the parent in onCreateViewHolder. onBindViewHolder reads colors through it, so it
     * must be set before the first bind.
     */
    private Context context;

    /**
     * Must be set through setListener before an ERROR row with a nonzero position is tapped,
     * because the click handler calls it directly.
     */
    private StateEventListener listener;

    /**
     * Holds the caller's list by reference. Later changes to that list show after a notify.
     */
    private List<SelectionState> items;

    public DroneStateAdapter(List<SelectionState> items) {
        this.items = items;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link ViewHolder#getLayoutPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(StateHolder holder, final int position) {
        SelectionState item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.normalView.setText(item.getValue());
        // Every case returns. A title info with no case here leaves the colors and button of a
        // recycled holder as they were.
        switch (item.getTitleInfo()) {
            case NA:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.white_100));
                holder.normalView.setTextColor(context.getResources().getColor(R.color.white_100));
                holder.eventButton.setVisibility(View.GONE);
                return;
            case NORMAL:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.white_100));
                holder.normalView.setTextColor(context.getResources().getColor(R.color.white_100));
                holder.eventButton.setVisibility(View.GONE);
                return;
            case MIDDLE:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.x8_error_code_type3));
                holder.normalView.setTextColor(context.getResources().getColor(R.color.x8_error_code_type3));
                holder.eventButton.setVisibility(View.GONE);
                return;
            case ERROR:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.x8_error_code_type1));
                holder.normalView.setTextColor(context.getResources().getColor(R.color.x8_error_code_type1));
                if (item.getPosition() != 0) {
                    holder.eventButton.setVisibility(View.VISIBLE);
                    holder.eventButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured at bind time, while items.get reads the list at
                            // the moment of the click.
                            listener.onItemEvent(position, items.get(position));
                        }
                    });

                } else {
                    holder.eventButton.setVisibility(View.GONE);
                }
                return;

        }
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display different
     * items in the data set, it is a good idea to cache references to sub views of the View to
     * avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @Override
    public StateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is refreshed from the parent on every create.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.x8_main_all_setting_drone_info_state_item_normal, parent, false);
        return new StateHolder(view);
    }

    public void setListener(StateEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class StateHolder extends RecyclerView.ViewHolder {

        public StateHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.normalView = (TextView) itemView.findViewById(R.id.tv_normal);
            this.eventButton = (Button) itemView.findViewById(R.id.btn_event);
        }

        TextView nameView;
        TextView normalView;
        Button eventButton;
    }

    /**
     * Receives the bound position and the item currently at that position in the list.
     */
    public interface StateEventListener {
        void onItemEvent(int position, SelectionState state);
    }

}
