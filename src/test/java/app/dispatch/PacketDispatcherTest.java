/*
 * Feeds one reply frame from the flight controller through PacketDispatcher into an FmLinkWorker
 * that holds a pending request, and checks that the request's callback reports success or failure
 * according to the reply's status byte. Each answer call builds its own Link, worker and
 * dispatcher. It registers the request, delivers bytes that carry the request's own sequence
 * number, then runs the main looper before it reads what the callback collected.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.connection.CommandResult;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.drone.command.CommandPacket;
import app.drone.command.FcCommandBuilder;
import app.locale.AppContextHolder;
import app.model3.AckLevelValue;
import app.playback.controller.ConfigCommandSender;
import channel.Handler2;
import channel.Sender;
import protocol.frame.CommandFrame;
import worker.FmLinkWorker;

@RunWith(RobolectricTestRunner.class)
public class PacketDispatcherTest {

    /**
     * Every method is empty, so anything the worker or dispatcher sends out is dropped and the
     * test sees only the incoming path.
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

    /** The flight controller's reply to FC 4/11 with the given status and level 5, as link bytes. */
    private static byte[] replyBytes(int sequence, int status) {
        CommandFrame frame = new CommandFrame();
        // Source and destination are the request's direction reversed: from FC back to GCS.
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_FC.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setSeqNo((short) sequence);
        frame.getBody().writeBytes(new byte[]{4, 11, 0, (byte) status, 5});
        return frame.buildFrame();
    }

    private List<CmdResult> answer(int status) {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // Process-wide state is set again on every call, although dispatcher and worker are new
        // each time.
        DroneManager.getInstance().getFcManager().setReady(true);
        Link link = new Link();
        FmLinkWorker worker = new FmLinkWorker(link);
        PacketDispatcher dispatcher = new PacketDispatcher();
        // Frames the dispatcher parses from raw bytes go on to the worker.
        dispatcher.setListener(worker::handleFrame);
        dispatcher.setCallback(link);
        List<CmdResult> results = new ArrayList<>();
        List<Object> replies = new ArrayList<>();
        CommandPacket request = new FcCommandBuilder(new ConfigCommandSender(), (result, reply) -> {
            results.add(result);
            replies.add(reply);
        }).setFcFlagFive();
        // Registered before the bytes arrive, so a request is waiting when the reply is matched.
        worker.addPending(request);

        dispatcher.receive(replyBytes(request.getFrame().getSequence(), status));
        // Runs tasks posted to the paused main looper, so a callback delivered there has run
        // before results is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(5, ((AckLevelValue) replies.get(0)).getLevel());
        return results;
    }

    @Test
    public void replyReachesTheWaitingRequestsCallbackAsSuccessOrFailure() {
        // Status 0 gives success and status 1 gives failure; each answer call also asserts exactly
        // one callback.
        assertTrue(answer(0).get(0).getSuccess());
        assertFalse(answer(1).get(0).getSuccess());
    }
}
