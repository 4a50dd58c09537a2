/*
 * Lets an implementer expose and replace an Android SurfaceTexture it holds.
 */
package app.surface;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureHolder {
    public SurfaceTexture getSurfaceTexture();

    public void setSurfaceTexture(SurfaceTexture surfaceTexture);
}
