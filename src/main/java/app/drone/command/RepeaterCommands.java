/*
 * Builds relay packets from the ground station to the repeater-vehicle module. All three setters
 * use group 14 with the id in the second byte and the value after two zero bytes. Packets are
 * packed and returned unsent, carrying the connection and callback fields.
 */
package app.drone.command;

import app.connection.Connection;
import protocol.frame.CommandFrame;
import app.callback2.ResultCallback2;

public class RepeaterCommands extends BaseCommandBuilder {
    private Connection connection;
    private ResultCallback2 sender;
    /**
     * The header matches the other module builders except for the target, which comes from
     * MODULE_REPEATER_VEHICLE's ordinal.
     */
    private CommandPacket newRepeaterPacket() {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setVersion((byte) 1);
        frame.getHeader().setFlag((byte) 0);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setTargetModule((byte) ModuleType.MODULE_REPEATER_VEHICLE.ordinal());
        frame.getHeader().setFrameType(frameType);
        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(connection);
        packet.setResultCallback(sender);
        return packet;
    }

    public CommandPacket queryRepeaterState() {
        CommandPacket pkt = newRepeaterPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setRepeaterEnabled(byte state) {
        CommandPacket pkt = newRepeaterPacket();
        // The relay's bandwidth, 14/48 (the dispatcher logs its AckSimpleB).
        byte[] data = new byte[]{14, 48, 0, 0, state};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setRepeaterBand(byte band) {
        CommandPacket pkt = newRepeaterPacket();
        // The relay's channel, 14/49.
        byte[] data = new byte[]{14, 49, 0, 0, band};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setRepeaterPower(int level) {
        CommandPacket pkt = newRepeaterPacket();
        // The relay's power, 14/50, as a little-endian int.
        byte[] data = new byte[]{14, 50, 0, 0, (byte) level, (byte) (level >> 8), (byte) (level >> 16), (byte) (level >> 24)};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
}
