/*
 * Checks that a command built by FcCommandBuilder comes back whole through PacketParser, and that
 * frames with a flipped bit are rejected without breaking later parsing. frameOf removes the
 * 5-byte container, and feed hands the parser one byte at a time and keeps the last frame it
 * completes.
 */
package packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import app.drone.command.BaseCommandBuilder.ModuleType;
import app.drone.command.CommandPacket;
import app.drone.command.FcCommandBuilder;
import protocol.frame.CommandFrame;

public class PacketParserTest {

    /** The FmLink4 frame inside the packet's 5-byte 0xAE container. */
    private static byte[] frameOf(CommandPacket packet) {
        byte[] bytes = packet.getBytes();
        assertEquals((byte) 0xAE, bytes[0]);
        assertEquals(0, bytes[3]);
        // Only the bytes after index 4 reach the parser, so these tests never feed the container
        // to it.
        return Arrays.copyOfRange(bytes, 5, bytes.length);
    }

    private static CommandFrame feed(PacketParser parser, byte[] bytes) {
        CommandFrame frame = null;
        for (byte b : bytes) {
            // The mask turns the signed byte into 0..255, so 0xAE reaches the parser as 174, not
            // -82.
            CommandFrame parsed = parser.parse(b & 0xFF);
            if (parsed != null) {
                // Keeps the last completed frame; if no byte completes one, feed returns null.
                frame = parsed;
            }
        }
        return frame;
    }

    @Test
    public void builtCommandParsesBackToItsHeaderAndBody() {
        CommandPacket packet = new FcCommandBuilder(null, null).setFcParamPair(7, 9);

        CommandFrame frame = feed(new PacketParser(), frameOf(packet));

        assertEquals(4, frame.getHeader().getType());
        assertEquals(3, frame.getHeader().getCmd());
        assertEquals(ModuleType.MODULE_GCS.ordinal(), frame.header().srcId());
        assertEquals(ModuleType.MODULE_FC.ordinal(), frame.header().desId());
        assertEquals(packet.getFrame().getSequence(), frame.getSequence());
        // The frame's data starts with type 4 and cmd 3, then two zero bytes, then the pair's
        // values 7 and 9.
        assertArrayEquals(new byte[]{4, 3, 0, 0, 7, 9}, frame.getData());
    }

    @Test
    public void frameWithBadCrcIsDroppedAndTheNextOneStillParses() {
        byte[] good = frameOf(new FcCommandBuilder(null, null).setFcParamPair(1, 2));
        byte[] badBody = good.clone();
        // A single-bit change in the last byte, and below in byte 4, gives two frames that must
        // each fail the parser's check.
        badBody[badBody.length - 1] ^= 0x01;
        byte[] badHeader = good.clone();
        badHeader[4] ^= 0x01;
        PacketParser parser = new PacketParser();

        assertNull(feed(parser, badBody));
        assertNull(feed(parser, badHeader));
        // The same parser saw both bad frames first, so this shows it recovers and still parses a
        // good frame.
        assertArrayEquals(new byte[]{4, 3, 0, 0, 1, 2}, feed(parser, good).getData());
    }
}
