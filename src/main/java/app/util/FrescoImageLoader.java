/*
 * Loads an image into a Fresco SimpleDraweeView from a URI string, asking the pipeline for roughly
 * width by height pixels. Each call builds a new controller that reuses the view's old one. The
 * second method also attaches a ControllerListener to receive load events. A null or empty string
 * returns at once, so the view keeps what it already shows.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoImageLoader {
    public static void loadImage(SimpleDraweeView draweeView, String uriStr, int width, int height) {
        if (TextUtils.isEmpty(uriStr))
            return;
        Uri uri = Uri.parse(uriStr);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        // ResizeOptions let the pipeline decode at about the target size instead of full
        // resolution, e.g. 200×200 for a thumbnail.
        ResizeOptions resizeOptions = new ResizeOptions(width, height);
        requestBuilder.setResizeOptions(resizeOptions);
        // Handing over the current controller lets Fresco reuse it rather than allocate a new one
        // for every load.
        builder.setOldController(draweeView.getController());
        ImageRequest request = requestBuilder.build();
        builder.setImageRequest(request);
        DraweeController controller = builder.build();
        draweeView.setController(controller);
    }
    public static void loadImageWithListener(SimpleDraweeView draweeView, String uriStr, int
            width, int height, ControllerListener listener) {
        if (TextUtils.isEmpty(uriStr))
            return;
        Uri uri = Uri.parse(uriStr);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        ResizeOptions resizeOptions = new ResizeOptions(width, height);
        requestBuilder.setResizeOptions(resizeOptions);
        builder.setOldController(draweeView.getController());
        ImageRequest request = requestBuilder.build();
        builder.setImageRequest(request);
        // The listener is tied to this controller only, so it hears about this request and no
        // later one.
        builder.setControllerListener(listener);
        DraweeController controller = builder.build();
        draweeView.setController(controller);
    }
}
