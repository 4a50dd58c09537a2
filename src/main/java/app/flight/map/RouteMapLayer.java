/*
 * Declares the route layer for waypoint editing and flight display. It covers points as
 * FollowState lists, markers and their selection, polygon and polyline overlays built from drone
 * data, camera moves, and the bearing and distance between points. Editing and running states are
 * read through isEditing and isRunning.
 */
package app.flight.map;

import com.google.android.gms.maps.model.Polyline;

import app.model3.AckGetGalbeVanPoint;
import app.model3.AckModeInfo;

import java.util.ArrayList;
import java.util.List;

import app.base2.ZoomController;
import app.location.FollowState;

public abstract class RouteMapLayer extends MapLayerBase {

    /**
     * Holds Google Maps polylines. The list is created raw but typed through the field, so only
     * Polyline items belong in it.
     */
    protected List<Polyline>polylines = new ArrayList();
    /**
     * A separate list for AMap polylines, kept apart from the Google list because the two SDKs use
     * different Polyline classes.
     */
    protected List<com.amap.api.maps.model.Polyline> amapPolylines = new ArrayList<>();
    public abstract void setEditable(boolean editable);
    public abstract void setSize(int width, int height);
    public abstract void setMode(int heartbeatPeriod);
    public abstract int getPointCount();
    public abstract void setIndex(int index);
    public abstract void setPointVisible(int position, boolean visible);
    public abstract void addMarker(FollowState FollowState);
    public abstract void updatePoint(FollowState info, int position);
    public abstract void setPoints(List<FollowState> list);
    public abstract List<FollowState> getPoints();
    public abstract List<FollowState> getRoutePoints();
    public abstract void reload();
    public abstract void dismissAll();
    public abstract void showTask(ZoomController PolygonModel);
    /**
     * Both lists share the AckGetGalbeVanPoint type. Which one holds the no-fly areas is set only
     * by parameter order, so callers must not swap them.
     */
    public abstract void showPolygons(List<AckGetGalbeVanPoint> noFly,List<AckGetGalbeVanPoint> indepen);
    public abstract void showPolylines(List<AckModeInfo> modes);
    public abstract void showPath(List<FollowState> FollowState,List<FollowState> FollowState2);
    public abstract void clearPoints();
    public abstract void stopFlight();
    public abstract void hideAll();
    public abstract void refresh();
    public abstract void clearRoute();
    public abstract boolean isEditing();
    public abstract boolean isRunning();
    public abstract void removePoint(FollowState FollowState);
    /**
     * Unlike BaseMapView.moveCamera, this form also takes a zoom and a padding.
     */
    public abstract void moveCamera(double latitude, double longitude, float zoom, float padding);
    public abstract void setMarkerSelected(FollowState FollowState, boolean selected);
    public abstract FollowState getHomePoint();
    public abstract float computeBearing(FollowState FollowState1, FollowState FollowState2);
    public abstract float getTotalDistance();
    public abstract float distanceBetween(FollowState FollowState1, FollowState FollowState2);
}
