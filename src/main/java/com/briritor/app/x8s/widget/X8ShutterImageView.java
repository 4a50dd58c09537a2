/*
 * Shutter button image that shows one icon from a fixed table chosen by index, and can swap its
 * background for a frame animation while a capture is loading. setState picks the icon but always
 * shows the recording icon when the state is 1. startLoading and stopLoading go together:
 * stopLoading halts the animation and puts back the normal shutter background.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import com.briritor.app.x8s.R;

public class X8ShutterImageView extends TwoStateImageView {
    private int iconIndex=0;
    /**
     * Static, so one value is shared by every instance; the last setState on any button is what
     * getStateIndex returns.
     */
    public static int stateIndex = 0;
    private AnimationDrawable loadingAnimation;

    /**
     * The order is part of the contract: setState and onFinishInflate index into it directly, and
     * entry 2 is the icon forced for state 1.
     */
    private static final int[] shutterIcons = {
            R.drawable.x8_btn_photo_select,
            R.drawable.x8_main_record_state, // 录像开始的图标
            R.drawable.x8_main_recording_state,
            R.drawable.x8_btn_delayed_photo_select, // 定时拍照
            R.drawable.x8_btn_delayed_record_select, // 定时录像
            R.drawable.x8_btn_panorama_phototaking_one_select, // 全景拍摄
            R.drawable.x8_btn_panorama_phototaking_two_select,
            R.drawable.x8_btn_panorama_phototaking_three_select,
            R.drawable.x8_btn_delayed_photo_select,
            R.drawable.x8_btn_hdr_photo_select,
            R.drawable.x8_btn_hdr_record_select,
            R.drawable.x8_btn_nocturne_select
    };

    public X8ShutterImageView(Context context) {
        this(context, null);
    }

    public void setState(int iconIndex, int stateIndex) {
        this.iconIndex = iconIndex;
        X8ShutterImageView.stateIndex = stateIndex;
        // state 1: recording in progress
        if (1 == stateIndex) {
            setImageResource(shutterIcons[2]);
        } else {
            setImageResource(shutterIcons[iconIndex]);
        }
    }

    public void startLoading(){
        setBackgroundResource(R.drawable.x8_photo_loading_frame);
        // The cast only holds while the loading frame resource is an animation list; any other
        // drawable would throw here.
        loadingAnimation=(AnimationDrawable) getBackground();
        // Starting is posted to the message queue instead of done at once, so the animation begins
        // after the current pass of the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    public void stopLoading(){
        if (loadingAnimation!=null){
            loadingAnimation.stop();
        }
        setBackgroundResource(R.drawable.x8_main_photo_video_shutter_bg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Shows the icon at iconIndex, which is 0 unless setState ran before inflation finished.
        setImageResource(shutterIcons[iconIndex]);
    }

    public X8ShutterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X8ShutterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

    }

    public int getStateIndex() {
        return stateIndex;
    }
}
