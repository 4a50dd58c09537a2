/*
 * Builds network setup packets from the ground station to the module given by MODULE_NFZ's
 * ordinal, all with header group 0x11 and ids 0x80, 0x81 and 0x82. Each builder takes a fresh
 * packet from newModulePacket and writes fields at a running offset after the four-byte header. It
 * then packs the packet and returns it unsent, with the stored connection and callback attached.
 */
package app.drone.command;

import app.util.ByteUtil;
import app.connection.Connection;
import protocol.frame.CommandFrame;
import app.callback2.ResultCallback2;

public class NetworkCommands extends BaseCommandBuilder {
    private Connection connection;
    private ResultCallback2 sender;
    public NetworkCommands(Connection conn, ResultCallback2 cb) {
        this.connection = conn;
        this.sender = cb;
    }
    /**
     * Same header as the camera builder except for the target module; the ModuleType ordinals go
     * on the wire.
     */
    private CommandPacket newModulePacket() {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setVersion((byte) 1);
        frame.getHeader().setFlag((byte) 0);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setTargetModule((byte) ModuleType.MODULE_NFZ.ordinal());
        frame.getHeader().setFrameType(frameType);
        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(connection);
        packet.setResultCallback(sender);
        return packet;
    }

    public CommandPacket setNetworkConfig(short netId, short groupId, byte power, byte rate, String frequency) {
        CommandPacket pkt = newModulePacket();
        // frequency must be a decimal string that fits in a long; anything else, including null,
        // makes Long.parseLong throw NumberFormatException before any packing.
        byte[] freqBytes = ByteUtil.longToBytes(Long.parseLong(frequency));
        byte[] idBytes = ByteUtil.shortToBytes(netId);
        byte[] groupBytes = ByteUtil.shortToBytes(groupId);
        // The 18 bytes assume two-byte shorts and an eight-byte long: netId at 4-5, groupId at
        // 6-7, power at 8, rate at 9 and frequency at 10-17.
        byte[] data = new byte[18];
        data[0] = 0x11;
        data[1] = (byte) 0x80;
        data[2] = 0x00;
        data[3] = 0x00;
        int offset = 4;
        System.arraycopy(idBytes, 0, data, offset, idBytes.length);
        offset += idBytes.length;
        System.arraycopy(groupBytes, 0, data, offset, groupBytes.length);
        offset += groupBytes.length;
        data[offset++] = power;
        data[offset++] = rate;
        System.arraycopy(freqBytes, 0, data, offset, freqBytes.length);
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }

    public CommandPacket setNetworkPair(short networkId, short deviceId) {
        CommandPacket pkt = newModulePacket();
        byte[] idBytes = ByteUtil.shortToBytes(networkId);
        byte[] deviceBytes = ByteUtil.shortToBytes(deviceId);
        // Four header bytes plus two two-byte ids.
        byte[] data = new byte[8];
        data[0] = 0x11;
        data[1] = (byte) 0x81;
        data[2] = 0x00;
        data[3] = 0x00;
        int offset = 4;
        System.arraycopy(idBytes, 0, data, offset, idBytes.length);
        offset += idBytes.length;
        System.arraycopy(deviceBytes, 0, data, offset, deviceBytes.length);
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }

    public CommandPacket setNetworkName(short id, String name) {
        CommandPacket pkt = newModulePacket();
        // name is decoded as a hex string, not as text, so "0A1B" contributes two bytes.
        byte[] nameBytes = ByteUtil.hexStringToBytes(name);
        // Six fixed bytes hold the header and the two-byte id; with "0A1B" the payload is 8 bytes.
        byte[] data = new byte[nameBytes.length + 6];
        data[0] = 0x11;
        data[1] = (byte) 0x82;
        data[2] = 0x00;
        data[3] = 0x00;
        byte[] idBytes = ByteUtil.shortToBytes(id);
        int offset = 4;
        System.arraycopy(idBytes, 0, data, offset, idBytes.length);
        offset += idBytes.length;
        System.arraycopy(nameBytes, 0, data, offset, nameBytes.length);
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
}
