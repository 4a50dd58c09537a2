package app.drone.command;

import app.connection.Connection;
import protocol.frame.CommandFrame;
import app.callback2.ResultCallback2;

public class RepeaterCommands extends BaseCommandBuilder {
    private Connection connection;
    private ResultCallback2 sender;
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
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setRepeaterBand(byte band) {
        CommandPacket pkt = newRepeaterPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setRepeaterPower(int level) {
        CommandPacket pkt = newRepeaterPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
}
