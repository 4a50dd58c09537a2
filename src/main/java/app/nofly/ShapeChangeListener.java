package app.nofly;

import app.model3.AckNoFlyNormal;

/**
 * Told each no-fly zone the aircraft reports, to draw its shape.
 */
public interface ShapeChangeListener {
    void onShapeChanged(AckNoFlyNormal overlay);
}
