/*
 * Reassembles framed packets from a byte stream that arrives in arbitrary chunks, holding
 * incomplete data between calls. Each frame starts with 0xAE and carries a 16-bit little-endian
 * flags word whose low nibble selects a 5-byte or 8-byte header; the header ends with an additive
 * checksum byte. decode wraps parse and turns any exception into a logged empty list. Bytes that
 * cannot start a valid frame are skipped one at a time, so the parser resynchronises on the next
 * 0xAE.
 */
package aoa;

import android.util.Log;

import app.util.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;

public final class PacketDecoder {

    private final String name;
    // 缓存数据
    private final ByteBuf buffer = Unpooled.buffer(32 * 1024);
    /**
     * Reused and cleared on every parse, so a returned list is valid only until the next call.
     */
    private ArrayList<Packet> packets = new ArrayList<>();

    public PacketDecoder(String name) {
        this.name = name;
    }

    public ArrayList<Packet> decode(byte[] bytes) {
        if (bytes != null) {
            try {
                return parse(bytes, bytes.length);
            } catch (Exception e) {
                LogUtils.logError(name, "解包数据异常：", e);
            }
        }
        return new ArrayList<>();
    }

    public ArrayList<Packet> parse(byte[] bdata, int writeIndex) {
        packets.clear();
        if (bdata == null || writeIndex <= 0) {
            Log.d(name, "Decode input data is empty");
            return packets;
        }
        // writableBytes counts only up to the current capacity, so a chunk that does not fit after
        // the held bytes is dropped together with them instead of growing the buffer.
        if (buffer.writableBytes() < writeIndex) {
            // 缓存空间不够，直接舍弃之前的旧数据
            Log.d(name, "Decode buffer data piled up too much, clear buffer");
            buffer.clear();
            return packets;
        }
        buffer.writeBytes(bdata, 0, writeIndex);
        while (true) {
            if (buffer.isReadable()){
                // 查找帧头0xAE
                if ((byte) 0xAE == buffer.markReaderIndex().readByte()) {
                    buffer.resetReaderIndex();
                } else {
                    continue;
                }
            }

            short crc8 = 0;
            int headerLength = 5;
            if (!buffer.isReadable(headerLength)) {
                // 数据不够，等下次接收
                break;
            }

            int packetLength;
            int flags = (buffer.getUnsignedShortLE(buffer.readerIndex() + 1));
            switch ((flags) & 0x0F) {
                case 0x01:
                    // Format 1 packs the length into the upper 12 bits: flags 0x0141 give length
                    // 0x014, which is 20 bytes with a 15-byte payload.
                    packetLength = flags >>> 4 & 0x0FFF;
                    break;
                case 0x02:
                    headerLength = 8;
                    if (!buffer.isReadable(headerLength)) {
                        Log.d(name, "Recv data (8) is incomplete");
                        buffer.discardReadBytes();
                        return packets;
                    }
                    packetLength = buffer.getUnsignedShortLE(buffer.readerIndex() + 4);
                    break;
                default:
                    buffer.skipBytes(1);
                    continue;
            }
            // Lengths include the header, so they must be at least headerLength and at most 8692.
            if (packetLength < headerLength || packetLength > 8692) {
                Log.d(name, "Message length error, packetLength = " + packetLength);
                buffer.skipBytes(1);
                continue;
            }
            if (buffer.readableBytes() < packetLength) {
                // 数据不够，等下次接收
                break;
            }
            // The checksum is the low byte of the sum of all header bytes before the last one: the
            // first 4 bytes for a 5-byte header, the first 7 for an 8-byte header.
            for (int i = 0; i < headerLength - 1; i++) {
                crc8 += buffer.getUnsignedByte(buffer.readerIndex() + i);
            }
            int crc8Read = buffer.getUnsignedByte(buffer.readerIndex() + headerLength - 1);
            if (crc8Read != (crc8 & 0xFF)) {
                Log.d(name, "Message crc header error");
                buffer.skipBytes(1);
                continue;
            }

            Packet packet = new Packet();
            // Byte 3 holds the type in both header formats.
            packet.type = buffer.getUnsignedByte(buffer.readerIndex() + 3);
            packet.payload = new byte[packetLength - headerLength];
            buffer.skipBytes(headerLength);
            buffer.readBytes(packet.payload);
            packets.add(packet);
        }
        buffer.discardReadBytes();
        return packets;
    }

    public void reset() {
        buffer.clear();
    }

    public static final class Packet {

        private int type;
        private byte[] payload;

        public byte[] getPayload() {
            return payload;
        }

        public int getType() {
            return type;
        }
    }
}
