package photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The detail pager's photo: a drawee view that keeps the photo's aspect ratio and reports taps
 * with their place as fractions of its size.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    private PhotoTapListener photoTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setImageSize(int width, int height) {
        if (width > 0 && height > 0) {
            setAspectRatio((float) width / height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && photoTapListener != null) {
            photoTapListener.onPhotoTap(this, event.getX() / getWidth(), event.getY() / getHeight());
        }
        return true;
    }
}
