/*
 * Decodes two bytes after the header, a device id and then a progress value. Only progress has a
 * getter; both appear in toString.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetFormatStorageState extends X8BaseMessage {
    private int devid;
    private int process;

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        devid = cf.getReader().readByte();
        process = cf.getReader().readByte();
    }

    public int getProcess() {
        return process;
    }

    @Override
    public String toString() {
        return "AckGetFormatStorageState{" +
                "devid=" + devid +
                ", process=" + process +
                '}';
    }
}
