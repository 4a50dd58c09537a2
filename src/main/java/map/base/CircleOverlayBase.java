package map.base;

import app.mapbase.RouteController;

/**
 * Base of the orbit route overlays, one per map provider.
 */
public abstract class CircleOverlayBase implements RouteController {

    /** The range circle drawn round a target or ring centre. */
    protected int circleFillColor = 0x26FFFFFF;
    protected int circleStrokeColor = 0xB3FFFFFF;
    protected float circleStrokeWidth = 2f;
}
