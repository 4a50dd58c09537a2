package app.drone.command;

import app.connection.Connection;
import protocol.frame.CommandFrame;
import app.callback2.ResultCallback2;

/**
 * Commands of the remote controller's firmware upgrade, group 0x10: upgrade request 0xC3, next
 * request (init) 0xC5, firmware block 0xC6, verify 0xC7, check 0xC8, end 0xC9. Each is acked
 * with the same group and message id.
 */
public class RcUpgradeCommands extends BaseCommandBuilder {

    private static final byte GROUP_UPGRADE = 0x10;
    /** Container type of the audio stream the loudspeaker plays. */
    private static final int AUDIO_CONTAINER = 8;

    private Connection connection;
    private ResultCallback2 sender;

    public RcUpgradeCommands() {
    }

    public RcUpgradeCommands(Connection connection, ResultCallback2 sender) {
        this.connection = connection;
        this.sender = sender;
    }

    private CommandPacket newPacket(byte[] data) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setVersion((byte) 1);
        frame.getHeader().setFlag((byte) 0);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setTargetModule((byte) ModuleType.MODULE_RC.ordinal());
        frame.getHeader().setFrameType(frameType);
        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(connection);
        packet.setResultCallback(sender);
        packet.setPayload(data);
        packet.pack();
        return packet;
    }

    private CommandPacket upgradeCommand(int msgId) {
        return newPacket(new byte[]{GROUP_UPGRADE, (byte) msgId, 0, 0});
    }

    public CommandPacket buildInitRequest() {
        return upgradeCommand(0xC3);
    }

    public CommandPacket buildNextRequest() {
        return upgradeCommand(0xC5);
    }

    /**
     * Block seq (from 1) with the first len bytes of data, seq as a little-endian short.
     */
    public CommandPacket buildFirmwareBlock(int seq, byte[] data, int len) {
        byte[] payload = new byte[6 + len];
        payload[0] = GROUP_UPGRADE;
        payload[1] = (byte) 0xC6;
        payload[4] = (byte) seq;
        payload[5] = (byte) (seq >> 8);
        System.arraycopy(data, 0, payload, 6, len);
        return newPacket(payload);
    }

    public CommandPacket buildVerify() {
        return upgradeCommand(0xC7);
    }

    public CommandPacket buildCheck() {
        return upgradeCommand(0xC8);
    }

    public CommandPacket buildEnd() {
        return upgradeCommand(0xC9);
    }

    /**
     * Asks whether an upgrade is under way: the upgrade request with no body.
     */
    public CommandPacket queryStatus() {
        return upgradeCommand(0xC3);
    }

    public CommandPacket setBytePair(byte cmd, byte value) {
        return newPacket(new byte[]{GROUP_UPGRADE, cmd, 0, 0, value});
    }

    /**
     * value, then extra as a little-endian int.
     */
    public CommandPacket setByteTriple(byte cmd, byte value, int extra) {
        return newPacket(new byte[]{GROUP_UPGRADE, cmd, 0, 0, value,
                (byte) extra, (byte) (extra >> 8), (byte) (extra >> 16), (byte) (extra >> 24)});
    }

    /**
     * length bytes of data from offset, as they are, in an audio container.
     */
    public CommandPacket sendRawBytes(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        CommandPacket packet = new CommandPacket();
        packet.setRawData(packet.buildRaw(part, AUDIO_CONTAINER));
        return packet;
    }
}
