/*
 * Encodes gimbal requests into command packets and routes their replies back to the caller's
 * callback. Each public method picks a message id and builds an argument body, with ints and float
 * bit patterns packed four bytes apiece, then hands it to send. send wraps the body in a frame
 * addressed from the ground station to the gimbal and submits it through the base presenter.
 * Replies come back through deliverPending with a decoded message or through deliverIncoming with
 * a raw result, and both meet in onCommandCompleted.
 */
package app.playback.controller;

import app.callback2.ResultCallback2;
import app.connection.CommandResult;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.drone.command.CommandPacket;
import app.message.MessageBase;
import app.playback.view.MediaCommands;
import app.util.ByteUtil;
import protocol.frame.CommandFrame;
import x8.control.base.BaseCommandPresenter;

/**
 * Presenter for the gimbal's commands (DeviceControlFacade's delegate): group 9 of the gimbal
 * module, on the message ids PacketDispatcher decodes the replies of (get gain 31, pitch speed 41,
 * horizontal adjust 43, sensor info 96, attitude 106; the sets one below, or a plain-ack id),
 * with their arguments little-endian. Replies reach the callbacks as ConfigCommandSender's group 9.
 */
public class DeviceControlApiImpl extends BaseCommandPresenter implements MediaCommands {

    /**
     * The payload is a 4-byte prefix then the body: byte 0 is group 9, byte 1 the message id, and
     * bytes 2 and 3 stay zero. For example, deleteMedia(5) sends 8 bytes: 9, 30, 0, 0, then the
     * four bytes ByteUtil.intToBytes gives for 5.
     */
    private void send(int msgId, byte[] body, ResultCallback2 callback) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setRetryCount((byte) 1);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_GIMBAL.ordinal());
        CommandPacket packet = new CommandPacket(frame);
        // Setting this presenter as the connection is what lets the reply come back into
        // deliverPending or deliverIncoming here.
        packet.setConnection(this);
        packet.setCallback(callback);
        byte[] data = new byte[4 + body.length];
        data[0] = 0x09;
        // The cast keeps only the low 8 bits; every id this class sends is at most 106, so none
        // wraps.
        data[1] = (byte) msgId;
        System.arraycopy(body, 0, data, 4, body.length);
        packet.setPayload(data);
        packet.pack();
        sendCommand(packet);
    }

    /**
     * Each float goes out as its raw IEEE 754 bit pattern, not a rounded int, four bytes per value
     * at offset 4*i; three values give 12 bytes.
     */
    private static byte[] ints(float... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(ByteUtil.intToBytes(Float.floatToIntBits(values[i])), 0, out, i * 4, 4);
        }
        return out;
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
        // Replies of any other group are ignored here and never reach handleErrorCodeLogged.
        if (group == 9) {
            handleErrorCodeLogged(useMessage, message, result);
        }
    }

    @Override
    public void queryMediaCount(ResultCallback2 callback) {
        send(41, new byte[0], callback);
    }

    @Override
    public void queryMediaList(ResultCallback2 callback) {
        send(106, new byte[0], callback);
    }

    @Override
    public void queryMediaInfo(ResultCallback2 callback) {
        send(31, new byte[0], callback);
    }

    @Override
    public void deleteMedia(int query, ResultCallback2 callback) {
        send(30, ByteUtil.intToBytes(query), callback);
    }

    @Override
    public void queryStorage(ResultCallback2 callback) {
        send(44, new byte[0], callback);
    }

    @Override
    public void selectMedia(int query, ResultCallback2 callback) {
        send(28, ByteUtil.intToBytes(query), callback);
    }

    @Override
    public void queryThumbnail(ResultCallback2 callback) {
        send(96, new byte[0], callback);
    }

    @Override
    public void setMediaScale(int countParam, float mode, ResultCallback2 callback) {
        // The body is 8 bytes: countParam as an int at offsets 0 to 3, then the bit pattern of
        // mode at 4 to 7.
        byte[] body = new byte[8];
        System.arraycopy(ByteUtil.intToBytes(countParam), 0, body, 0, 4);
        System.arraycopy(ints(mode), 0, body, 4, 4);
        send(105, body, callback);
    }

    @Override
    public void requestThumbnail(int index, ResultCallback2 callback) {
        send(40, ByteUtil.intToBytes(index), callback);
    }

    @Override
    public void downloadMedia(int mediaId, ResultCallback2 callback) {
        send(45, ByteUtil.intToBytes(mediaId), callback);
    }

    @Override
    public void queryDownloadState(ResultCallback2 callback) {
        send(47, new byte[0], callback);
    }

    @Override
    public void setPlaybackSpeed(float query, ResultCallback2 callback) {
        send(42, ints(query), callback);
    }

    @Override
    public void setPlaybackRange(int query, float progressA, float progressB, float startTime, ResultCallback2 callback) {
        // The body is 16 bytes: query as an int at 0 to 3, then the bit patterns of progressA,
        // progressB and startTime at 4, 8 and 12.
        byte[] body = new byte[16];
        System.arraycopy(ByteUtil.intToBytes(query), 0, body, 0, 4);
        System.arraycopy(ints(progressA, progressB, startTime), 0, body, 4, 12);
        send(6, body, callback);
    }

    @Override
    public void queryPlaybackState(ResultCallback2 callback) {
        send(50, new byte[0], callback);
    }

    @Override
    public void queryCurrentMedia(ResultCallback2 callback) {
        send(43, new byte[0], callback);
    }
}
