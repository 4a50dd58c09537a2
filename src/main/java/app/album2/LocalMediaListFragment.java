package app.album2;

import com.briritor.app.x8s21.R;

/**
 * The drone album's phone tab: the media downloaded from the camera.
 */
public class LocalMediaListFragment extends MediaListFragment {
    @Override
    boolean isCameraMode() {
        return false;
    }

    @Override
    int getLayoutId() {
        return R.layout.x8s21_media_list_fragment;
    }
}
