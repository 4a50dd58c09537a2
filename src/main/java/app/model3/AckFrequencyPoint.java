/*
 * Reads a count and then that many signed 16-bit frequency points into a new array.
 */
package app.model3;

import protocol.frame.CommandFrame;
import java.util.Arrays;

public class AckFrequencyPoint extends X8BaseMessage{

    private short frequencyPointNumber;
    private short[] frequencyPointArray;

    public void parseFrequencyPoints(CommandFrame frame){
        super.parseHeader(frame);
        frequencyPointNumber = frame.payload().readShort();
        // A count of 0 yields an empty array. A negative count, from a raw value above 32767,
        // makes the allocation throw NegativeArraySizeException.
        frequencyPointArray = new short[frequencyPointNumber];
        for (int i = 0; i < frequencyPointArray.length; i++) {
            frequencyPointArray[i] = frame.payload().readShort();
        }
    }

    @Override
    public String toString() {
        return "AckFrequencyPoint{" +
                "frequencyPointNumber=" + frequencyPointNumber +
                ", frequencyPointArray=" + Arrays.toString(frequencyPointArray) +
                '}';
    }

    /**
     * Returns the internal array itself, so edits made by the caller change this object.
     */
    public short[] getFrequencyPointArray() {
        return frequencyPointArray;
    }
}
