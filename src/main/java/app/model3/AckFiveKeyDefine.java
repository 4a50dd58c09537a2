/*
 * Reads a reply with two bytes that describe a key: its index, then its action. Both are kept as
 * signed bytes and returned through getters.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFiveKeyDefine extends X8BaseMessage {
    byte adckeyIndex;
    byte adckeyAction;

    public byte getAdckeyAction() {
        return adckeyAction;
    }

    public byte getAdckeyIndex() {
        return adckeyIndex;
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.adckeyIndex = frame.getReader().readByte();
        this.adckeyAction = frame.getReader().readByte();
    }

    @Override
    public String toString() {
        return "AckFiveKeyDefine{" +
                "adckeyIndex=" + adckeyIndex +
                ", adckeyAction=" + adckeyAction +
                '}';
    }
}
