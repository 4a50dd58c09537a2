package app.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback2.CmdResult;
import app.connection.BaseConnection;
import app.connection.CommandResult;
import app.drone.command.CommandPacket;
import app.events.SessionManager;
import app.locale.AppContextHolder;
import app.model3.AckIntValue2;
import app.vellatro.map.FlightMarkerManager;
import packet.PacketParser;
import protocol.frame.CommandFrame;
import server.VendorServer;

/** Job 9: assistance data for the phone's position reaches the flight controller in 128-byte packets. */
@RunWith(RobolectricTestRunner.class)
public class AgpsUploadJobTest {

    /** The flight controller's ack of one data packet, carrying its sequence number. */
    private static AckIntValue2 packetAck(int seq) {
        CommandPacket reply = new CommandPacket(new CommandFrame());
        reply.setPayload(new byte[]{21, (byte) 0x82, 0, 0, (byte) seq, (byte) (seq >> 8)});
        reply.pack();
        byte[] bytes = reply.getBytes();
        PacketParser parser = new PacketParser();
        CommandFrame parsed = null;
        for (int i = 5; i < bytes.length; i++) {
            CommandFrame f = parser.parse(bytes[i] & 0xFF);
            if (f != null) {
                parsed = f;
            }
        }
        AckIntValue2 ack = new AckIntValue2();
        ack.parseIntValue(parsed);
        return ack;
    }

    @Test
    public void assistDataIsSentAfterItsSizeHeaderIn128BytePackets() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        FlightMarkerManager.currentLocation = new LatLng(22.54, 113.95);
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        final List<Integer> acked = new CopyOnWriteArrayList<>();
        SessionManager.getInstance().attach(new BaseConnection() {
            @Override
            public void enqueue(CommandResult command) {
                CommandPacket packet = (CommandPacket) command;
                byte[] payload = packet.getPayload();
                sent.add(payload);
                if (payload[1] == (byte) 0x82) {
                    AckIntValue2 ack = packetAck((payload[4] & 0xFF) | (payload[5] & 0xFF) << 8);
                    acked.add(ack.getValue());
                    packet.getCallback().onResult(new CmdResult(true, 0), ack);
                } else {
                    packet.getCallback().onResult(new CmdResult(true, 0), null);
                }
            }
        });
        VendorServer server = new VendorServer(null);
        server.start(0, 46434);
        try {
            new UbloxAssistService().start();
            for (int i = 0; i < 1000 && (sent.size() < 3 || sent.size() < 2 + (sent.get(1)[8] & 0xFF)); i++) {
                Thread.sleep(10);
            }
        } finally {
            server.stop();
            SessionManager.getInstance().detach();
        }

        // Report request (21/0x80), size header (21/0x81: length, packet count), then the packets (21/0x82).
        assertArrayEquals(new byte[]{21, (byte) 0x80}, new byte[]{sent.get(0)[0], sent.get(0)[1]});
        byte[] header = sent.get(1);
        assertArrayEquals(new byte[]{21, (byte) 0x81}, new byte[]{header[0], header[1]});
        int length = (header[4] & 0xFF) | (header[5] & 0xFF) << 8 | (header[6] & 0xFF) << 16;
        int count = header[8] & 0xFF;
        assertTrue(length > 0);
        assertEquals((length + 127) / 128, count);
        assertEquals(2 + count, sent.size());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int k = 0; k < count; k++) {
            byte[] packet = sent.get(2 + k);
            assertEquals(8 + 128, packet.length);
            assertEquals(k, packet[4] | packet[5] << 8);
            assertEquals(128, (packet[6] & 0xFF) | (packet[7] & 0xFF) << 8);
            data.write(packet, 8, 128);
            assertEquals(k, (int) acked.get(k));
        }
        // The packets carry the downloaded data, the tail zero-filled.
        byte[] all = data.toByteArray();
        assertTrue(new String(all, 0, length, "ISO-8859-1").contains("\u00b5b\u000b\u0001"));
        for (int i = length; i < all.length; i++) {
            assertEquals(0, all[i]);
        }
    }
}
