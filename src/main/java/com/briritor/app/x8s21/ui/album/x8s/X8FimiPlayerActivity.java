/*
 * Plays one media file full screen, using the MediaInfo passed in the launching intent. initData
 * requests permissions, makes the window fullscreen, points the FimiVideoPlayer at the file's path
 * and loads it, then wraps the player in a CustomMediaController that has a return button. The
 * activity listens to the player: when the player is prepared the controller starts playback,
 * completion resets the controller, and errors bring back its play buttons. Going back releases
 * the player.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.media.FimiVideoListener;
import com.briritor.media.FimiVideoPlayer;

import java.io.IOException;

import app.image.DisplayUtils;
import app.media.MediaInfo;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class X8FimiPlayerActivity extends BaseActivity implements FimiVideoListener {

    private FimiVideoPlayer player;
    private CustomMediaController controller;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s21_activity_fimi_player;
    }

    @Override
    protected void setStatusBar() {

    }

    @Override
    public void initData() {
        // Permissions are requested only on API 23 and later, where runtime permissions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.requestFind_LocationPermissions();
            PermissionManager.requestCoarseLocationPermissions();
            PermissionManager.requestStoragePermissions();
        }

        MediaInfo info = (MediaInfo) getIntent().getSerializableExtra("FmMediaPlayer_FmMediaInfo");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View root = findViewById(R.id.media_layout);

        // Without media info the method stops here, so player and controller stay null, and
        // onBackPressed checks player for this case.
        if (info == null) {
            return;
        }

        player = findViewById(R.id.fimi_video);
        // The listener is set before load, so callbacks raised during loading reach this activity.
        player.setVideoListener(this);
        player.setPath(info.getPath());

        try {
            player.load();
        } catch (IOException e) {
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        controller = new CustomMediaController(new CustomMediaController.OnReturnClickListener() {
            @Override
            public void onReturnClicked() {
                X8FimiPlayerActivity.this.onBackPressed();
            }
        }, root, player);
        controller.setMediaInfo(info.getName(), info.getDuration());
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onBackPressed() {
        if (player != null) {
            // The player is released before the default back handling runs.
            player.release();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The system bars are hidden again on every resume, in addition to the fullscreen flag set
        // in initData.
        DisplayUtils.hideSystemBars(this);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        controller.startPlayback();
        controller.setControllerEnabled(true);
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        controller.resetState();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        controller.showPlayButtons();
        // Returning false reports the error as not handled.
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }
}
