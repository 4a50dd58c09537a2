/*
 * Hosts a camera media list and a phone media list in one container, shows one at a time, and
 * routes the select key, the back key and PlayerEventListener callbacks to whichever list is
 * shown. The camera list is created once and reused. The local list is removed and built again on
 * each tab click. show() leaves edit mode before switching and commits synchronously, so the
 * fragment state is settled as soon as it returns.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import app.album2.CameraMediaListFragment;
import app.album2.LocalMediaListFragment;
import app.album2.MediaListFragment;
import app.callback3.PlayerEventListener;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.base.BaseActivity;

/**
 * The drone album, opened from the main screen's album key: a camera tab (the camera's media,
 * thumbnails, download) and a phone tab (what was downloaded, delete). The select key turns the
 * shown list's edit mode and its bottom bar on and off.
 */
public class X8MediaActivity extends BaseActivity implements PlayerEventListener {
    private MediaListFragment cameraFragment;
    private MediaListFragment localFragment;
    /**
     * Target of the select key, back key and load callbacks; null until initViews first calls
     * show, and the callbacks skip their work while it is null.
     */
    private MediaListFragment shown;
    private TextView selectButton;

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_media;
    }

    @Override
    public void initViews() {
        selectButton = findViewById(R.id.x8_media_select);
        findViewById(R.id.x8_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.x8_media_tab_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reused after the first click, so the camera list keeps what it loaded instead of
                // reading the camera again.
                show(cameraFragment = cameraFragment == null ? new CameraMediaListFragment() : cameraFragment);
            }
        });
        findViewById(R.id.x8_media_tab_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made again each time, so it lists what was downloaded since.
                if (localFragment != null) {
                    // commitNow removes the old instance before the new one is added, so only one
                    // local list stays in the fragment manager.
                    getSupportFragmentManager().beginTransaction().remove(localFragment).commitNow();
                }
                show(localFragment = new LocalMediaListFragment());
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown != null) {
                    boolean edit = !shown.isEditMode();
                    shown.setLoadState(edit, true);
                    // Resets the bottom bar to zero selected items, the same count onProgress
                    // passes.
                    shown.updateButtonsState(0);
                }
            }
        });
        show(cameraFragment = new CameraMediaListFragment());
    }

    private void show(MediaListFragment fragment) {
        // Takes the outgoing list out of edit mode so it does not stay in edit mode while hidden.
        if (shown != null && shown.isEditMode()) {
            shown.setLoadState(false, true);
        }
        shown = fragment;
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides every fragment, including the target; the show or add that follows in the same
        // transaction overrides this for the target.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            transaction.hide(f);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.x8_media_container, fragment);
        }
        // Runs at once, so isAdded is already true for this fragment on the next switch.
        transaction.commitNow();
    }

    public MediaListFragment getShownFragment() {
        return shown;
    }

    @Override
    public void onMediaLoadStart() {
        if (shown != null) {
            shown.setLoading(true);
        }
    }

    @Override
    public void onMediaLoaded() {
        if (shown != null) {
            shown.setLoading(false);
            // A loaded list passes false and an empty one passes true, clearing loading in both
            // cases.
            shown.onSelectAllChanged(false);
        }
    }

    @Override
    public void onMediaEmpty() {
        if (shown != null) {
            shown.setLoading(false);
            shown.onSelectAllChanged(true);
        }
    }

    /**
     * The camera's list could not be read.
     */
    @Override
    public void onCancel() {
        if (shown != null) {
            shown.setLoading(false);
            shown.showLoadFailure();
        }
    }

    /**
     * An original finished downloading.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onFullscreenChanged(boolean pressedFullscreen) {
    }

    @Override
    public void onMuteChanged(boolean pressedMute) {
    }

    /**
     * percent: the number of items selected.
     */
    @Override
    public void onProgress(int percent, long currentTime) {
        if (shown != null) {
            shown.updateButtonsState(percent);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only leaves edit mode and is consumed; a second press
        // closes the activity.
        if (shown != null && shown.isEditMode()) {
            shown.setLoadState(false, true);
            return;
        }
        super.onBackPressed();
    }
}
