package map.base;

import app.mapbase.PointToPointController;

/**
 * Base of the follow / point-to-point target overlays, one per map provider.
 */
public abstract class FollowModeBase implements PointToPointController {

    /** The range circle drawn round a target or ring centre. */
    protected int circleFillColor = 0x26FFFFFF;
    protected int circleStrokeColor = 0xB3FFFFFF;
    protected float circleStrokeWidth = 2f;
}
