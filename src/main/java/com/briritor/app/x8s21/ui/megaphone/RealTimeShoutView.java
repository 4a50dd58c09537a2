/*
 * Streams live speech through AudioManager2 while a checkbox is checked. Checking it starts the
 * voice stream and swaps in an animated background; unchecking stops the stream and restores the
 * static background. The manager is started on attach. On detach the checkbox is cleared first so
 * the stop path runs, and then the manager is released.
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import util.AppLog;

import com.briritor.app.x8s21.R;
import com.briritor.widget.X8ToastUtil;

import app.audio.AudioManager2;

/**
 * 功能描述：实时喊话
 */

public class RealTimeShoutView extends FrameLayout {

    private CheckBox speakCheckBox;

    /**
     * Loaded once in initView and reused as the checkbox background each time speaking starts.
     */
    private AnimationDrawable shoutAnimation;

    private AudioManager2 audioController;

    public RealTimeShoutView(@NonNull Context context, AudioManager2 manager) {
        super(context);
        audioController = manager;
        initView(context);
    }

    /**
     * Both directions require RECORD_AUDIO permission; without it only a toast is shown, even when
     * unchecking.
     */
    private void setSpeaking(boolean isSpeaking) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            X8ToastUtil.showToast(getContext(), R.string.x8s21_no_audio_permission, Toast.LENGTH_SHORT);
            return;
        }
        if (isSpeaking) {
            // Starts the stream with 0, 20, 0; the stop branch below sends 20 as its play command.
            audioController.initVoice(0, 20, 0);
            speakCheckBox.setBackground(shoutAnimation);
            shoutAnimation.start();
        } else {
            shoutAnimation.stop();
            speakCheckBox.setBackgroundResource(R.drawable.x8s21_shout_selector);
            // The play command is sent before stopRecord in this branch.
            audioController.sendPlayCommand(20);
            audioController.stopRecord();

        }
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.x8s21_layout_real_time_shout, this);
        speakCheckBox = view.findViewById(R.id.cb_speak);
        speakCheckBox.setOnCheckedChangeListener((b, c) -> onSpeakCheckedChanged(b, c));
        shoutAnimation = (AnimationDrawable) context.getDrawable(R.drawable.x8s21_shouting_animator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        audioController.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // setChecked(false) fires the listener only if the box was checked, which runs the stop
        // branch of setSpeaking before release; the command 10 is sent after release.
        speakCheckBox.setChecked(false);
        audioController.release();
        audioController.sendPlayCommand(10);
        AppLog.v("RealTimeShoutView", "onDetachedFromWindow");
    }

    private void onSpeakCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setSpeaking(isChecked);
    }
}
