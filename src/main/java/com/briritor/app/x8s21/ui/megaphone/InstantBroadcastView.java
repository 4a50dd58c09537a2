/*
 * Records a voice clip to one fixed PCM file and plays it back through AudioManager2, either once
 * or in repeating mode. It can also copy the clip into a capped folder of saved clips. The speak
 * button's selected flag marks a recording in progress, and a PeriodicTask on mainHandler drives
 * onRecordTick, which stops recording at 300 s, or past 120 s in repeating mode. Play state is not
 * tracked locally: togglePlayback reads isPlaying, which only onRecordStatus sets from device
 * reports. The chosen mode is stored under "mega_is_recycle" and restored in initView.
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AudioFiles;
import util.AppLog;
import app.util.DurationFormatter;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.RotateImageView;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.model3.AckVoiceState;

import app.audio.AudioManager2;

import io.reactivex.disposables.Disposable;
import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import services.LazyServices;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述：对讲喊话
 *
 */

public class InstantBroadcastView extends FrameLayout {

    private TextView recordTimeText;
    private TextView speakButton;
    private X8TabHost playWayTab;
    private RotateImageView playButton;
    private ImageView uploadButton;
    private TextView playTimeText;

    private RecordListener recordListener;
    private PeriodicTask timer;
    /**
     * Ticks counted during the current recording; zeroed whenever a recording starts or stops.
     */
    private int recordSeconds;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioManager2 audioController;
    private boolean recycleMode;
    /**
     * Path of the single working recording in the music folder; every new recording writes to this
     * same file again.
     */
    private String recordFilePath = "";
    /**
     * Length in seconds of the last finished recording, copied from recordSeconds before the stop
     * zeroes it; used for the 120 s repeat limit and the remaining-time label.
     */
    private int recordDuration;
    /**
     * Last play type reported by onRecordStatus, compared with each new report to skip redundant
     * button updates.
     */
    private int playState;
    /**
     * Last play status reported for stream 0; togglePlayback uses it to choose between start and
     * stop.
     */
    private boolean isPlaying;
    /**
     * Saved file names are built from this pattern applied to the recording's last-modified time,
     * so saving an unchanged recording twice yields the same name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Folder for saved copies, the audio subfolder of the music folder, kept with a trailing
     * separator so file names can be appended directly.
     */
    private String audioDir;
    /**
     * Kept so that a save still running at detach can be disposed.
     */
    private Disposable saveSubscription;


    public InstantBroadcastView(@NonNull Context context, AudioManager2 manager2) {
        super(context);
        audioController = manager2;
        initView(context);
    }

