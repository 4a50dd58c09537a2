package app.playback.controller;

import app.callback2.ResultCallback2;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.drone.command.CommandPacket;
import app.playback.view.ProgressCommands;
import app.util.ByteUtil;
import protocol.frame.CommandFrame;
import x8.control.base.BaseCommandPresenter;

/**
 * Presenter for the tracking rectangle and the mode switch. The tree holds no encoding for them;
 * both go to the vision module (MODULE_CV), group 3, message 1 (rectangle, five ints) and 2 (mode,
 * one byte), little-endian: the plainest reading.
 */
public class MissionApiImpl extends BaseCommandPresenter implements ProgressCommands {

    private void send(int msgId, byte[] body, ResultCallback2 callback) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setRetryCount((byte) 1);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_CV.ordinal());
        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(this);
        packet.setCallback(callback);
        byte[] data = new byte[4 + body.length];
        data[0] = 3;
        data[1] = (byte) msgId;
        System.arraycopy(body, 0, data, 4, body.length);
        packet.setPayload(data);
        packet.pack();
        sendCommand(packet);
    }

    @Override
    public void requestVcRect(ResultCallback2 callback, int a, int b, int c, int d, int e) {
        byte[] body = new byte[20];
        int[] values = {a, b, c, d, e};
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(ByteUtil.intToBytes(values[i]), 0, body, i * 4, 4);
        }
        send(1, body, callback);
    }

    @Override
    public void sendModeCommand(ResultCallback2 callback, int type) {
        send(2, new byte[]{(byte) type}, callback);
    }
}
