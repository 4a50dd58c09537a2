/*
 * Abstract message base that holds a start and an end integer. Both are stored exactly as given,
 * with no check of range or order.
 */
package app.checksum;

import app.message.MessageBase;

public abstract class RangeHolder extends MessageBase {
    private int rangeStart;

    public int getRangeStart() {
        return this.rangeStart;
    }

    private int rangeEnd;

    public int getRangeEnd() {
        return this.rangeEnd;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
}
