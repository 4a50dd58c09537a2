/*
 * Holds a scale label's display text and the bar length in pixels that it stands for.
 */
package com.briritor.app.x8s21.map.view.google;

public class ScaleLabel {
    private final String text;
    private final float width;

    ScaleLabel(String text, float width) {
        this.text = text;
        this.width = width;
    }

    public float getWidth() {
        return this.width;
    }

    public String getText() {
        return this.text;
    }
}
