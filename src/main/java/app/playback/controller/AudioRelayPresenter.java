/*
 * Sends raw audio bytes out as commands and turns incoming resend requests into callbacks.
 * Outgoing data goes through sendAudioBytes as a raw-byte command. Pending, incoming and notified
 * messages all go into onCommandCompleted, which acts only on a ReqAudioFrame with classify 20 and
 * type 35 and gives its stream id and index to the registered ResendListener. Status bytes that
 * arrive in onStatus are only logged as hex.
 */
package app.playback.controller;

import app.drone.command.RcUpgradeCommands;
import app.events.StatusListener;
import app.model3.ReqAudioFrame;
import app.util.LogUtils;
import app.connection.CommandResult;
import app.message.MessageBase;
import app.util.BytesToHex;
import x8.control.base.BaseCommandPresenter;

public class AudioRelayPresenter extends BaseCommandPresenter implements StatusListener {
    private ResendListener resendListener;
    private final int bufferSize = 480;

    @Override
    protected void onCommandCompleted(boolean pass, int classify, int type, MessageBase messageBase, CommandResult errorInfo) {
        // Both the code pair and the instanceof check must hold. deliverIncoming passes a null
        // message, so failed results never reach the resend listener.
        if (classify == 20 && type == 35 && messageBase instanceof ReqAudioFrame) {
            ReqAudioFrame message = (ReqAudioFrame) messageBase;
            LogUtils.logVerbose("Audio", "need resend req :" + message.toString());
            if (resendListener != null) {
                resendListener.onResend(message.getStreamId(), message.getIndex());
            }
        }
    }

    public void setResendListener(ResendListener resendListener) {
        this.resendListener = resendListener;
    }

    @Override
    public void onStatus(byte[] datas) {
        LogUtils.logVerbose("MegaPhonePresenter", "音频传输返回：" + BytesToHex.toHex(datas));
    }

    public interface ResendListener {
        void onResend(int streamId, int index);
    }

    @Override
    public void deliverPending(int classify, int type, MessageBase messageBase) {
        onCommandCompleted(true, classify, type, messageBase, null);
    }

    @Override
    public void deliverIncoming(int classify, int type, CommandResult command) {
        onCommandCompleted(false, classify, type, null, command);
    }

    public void restartStream() {
        unregisterAllListeners();
    }

    public void attachListener() {
        registerProgressListener(this);
    }

    public void sendAudioBytes(byte[] data, int offset, int length) {
        sendCommand(new RcUpgradeCommands().sendRawBytes(data, offset, length));
    }

    @Override
    public void onNotify(int messageId, int len, MessageBase messageBase) {
        onCommandCompleted(true, messageId, len, messageBase, null);
    }
}
