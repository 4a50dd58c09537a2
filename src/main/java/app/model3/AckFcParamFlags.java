/*
 * Reads a 32-bit flag word and exposes two single bits of it.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFcParamFlags extends X8BaseMessage {
    int flags;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.flags = frame.getReader().readInt();
    }

    /**
     *  第七位
     * @return 1或0
     */
    public int getBit7(){
        // Worked number: flags 0x180 gives 1 here.
        return  flags >> 7 & 0x1;
    }

    /**
     * With flags 0x180, bit 8 is also set, so this returns true. With flags 0x080 it returns
     * false.
     */
    public boolean isBit8Set(){
        return (( flags >> 8 ) & 0x1) == 1;
    }


    @Override
    public String toString() {
        return "AckGetFcParam{" +
                '}';
    }
}
