/*
 * Shows the shutter button icon for the current shooting mode, picked from a table of drawables. A
 * recording flag overrides the mode and always shows the "recording" icon. The flag is kept in a
 * static field, so it is shared by every instance. startLoading and stopLoading swap the
 * background between a frame animation and the normal shutter background.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import com.briritor.app.x8s21.R;

/**
 * 切换ImageView图标工作状态
 */
public class X8ShutterImageView extends TwoStateImageView {

    /**
     * Static, so the last setState call on any instance sets this value for all of them.
     */
    public static int shutterState = 0;//1:正在录像
    /**
     * Indexed by the state argument of setState; the 12 entries allow states 0 to 11.
     */
    private static final int[] stateDrawables = {//各种拍照状态的图标数据
            R.drawable.x8_btn_photo_select,//照片普通单拍
            R.drawable.x8_main_record_state,//视频录制
            R.drawable.x8_main_recording_state,//视频正在录制
            R.drawable.x8_btn_delayed_photo_select,//延时拍照
            R.drawable.x8_btn_delayed_record_select,//延时录制
            R.drawable.x8_btn_panorama_phototaking_one_select,//全景拍照
            R.drawable.x8_btn_panorama_phototaking_two_select,//全景拍照
            R.drawable.x8_btn_panorama_phototaking_three_select,//全景拍照
            R.drawable.x8_btn_delayed_photo_select,//延时拍照
            R.drawable.x8_btn_hdr_photo_select,//HDR拍照
            R.drawable.x8_btn_hdr_record_select,//HDR录制
            R.drawable.x8_btn_nocturne_select,//夜景拍照
    };
    private int stateIndex=0;//默认选中
    private AnimationDrawable loadingAnimation;//帧动画

    public X8ShutterImageView(Context context) {
        this(context, null);
    }

    public X8ShutterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X8ShutterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Returns the shared shutterState (the index argument from the last setState call), not this
     * view's stateIndex.
     */
    public int getStateIndex() {
        return shutterState;
    }

    /**
     *设置拍摄状态并且选择状态图标
     * @param state 当前拍摄状态
     * @param index 0 普通 1录像
     */
    public void setState(int state,int index) {
        stateIndex = state;
        shutterState=index;
        // 1.设置拍摄图标
        if (1 == index) {
            setImageResource(stateDrawables[2]);
        } else {
            setImageResource(stateDrawables[state]);
        }
    }

    // 设置加载动画
    public void startLoading() {
        setBackgroundResource(R.drawable.x8_photo_loading_frame);
        loadingAnimation = (AnimationDrawable) getBackground();
        // Starting the animation is posted to the view's message queue, so it runs after the
        // current call returns rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    /**
     * 停止加载动画停止后切换回背景
     */
    public void stopLoading() {
        // The null check covers a stop call made before any startLoading.
        if(loadingAnimation!=null){
            loadingAnimation.stop();
        }
        setBackgroundResource(R.drawable.x8_main_photo_video_shutter_bg);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sets the icon at inflation from stateIndex, which is still 0 unless setState ran
        // earlier.
        setImageResource(stateDrawables[stateIndex]);
    }

}
