package app.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.aircraft.DroneManager;
import com.briritor.app.x8s.R;

/**
 * Shows each key name as a button, highlights the selected one in blue and reports clicks on the
 * other buttons as an index. When the control state is disabled, every button is dimmed and
 * disabled.
 */
public class KeyDefineAdapter extends RecyclerView.Adapter<KeyDefineAdapter.KeyViewHolder>{

    /**
     * Defaults to 0, so the first key is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    private String[] keys;
    private OnKeySelectListener listener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Both colors are resolved once from the resources in the constructor.
     */
    private int normalColor;
    private int selectedColor;

    public interface OnKeySelectListener {
        void onKeySelect(int index);
    }

    public KeyDefineAdapter(Context context,String[] keys) {
        this.keys = keys;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.normalColor = context.getResources().getColor(R.color.white_100);
        this.selectedColor = context.getResources().getColor(R.color.x8_fc_all_setting_blue);
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.x8_main_rc_five_key_define_item,parent,false);
        return new KeyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final KeyViewHolder holder, final int position) {
        holder.keyButton.setText(keys[position]);
        // Branch order matters: the selected row is highlighted only while control is enabled, and
        // otherwise every row falls into the dimmed branch.
        if(position==selectedIndex && DroneManager.getInstance().getControlState().isEnabled()) {
            holder.keyButton.setTextColor(selectedColor);
            holder.keyButton.setAlpha(1.0f);
            holder.keyButton.setEnabled(true);
        } else if (!DroneManager.getInstance().getControlState().isEnabled()) {
            holder.keyButton.setTextColor(normalColor);
            holder.keyButton.setAlpha(0.6f);
            holder.keyButton.setEnabled(false);
        } else {
            holder.keyButton.setTextColor(normalColor);
            holder.keyButton.setAlpha(1.0f);
            holder.keyButton.setEnabled(true);
        }
        // The selected row gets no new listener, but a recycled holder can keep one from an
        // earlier position; the text check in onClick then ignores it.
        if(listener!=null
                && selectedIndex !=position) {
            holder.keyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click whose button text matches the selected key, ignoring case, does
                    // nothing, including duplicate names at other positions.
                    if(keys[selectedIndex].equalsIgnoreCase(holder.keyButton.getText().toString())) return;
                    listener.onKeySelect(position);
                }
            });
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        // Out-of-range values are ignored; for example, with 5 keys, an index of 5 or -1 leaves
        // the selection unchanged.
        if(selectedIndex<0 || selectedIndex >keys.length-1) return;
        this.selectedIndex=selectedIndex;
        notifyDataSetChanged();
    }

    public void setListener(OnKeySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return keys.length;
    }

    protected static class KeyViewHolder extends RecyclerView.ViewHolder {

        Button keyButton;

        public KeyViewHolder(View itemView) {
            super(itemView);
            this.keyButton = (Button) itemView.findViewById(R.id.btn_item);
        }
    }
}
