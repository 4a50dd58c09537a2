/*
 * Reads the lamp state as one signed byte after the header and exposes it as an int, so raw 0xFF
 * reads as -1.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckNightLampState extends X8BaseMessage{

    private int lampState;

    public void parseLampState(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        lampState = commandFrame.payload().readByte();
    }

    public int getLampState() {
        return lampState;
    }

    @Override
    public String toString() {
        return "AckNightLampState{" +
                "lampState=" + lampState +
                '}';
    }
}
