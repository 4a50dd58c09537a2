/*
 * Fresco controller listener in which every callback is empty. It can be passed where a listener
 * is required but no image events matter, and subclasses can override only the callbacks they
 * need.
 */
package album;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class NoOpImageListener implements ControllerListener<ImageInfo> {
    @Override
    public void onSubmit(String s, Object o) {

    }

    @Override
    public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {

    }

    @Override
    public void onIntermediateImageSet(String s, ImageInfo imageInfo) {

    }

    /**
     * Load failures are ignored too, so nothing is logged or retried here.
     */
    @Override
    public void onFailure(String s, Throwable throwable) {

    }

    @Override
    public void onIntermediateImageFailed(String s, Throwable throwable) {

    }

    @Override
    public void onRelease(String s) {

    }
}
