package app.connection;

import java.io.Serializable;

import aoa.PacketType;
import app.callback2.ResultCallback2;

/**
 * A request as it goes out on the link: its bytes, how the link treats it, and whom to tell of
 * its outcome.
 */
public abstract class CommandResult implements Serializable {

    private long sendTime;

    public abstract PacketType getPacketType();

    public abstract byte[] getBytes();

    /**
     * True when a reply is awaited, so the link keeps the request pending until one comes.
     */
    public abstract boolean needsResponse();

    /**
     * The presenter that sent the request, told of its outcome; null to broadcast it.
     */
    public abstract Connection getProgressCallback();

    public abstract ResultCallback2 getCallback();

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
