/*
 * Screen that hosts a LocalMediaFragment and drives selection mode for it through a
 * MediaActivityPresenter. initView binds the views, attaches the fragment once, builds the
 * presenter and loads the file named by the mediaPath extra. initListener wires the header buttons
 * to the presenter. The presenter's callbacks and the buttons both toggle the selection header and
 * call updatePlayback, and onProgress updates the selected-count label.
 */
package com.briritor.album.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.album.LocalMediaFragment;
import app.callback3.PlayerEventListener;
import app.mediaview.MediaActivityPresenter;
import app.util.FontUtils;

import com.example.album.R;
import com.briritor.kernel.base.BaseActivity;

public class MediaActivity extends BaseActivity implements PlayerEventListener {

    private MediaActivityPresenter presenter;
    private RelativeLayout headDirectionLayout;
    private RelativeLayout selectTopLayout;
    private TextView selectCountText;
    private Button selectButton;
    private Button selectAllButton;
    private Button cancelButton;
    private ImageButton secondBackButton;
    private ImageButton backButton;
    private RelativeLayout viewGroupLayout;
    private LocalMediaFragment mediaFragment;
    private ProgressBar loadingBar;


    @Override
    protected int getContentViewId() {
        return R.layout.album_activity_main;
    }

    @Override
    public void initView() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        backButton = (ImageButton) findViewById(R.id.media_back_btn);
        selectCountText = (TextView) findViewById(R.id.select_n_tv);
        headDirectionLayout = (RelativeLayout) findViewById(R.id.head_direction);
        selectTopLayout = (RelativeLayout) findViewById(R.id.media_select_top_rl);
        selectAllButton = (Button) findViewById(R.id.all_select_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        selectButton = (Button) findViewById(R.id.media_select_btn);
        secondBackButton = (ImageButton) findViewById(R.id.media_back_btn);
        viewGroupLayout = (RelativeLayout) findViewById(R.id.view_group);
        FontUtils.applyFont(getAssets(), selectButton, selectAllButton, cancelButton,
                selectCountText);

        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none is found, which avoids stacking duplicates. commitAllowingStateLoss lets
        // the add go ahead even after state has been saved.
        mediaFragment = (LocalMediaFragment) getSupportFragmentManager().findFragmentById(R.id.media_fragment);
        if (mediaFragment == null) {
            mediaFragment = LocalMediaFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.media_fragment, mediaFragment)
                    .commitAllowingStateLoss();
        }
        Intent intent = getIntent();
        String mediaPath = null;
        if (intent != null) {
            mediaPath = intent.getStringExtra("mediaPath");
        }
        presenter = new MediaActivityPresenter<>(this);
        // Without a non-empty mediaPath nothing is loaded, but the presenter still exists for the
        // listeners and onDestroy.
        if (!TextUtils.isEmpty(mediaPath)) {
            presenter.loadFile(mediaPath);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onMediaLoadStart() {
    }

    @Override
    public void onMediaLoaded() {

    }

    /**
     * Leaves selection mode from a presenter callback: it hides the header and passes false for
     * both updatePlayback flags, whereas the cancel button passes true as the second flag.
     */
    @Override
    public void onCancel() {
        selectTopLayout.setVisibility(View.GONE);
        presenter.updatePlayback(false, false);
    }

    @Override
    public void onMediaEmpty() {
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    @Override
    protected void initData() {

    }

    public LocalMediaFragment getMediaFragment() {
        return mediaFragment;
    }

    @Override
    public void onProgress(int index, long timer) {
        // The index reported by the presenter is formatted into the selected-count label; timer is
        // not used.
        updateCountText(selectCountText, index, R.string.media_select_n_item);
    }


    /**
     * Relies on initView having already assigned every view used here.
     */
    @Override
    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectTopLayout.setVisibility(View.VISIBLE);
                presenter.updatePlayback(true, true);
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button label doubles as the toggle state. Showing the select-all text
                // selects everything and switches the label; otherwise everything is deselected
                // and the label reverts.
                if (selectAllButton.getText().equals(getString(R.string.media_select_all))) {
                    presenter.setPlaybackState(true);
                    setButtonText(getString(R.string.media_select_all_no), selectAllButton);

                } else {
                    presenter.setPlaybackState(false);
                    setButtonText(getString(R.string.media_select_all), selectAllButton);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTopLayout.setVisibility(View.GONE);
                presenter.updatePlayback(false, true);
            }
        });
    }

    private void setButtonText(String msg, Button button) {
        button.setText(msg);
    }

    /**
     * Formats number into the string resource formatId; for example, a format containing %d with
     * number 3 shows 3 in that place.
     */
    private void updateCountText(TextView textView, int number, int formatId) {
        String format = getString(formatId);
        String msg = String.format(format, number);
        textView.setText(msg);
    }

    /**
     * Playback completion re-enters selection mode by showing the header and calling
     * updatePlayback(true, false), the same first flag as the select button but false as the
     * second.
     */
    @Override
    public void onComplete() {
        selectTopLayout.setVisibility(View.VISIBLE);
        presenter.updatePlayback(true, false);
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
    }

    @Override
    public void onMuteChanged(boolean muted) {

    }
}
