/*
 * Callback for a click on a RecyclerView item, with its holder and position.
 */
package app.callback3;

import android.support.v7.widget.RecyclerView;

public interface ItemClickListener {

    void onItemClick(RecyclerView.ViewHolder holder, int position);
}
