/*
 * Callback that receives a Bitmap through onBitmap.
 */
package app.flow;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
