/*
 * Global, mutable record of the active media source, starting as the camera.
 */
package album;

public class MediaSourceHolder {
    public static SourceType currentSource=SourceType.CAMERA;
    public enum SourceType{
        CAMERA,
        LOCAL_MEDIA_LIB
    }

    public static boolean isCameraSource(){
        return currentSource== SourceType.CAMERA;
    }
}
