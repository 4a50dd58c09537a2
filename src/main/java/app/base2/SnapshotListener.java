/*
 * Callback receiving a Bitmap once a snapshot is ready.
 */
package app.base2;

import android.graphics.Bitmap;

public interface SnapshotListener {
    void onSnapshotReady(Bitmap bitmap);
}
