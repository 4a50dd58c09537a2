/*
 * Sends each incoming byte packet to one of six handlers chosen by a command code. When the caller
 * passes cmd -1, the code is read from the packet header and the header is stripped. Packets that
 * fail the header checks fall back to code 2, the state handler, with the full array. Every packet
 * except code 2 is written to the command log in full. The bind methods pass callbacks into the
 * mission and telemetry handlers.
 */
package app.connection;

import com.briritor.host.CmdLogBack;

import channel.Handler2;
import channel.Pusher;
import channel.Receiver;
import app.handler.ConfigHandler;
import app.handler.FileHandler;
import app.handler.LogHandler;
import app.handler.MissionHandler;
import app.handler.StateHandler;
import app.handler.TelemetryHandler;
import app.connection.PacketListener;
import app.util.ByteUtil;

/**
 * 数据包调度器，用于处理不同类型的数据包并进行相应的回调处理
 * 实现了PacketListener接口，用于监听和处理数据包事件
 */
public class PacketDispatcher implements PacketListener {
    private StateHandler stateHandler = new StateHandler();
    private TelemetryHandler packetDispatcher = new TelemetryHandler();
    private MissionHandler handlers = new MissionHandler();
    private ConfigHandler configHandler = new ConfigHandler();
    private LogHandler logHandler = new LogHandler();
    private FileHandler fileHandler = new FileHandler();

    /**
     * 根据数据包的命令类型，调用不同的处理逻辑
     *
     * @param array 数据包的字节数组表示
     * @param cmd   数据包的命令类型，-1 表示从包头解析
     */
    @Override
    public void dispatch(byte[] array, int cmd) {
        // 如果数据包长度过小，直接返回，不进行处理
        if (array.length <= 5) {
            return;
        }
        // 去掉包头后的数据，日志仍记录完整数据包
        byte[] payload = array;
        // A 0xAE first byte marks a framed packet. Byte 3 is the command, and
        // ByteUtil.bytesToChar(array, 1) shifted right four bits is the frame length L. If L is
        // below 5 or larger than the array, cmd becomes 2. Otherwise the payload is bytes 5 to
        // L-1; for example, L = 12 gives 7 bytes.
        if (cmd == -1) {
            if (array[0] == (byte) 0xAE) {
                // The byte is signed, so header values above 127 become negative and match no
                // case; 4377 can only arrive through the cmd argument.
                cmd = array[3];
                if (ByteUtil.bytesToChar(array, 1) >> 4 < 5 || array.length < (ByteUtil.bytesToChar(array, 1)) >> 4) {
                    cmd = 2;
                } else {
                    byte[] data = new byte[(ByteUtil.bytesToChar(array, 1) >> 4) - 5];
                    System.arraycopy(array, 5, data, 0, data.length);
                    payload = data;
                }
            } else {
                // Without the 0xAE marker the whole array goes to the state handler as code 2.
                cmd = 2;
            }
        }
        // The log always gets the full array, header included, not the stripped payload.
        if (cmd != 2) logPacket(array);
        // Codes with no case here are dropped silently after logging.
        switch (cmd) {
            case 0:
            case 5:
                packetDispatcher.handle(payload);
                break;
            case 2:
            case 3:
                stateHandler.handle(payload);
                break;
            case 6:
                configHandler.handle(payload);
                break;
            case 7:
                handlers.handle(payload);
                break;
            case 8:
                fileHandler.handle(payload);
                break;
            case 4377:
                logHandler.handle(payload);
                break;
        }
    }

    /**
     * 为任务绑定数据推送器
     *
     * @param pusher 数据推送器
     */
    @Override
    public void bindMission(Pusher pusher) {
        // The pusher is wired into the mission handler, which serves code 7.
        handlers.bindTelemetry(pusher);
    }

    /**
     * 绑定遥测数据处理器
     *
     * @param handler 遥测数据处理器接口
     */
    @Override
    public void bindTelemetry(Handler2 handler) {
        // 设置包处理器的回调处理器
        packetDispatcher.setCallback(handler);
    }

    @Override
    public void bindState(Receiver receiver) {
        packetDispatcher.setListener(receiver);
    }

    /**
     * 记录数据包
     *
     * @param b 数据包的字节数组表示
     */
    public void logPacket(byte[] b) {
        // 获取日志回调实例并记录数据包
        CmdLogBack.getInstance().writeLog(b, false);
    }
}
