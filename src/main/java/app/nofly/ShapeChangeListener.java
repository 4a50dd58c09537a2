package app.nofly;

import app.model3.AckNoFlyNormal;

/**
 * Told when the drone reports a no-fly zone shape, so the map can draw it.
 */
public interface ShapeChangeListener {
    void onShapeChanged(AckNoFlyNormal overlay);
}
