package app.album2;

import com.briritor.app.x8s21.R;

/**
 * The drone album's camera tab: the media on the camera's card.
 */
public class CameraMediaListFragment extends MediaListFragment {
    @Override
    boolean isCameraMode() {
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.x8s21_media_list_fragment;
    }
}
