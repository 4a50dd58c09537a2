/*
 * Shows a layout whose loading image spins while a hint text sits beside it. The public state
 * field records whether the spin is idle, playing or paused. playAnimation reads that field to
 * decide whether to start, resume or pause the shared animator. stopAnimation ends the spin and
 * returns the view to idle.
 */
package com.briritor.app.x8s.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s.R;

public class X8AiAutoPhotoLoadingView extends RelativeLayout {

    private ImageView loadingImage;
    private ObjectAnimator rotateAnimator;
    private TextView loadingHintView;
    /**
     * Only setupAnimator, playAnimation and stopAnimation write this field. A caller that writes
     * it directly changes which action the next playAnimation call takes.
     */
    public int state;  //1正在播放 2暂停 3空闲状态

    public X8AiAutoPhotoLoadingView(Context context) {
        super(context);
        initView();
    }

    public X8AiAutoPhotoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public X8AiAutoPhotoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout must be inflated and the image looked up before setupAnimator runs, because the
     * animator targets loadingImage.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.x8_ai_auto_photo_loading_layout, this, true);
        loadingImage = (ImageView) findViewById(R.id.img_loading);
        loadingHintView = (TextView) findViewById(R.id.x8_tv_loading_hint);
        setupAnimator();
    }
//初始化环绕小动画

    private void setupAnimator() {
        state = 3;
        // Spins 0 to 360 degrees every 1500 ms at constant speed and restarts forever, so the
        // image turns once every 1.5 seconds until it is paused or ended.
        rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0, 360);  //设置动画渲染的View，变化的属性，属性变化值
        rotateAnimator.setDuration(1500);  //旋转的时间
        rotateAnimator.setInterpolator(new LinearInterpolator()); //匀速旋转
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE); //设置重复次数
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * 播放动画
     */
    public void playAnimation() {
        // Repeated calls cycle through the states: from idle 3 the first call goes to 1, the
        // second to 2, and the third back to 1.
        if (state == 3) {  //从无到有，
            rotateAnimator.start();
            state = 1;
        } else if (state == 2) {//从暂停到重新开始
            rotateAnimator.resume();
            state = 1;
        } else if (state == 1) {//正在播放时暂停
            rotateAnimator.pause();
            state = 2;
        }
    }

    public void stopAnimation() {
        // Because the state is reset to 3, the next playAnimation calls start() again rather than
        // resume().
        rotateAnimator.end();
        state = 3;
    }

    public void setX8TvLoadingHint(String text) {
        this.loadingHintView.setText(text);
    }
}
