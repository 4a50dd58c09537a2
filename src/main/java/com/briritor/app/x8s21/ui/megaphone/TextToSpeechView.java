/*
 * Panel that shows the stored text, plays resample.wav through the given AudioManager2, and can
 * keep copies of it. Tapping the text opens TextToSpeechActivity, whose EventBus success message
 * updates the text and counter while this view is attached. Attaching starts the controller;
 * detaching unregisters, releases it and disposes a pending save. The play button toggles on the
 * playing flag that onPlayStatusChanged keeps from stream 10 acks, and the single/repeat choice
 * persists under "mega_text_is_recycle". Saving copies resample.wav on an IO thread into an audio
 * folder, named after its modification time, and removes the oldest copy once five or more exist.
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.AudioManager2;
import app.model3.AckVoiceState;
import app.event.EventMessage;
import app.util.AudioFiles;
import app.util.LogUtils;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.RotateImageView;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextToSpeechView extends FrameLayout {
    private static final String TAG = "TextToSpeechView";
    private RotateImageView rotateButton;
    private X8TabHost playWayTab;
    private TextView textView;
    private TextView countView;
    private SimpleDateFormat dateFormat;
    /**
     * Last playing flag and play type accepted by onPlayStatusChanged. Each new ack is compared
     * against them to skip unchanged updates, and playing also decides what the play button does.
     */
    private boolean playing;
    private int playStatus;
    private boolean recycleMode;
    private Disposable disposable;
    private AudioManager2 playerController;
    private String countPrefix;
    private String audioDirPath;
    private String resampleFilePath;

    private final int playSeconds = 10;

    public TextToSpeechView(@NonNull Context context, AudioManager2 controller) {
        super(context);
        // Turns modification times into copy names, so two saves of a file with the same
        // modification second target the same name.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        playerController = controller;
        initView(context);
    }

    private void initView(Context context) {
        countPrefix = context.getString(R.string.x8s21_text_number);
        File file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (file != null) {
            String musicDir = file.getPath();
            audioDirPath = musicDir + "/audio/";
        }
        // Shows the text last stored by TextToSpeechActivity; it is null when nothing has been
        // stored yet.
        String text = SPStoreManager.getInstance().getString("text_to_speech");
        View view = inflate(context, R.layout.x8s21_layout_text_to_speech, this);
        textView = view.findViewById(R.id.tv_text);
        View.OnClickListener textClick = v -> openActivity(context, v);
        textView.setOnClickListener(textClick);
        if (text != null) {
            textView.setText(text);
        }
        rotateButton = view.findViewById(R.id.iv_play);
        rotateButton.setRotateOrientation(false);
        rotateButton.setDeltaStep(4);
        rotateButton.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            protected void onNoDoubleClick(View v) {
                // While playing, the click sends a command. Otherwise it points the controller at
                // resample.wav and starts it, passing 2 in repeat mode and 1 in single mode.
                if (playing) {//停止
                    playerController.sendPlayCommand(10);
                } else {//播放
                    playerController.setPcmPath(resampleFilePath);
                    playerController.initVoice(recycleMode ? 2 : 1, 10, 1);
                }
            }
        });
        countView = view.findViewById(R.id.tv_remain_number);
        view.findViewById(R.id.iv_upload).setOnClickListener(this::onUploadClick);
        view.findViewById(R.id.iv_delete_all).setOnClickListener(this::onClearClick);
        playWayTab = view.findViewById(R.id.th_play_way);
        playWayTab.setOnSelectListener((position, name, key) -> onPlayWayChanged(position, name, key));
        file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (file != null) {
            resampleFilePath = file.getPath() + File.separator + "resample.wav";
        }
        // Restores the saved mode to both the tab and the button.
        recycleMode = SPStoreManager.getInstance().getBoolean("mega_text_is_recycle", false);
        playWayTab.setSelect(recycleMode ? 1 : 0);
        setRecycleMode(recycleMode);
    }

    /**
     * Clears only the displayed text and counter. The text stored under "text_to_speech" and
     * resample.wav stay as they are.
     */
    private void onClearClick(View view) {
        textView.setText("");
        countView.setText(countPrefix + "0/100");
    }

    /**
     * Position 0 selects single play and any other position selects repeat. The choice is applied
     * to the button and persisted at once.
     */
    private void onPlayWayChanged(int position, String text, int key) {
        if (position == 0) {//单次
            setRecycleMode(false);
            SPStoreManager.getInstance().saveBoolean("mega_text_is_recycle", false);
        } else {//重复
            setRecycleMode(true);
            SPStoreManager.getInstance().saveBoolean("mega_text_is_recycle", true);
        }
    }

    /**
     * The rotate indicator and background follow the mode. The stored flag is also what the next
     * play click passes to initVoice.
     */
    private void setRecycleMode(boolean recycle) {
        recycleMode = recycle;
        rotateButton.setRotateVisible(recycle);
        if (recycle) {
            rotateButton.setBackgroundResource(R.drawable.x8s21_recycle_play_bg);
        } else {
            rotateButton.setBackgroundResource(R.drawable.x8s21_single_play_bg);
        }
    }

    /**
     * The clicked view is not used; the activity is started from the panel's context.
     */
    private static void openActivity(Context context, View view) {
        Intent intent = new Intent(context, TextToSpeechActivity.class);
        context.startActivity(intent);
    }

    private void onUploadClick(View view) {
        showSaveDialog();
    }

    /**
     * Only the right button starts saving; the left button's handler does nothing.
     */
    private void showSaveDialog() {
        String title = getContext().getString(R.string.x8s21_save_audio_title);
        String tips = getContext().getString(R.string.x8s21_save_audio_tips);
        String leftButton = getContext().getString(R.string.cancel);
        String rightButton = getContext().getString(R.string.ensure);
        DoubleButtonDialog dialog = new DoubleButtonDialog(getContext(),
                title, tips, leftButton, rightButton, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                subscribeSave();
            }
        });
        dialog.show();
    }

    /**
     * The copy runs on an IO thread and the toast on the main thread. The disposable is disposed
     * on detach, so no toast follows once the view leaves the window.
     */
    private void subscribeSave() {
        disposable = Observable.<Boolean>create(emitter -> saveAudioAsync(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onSaveSuccess(success));
    }

    private void saveAudioAsync(ObservableEmitter<Boolean> emitter) throws Exception {
        boolean save = saveAudioFile();
        emitter.onNext(save);
    }

    private void onSaveSuccess(Boolean success) throws Exception {
        if (success) {
            String string = getContext().getString(R.string.x8s21_save_success);
            X8ToastUtil.showToast(getContext(), string, Toast.LENGTH_SHORT);
        } else {
            X8ToastUtil.showToast(getContext(), getContext().getString(R.string.x8s21_save_failed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns false when there is no resample path, when resample.wav does not exist, or on any
     * exception. That includes the one File construction throws when audioDirPath was never set.
     * The copy is named from resample.wav's modification time in the yyyy-MM-dd HH:mm:ss pattern
     * plus .wav.
     */
    private boolean saveAudioFile() {
        if (TextUtils.isEmpty(resampleFilePath)) {
            return false;
        }
        File resample = new File(resampleFilePath);
        if (!resample.exists()) {
            return false;
        }
        try {
            File audioDir = new File(audioDirPath);
            // listFiles gives null when the folder does not exist; in that case nothing is
            // removed.
            File[] files = audioDir.listFiles();
            boolean targetExists = new File(audioDirPath
                    + dateFormat.format(new Date(resample.lastModified())) + ".wav").exists();
            // With exactly five entries, the oldest is removed first, so the copy brings the count
            // back to five. Nothing is removed when the copy replaces an existing file.
            if (files != null && files.length >= 5 && !targetExists) {
                // The oldest entry is the one with the smallest modification time, starting from
                // the first listed.
                File oldest = files[0];
                for (File f : files) {
                    if (f.lastModified() < oldest.lastModified()) {
                        oldest = f;
                    }
                }
                boolean delete = oldest.delete();
                LogUtils.logVerbose(TAG, "删除多余的文件：" + delete);
            }
            long lastModified = resample.lastModified();
            Date date = new Date(lastModified);
            String format = dateFormat.format(date);
            String fileName = format + ".wav";
            String targetPath = audioDirPath + fileName;
            File target = new File(targetPath);
            //复制音频文件
            AudioFiles.copyFile(resample, target);
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "保存音频文件异常", e);
            return false;
        }
    }

    /**
     * Runs on the main thread and reacts only to the key TextToSpeechActivity posts after a
     * successful save. Messages posted while the view is detached are not received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusTextToSpeech(EventMessage message) {
        if (message == null) {
            return;
        }
        if (message.getKey().equals("x8s21_text_to_speech_save_success")) {
            Intent intent = (Intent) message.getData();
            String string = intent.getStringExtra("text");
            textView.setText(string);
            String stringExtra = intent.getStringExtra("remain_number");
            countView.setText(stringExtra);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // Pairs with onDetachedFromWindow, which undoes both the registration and the start.
        playerController.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        playerController.release();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Acks for any stream other than 10 re-enable the tab and stop the animation without touching
     * the stored state. For stream 10, status 1 means playing, and the tab is locked while it
     * lasts. The button is updated only when the playing flag or play type changed. It rotates
     * only while playing with play type 2, the value initVoice receives in repeat mode. For
     * example, status 1 with type 1 selects the button without rotating.
     */
    public void onPlayStatusChanged(AckVoiceState ackVoiceState) {
        int streamId = ackVoiceState.getStreamId();
        if (streamId != 10) {
            playWayTab.setEnabled(true);
            rotateButton.showRotateAnimation(false);
            return;
        }
        boolean playing = ackVoiceState.getStatus() == 1;
        playWayTab.setEnabled(!playing);
        int playStatus = ackVoiceState.getPlayType();
        boolean playingChanged = this.playing != playing;
        boolean playStatusChanged = this.playStatus != playStatus;
        if (!playingChanged && !playStatusChanged) {
            return;
        }
        this.playing = playing;
        this.playStatus = playStatus;
        rotateButton.setSelected(playing);
        boolean refresh = playing && playStatus == 2;
        rotateButton.showRotateAnimation(refresh);
    }
}
