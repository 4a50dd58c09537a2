/*
 * Sends camera queries and settings and routes their replies. Each send builds a new
 * CameraCommands that holds this presenter and the caller's callback. Every reply, pending or
 * incoming, goes through onCommandCompleted. That method first lets the base class handle the
 * reply and then, for classify 7 only, passes the pass flag, message and error to
 * handleAckWithResult.
 */
package app.playback.controller;

import app.callback2.ResultCallback2;
import app.drone.command.CameraCommands;
import app.playback.view.NameCommands;
import app.connection.CommandResult;
import app.message.MessageBase;
import x8.control.base.BaseCommandPresenter;

public class CameraCommandPresenter extends BaseCommandPresenter implements NameCommands {

    public CameraCommandPresenter() {
        // Runs once at construction, before any send method can be used.
        unregisterAllListeners();
    }

    @Override
    public void sendCameraQuery(ResultCallback2 callback) {
        sendCommand(new CameraCommands(this, callback).queryCamera());
    }

    @Override
    public void sendCameraName(String cameraName, ResultCallback2 callback) {
        sendCommand(new CameraCommands(this, callback).setCameraName(cameraName));
    }

    @Override
    public void sendCameraStatus(ResultCallback2 callback) {
        sendCommand(new CameraCommands(this, callback).queryCameraStatus());
    }

    @Override
    public void sendCameraTriple(short payload1, int payload2, int payload3, ResultCallback2 callback) {
        sendCommand(new CameraCommands(this, callback).sendCameraTriple(payload1, payload2, payload3));
    }

    @Override
    public void sendCameraText(String cameraCommand, ResultCallback2 callback) {
        sendCommand(new CameraCommands(this, callback).sendCameraText(cameraCommand));
    }

    @Override
    public void sendCameraShort(short payload, ResultCallback2 callback) {
        sendCommand(new CameraCommands(this, callback).sendCameraShort(payload));
    }

    @Override
    public void sendCameraPair(short payload1, int payload2, ResultCallback2 callback) {
        sendCommand(new CameraCommands(this, callback).sendCameraPair(payload1, payload2));
    }

    @Override
    protected void onCommandCompleted(boolean pass, int classify, int type, MessageBase messageBase, CommandResult errorInfo) {
        // The base handling runs for every classify; the ack handling below is added only for
        // classify 7.
        super.onCommandCompleted(pass, classify, type, messageBase, errorInfo);
        if (classify == 7) {
            handleAckWithResult(pass, messageBase, errorInfo);
        }
    }

    @Override
    public void deliverPending(int classify, int type, MessageBase messageBase) {
        onCommandCompleted(true, classify, type, messageBase, null);
    }

    @Override
    public void deliverIncoming(int classify, int type, CommandResult command) {
        // Incoming results carry no message, only the CommandResult, so the handlers get a null
        // MessageBase with pass false.
        onCommandCompleted(false, classify, type, null, command);
    }

}
