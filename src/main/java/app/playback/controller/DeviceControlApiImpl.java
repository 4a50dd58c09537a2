package app.playback.controller;

import app.callback2.ResultCallback2;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.drone.command.CommandPacket;
import app.playback.view.MediaCommands;
import app.util.ByteUtil;
import protocol.frame.CommandFrame;
import x8.control.base.BaseCommandPresenter;

/**
 * Presenter for the camera's media commands. The tree holds no message ids for these; they go in
 * the camera's media-file group 7 (CameraCommands) on the ids after its last one, 10 to 24 in the
 * order MediaCommands declares them, with their arguments little-endian: the plainest reading.
 */
public class DeviceControlApiImpl extends BaseCommandPresenter implements MediaCommands {

    private void send(int msgId, byte[] body, ResultCallback2 callback) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setRetryCount((byte) 1);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_CAMERA.ordinal());
        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(this);
        packet.setCallback(callback);
        byte[] data = new byte[4 + body.length];
        data[0] = 0x07;
        data[1] = (byte) msgId;
        System.arraycopy(body, 0, data, 4, body.length);
        packet.setPayload(data);
        packet.pack();
        sendCommand(packet);
    }

    private static byte[] ints(float... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(ByteUtil.intToBytes(Float.floatToIntBits(values[i])), 0, out, i * 4, 4);
        }
        return out;
    }

    @Override
    public void queryMediaCount(ResultCallback2 callback) {
        send(10, new byte[0], callback);
    }

    @Override
    public void queryMediaList(ResultCallback2 callback) {
        send(11, new byte[0], callback);
    }

    @Override
    public void queryMediaInfo(ResultCallback2 callback) {
        send(12, new byte[0], callback);
    }

    @Override
    public void deleteMedia(int query, ResultCallback2 callback) {
        send(13, ByteUtil.intToBytes(query), callback);
    }

    @Override
    public void queryStorage(ResultCallback2 callback) {
        send(14, new byte[0], callback);
    }

    @Override
    public void selectMedia(int query, ResultCallback2 callback) {
        send(15, ByteUtil.intToBytes(query), callback);
    }

    @Override
    public void queryThumbnail(ResultCallback2 callback) {
        send(16, new byte[0], callback);
    }

    @Override
    public void setMediaScale(int countParam, float mode, ResultCallback2 callback) {
        byte[] body = new byte[8];
        System.arraycopy(ByteUtil.intToBytes(countParam), 0, body, 0, 4);
        System.arraycopy(ints(mode), 0, body, 4, 4);
        send(17, body, callback);
    }

    @Override
    public void requestThumbnail(int index, ResultCallback2 callback) {
        send(18, ByteUtil.intToBytes(index), callback);
    }

    @Override
    public void downloadMedia(int mediaId, ResultCallback2 callback) {
        send(19, ByteUtil.intToBytes(mediaId), callback);
    }

    @Override
    public void queryDownloadState(ResultCallback2 callback) {
        send(20, new byte[0], callback);
    }

    @Override
    public void setPlaybackSpeed(float query, ResultCallback2 callback) {
        send(21, ints(query), callback);
    }

    @Override
    public void setPlaybackRange(int query, float progressA, float progressB, float startTime, ResultCallback2 callback) {
        byte[] body = new byte[16];
        System.arraycopy(ByteUtil.intToBytes(query), 0, body, 0, 4);
        System.arraycopy(ints(progressA, progressB, startTime), 0, body, 4, 12);
        send(22, body, callback);
    }

    @Override
    public void queryPlaybackState(ResultCallback2 callback) {
        send(23, new byte[0], callback);
    }

    @Override
    public void queryCurrentMedia(ResultCallback2 callback) {
        send(24, new byte[0], callback);
    }
}
