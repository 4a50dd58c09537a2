/*
 * Decodes a flight-controller parameter reply made of a signed index byte followed by a float
 * value. The index comes first in the payload, even though the data field is declared first.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetFcParam extends X8BaseMessage {

    float paramData;

    int paramIndex;

    public AckGetFcParam() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        paramIndex=cf.getReader().readByte();
        paramData=cf.getReader().readFloat();
    }

    @Override
    public String toString() {
        super.toString();
        return "AckGetFcParam{" +
                "paramData=" + paramData +
                ", paramIndex=" + paramIndex +
                '}';
    }

    public float getParamData() {
        return paramData;
    }

    public int getParamIndex() {
        return paramIndex;
    }
}
