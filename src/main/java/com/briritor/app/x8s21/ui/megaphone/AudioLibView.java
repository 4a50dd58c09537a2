/*
 * Shows a vertical list of audio entries through AudioListAdapter, which shares the AudioManager2
 * passed to the constructor. Each time the view is attached, the manager is started and the list
 * is reloaded. On detach the manager is released. Device play-state reports reach the list through
 * updateAudioInfo.
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import util.AppLog;

import com.briritor.app.x8s21.R;

import app.model3.AckVoiceState;

import app.audio.AudioListAdapter;
import app.audio.AudioManager2;

public class AudioLibView extends FrameLayout {

    private AudioListAdapter adapter;
    private AudioManager2 audioController;

    public AudioLibView(@NonNull Context context, AudioManager2 manager) {
        super(context);
        audioController = manager;
        initRecyclerView(context);
    }

    private void initRecyclerView(Context context) {
        // Inflating with this as the root attaches the layout to this view, so the recycler view
        // is looked up inside it.
        View view = View.inflate(context, R.layout.x8s21_layout_audio_lib, this);
        RecyclerView recyclerView = view.findViewById(R.id.audio_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.black_65)));
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter is built after the constructor stores audioController, because it receives
        // that same manager.
        adapter = new AudioListAdapter(context, audioController);
        recyclerView.setAdapter(adapter);
    }

    public void updateAudioInfo(AckVoiceState state) {
        // A status of 1 is forwarded as playing and any other status as not playing; the stream id
        // and play type pass through unchanged.
        adapter.updatePlayState(state.getStreamId(), state.getStatus() == 1, state.getPlayType());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        audioController.start();
        adapter.reload();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        audioController.release();
        AppLog.v("AudioLibView", "onDetachedFromWindow");
    }
}
