/*
 * Checks that reports handled by the PacketDispatcher reach listeners registered on the shared
 * DroneManager only while a session runs. Screen records the last sport state, heartbeat and GPS
 * flag it is given; each case builds a dispatcher, registers Screen, feeds frames, runs the main
 * looper and reads what Screen kept. The manager is released after every case because each one
 * adds listeners to the same shared instance.
 */
package app.aircraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dispatch.PacketDispatcher;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.locale.AppContextHolder;
import app.model3.AutoFcBattery;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;
import listener.FlightDataListener;
import listener.FlightStatusListener;
import protocol.frame.CommandFrame;

@RunWith(RobolectricTestRunner.class)
public class StateListenersTest {

    /**
     * Only onFlightInfo and onSetFlight store anything; the other two callbacks are ignored, so
     * asserts can only use flightInfo, heart and gps.
     */
    static class Screen implements FlightDataListener, FlightStatusListener {
        AutoFcSportState flightInfo;
        AutoFcHeart heart;
        boolean gps;

        @Override
        public void onFlightInfo(AutoFcSportState flightInfo) {
            this.flightInfo = flightInfo;
        }

        @Override
        public void onSetFlight(AutoFcHeart heart, boolean isGps) {
            this.heart = heart;
            this.gps = isGps;
        }

        @Override
        public void onFlightState(FlightState flightState) {
        }

        @Override
        public void onFcStatus(AutoFcBattery battery) {
        }
    }

    private static byte[] report(byte[] body) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_FC.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getBody().writeBytes(body);
        return frame.buildFrame();
    }

    /**
     * Same frame layout as the aircraft-state case, with longitude then latitude and height 12f:
     * 4+8+8+4 = 24 bytes written, the other 16 of the 40 left zero.
     */
    private static byte[] sportState(double lon, double lat) {
        ByteBuffer sport = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        sport.put(new byte[]{12, 2, 0, 0});
        sport.putDouble(lon).putDouble(lat).putFloat(12f);
        return report(sport.array());
    }

    /**
     * Same setup as AircraftStateTest, reusing its Link so the dispatcher's outgoing commands are
     * dropped.
     */
    private PacketDispatcher dispatcher() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        DroneManager.getInstance().getFcManager().setReady(true);
        PacketDispatcher dispatcher = new PacketDispatcher();
        dispatcher.setListener((group, msgId, deviceId, frame) -> false);
        dispatcher.setCallback(new AircraftStateTest.Link());
        return dispatcher;
    }

    @After
    public void release() {
        // Without this, listeners and session state from one case would still be on the shared
        // manager in the next.
        DroneManager.getInstance().release();
    }

    @Test
    public void reportsReachTheScreenWhileTheSessionRuns() {
        PacketDispatcher dispatcher = dispatcher();
        Screen screen = new Screen();
        DroneManager.getInstance().addFlightListener(screen);
        DroneManager.getInstance().addModeListener(screen);
        // Listeners are added before the session starts; both reports below arrive while it runs.
        DroneManager.getInstance().startSession();

        dispatcher.receive(sportState(113.25, 22.5));
        dispatcher.receive(report(new byte[]{12, 1, 0, 0, 0, 0, 0, 0, 2, 0, 3, 0, 0, 0, 0, 0, 0}));
        // Runs what has been posted to the main looper before the asserts read Screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(screen.flightInfo);
        assertEquals(22.5, screen.flightInfo.getLatitude(), 0);
        // Control type 2 here comes from the ninth byte of the heartbeat body above, and the GPS
        // flag is true with it.
        assertEquals(2, screen.heart.getCtrlType());
        assertEquals(true, screen.gps);
    }

    @Test
    public void noReportsReachTheScreenOnceTheSessionStops() {
        PacketDispatcher dispatcher = dispatcher();
        Screen screen = new Screen();
        DroneManager.getInstance().addFlightListener(screen);
        DroneManager.getInstance().startSession();
        // Stopped before any report arrives, so the sport state below must not reach Screen.
        DroneManager.getInstance().stopSession();

        dispatcher.receive(sportState(113.25, 22.5));
        shadowOf(Looper.getMainLooper()).idle();

        // Null means onFlightInfo never ran.
        assertNull(screen.flightInfo);
    }
}
