/*
 * Callback invoked with a Bitmap once that bitmap is ready.
 */
package app.base2;

import android.graphics.Bitmap;

public interface BitmapListener {

    void onBitmapReady(Bitmap bitmap);
}
