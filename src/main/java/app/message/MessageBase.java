package app.message;

import java.io.Serializable;

import app.callback2.ResultCallback2;

/**
 * A decoded frame. Its reader is the callback of the request it answers.
 */
public abstract class MessageBase implements Serializable {

    private int sequence;

    public abstract int getMsgRpt();

    public abstract int getSrcId();

    public abstract ResultCallback2 getReader();

    public abstract void setReader(ResultCallback2 reader);

    public ResultCallback2 getCallback() {
        return getReader();
    }

    /**
     * The reply status; 0 is success.
     */
    public int getErrorCode() {
        return getMsgRpt();
    }

    public int getResult() {
        return getMsgRpt();
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
