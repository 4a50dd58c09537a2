/*
 * Decodes four 32-bit status words after the header and stores each one as an unsigned value in a
 * long.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AutoFcErrCode extends X8BaseMessage {

    private long statusCodeA;
    private long statusCodeB;
    private long statusCodeC;
    private long statusCodeD;

    /**
     * Equals 4294967295, the low 32 bits set. Math.pow returns a double, and 2^32 converts to long
     * exactly.
     */
    public static long UINT32_MASK=(long)Math.pow(2, 32)-1;

    public AutoFcErrCode() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        statusCodeA=cf.getReader().readInt();
        // Assigning the int to a long sign-extends it, so a word with its top bit set arrives
        // negative. The mask restores it; for example, -1 becomes 4294967295. Non-negative words
        // already match and skip the mask.
        if(statusCodeA<0){
            statusCodeA=statusCodeA&UINT32_MASK;
        }
        statusCodeB=cf.getReader().readInt();
        if(statusCodeB<0){
            statusCodeB=statusCodeB&UINT32_MASK;
        }
        statusCodeC=cf.getReader().readInt();
        if(statusCodeC<0){
            statusCodeC=statusCodeC&UINT32_MASK;
        }
        statusCodeD=cf.getReader().readInt();
        if(statusCodeD<0){
            statusCodeD=statusCodeD&UINT32_MASK;
        }

    }

    public long getStatusCodeA() {
        return statusCodeA;
    }

    public long getStatusCodeB() {
        return statusCodeB;
    }

    public long getStatusCodeC() {
        return statusCodeC;
    }

    public long getStatusCodeD() {
        return statusCodeD;
    }

    @Override
    public String toString() {
        return "AutoFcErrCode{" +
                "systemStatusCodA=" + statusCodeA +
                ", systemStatusCodB=" + statusCodeB +
                ", systemStatusCodC=" + statusCodeC +
                ", systemStatusCodD=" + statusCodeD +
                '}';
    }
}
