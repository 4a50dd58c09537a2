package photo;

import android.view.View;

/**
 * A tap on a photo, with its place as fractions of the view's width and height.
 */
public interface PhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