    /**
     * Copies the working recording into audioDir under a time-based name and returns whether the
     * copy ran. A missing recording or any exception yields false, so callers never see a throw.
     */
    private boolean saveAudioFile() {
        File recordFile = new File(recordFilePath);
        if (!recordFile.exists()) {
            // 未录制就保存
            return false;
        }
        try {

            // 最多保存5条
            File[] files = AudioFiles.listFiles(audioDir);
            // When five or more files are present and this recording is not saved yet, the oldest
            // entry is deleted before the copy so the folder stays at five.
            if (files != null && files.length >= 5
                    && !new File(audioDir + dateFormat.format(new Date(recordFile.lastModified())) + ".pcm").exists()) {
                // files[0] is whichever entry AudioFiles.listFiles returns first. The existence
                // check above skips this deletion when this recording was already saved, because
                // the copy then targets that existing name and the count does not grow.
                File deleteFile = files[0];
                AppLog.v("InstantBroadcastView", "删除多余的文件：" + deleteFile.delete());
            }

            // 复制文件到本地
            // 通过文件修改时间生成文件名
            long lastModified = recordFile.lastModified();
            // Uses the same lastModified-based name as the existence check above, so the two must
            // stay in step.
            String recordFileName = dateFormat.format(new Date(lastModified)) + ".pcm";
            AudioFiles.copyFile(recordFile, new File(audioDir + recordFileName));
            return true;
        } catch (Exception e) {

            AppLog.e("InstantBroadcastView", "保存音频文件异常", e);
            return false;
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_layout_instant_broadcast, this, true);
        recordTimeText = view.findViewById(R.id.tv_record_time);
        speakButton = view.findViewById(R.id.tv_speak);
        speakButton.setOnClickListener(v -> onSpeakClick(context, v));
        playWayTab = view.findViewById(R.id.th_play_way);
        playWayTab.setOnSelectListener((i, title, data) -> onPlayWayChanged(i, title, data));
        playButton = view.findViewById(R.id.iv_play);
        playButton.setRotateOrientation(false);
        playButton.setDeltaStep(4);
        playButton.setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View view) {
                togglePlayback();
            }
        });
        uploadButton = view.findViewById(R.id.iv_upload);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
        // onRecordTick treats each tick as one second. Posting through mainHandler keeps the UI
        // updates on the main thread and lets onDetachedFromWindow clear any pending ticks.
        timer = PeriodicTask.builder()
                .setPeriod(1d)
                .setHandlerAndAction(mainHandler, () -> onRecordTick())
                .build();

        File musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDir != null) {
            // recordFilePath sits in the music folder itself, while audioDir is then narrowed to
            // its audio subfolder.
            audioDir = musicDir.getPath() + File.separator;
            recordFilePath = audioDir + "record.pcm";
            audioDir = audioDir + "audio" + File.separator;
        }

        playTimeText = view.findViewById(R.id.tv_play_time);

        // 初始化上次的录音文件显示的时间
        File recordFile = new File(recordFilePath);
        if (recordFile.exists()) {
            // Gives the duration in whole seconds from the file size: a 160000-byte file gives
            // 160000 / 2 / 8000 = 10, and integer division drops any remainder.
            long length = recordFile.length() / 2 / 8000;
            recordDuration = (int) length;
            playTimeText.setText(DurationFormatter.getInstance().format((int) length));
        }

        // 初始化播放模式
        recycleMode = SPStoreManager.getInstance().getBoolean("mega_is_recycle", false);
        playWayTab.setSelect(recycleMode ? 1 : 0);
        // Called directly so the play button reflects the restored mode whether or not setSelect
        // notifies the select listener.
        setRecycleMode(recycleMode);
    }

    /**
     * Without RECORD_AUDIO permission only a toast is shown and nothing changes.
     */
    private void onSpeakClick(Context context, View v) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            X8ToastUtil.showToast(context, R.string.x8s21_no_audio_permission, Toast.LENGTH_SHORT);
            return;
        }
        // An unselected button means idle: start a new recording and stop any playback.
        if (!v.isSelected()) {
            recordDuration = 0;
            startRecording();
            stopPlayback();
        } else {
            // This must come before stopRecording, since resetRecordView inside it zeroes
            // recordSeconds. togglePlayback then starts the new clip, or stops playback if
            // isPlaying is still set.
            recordDuration = recordSeconds;
            stopRecording();

            togglePlayback();
        }
    }


    /**
     * Tab index 0 selects single play and any other index selects repeating play; the choice is
     * persisted so initView can restore it.
     */
    private void onPlayWayChanged(int i, String title, int data) {
        if (i == 0) {
            setRecycleMode(false);
            // 保存播放模式
            SPStoreManager.getInstance().saveBoolean("mega_is_recycle",false);
        } else {
            setRecycleMode(true);
            SPStoreManager.getInstance().saveBoolean("mega_is_recycle",true);
        }
    }

    private void setRecycleMode(boolean isRecycle) {
        this.recycleMode = isRecycle;
        // The rotate indicator is visible only in repeating mode.
        playButton.setRotateVisible(isRecycle);
        if (isRecycle) {
            playButton.setBackgroundResource(R.drawable.x8s21_recycle_play_bg);
        } else {
            playButton.setBackgroundResource(R.drawable.x8s21_single_play_bg);
        }
    }

    /**
     * Stops the recording automatically at 300 ticks in any mode, or from tick 121 in repeating
     * mode. Each branch copies recordSeconds into recordDuration before stopping and then tries
     * playback.
     */
    private void onRecordTick() {
        recordSeconds++;
        recordTimeText.setText(recordSeconds + "s");
        if (recordSeconds >= 300) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_voice_too_long, Toast.LENGTH_SHORT);
            recordDuration = recordSeconds;
            stopRecording();
            togglePlayback();
        } else if (recordSeconds > 120 && recycleMode) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_recycle_record_too_long, Toast.LENGTH_SHORT);
            recordDuration = recordSeconds;
            stopRecording();
            togglePlayback();
        }
    }

    /**
     * Stopping and then starting the timer begins a fresh count. Hiding the upload button keeps an
     * unfinished recording from being offered for saving.
     */
    private void resetRecordState() {
        recordSeconds = 0;
        uploadButton.setVisibility(INVISIBLE);
        timer.stop();
        timer.start();
    }

    /**
     * Stops counting and shows the upload button so the finished recording can be saved.
     */
    private void resetRecordView() {
        recordSeconds = 0;
        timer.stop();
        uploadButton.setVisibility(VISIBLE);
    }


    /**
     * Play stays disabled until stopRecording re-enables it; recordListener is told true only
     * after the recorder has been started.
     */
    private void startRecording() {
        playTimeText.setText("");
        playButton.setEnabled(false);
        speakButton.setText(R.string.x8s21_stop_speak);
        speakButton.setSelected(true);
        playWayTab.setEnabled(true);

        resetRecordState();

        audioController.startRecordToFile(recordFilePath);

        if (null != recordListener) {
            recordListener.onRecordChanged(true);
        }
    }


    /**
     * Also runs unconditionally on detach. It resets the labels, stops the recorder and reports
     * false to recordListener.
     */
    private void stopRecording() {
        // recordDuration must already hold the new length here, which is why every caller sets it
        // first.
        playTimeText.setText(DurationFormatter.getInstance().format(recordDuration));
        playButton.setEnabled(true);

        audioController.stopRecord();

        speakButton.setText(R.string.x8s21_start_speak);
        speakButton.setSelected(false);
        recordTimeText.setText("");

        resetRecordView();

        if (null != recordListener) {
            recordListener.onRecordChanged(false);
        }
    }


    /**
     * Points the manager at the working recording and starts it with 2 in repeating mode and 1
     * otherwise; the other two arguments are 0 in both cases.
     */
    private void startPlayback() {
        audioController.setPcmPath(recordFilePath);
        if (recycleMode) {
            audioController.initVoice(2, 0, 0);
        } else {
            audioController.initVoice(1, 0, 0);
        }
    }

    private void stopPlayback() {
        // Sends 0 as the play command; isPlaying changes only when the next status report arrives.
        audioController.sendPlayCommand(0);
    }


    /**
     * In repeating mode a recording longer than 120 s is refused with a toast. Otherwise the last
     * reported isPlaying decides between stop and start.
     */
    private void togglePlayback() {
        // 录音时间过长不支持循环播放
        if (recordDuration > 120 && recycleMode) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_voice_not_support, Toast.LENGTH_SHORT);
        } else {
            if (isPlaying) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Cancel does nothing; confirm starts the background save.
     */
    private void showSaveDialog() {
        String title = getContext().getString(R.string.x8s21_save_audio_title);
        String content = getContext().getString(R.string.x8s21_save_audio_tips);
        String btnLeftTxt = getContext().getString(R.string.cancel);
        String btnRightTxt = getContext().getString(R.string.ensure);
        DoubleButtonDialog dialog = new DoubleButtonDialog(getContext(), title, content, btnLeftTxt, btnRightTxt, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                saveAudioAsync();
            }
        });
        dialog.show();
    }

    /**
     * saveAudioFile runs on the media scheduler from LazyServices, and the result comes back on
     * the main thread for the toast. The Disposable is stored so onDetachedFromWindow can dispose
     * it.
     */
    private void saveAudioAsync() {
        saveSubscription = Observable.<Boolean>create(emitter -> saveAudioTask(emitter))
                .subscribeOn(LazyServices.getMediaService())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSaveResult(result));
    }

    private void saveAudioTask(@NonNull Emitter<Boolean> emitter) throws Exception {
        // saveAudioFile catches its own exceptions, so a failure arrives here as a false value.
        boolean saved = saveAudioFile();
        emitter.onNext(saved);
    }

    private void onSaveResult(Boolean result) throws  Exception{
        // A false result, from a missing recording or a failed copy, shows nothing.
        if (result) {
            X8ToastUtil.showToast(getContext(), getContext().getString(R.string.x8s21_save_success), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        audioController.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends any recording and resets its UI before the manager is released.
        stopRecording();
        // 移除所有消息
        mainHandler.removeCallbacksAndMessages(null);
        // Clearing the handler first means no pending tick can reach stopRecording after the
        // manager is released.
        audioController.release();
        if (null != saveSubscription) {
            saveSubscription.dispose();
        }
        AppLog.v("InstantBroadcastView", "onDetachedFromWindow");
    }

    /**
     * Applies a device status report. A report for a non-zero stream re-enables the mode tab and
     * stops the spin, without touching isPlaying or playState.
     */
    public void onRecordStatus(AckVoiceState state) {
        byte streamId = state.getStreamId();
        if (streamId != 0) {
            playWayTab.setEnabled(true);
            playButton.showRotateAnimation(false);
            return;
        }
        // This local shadows the field; the field is overwritten below only when something
        // changed.
        boolean isPlaying = state.getStatus() == 1;
        byte playType = state.getPlayType();

        // The mode tab stays usable only in repeating mode or for clips of 120 s or less;
        // otherwise it is locked, so a long clip cannot be switched to repeating.
        if (recycleMode || recordDuration <= 120) {
            // 播放情况下禁用
            playWayTab.setEnabled(!isPlaying);
        } else {
            // 录音长度超过循环最大录制
            playWayTab.setEnabled(false);
        }
        if (isPlaying) {
            int percent = state.getPercent();
            // Shows the remaining time from the percent played: with recordDuration 60 and percent
            // 25, 60 - 25 * 60 / 100 = 45 seconds.
            int duration = recordDuration - percent * recordDuration / 100;
            playTimeText.setText(DurationFormatter.getInstance().format(duration));
        }

        // 播放或播放类型改变才更新
        if (this.isPlaying == isPlaying && playState == playType) {
            return;
        }
        this.isPlaying = isPlaying;
        this.playState = playType;
        playButton.setSelected(isPlaying);
        // The rotate animation runs only while playing with play type 2.
        playButton.showRotateAnimation(isPlaying && playType == 2);
    }

    /**
     * Holds a single listener; setting another replaces it, and null turns notifications off.
     */
    public void setOnRecordChangedListener(RecordListener listener) {
        recordListener = listener;
    }

    /**
     * Receives true when a recording starts and false whenever stopRecording runs, including on
     * detach.
     */
    public interface RecordListener {
        void onRecordChanged(boolean started);
    }
}
