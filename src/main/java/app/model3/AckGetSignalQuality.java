/*
 * Decodes eight one-byte link figures. From them it derives a grade from level, a status from
 * strength and an error percentage from ratio. The three derivations read separate fields and need
 * only decode to have run.
 */
package app.model3;

import protocol.frame.CommandFrame;
import z5.SignalGrade;
import z5.SignalStatus;

public class AckGetSignalQuality extends X8BaseMessage {
    int level;
    int rate;
    int count;
    int retry;
    int power;
    int gain;
    int strength;
    int ratio;//误码


    public int getErrorPercent() {
        // Measures how far ratio lies from 10, in tenths: ratio 15 gives (1.5 - 1) * 100 = 50,
        // ratio 5 gives -50, and abs makes both 50. Ratio 0 gives 100, and the int cast truncates
        // any fraction.
        float e = (ratio / 10f - 1f) * 100;
        return (int) Math.abs(e);

    }

    public SignalGrade getGrade() {
        // Levels of 6 and below, including negative bytes, are LOW; 7 to 12 are MIDDLE; 14 and up
        // are STRONG. Level 13 reaches the final return and is also STRONG.
        if (this.level <= 6) {
            return SignalGrade.LOW;
        } else if (this.level <= 12 && this.level >= 7) {
            return SignalGrade.MIDDLE;
        } else if (this.level > 13) {
            return SignalGrade.STRONG;
        }
        return SignalGrade.STRONG;

    }


    public SignalStatus getSignalStatus() {
        // Checked strongest first: strength above 80 is STRONG, 30 to 80 is MIDDLE and under 30 is
        // LOW.
        if (isStrong()) {
            return SignalStatus.STRONG;
        } else if (isMedium()) {
            return SignalStatus.MIDDLE;
        } else if (isWeak()) {
            return SignalStatus.LOW;
        } else {
            return SignalStatus.NOSIGNAL;
        }
    }

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        // Eight bytes in fixed order, each signed. A strength byte of 0x90 reads as -112 and so
        // counts as weak.
        level = commandFrame.getPayload().getByte();
        rate = commandFrame.getPayload().getByte();
        count = commandFrame.getPayload().getByte();
        retry = commandFrame.getPayload().getByte();
        power = commandFrame.getPayload().getByte();
        gain = commandFrame.getPayload().getByte();
        strength = commandFrame.getPayload().getByte();
        ratio = commandFrame.getPayload().getByte();
    }

    public int getLevel() {
        return level;
    }

    public boolean isWeak() {
        return strength < 30;
    }


    public boolean isMedium() {
        return strength >= 30 && strength <= 80;
    }

    public boolean isStrong() {
        return strength > 80;
    }
}
