package app.midaro.mission;

import app.callback2.ResultCallback2;
import app.playback.controller.CameraCommandPresenter;
import app.playback.view.NameCommands;

/**
 * Forwards each camera command unchanged to its own CameraCommandPresenter. Arguments are not
 * checked or reordered here.
 */
public class RemoteConfigFacade implements NameCommands {

    private NameCommands delegate;

    /**
     * Each facade builds a new presenter, so instances share no state through this class.
     */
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

    /**
     * s, b1 and b2 are forwarded in this order. Their ranges are not checked here.
     */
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
}
