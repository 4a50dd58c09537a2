/*
 * Declares the circle-drawing layer: a circle, arc or sector from a center and radius, a target
 * marker to show, hide or update, and the distance between two coordinates. Visibility and enabled
 * state come from MapLayerBase.
 */
package app.flight.map;

public abstract class CircleMapLayer extends MapLayerBase {

    public abstract void setCircle(double latitude, double longitude, float radius, float speed);
    public abstract void showTarget();
    public abstract void hideTarget();
    public abstract void drawArc(double latitude, double longitude, float radius);
    public abstract void drawSector(double latitude, double longitude, float radius);
    public abstract void setCircleCenter(double latitude, double longitude);
    public abstract void updateTarget(boolean visible, double latitude, double longitude, double altitude,double heading,float speed,float radius,boolean flag);
    public abstract float measureDistance(double latitude1, double longitude1, double latitude2, double longitude2);
}
