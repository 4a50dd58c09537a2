/*
 * Exposes camera naming and status commands from a CameraCommandPresenter, forwarding the
 * NameCommands overrides unchanged. It also maps five media-file calls onto those same sends,
 * picking the one whose argument shape fits: text for a path, the short-int-int triple for offset
 * and length, the pair for a maximum offset, and the short for stopping. The media-file calls take
 * a CmdCallback, which forward wraps as a ResultCallback2.
 */
package app.midaro.mission;

import app.callback2.ResultCallback2;
import app.model3.AckMediaFileRequestDownload;
import app.model3.AckMediaFileRequestSend;
import callback.CmdCallback;
import app.playback.controller.CameraCommandPresenter;
import app.playback.view.NameCommands;

public class RemoteConfigFacade implements NameCommands {

    private NameCommands delegate;

    public RemoteConfigFacade() {
        delegate = new CameraCommandPresenter();
    }

    @Override
    public void sendCameraQuery(ResultCallback2 callback) {
        delegate.sendCameraQuery(callback);
    }

    @Override
    public void sendCameraName(String name, ResultCallback2 callback) {
        delegate.sendCameraName( name,  callback);
    }

    @Override
    public void sendCameraStatus(ResultCallback2 callback) {
        delegate.sendCameraStatus( callback);
    }

    @Override
    public void sendCameraTriple(short s, int b1, int b2, ResultCallback2 callback) {
        delegate.sendCameraTriple( s,  b1,  b2,  callback);
    }

    @Override
    public void sendCameraText(String text, ResultCallback2 callback) {
        delegate.sendCameraText( text,  callback);
    }

    @Override
    public void sendCameraShort(short value, ResultCallback2 callback) {
        delegate.sendCameraShort( value,  callback);
    }

    @Override
    public void sendCameraPair(short b1, int b2, ResultCallback2 callback) {
        delegate.sendCameraPair( b1,  b2,  callback);
    }

    /**
     * Media-file group 7 for the drone album: asks the camera to ready its media list (query, 8),
     * then a file by its path (1), its bytes from an offset (2), the highest offset to send (4),
     * and stops a file's transfer (3). Each reply reaches the callback with its decoded ack.
     */
    public void prepareMediaList(CmdCallback callback) {
        delegate.sendCameraQuery(forward(callback));
    }

    public void requestMediaFileDownload(String path, CmdCallback<AckMediaFileRequestDownload> callback) {
        delegate.sendCameraText(path, forward(callback));
    }

    /**
     * fileId, offset and length fill the short, int and int slots of the triple in that order.
     */
    public void requestMediaFileSend(short fileId, int offset, int length, CmdCallback<AckMediaFileRequestSend> callback) {
        delegate.sendCameraTriple(fileId, offset, length, forward(callback));
    }

    /**
     * The file id and maximum offset fill the short and int slots of the pair.
     */
    public void setMediaFileMaxOffset(short fileId, int maxOffset, CmdCallback callback) {
        delegate.sendCameraPair(fileId, maxOffset, forward(callback));
    }

    public void stopMediaFileDownload(short fileId, CmdCallback callback) {
        delegate.sendCameraShort(fileId, forward(callback));
    }

    @SuppressWarnings("unchecked")
    private static <T> ResultCallback2<T> forward(CmdCallback<T> callback) {
        // A null CmdCallback stays null instead of being wrapped, so the delegate gets the same
        // null it would have received directly. Otherwise each result and entity pair is passed to
        // onComplete as it arrives.
        return callback == null ? null : (result, entity) -> callback.onComplete(result, entity);
    }
}
