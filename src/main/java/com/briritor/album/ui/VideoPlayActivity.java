/*
 * Full-screen playback of the video whose URL arrives in the videoPlayUrl extra. initView creates
 * a PlaybackTimer and a CustomVideoView added to the root layout, with this activity as its event
 * listener. onInit starts playback, and the timer runs between onResume and onStop. Finishing
 * playback, the back button or the back key close the screen.
 */
package com.briritor.album.ui;

import android.view.KeyEvent;
import android.widget.RelativeLayout;

import app.callback3.InitListener;
import app.mediaview.PlaybackTimer;

import com.example.album.R;
import com.briritor.album.widget.CustomVideoView;
import com.briritor.kernel.base.BaseActivity;

public class VideoPlayActivity extends BaseActivity implements CustomVideoView.VideoEventListener,InitListener {

    private String videoUrl;
    private CustomVideoView videoView;
    private RelativeLayout rootLayout;
    private PlaybackTimer presenter;

    @Override
    protected int getContentViewId() {
        return R.layout.album_activity_video_play;
    }

    @Override
    public void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_video_play);
        videoUrl = getIntent().getStringExtra("videoPlayUrl");
        presenter = new PlaybackTimer(this);
        videoView = new CustomVideoView(this, rootLayout);
        videoView.setDataSource(videoUrl);
        videoView.setListener(this);
        rootLayout.addView(videoView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
        rootLayout.removeView(videoView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){//判断当按下的是返回键
            finish();//返回键具体执行什么操作在此设置
        }
        // The back key finishes the screen first and is still passed on to the default handling;
        // other keys go straight there.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayComplete() {
        finish();
    }

    @Override
    public void onInit() {
        // videoView is null until initView creates it, so an onInit arriving earlier does nothing.
        if (videoView!=null){
            videoView.startPlay();
        }
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // presenter is only set in initView, so the check skips the timer when that has not
        // happened yet.
        if (presenter!=null){
            presenter.startTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter!=null){
            presenter.stopTimer();
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onPlayProgress(int position) {

    }
}
