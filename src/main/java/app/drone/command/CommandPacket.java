package app.drone.command;

import java.util.concurrent.atomic.AtomicInteger;

import aoa.PacketType;
import app.callback2.PacketBuilder;
import app.callback2.ResultCallback2;
import app.connection.CommandResult;
import app.connection.Connection;
import protocol.frame.CommandFrame;

/**
 * One command: an FmLink4 frame packed into an 0xAE container of type 0 (pack), a baseband
 * 0xFF 0x5A frame in a container of type 5 (buildFrame), or an empty container of any type
 * (buildRaw). Each packed frame takes the next header seqNo, which its reply echoes.
 */
public class CommandPacket extends CommandResult {

    private static final AtomicInteger nextSeqNo = new AtomicInteger();

    private CommandFrame frame;
    private Connection connection;
    private ResultCallback2 callback;
    private byte[] payload = new byte[0];
    private byte[] bytes;
    private PacketType packetType = PacketType.FmLink4;
    private boolean needAck = true;
    private int timeout = 1000;
    private int resendCount;

    public CommandPacket() {
        this(new CommandFrame());
    }

    public CommandPacket(CommandFrame frame) {
        this.frame = frame;
        this.resendCount = frame.getHeader().getRetryCount();
    }

    public void pack() {
        frame.getBody().writeBytes(payload);
        frame.getHeader().setSeqNo((short) nextSeqNo.incrementAndGet());
        frame.setCommand(connection);
        frame.setResponse(callback);
        PacketBuilder builder = new PacketBuilder(0);
        builder.getPayload().write(frame.buildFrame());
        bytes = builder.buildPacket();
    }

    /**
     * A container of the given type holding data.
     */
    public byte[] buildRaw(byte[] data, int type) {
        PacketBuilder builder = new PacketBuilder(type);
        builder.getPayload().write(data);
        return builder.buildPacket();
    }

    /**
     * A baseband frame for cmd with the first len bytes of data, in a container of type 5.
     */
    public byte[] buildFrame(int cmd, byte[] data, int len) {
        PacketBuilder inner = new PacketBuilder(cmd);
        if (len > 0) {
            byte[] part = new byte[len];
            System.arraycopy(data, 0, part, 0, len);
            inner.getPayload().write(part);
        }
        return buildRaw(inner.encodeFrame(), 5);
    }

    public void setRawData(byte[] raw) {
        this.bytes = raw;
        this.packetType = PacketType.JsonData;
    }

    public void setFrame(byte[] frameBytes) {
        setRawData(frameBytes);
    }

    public CommandFrame getFrame() {
        return frame;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * The group of the message, its first payload byte.
     */
    public int getGroup() {
        return payload.length > 0 ? payload[0] & 0xFF : -1;
    }

    /**
     * The message id, the second payload byte.
     */
    public int getMsgId() {
        return payload.length > 1 ? payload[1] & 0xFF : -1;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setCallback(ResultCallback2 callback) {
        this.callback = callback;
    }

    public void setResultCallback(ResultCallback2 callback) {
        setCallback(callback);
    }

    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getResendCount() {
        return resendCount;
    }

    public void setResendCount(int resendCount) {
        this.resendCount = resendCount;
    }

    public void setRetries(int retries) {
        setResendCount(retries);
    }

    @Override
    public PacketType getPacketType() {
        return packetType;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean needsResponse() {
        return needAck;
    }

    @Override
    public Connection getProgressCallback() {
        return connection;
    }

    @Override
    public ResultCallback2 getCallback() {
        return callback;
    }
}
