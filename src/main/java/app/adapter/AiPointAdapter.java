/*
 * Shows each route point's number in a grid cell: state 1 draws the cell as selected, and state 2
 * disables it and fades it to 40% alpha. A tap goes to onCellClicked, which works out whether it
 * selects or deselects and, for type 0, which cell was chosen before. It then tells the listener.
 * Item states change only if the listener changes them, and the adapter calls no notify method, so
 * the caller has to refresh the cells afterwards.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.flight.PointItem;

import java.util.List;

/**
 * Grid of numbered route points. type 1 lets several cells be chosen (a cell in state 2 cannot
 * be); type 0 keeps one chosen cell, and choosing another reports the previous one as
 * lastPosition. The listener sets the items' states; the cells show them.
 */
public class AiPointAdapter extends RecyclerView.Adapter<AiPointAdapter.PointHolder> {

    public interface SelectionListener {
        void onSelectionChanged(int position, int lastPosition, boolean isSelected);
    }

    private final Context context;
    private final List<PointItem> items;
    private final int type;
    private SelectionListener selectionListener;
    /**
     * -1 means no cell is chosen. Clicks move it only for type 0, and setSelectedPosition lets the
     * caller set it to match items already chosen.
     */
    private int selectedPosition = -1;
    private boolean allSelected;

    public AiPointAdapter(Context context, List<PointItem> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    @Override
    public PointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PointHolder(LayoutInflater.from(context).inflate(R.layout.x8s21_item_ai_line_point, parent, false));
    }

    @Override
    public void onBindViewHolder(final PointHolder holder, int position) {
        PointItem item = items.get(position);
        holder.number.setText(String.valueOf(item.getNumber()));
        holder.itemView.setSelected(item.getState() == 1);
        holder.itemView.setEnabled(item.getState() != 2);
        holder.itemView.setAlpha(item.getState() == 2 ? 0.4f : 1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so a cell
                // that has moved reports its current index. It can be -1 (NO_POSITION), which
                // onCellClicked rejects.
                onCellClicked(holder.getAdapterPosition());
            }
        });
    }

    private void onCellClicked(int position) {
        // Out-of-range positions, including -1, and state 2 cells return here, so the listener
        // never hears of them.
        if (position < 0 || position >= items.size() || items.get(position).getState() == 2) {
            return;
        }
        // A tap toggles the cell: a state 1 cell is deselected, and a cell in any other state is
        // selected.
        boolean select = items.get(position).getState() != 1;
        int last = -1;
        if (type == 0) {
            // Example: selectedPosition is 3 and cell 5 in state 0 is tapped, so last becomes 3
            // and selectedPosition becomes 5. Tapping cell 5 again after the listener set it to
            // state 1 gives select false, last -1 and selectedPosition -1.
            last = (select && selectedPosition != position) ? selectedPosition : -1;
            selectedPosition = select ? position : -1;
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(position, last, select);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class PointHolder extends RecyclerView.ViewHolder {
        final TextView number;

        PointHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.tv_ai_line_point_number);
        }
    }
}
