/*
 * Hosts a four-page megaphone dialog that shares one AudioManager2 among the instant broadcast,
 * text-to-speech, audio library and real-time shout pages, swapping the chosen page into a single
 * content container. Incoming AckVoiceState updates are fanned out to three pages, and their
 * stream id is remembered. That id is sent back as a play command on exit or on refresh().
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.audio.AudioManager2;

import app.dialog.BaseDialog;

import app.model3.AckVoiceState;

import app.util.LogUtils;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8TabHost;

import java.io.File;

public class MegaphoneDialog extends BaseDialog {

    /**
     * Created in the constructor and passed to every page in onCreate, so all pages send through
     * this one instance.
     */
    private AudioManager2 sender;

    /**
     * Index order matches the tab indices handed to onTabSelected: 0 instant broadcast, 1
     * text-to-speech, 2 audio library, 3 real-time shout.
     */
    private View[] views;
    private ViewGroup contentLayout;
    private InstantBroadcastView instantBroadcastView;
    private TextToSpeechView textToSpeechView;
    private AudioLibView audioLibView;
    private RealTimeShoutView realTimeShoutView;
    private X8TabHost tabHost;
    /**
     * Stream id from the latest updateState; stays 0 until the first state arrives, so pushMode
     * sends 0 before that.
     */
    private int megaphoneMode;

    private DismissListener dismissListener;

    public MegaphoneDialog(@NonNull Context context) {
        super(context, R.style.fimisdk_custom_dialog);
        sender = new AudioManager2();
    }

    private void showPage(int page) {
        // Clearing first keeps exactly one page in the container; an index outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        contentLayout.removeAllViews();
        contentLayout.addView(views[page]);
    }


    // Tabs are locked while a recording is in progress
    private void setTabHostEnabled(boolean isEnable) {
        if (isEnable) {
            tabHost.setEnabled(false);
        } else {
            tabHost.setEnabled(true);
        }
    }

    private void onExitClicked(View v) {
        // Dismisses first, then sends the remembered mode, then notifies the listener if one is
        // set.
        dismiss();
        pushMode();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Needs onCreate to have built the pages, otherwise these calls hit null fields; the real-time
     * shout page gets no state.
     */
    public void updateState(AckVoiceState state) {
        megaphoneMode = state.getStreamId();
        instantBroadcastView.onRecordStatus(state);
        audioLibView.updateAudioInfo(state);
        textToSpeechView.onPlayStatusChanged(state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.x8s21_dialog_megaphone);
        LogUtils.logVerbose("MegaphoneDialog", "MegaphoneDialog onCreate");
        Window dialogWindow = this.getWindow();
        // Returning here skips building the pages and listeners, so later updateState or tab calls
        // would fail.
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        Context context = getContext();

        File externalFileDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (externalFileDir != null) {
            String path = externalFileDir.getPath() + "/audio/";
            File file = new File(path);
            if (!file.exists()) {
                // mkdir creates only the final audio folder, relying on the external music
                // directory already existing; the result is only logged.
                boolean ret = file.mkdir();
                LogUtils.logVerbose("MegaphoneDialog", "创建保存音频目录:" + ret);
            }
        }

        instantBroadcastView = new InstantBroadcastView(context, sender);
        textToSpeechView = new TextToSpeechView(context, sender);
        audioLibView = new AudioLibView(context, sender);
        realTimeShoutView = new RealTimeShoutView(context, sender);

        contentLayout = findViewById(R.id.layout_content);

        views = new View[]{instantBroadcastView, textToSpeechView, audioLibView, realTimeShoutView};

        instantBroadcastView.setOnRecordChangedListener(this::setTabHostEnabled);
        // Page 0 is shown before any tab selection.
        contentLayout.addView(views[0]);

        tabHost = findViewById(R.id.th_megaphone);
        tabHost.setOnSelectListener(this::onTabSelected);

        findViewById(R.id.btn_collapse).setOnClickListener(this::onCollapseClicked);
        findViewById(R.id.btn_exit).setOnClickListener(this::onExitClicked);
    }

    private void onTabSelected(int index, String tabTitle, int tabType) {
        showPage(index);
    }

    private void onCollapseClicked(View view) {
        // hide keeps the dialog and its pages alive, unlike exit, which dismisses and sends the
        // mode.
        hide();
    }


    private void pushMode() {
        sender.sendPlayCommand(megaphoneMode);
    }

    public void refresh() {
        pushMode();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
