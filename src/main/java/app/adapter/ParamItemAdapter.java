/*
 * Shows a list of StringQuad parameter rows whose first text serves as the parameter key. The
 * camera_style and system_type rows are always bound as not editable and without a click handler.
 * Every other row follows setEnabledState and reports clicks to ParamItemClickListener with its
 * first and second texts and the holder.
 */
package app.adapter;

import app.adapter.holder.ParamItemClickListener;
import app.adapter.holder.ParamViewHolder;
import app.flight.StringQuad;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s21.R;

import java.util.List;

public class ParamItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<StringQuad> items;
    private boolean enabled = false;
    private ParamItemClickListener listener;

    public ParamItemAdapter(Context context, List<StringQuad> items) {
        this.context = context;
        this.items = items;
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * A null list keeps the current items, but the rows are still rebound.
     */
    public void setItems(List<StringQuad> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StringQuad item = items.get(position);
        if (holder instanceof ParamViewHolder) {
            StringQuad model = items.get(position);
            ParamViewHolder myHolder = (ParamViewHolder) holder;
            if (model.getFirstText().equals("camera_style")) {
                myHolder.bind(model, false);
                // Clearing the click listener matters because holders are recycled: a row that
                // once held an editable parameter would otherwise keep its handler.
                holder.itemView.setOnClickListener(null);
            }else if (model.getFirstText().equals("system_type")){//产品系列为不可点击
                myHolder.bind(model, false);
                holder.itemView.setOnClickListener(null);
            }else {
                myHolder.bind(model, enabled);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so calling setListener after
                        // binding still takes effect.
                        if (listener != null) {
                            listener.onItemClick(item.getFirstText(),  item.getSecondText(), holder);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.x8s21_photo_param_list_item, parent, false);
        return new ParamViewHolder(v);
    }

    public void setListener(ParamItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
