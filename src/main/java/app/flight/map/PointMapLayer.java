/*
 * Declares the point layer: a center with padding, start, stop and finish, a task to show, and the
 * current point as a FollowState.
 */
package app.flight.map;

import app.base2.ZoomController;
import app.location.FollowState;

public abstract class PointMapLayer extends MapLayerBase {

    public abstract void setCenter(double latitude, double longitude, int padding);
    public abstract void start();
    public abstract void stop();
    public abstract void setTask(ZoomController PolygonModel);
    public abstract void finish();
    public abstract FollowState getCurrentPoint();
}
