package app.playback.controller;

import app.callback2.ResultCallback2;
import app.connection.CommandResult;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.drone.command.CommandPacket;
import app.message.MessageBase;
import app.playback.view.ProgressCommands;
import app.util.ByteUtil;
import protocol.frame.CommandFrame;
import x8.control.base.BaseCommandPresenter;

/**
 * Presenter for the tracking rectangle and the mode switch, sent to the vision module (MODULE_CV)
 * in the group and message ids whose replies the dispatcher decodes for it: 15/3 (rectangle, five
 * LE shorts, the shape of its AckVcSetRectF reply) and 15/16 (mode, one byte; a bare ack). They
 * name the vision device (9, as the version query does), whose replies the dispatcher matches.
 */
public class MissionApiImpl extends BaseCommandPresenter implements ProgressCommands {

    private void send(int msgId, byte[] body, ResultCallback2 callback) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setRetryCount((byte) 1);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_CV.ordinal());
        frame.getHeader().setDeviceId((byte) 9);
        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(this);
        packet.setCallback(callback);
        byte[] data = new byte[4 + body.length];
        data[0] = 15;
        data[1] = (byte) msgId;
        System.arraycopy(body, 0, data, 4, body.length);
        packet.setPayload(data);
        packet.pack();
        sendCommand(packet);
    }

    @Override
    public void deliverPending(int group, int msgId, MessageBase message) {
        onCommandCompleted(true, group, msgId, message, null);
    }

    @Override
    public void deliverIncoming(int group, int msgId, CommandResult result) {
        onCommandCompleted(false, group, msgId, null, result);
    }

    @Override
    protected void onCommandCompleted(boolean useMessage, int group, int msgId, MessageBase message, CommandResult result) {
        handleErrorWithToast(useMessage, message, result);
    }

    @Override
    public void requestVcRect(ResultCallback2 callback, int a, int b, int c, int d, int e) {
        byte[] body = new byte[10];
        int[] values = {a, b, c, d, e};
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(ByteUtil.shortToBytes(values[i]), 0, body, i * 2, 2);
        }
        send(3, body, callback);
    }

    @Override
    public void sendModeCommand(ResultCallback2 callback, int type) {
        send(16, new byte[]{(byte) type}, callback);
    }
}
