/*
 * Binds saved-route records to list rows and turns row gestures into selection changes and
 * favourite-flag changes. onBindViewHolder fills each row from the record at its position. It
 * installs click, long-press and checkbox listeners that capture that record, and they read the
 * live adapter position when fired. Selection state is a set of record ids plus a selecting flag,
 * shared by the tap and long-press handlers and cleared only by resetSelection or by deselecting
 * the last id. toggleSave writes the flipped flag through the DAO session before it changes the
 * list and tells the callback.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.flow.GalbeVanCallback;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import java.util.HashSet;
import java.util.List;

/**
 * Rows of saved routes: name, date and length, and a favourite box. type 0 is the history list,
 * type 1 the favourites list. A tap hands the route back (onPointUpdated with id, map type and
 * run type); a long press starts selection (onSelection with the row and the selected ids, -1
 * when none is left). Ticking the box in history marks the route a favourite (onPointRemoved with
 * id and flag 1); clearing it calls onPointAdded, so the favourites list drops it. Clearing it in
 * favourites drops the row and calls onPointRemoved with flag 0.
 */
public class AiLinePointAdapter extends RecyclerView.Adapter<AiLinePointAdapter.LineHolder> {

    private final Context context;
    /**
     * The list is held by reference, and setItems swaps it without copying. removePoint,
     * refreshItem and toggleSave remove rows from this same list object. getItemCount treats null
     * as empty.
     */
    private List<X8GalbeVanPointInfo> items;
    /**
     * Fixed at construction. Only the value 1 changes behaviour, in refreshItem and toggleSave.
     */
    private final int type;
    private GalbeVanCallback callback;
    /**
     * Selection is kept by record id rather than by row position, so it follows a record when rows
     * above it are removed.
     */
    private final HashSet<Long> selectedIds = new HashSet<Long>();
    /**
     * True while at least one id is selected. While it is true, a plain tap toggles selection
     * instead of opening the route.
     */
    private boolean selecting;

    public AiLinePointAdapter(Context context, List<X8GalbeVanPointInfo> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    public void setCallback(GalbeVanCallback callback) {
        this.callback = callback;
    }

    /**
     * No notify is sent here, so the rows only change on the next notify call, such as the one in
     * resetSelection.
     */
    public void setItems(List<X8GalbeVanPointInfo> items) {
        this.items = items;
    }

    public void resetSelection() {
        selecting = false;
        selectedIds.clear();
        // A full redraw is needed because any visible row may still be drawn as selected.
        notifyDataSetChanged();
    }

    public void removePoint(X8GalbeVanPointInfo info) {
        for (int i = 0; i < items.size(); i++) {
            // Records are matched by id with equals, not by reference, so a different object for
            // the same route still removes its row. Only the first match is removed.
            if (items.get(i).getId().equals(info.getId())) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /** A favourites row whose flag was cleared leaves the list; other rows are redrawn. */
    public void refreshItem(X8GalbeVanPointInfo info, int position) {
        // position is used as given and is not checked against the record's id, so it must still
        // point at that record.
        if (type == 1 && info.getSaveFlag() == 0) {
            items.remove(position);
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(context).inflate(R.layout.x8s21_item_ai_line_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final LineHolder holder, int position) {
        final X8GalbeVanPointInfo info = items.get(position);
        holder.name.setText(info.getName());
        // The distance is rounded to whole metres, so a record with 152.6 shows 153m after the
        // date and time.
        holder.info.setText(DateFormat.format("yyyy-MM-dd HH:mm", info.getTime()) + "  " + Math.round(info.getDistance()) + "m");
        // Selection is looked up by id on every bind, so a recycled view does not keep the
        // highlight of the record it showed before.
        holder.itemView.setSelected(selectedIds.contains(info.getId()));
        // Any change listener is cleared before setChecked, so restoring the box on a recycled
        // view fires nothing. Saving reacts to clicks, which setChecked does not trigger.
        holder.save.setOnCheckedChangeListener(null);
        holder.save.setChecked(info.getSaveFlag() == 1);
        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the bound position is stale once
                // rows above have been removed.
                toggleSave(info, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once selection has started, taps only change selection. Opening a route needs
                // the selection emptied first.
                if (selecting) {
                    toggleSelection(info, holder.getAdapterPosition());
                } else if (callback != null) {
                    callback.onPointUpdated(info.getId(), info.getMapType(), info.getRunByMapOrVedio());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // toggleSelection recomputes the flag from the set. A long press on the only
                // selected row therefore deselects it and ends selection.
                selecting = true;
                toggleSelection(info, holder.getAdapterPosition());
                // Returning true consumes the press, so the click listener does not also fire.
                return true;
            }
        });
    }

    private void toggleSelection(X8GalbeVanPointInfo info, int position) {
        // remove returns false when the id was absent. So this one call either clears a selected
        // id or, through add, selects an unselected one.
        if (!selectedIds.remove(info.getId())) {
            selectedIds.add(info.getId());
        }
        selecting = !selectedIds.isEmpty();
        notifyItemChanged(position);
        if (callback != null) {
            // The callback gets the toggled row's position while any id stays selected, otherwise
            // -1. It is also passed the adapter's own set rather than a copy.
            callback.onSelection(selecting ? position : -1, selectedIds);
        }
    }

    private void toggleSave(X8GalbeVanPointInfo info, int position) {
        // The flag flips between 1 and 0. Any other stored value becomes 1.
        info.setSaveFlag(info.getSaveFlag() == 1 ? 0 : 1);
        // The database is updated before the list, so the stored flag changes even when no
        // callback is set.
        DbCore.getDaoSession().getX8GalbeVanPointInfoDao().update(info);
        // In the favourites list the row is removed whichever way the flag went.
        if (type == 1) {
            items.remove(position);
            notifyItemRemoved(position);
            if (callback != null) {
                callback.onPointRemoved(info.getId(), 0, 0);
            }
            return;
        }
        notifyItemChanged(position);
        if (callback != null) {
            if (info.getSaveFlag() == 1) {
                callback.onPointRemoved(info.getId(), 1, 0);
            } else {
                callback.onPointAdded(info);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the three row views once per inflated view, so binding does not search the view
     * tree again.
     */
    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final CheckBox save;

        LineHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_ai_line_name);
            info = itemView.findViewById(R.id.tv_ai_line_info);
            save = itemView.findViewById(R.id.cb_ai_line_save);
        }
    }
}
