/*
 * Robolectric tests that check how FmLinkWorker handles a request it is waiting on. One test
 * checks that a reply is matched to the request by its sequence number. The other checks that a
 * request with no reply is resent once and then reported as failed. Link records what the worker
 * pushes back out, and ShadowSystemClock moves the uptime clock that the worker's timeouts read.
 */
package worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import app.callback2.ResultCallback2;
import app.connection.CommandResult;
import app.connection.Connection;
import app.drone.command.CommandPacket;
import app.drone.command.FcCommandBuilder;
import app.message.MessageBase;
import channel.Handler2;
import channel.Sender;
import protocol.frame.CommandFrame;

@RunWith(RobolectricTestRunner.class)
public class FmLinkWorkerTest {

    /** What a link does with the worker's resends and failure reports. */
    static class Link implements Sender, Handler2 {
        final List<CommandResult> sent = new ArrayList<>();
        final List<String> failed = new ArrayList<>();

        @Override
        public void enqueue(CommandResult command) {
        }

        @Override
        public void sendDirect(CommandResult command) {
            sent.add(command);
        }

        @Override
        public void sendMessage(int group, int msgId, CommandResult command) {
            failed.add(group + "/" + msgId);
        }
    }

    /**
     * A single shared instance, so that assertSame can prove a matched reply carries exactly the
     * sender the request was built with.
     */
    static final Connection SENDER = new Connection() {
        @Override
        public void deliverPending(int group, int msgId, MessageBase message) {
        }

        @Override
        public void deliverIncoming(int group, int msgId, CommandResult command) {
        }
    };

    static final ResultCallback2 CALLBACK = (result, entity) -> { };

    /**
     * The reply frame sets nothing but the header sequence number, so in these tests a match can
     * rest only on it and on the group and message arguments passed to handleFrame.
     */
    private static CommandFrame replyTo(int seqNo) {
        CommandFrame reply = new CommandFrame();
        reply.getHeader().setSeqNo((short) seqNo);
        return reply;
    }

    @Test
    public void replyWithTheRequestsKeysTakesItsSenderAndCallback() {
        Link link = new Link();
        FmLinkWorker worker = new FmLinkWorker(link);
        CommandPacket request = new FcCommandBuilder(SENDER, CALLBACK).setFcParamPair(7, 9);
        // The send time comes from the Robolectric uptime clock, so each
        // ShadowSystemClock.advanceBy below is what makes the request look overdue.
        request.setSendTime(SystemClock.uptimeMillis());
        worker.addPending(request);
        int seq = request.getFrame().getSequence();

        // A sequence one past the request's is no match: handleFrame returns false and attaches no
        // sender to the frame.
        CommandFrame otherSeq = replyTo(seq + 1);
        assertFalse(worker.handleFrame(4, 3, 0, otherSeq));
        assertNull(otherSeq.getExtra());
        CommandFrame reply = replyTo(seq);
        assertTrue(worker.handleFrame(4, 3, 0, reply));
        assertSame(SENDER, reply.getExtra());
        assertSame(CALLBACK, reply.getResponse());
        // A second reply with the same sequence is refused, because the first match took the
        // request off the pending list.
        assertFalse(worker.handleFrame(4, 3, 0, replyTo(seq)));
    }

    @Test
    public void unansweredRequestIsResentThenReportedAsFailed() {
        Link link = new Link();
        FmLinkWorker worker = new FmLinkWorker(link);
        CommandPacket request = new FcCommandBuilder(SENDER, CALLBACK).setFcParamPair(7, 9);
        request.setSendTime(SystemClock.uptimeMillis());
        worker.addPending(request);

        // No time has passed since the send, so nothing is resent yet.
        worker.checkTimeouts();
        assertEquals(0, link.sent.size());
        // After 1000 ms the request is resent once through sendDirect, and no failure is reported
        // yet.
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1000));
        worker.checkTimeouts();
        assertEquals(1, link.sent.size());
        assertEquals(0, link.failed.size());
        // After another 1000 ms there is no second resend, and the failure is reported once under
        // the key "4/3".
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1000));
        worker.checkTimeouts();
        assertEquals(1, link.sent.size());
        assertEquals(List.of("4/3"), link.failed);
        // Once reported as failed, the request is no longer pending, so a late reply to it is not
        // matched.
        assertFalse(worker.handleFrame(4, 3, 0, replyTo(request.getFrame().getSequence())));
    }
}
