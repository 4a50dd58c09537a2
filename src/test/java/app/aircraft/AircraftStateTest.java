/*
 * Feeds hand-built flight-controller reports through a real PacketDispatcher and checks what the
 * DroneManager's aircraft state shows afterwards. A second case checks a fresh FlightState that
 * has had no heartbeat.
 */
package app.aircraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dispatch.PacketDispatcher;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.locale.AppContextHolder;
import channel.Handler2;
import channel.Sender;
import app.connection.CommandResult;
import protocol.frame.CommandFrame;

@RunWith(RobolectricTestRunner.class)
public class AircraftStateTest {

    /**
     * Takes the dispatcher's outgoing commands and drops them, so it can be passed wherever a
     * Sender or Handler2 is needed.
     */
    static class Link implements Sender, Handler2 {
        @Override
        public void enqueue(CommandResult command) {
        }

        @Override
        public void sendDirect(CommandResult command) {
        }

        @Override
        public void sendMessage(int group, int msgId, CommandResult command) {
        }
    }

    /**
     * Wraps a raw body in a CommandFrame whose header names the FC module as source and the GCS
     * module as destination, then returns the built frame bytes that the dispatcher's receive
     * takes.
     */
    private static byte[] report(byte[] body) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_FC.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getBody().writeBytes(body);
        return frame.buildFrame();
    }

    @Test
    public void reportsThroughTheDispatcherShowInTheAircraftState() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // The FC manager on the shared DroneManager is marked ready before any report is received.
        DroneManager.getInstance().getFcManager().setReady(true);
        PacketDispatcher dispatcher = new PacketDispatcher();
        Link link = new Link();
        dispatcher.setListener((group, msgId, deviceId, frame) -> false);
        dispatcher.setCallback(link);

        // Layout written below: 4 leading bytes, longitude 113.25 and latitude 22.5 as
        // little-endian doubles, relative height 35.5f, four zero shorts and 900. That is
        // 4+8+8+4+10 = 34 of the 40 bytes; the last 6 stay zero.
        ByteBuffer sport = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        sport.put(new byte[]{12, 2, 0, 0});
        sport.putDouble(113.25).putDouble(22.5).putFloat(35.5f);
        sport.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putShort((short) 900);
        dispatcher.receive(report(sport.array()));
        // Heartbeat: flight time, start-up time, ctrl type 2 (GPS), candidate, flight phase 3.
        dispatcher.receive(report(new byte[]{12, 1, 0, 0, 0, 0, 0, 0, 2, 0, 3, 0, 0, 0, 0, 0, 0}));

        FlightState state = DroneManager.getInstance().getAircraftState();
        assertEquals(22.5, state.getLatitude(), 0);
        assertEquals(113.25, state.getLongitude(), 0);
        assertEquals(35.5f, state.getRelativeHeight(), 0);
        // In sky and not on ground both follow from the heartbeat's flight phase.
        assertTrue(state.isInSky());
        assertFalse(state.isOnGround());
        assertTrue(DroneManager.getInstance().getGpsState().getGpsFlag());
    }

    @Test
    public void noHeartbeatYetIsNotFlyableAfterThePredicatesAsk() {
        FlightState state = new FlightState();
        // The result is dropped: the call only shows that asking a predicate with no heartbeat
        // does not create one.
        state.hasSensorError();
        assertFalse(state.isFlyable());
        assertEquals(null, state.getFcHeart());
    }
}
