/*
 * Pairs a primary and an optional secondary scale label for ScaleBarDrawer, and reports the longer
 * of the two widths.
 */
package com.briritor.app.x8s21.map.view.google;

import android.support.annotation.Nullable;

public class ScaleLabelPair {

    private final ScaleLabel primaryLabel;

    private final ScaleLabel secondaryLabel;

    ScaleLabelPair(ScaleLabel primaryLabel, ScaleLabel scondaryLabel) {
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = scondaryLabel;
    }

    @Nullable
    ScaleLabel getSecondaryLabel() {
        return this.secondaryLabel;
    }


    /**
     * A missing label counts as width 0, so with no labels at all the result is 0.
     */
    float getMaxWidth() {
        float primaryWidth = this.primaryLabel != null ? this.primaryLabel.getWidth() : 0.0F;
        float scondaryWidth = this.secondaryLabel != null ? this.secondaryLabel.getWidth() : 0.0F;
        return Math.max(primaryWidth, scondaryWidth);
    }

    @Nullable
    ScaleLabel getPrimaryLabel() {
        return this.primaryLabel;
    }
}
