/*
 * Callback that receives a Bitmap frame through onSnapshotReady.
 */
package app.flow;

import android.graphics.Bitmap;

public interface SnapshotCallback {
    void onSnapshotReady(Bitmap frame);
}
