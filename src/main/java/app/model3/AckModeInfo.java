/*
 * Decodes a mode record (index, type, two mode bytes and three values), skipping fixed padding,
 * and maps the mode combination to a small code. Records sort by index. The fields are public, so
 * a change after parsing alters both the code and the sort order.
 */
package app.model3;

import android.support.annotation.NonNull;
import protocol.frame.CommandFrame;

public class AckModeInfo extends X8BaseMessage implements Comparable<AckModeInfo> {

    public int type;
    public int index;
    public int modeA;
    public int modeB;
    public int valueA;
    public int valueB;
    public int valueC;

    public void parseModeInfo(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        index = commandFrame.payload().readByte();
        type = commandFrame.payload().readByte();
        // Two padding bytes follow index and type.
        commandFrame.payload().readByte();
        commandFrame.payload().readByte();

        modeA = commandFrame.payload().readByte();
        modeB = commandFrame.payload().readByte();
        // Skips fourteen bytes between the mode bytes and the three values, so valueA sits at body
        // offset 20.
        for (int i = 0; i < 14; i++) {
            commandFrame.payload().readByte();
        }
        valueA = commandFrame.payload().readByte();
        valueB = commandFrame.payload().readByte();
        valueC = commandFrame.payload().readByte();
    }

    @Override
    public int compareTo(@NonNull AckModeInfo o) {
        return index - o.index;
    }

    /**
     * Example: modeA 2, modeB 0 and valueB 3 give 6, while modeA 2 with valueB 2 matches no branch
     * and gives 0. The possible results are 0, 1, 2, 4, 5 and 6.
     */
    public int getModeCode(){
        // maps the mode combination to a mode code, 0 when none matches
        int code = 0;
        if (modeA == 0){
            //no thing
        } else if (modeA == 1 && modeB == 0){
            code = 1;
        } else if (modeA == 3 && modeB == 0){
            code = 2;
        } else if (modeA == 2 && modeB == 0 && valueB == 1){
            code = 4;
        } else if (modeA == 1 && modeB == 2){
            code = 5;
        } else if (modeA == 2 && modeB == 0 && valueB == 3){
            code = 6;
        }
        return code;
    }
}
