/*
 * Keeps its own list of album models; setData replaces its contents, and clearData empties it,
 * each redrawing the whole grid. Each cell shows either the name or the download percent, a
 * thumbnail decoded from the phone's copy or a dark gray blank, and a check mark that follows
 * isSelect. A tap is routed by the presenter: in edit mode it goes to the selection listener;
 * otherwise a video whose original is on the phone opens in the player. release drops the
 * presenter, so later taps can only open videos.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.album2.MediaPresenter;
import app.callback3.MediaSelectListener;
import app.media.MediaInfo;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.album.x8s.X8FimiPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The drone album's grid: each item's thumbnail (once on the phone), its name, a mark when
 * selected and the download progress of its original. A tap in edit mode selects the item;
 * otherwise a video already on the phone opens in the drone video player.
 */
public class MediaAdapter<T extends MediaModel> extends RecyclerView.Adapter<MediaAdapter.ItemHolder> {
    private final Context context;
    private final boolean cameraMode;
    private final MediaSelectListener selectListener;
    /**
     * This holds a copy of the list given to setData, so later changes to the caller's list show
     * only after setData is called again.
     */
    private final List<MediaModel> items = new ArrayList<>();
    /**
     * Null until setPresenter is called, and again after release. While it is null, no tap selects
     * an item.
     */
    private MediaPresenter<T> presenter;

    public MediaAdapter(Context context, boolean cameraMode, MediaSelectListener selectListener) {
        this.context = context;
        this.cameraMode = cameraMode;
        this.selectListener = selectListener;
    }

    public void setPresenter(MediaPresenter<T> presenter) {
        this.presenter = presenter;
    }

    /**
     * models must not be null, because ArrayList.addAll throws NullPointerException on null.
     */
    public void setData(List<MediaModel> models) {
        items.clear();
        items.addAll(models);
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public void release() {
        presenter = null;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.x8s21_media_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final MediaModel model = items.get(position);
        // In camera mode a downloading item shows its progress in place of its name; for example,
        // 42 shows as "42%".
        holder.nameText.setText(cameraMode && model.isDownloading() ? model.getProgress() + "%" : model.getName());
        String thumb = model.getThumLocalFilePath();
        // Decodes only when the thumbnail is marked as downloaded and the path names an existing
        // regular file. A null path or a missing file falls to the gray blank.
        if (model.isDownLoadThum() && thumb != null && new File(thumb).isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, for example 4000x3000
            // to 1000x750, about a sixteenth of the pixels.
            options.inSampleSize = 4;
            holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(thumb, options));
        } else {
            // Holders are recycled, so the drawable is cleared here; otherwise the cell would keep
            // a previous item's thumbnail.
            holder.thumbView.setImageDrawable(null);
            holder.thumbView.setBackgroundColor(Color.DKGRAY);
        }
        holder.checkView.setVisibility(model.isSelect() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null && presenter.isEditMode()) {
                    // An edit-mode tap calls selectListener without a null check, so the
                    // constructor must be given a non-null listener.
                    selectListener.onMediaSelected(model);
                } else if (model.isVideo() && model.isDownLoadOriginalFile()) {
                    // A video on the phone plays in the drone video player.
                    context.startActivity(new Intent(context, X8FimiPlayerActivity.class).putExtra("FmMediaPlayer_FmMediaInfo",
                            new MediaInfo(model.getFileLocalPath(), model.getName(), "")));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final ImageView checkView;
        final TextView nameText;

        ItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.media_thumb);
            checkView = itemView.findViewById(R.id.media_check);
            nameText = itemView.findViewById(R.id.media_name);
        }
    }
}
