/*
 * Binds each name/value pair to a parameter row and reports clicks with the pair and the holder.
 * Rows keyed camera_style or system_type are always shown read-only and ignore clicks; every other
 * row follows the editable flag.
 */
package app.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model4.StringInfo;
import com.briritor.app.x8s.R;
import holder.CameraSettingCallback;
import holder.ParamViewHolder;

import java.util.List;

public class ParamAdapter extends RecyclerView.Adapter{
    private Context context;
    //字符串列表
    private List<StringInfo> items;
    /**
     * Passed to bind for ordinary rows; changing it refreshes every row.
     */
    private boolean editable=false;
    private CameraSettingCallback listener;

    public ParamAdapter(Context context,List<StringInfo> items) {
        this.context=context;
        this.items=items;
    }
    public void setEditable(boolean editable){
        this.editable=editable;
        notifyDataSetChanged();
    }

    /**
     * A null list keeps the current items, but the adapter refreshes anyway.
     */
    public void setItems(List<StringInfo> items){
        if(items!=null){
            this.items=items;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Captured by the click listener, so a click reports the pair that was bound rather than
        // any later content at that position.
        final StringInfo info=items.get(position);
        if(holder instanceof ParamViewHolder){
            final StringInfo itemInfo=items.get(position);
            final ParamViewHolder infoHolder=(ParamViewHolder) holder;
            // The listener is cleared explicitly because a recycled holder may still carry one
            // from an editable row.
            if(itemInfo.getFirst().equals("camera_style")){
                infoHolder.bind(itemInfo,false);
                holder.itemView.setOnClickListener(null);
            }else if(itemInfo.getFirst().equals("system_type")){
                infoHolder.bind(itemInfo,false);
                holder.itemView.setOnClickListener(null);
            }else {
                infoHolder.bind(itemInfo,editable);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onParamClick(info.getFirst(),info.getSecond(),holder);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=LayoutInflater.from(context).inflate(R.layout.x8_photo_param_list_item,parent,false);
        //指定元件
        ParamViewHolder holder= new ParamViewHolder(v);
        return holder;
    }

    public void setListener(CameraSettingCallback listener){
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing.
        return items!=null?items.size():0;
    }

}
