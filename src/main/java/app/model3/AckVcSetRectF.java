/*
 * Holds a rectangle and a classifier, all read as unsigned 16-bit values, and lets callers replace
 * each value through setters.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckVcSetRectF extends X8BaseMessage {

    int rectX;
    int rectY;
    int rectHeight;
    int rectWidth;
    int classifier;

    public void parseRect(CommandFrame frame){
        super.parseHeader(frame);
        // Wire order is x, y, width, height, classifier. Masking with 0xFFFF turns raw 0xFFFF into
        // 65535 rather than -1.
        rectX = frame.payload().readShort() & 0xFFFF;
        rectY = frame.payload().readShort()& 0xFFFF;
        rectWidth = frame.payload().readShort()& 0xFFFF;
        rectHeight = frame.payload().readShort()& 0xFFFF;
        classifier = frame.payload().readShort()& 0xFFFF;
    }

    public int getClassifier() {
        return classifier;
    }

    public int getRectHeight() {
        return rectHeight;
    }

    public int getRectWidth() {
        return rectWidth;
    }

    public int getRectX() {
        return rectX;
    }

    public int getRectY() {
        return rectY;
    }

    /**
     * The setters accept any int, so they can store values outside 0 to 65535, which parsing never
     * produces.
     */
    public void setClassifier(int classifier) {
        this.classifier = classifier;
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
    }

    public void setRectX(int rectX) {
        this.rectX = rectX;
    }

    public void setRectY(int rectY) {
        this.rectY = rectY;
    }

    /**
     * Prints height before width, the reverse of wire order.
     */
    @Override
    public String toString() {
        return "AckVcSetRectF{" +
                "x=" + rectX +
                ", y=" + rectY +
                ", h=" + rectHeight +
                ", w=" + rectWidth +
                ", classifier=" + classifier +
                '}';
    }
}
