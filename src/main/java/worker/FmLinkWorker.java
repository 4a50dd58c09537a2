/*
 * Tracks sent commands until a reply matches them. addPending registers a packet, and handleFrame
 * removes the match and moves the packet's connection and callback onto the reply frame. The
 * thread that start launches runs checkTimeouts every 20 ms to resend or fail expired packets.
 * pending and resent are parallel lists guarded by the pending monitor, so index i in one always
 * belongs to index i in the other. Failures are reported outside that lock through
 * Handler2.sendMessage.
 */
package worker;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.connection.CommandResult;
import app.drone.command.CommandPacket;
import channel.Handler2;
import channel.Sender;
import protocol.frame.CommandFrame;

/**
 * Keeps the FmLink4 requests that await a reply. A reply answers the pending request with the
 * same group, message id, device id and seqNo; a request unanswered after its timeout is sent
 * again while resends are left, then dropped and reported through Handler2.
 */
public class FmLinkWorker {

    private static final int CHECK_INTERVAL_MS = 20;

    private final Sender sender;
    private final Handler2 handler;
    private final List<CommandPacket> pending = new ArrayList<>();
    /**
     * Counts the resends made so far for the packet at the same index in pending.
     */
    private final List<Integer> resent = new ArrayList<>();
    private Thread thread;
    private volatile boolean running;

    /**
     * The link must be both the Sender that resends go through and the Handler2 that failures are
     * reported to.
     */
    public <L extends Sender & Handler2> FmLinkWorker(L link) {
        this.sender = link;
        this.handler = link;
    }

    public void start() {
        running = true;
        thread = new Thread(() -> {
            while (running) {
                checkTimeouts();
                try {
                    Thread.sleep(CHECK_INTERVAL_MS);
                } catch (InterruptedException e) {
                    // An interrupt from shutdown ends the loop at once, rather than after the
                    // sleep and the next read of running.
                    return;
                }
            }
        }, getClass().getSimpleName());
        thread.start();
    }

    public void shutdown() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        synchronized (pending) {
            pending.clear();
            resent.clear();
        }
    }

    public void addPending(CommandResult command) {
        // Other results are not tracked, so they never time out or get resent.
        if (command instanceof CommandPacket) {
            synchronized (pending) {
                pending.add((CommandPacket) command);
                resent.add(0);
            }
        }
    }

    protected boolean hasPending() {
        synchronized (pending) {
            return !pending.isEmpty();
        }
    }

    /**
     * On a match the request is no longer pending, and the frame takes its sender and callback.
     */
    public boolean handleFrame(int group, int msgId, int deviceId, CommandFrame frame) {
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                CommandPacket packet = pending.get(i);
                CommandFrame request = packet.getFrame();
                if (packet.getGroup() == group && packet.getMsgId() == msgId
                        && request.getHeader().getDeviceId() == (byte) deviceId
                        && request.getSequence() == frame.getSequence()) {
                    pending.remove(i);
                    resent.remove(i);
                    frame.setCommand(packet.getConnection());
                    frame.setResponse(packet.getCallback());
                    return true;
                }
            }
        }
        return false;
    }

    void checkTimeouts() {
        List<CommandPacket> failed = new ArrayList<>();
        long now = SystemClock.uptimeMillis();
        synchronized (pending) {
            // Walks backwards, so removing index i leaves the lower indices not yet visited in
            // place.
            for (int i = pending.size() - 1; i >= 0; i--) {
                CommandPacket packet = pending.get(i);
                // For example, a packet sent at 1000 ms with a 500 ms timeout is skipped until now
                // reaches 1500.
                if (now - packet.getSendTime() < packet.getTimeout()) {
                    continue;
                }
                // With a resend count of 2, the packet is resent after its first two timeouts and
                // fails on the third.
                if (resent.get(i) < packet.getResendCount()) {
                    resent.set(i, resent.get(i) + 1);
                    packet.setSendTime(now);
                    sender.sendDirect(packet);
                } else {
                    pending.remove(i);
                    resent.remove(i);
                    failed.add(packet);
                }
            }
        }
        // Runs outside the lock, so handler work does not hold up addPending or handleFrame on
        // other threads.
        for (CommandPacket packet : failed) {
            handler.sendMessage(packet.getGroup(), packet.getMsgId(), packet);
        }
    }
}
