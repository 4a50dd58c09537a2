/*
 * Shows an array of labels as buttons, with one of them marked as selected, and reports a click on
 * another button by its index through OnItemSelectedListener. Each bind reads the aircraft's
 * connection state, so how a row looks depends on whether the aircraft is connected.
 */
package app.adapter;

import app.aircraft.DroneManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briritor.app.x8s21.R;

public class FiveKeyAdapter extends RecyclerView.Adapter<FiveKeyAdapter.KeyViewHolder> {
    private String[] items;
    /**
     * Starts at 0, so the first button is selected until setSelectedIndex says otherwise.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private OnItemSelectedListener listener;
    private int normalColor;
    private int selectedColor;

    public FiveKeyAdapter(Context context, String[] items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        this.normalColor=context.getResources().getColor(R.color.white_100);
        this.selectedColor=context.getResources().getColor(R.color.x8_fc_all_setting_blue);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        holder.button.setText(items[position]);
        // Three looks: the selected button while connected gets the selected colour. While
        // disconnected, every button, selected or not, is dimmed to 0.6 and disabled. Other
        // buttons while connected get the normal colour.
        if (position==selectedIndex&&DroneManager.getInstance().getAircraft().isConnected()){
        holder.button.setTextColor(selectedColor);
        holder.button.setAlpha(1.0f);
        holder.button.setEnabled(true);
        }else if(!DroneManager.getInstance().getAircraft().isConnected()){
            holder.button.setTextColor(normalColor);
            holder.button.setAlpha(0.6f);
            holder.button.setEnabled(false);
        }else {
            holder.button.setTextColor(normalColor);
            holder.button.setAlpha(1.0f);
            holder.button.setEnabled(true);
        }
        // A handler is attached only when a listener is already set and the row is not the
        // selected one, so setOnItemSelectedListener must come before the rows are bound to take
        // effect.
        if (listener != null&&selectedIndex!=position) {
            holder.button.setOnClickListener((v) -> {
                int index = holder.getAdapterPosition();
                // Compares the button's text with the selected label, ignoring case, so a button
                // whose label equals the selected one reports nothing; the index is read from the
                // adapter position at click time.
                if (items[selectedIndex].equalsIgnoreCase(holder.button.getText().toString())) {
                    return;
                }
                listener.onItemSelected(index);
            });
        }
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.x8s21_main_rc_five_key_define_item, parent, false);
        return new KeyViewHolder(v);
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored; with five items only 0 to 4 are accepted.
        if (index >= 0 && index <= items.length-1) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {
        Button button;

        KeyViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_item);
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
