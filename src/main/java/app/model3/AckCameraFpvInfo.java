/*
 * Reads three signed 32-bit ints after the header, in the order encoding type, width and height;
 * with no getters, they are visible only through toString.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckCameraFpvInfo extends X8BaseMessage{

    private int enType;
    private int width;
    private int height;

    public void parseFpvInfo(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        enType = commandFrame.payload().readInt();
        width = commandFrame.payload().readInt();
        height = commandFrame.payload().readInt();
    }

    @Override
    public String toString() {
        return "AckCameraFpvInfo{" +
                "enType=" + enType +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
