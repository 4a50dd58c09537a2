/*
 * Lists the audio files in the app's music/audio directory as rows showing a number, name and
 * duration, with play and loop-play checkboxes, a delete button, and rename on long press.
 * reload() fills the items list from the directory. Checking a box passes the file to
 * AudioManager2, which starts playback; unchecking sends a stop for that row's id. playingPosition
 * is a 1-based stream id, and updatePlayState keeps it in step with the state the device reports,
 * which decides which row's boxes are checked on bind. Delete and rename go through dialogs and
 * then update the list and the files on disk.
 */
package app.audio;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DurationFormatter;

import app.util.AudioFiles;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.widget.X8ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {

    private List<AudioItem> items = new ArrayList<>();
    private AudioManager2 audioManager;
    private Context context;
    private String audioDir;
    // 放音当前播放的文件位置 后台从1开始
    private int playingPosition = -1;
    private boolean singleRecycleMode;
    /**
     * playMode and singleRecycleMode hold only what updatePlayState last reported; playItem does
     * not change them.
     */
    private int playMode;

    public AudioListAdapter(Context context, AudioManager2 audioManager) {
        this.audioManager = audioManager;
        this.context = context;
        // File names in items are relative to this directory, the same one RenameAudioDialog
        // renames in.
        audioDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/audio/";
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.x8s21_list_item_audio, null);
        AudioViewHolder holder = new AudioViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        AudioItem item = items.get(position);
        String title = AudioFiles.getBaseName(item.fileName);
        // Rows are numbered from 1: position 0 shows "1. name".
        String text = position + 1 + ". " + title;
        holder.tvName.setText(text);
        String duration = DurationFormatter.getInstance().format(item.durationSeconds);
        holder.tvDuration.setText(duration);

        // Only the playing row can show checked boxes, and only when singleRecycleMode is true:
        // mode 1 checks play and mode 2 checks loop. updatePlayState(2, true, 2) checks loop on
        // row index 1.
        if (position == playingPosition - 1) {
            holder.cbPlay.setChecked(this.singleRecycleMode && playMode == 1);
            holder.cbSingleRecycle.setChecked(singleRecycleMode && playMode == 2);
        } else {
            holder.cbPlay.setChecked(false);
            holder.cbSingleRecycle.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvDuration;
        CheckBox cbPlay;
        ImageView ivDelete;
        CheckBox cbSingleRecycle;

        AudioViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            cbPlay = itemView.findViewById(R.id.cb_play);
            cbPlay.setOnCheckedChangeListener(this::onPlayChecked);
            ivDelete = itemView.findViewById(R.id.iv_play_delete);
            ivDelete.setOnClickListener(this::onDeleteClicked);
            cbSingleRecycle = itemView.findViewById(R.id.cb_single_recycle);
            cbSingleRecycle.setOnCheckedChangeListener(this::onSingleRecycleChecked);

            itemView.setOnLongClickListener(this::onItemLongClick);
        }

        private void onPlayChecked(CompoundButton checkBox, boolean isChecked) {
            // isPressed filters out the setChecked calls made in onBindViewHolder, so only a user
            // tap starts or stops playback.
            if (!checkBox.isPressed()) {
                return;
            }
            int position = getLayoutPosition();
            if (!playItem(position, isChecked, false)) {
                // Unchecks the box again when playItem refuses the request.
                cbPlay.setChecked(false);
            }
        }

        private void onDeleteClicked(View v) {
            int position = getLayoutPosition();
            confirmDelete(position);
        }

        private void onSingleRecycleChecked(CompoundButton checkBox, boolean isChecked) {
            if (!checkBox.isPressed()) {
                return;
            }

            int position = getLayoutPosition();
            if (!playItem(position, isChecked, true)) {
                cbSingleRecycle.setChecked(false);
            }
        }

        private boolean onItemLongClick(View v) {
            int position = getLayoutPosition();
            showRenameDialog(position);
            return true;
        }
    }

    /**
     * When checked, plays the file at stream id position+1: type 2 loops, type 1 plays once, and
     * the format is 1 for .wav and 0 otherwise. When unchecked, sends a stop for that id. Returns
     * false only when a loop is refused.
     */
    private boolean playItem(int position, boolean isChecked, boolean playLoop) {
        AudioItem item = items.get(position);
        String voicePath = audioDir + item.fileName;
        if (isChecked) {
            // Looping is refused for files estimated longer than 120 seconds; the duration comes
            // from file size in reload().
            if (playLoop && item.durationSeconds > 120) {
                X8ToastUtil.showToast(context, R.string.x8s21_voice_not_support, Toast.LENGTH_SHORT);
                return false;
            }
            playingPosition = position + 1;
            audioManager.setPcmPath(voicePath);
            // The extension is compared including its dot and with case significant, so "x.WAV"
            // counts as format 0.
            boolean format_wav = ".wav".equals(AudioFiles.getExtension(item.fileName));
            audioManager.initVoice(playLoop ? 2 : 1, playingPosition, format_wav ? 1 : 0);
        } else {
            playingPosition = position + 1;
            audioManager.sendPlayCommand(playingPosition);
        }
        // Redraws every row; the boxes then show whatever updatePlayState last recorded.
        notifyDataSetChanged();
        return true;
    }

    private void showRenameDialog(int position) {
        AudioItem item = items.get(position);
        RenameAudioDialog dialog = new RenameAudioDialog(context, item.fileName);
        dialog.setRenameListener((success, newName) -> {
            // position is captured when the dialog opens and used to redraw that row after the
            // rename.
            onRenamed(item, position, success, newName);
        });
        dialog.show();
    }

    private void onRenamed(AudioItem item, int position, boolean success, String newName) {
        if (success) {
            // Only the name changes; the duration estimate is kept.
            item.fileName = newName;
            notifyItemChanged(position);
        }
    }

    private void confirmDelete(int position) {
        String title = context.getString(R.string.x8s21_delete_audio_title);
        String tips = context.getString(R.string.x8s21_delete_audio_tips);
        String cancel = context.getString(R.string.cancel);
        String ensure = context.getString(R.string.ensure);
        DoubleButtonDialog dialog = new DoubleButtonDialog(context, title,
                tips, cancel, ensure, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                deleteItem(position);
            }
        });

        dialog.show();
    }

    private void deleteItem(int position) {
        AudioItem item = items.get(position);
        File audio = new File(audioDir + item.fileName);
        // When the file cannot be deleted, the row stays and nothing is sent.
        if (!audio.delete()) {
            return;
        }

        // 删除后停止该条的放音
        audioManager.sendPlayCommand(position + 1);

        // Rows after this one move up, so their numbers and stream ids drop by one.
        items.remove(position);
        notifyDataSetChanged();

    }

    public void reload() {
        File[] pcmFiles = AudioFiles.listFiles(audioDir);
        // A null listing leaves the current rows untouched.
        if (pcmFiles == null) {
            return;
        }

        items.clear();

        for (File pcmFile : pcmFiles) {
            long length = pcmFile.length();
            // pcm为8k单通道16位，按文件大小估算时长
            int duration = (int) (length / 2 / 8000);
            AudioItem item = new AudioItem();
            item.fileName = pcmFile.getName();
            item.durationSeconds = duration;
            items.add(item);
        }
        notifyDataSetChanged();
    }

    private class AudioItem {
        String fileName;
        int durationSeconds;
    }

    /**
     * Positions outside 1..5 are ignored. Only a change in position, loop flag or mode redraws,
     * and only the previous and the reported rows are redrawn.
     */
    public void updatePlayState(int position, boolean singleRecycle, int playMode) {
        // When any value changes, the old row is redrawn only if a different row is now playing,
        // then the reported row is redrawn. For example, moving from 2 to 4 redraws rows 1 and 3.
        if (position < 1 || position > 5) {
            return;
        }

        if (position != playingPosition || this.singleRecycleMode != singleRecycle || this.playMode != playMode) {
            if (playingPosition >= 1 && playingPosition != position) {
                notifyItemChanged(playingPosition - 1);
            }
            playingPosition = position;
            this.singleRecycleMode = singleRecycle;
            this.playMode = playMode;
            notifyItemChanged(playingPosition - 1);
        }
    }
}
