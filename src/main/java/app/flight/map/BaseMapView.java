/*
 * Abstract base for the map views: it holds the Context and declares the camera, marker, zoom,
 * location and layer access that each map implementation supplies, on top of the MapViewLifecycle
 * calls. Route, point and circle layers are reached through getters, so callers draw through the
 * layer types.
 */
package app.flight.map;

import android.content.Context;

import com.briritor.app.x8s.map.view.google.FimiGMapScaleView;

import app.base2.ProviderHolder;
import app.location.FollowState;

public abstract class BaseMapView implements MapViewLifecycle {

    protected BaseMapView(Context context) {
        this.context = context;
    }

    /**
     * Set only by the constructor. Subclasses read it directly.
     */
    protected Context context;

    public abstract boolean isMapReady();
    /**
     * An empty default hook. Subclasses override it when they need a call once the map is ready.
     */
    public  void onMapReady2(){};

    public abstract void setCustomization(ProviderHolder customization);
    public abstract void moveCamera(double latitude, double longitude);
    public abstract void setMarkerPosition(double latitude, double longitude);
    public abstract void panTo(double latitude, double longitude);
    public abstract void setTilt(float degrees);
    public abstract void setScale(float scale);
    public abstract float getZoom();
    public abstract RouteMapLayer getRouteLayer();
    public abstract PointMapLayer getPointLayer();
    public abstract CircleMapLayer getCircleLayer();
    public abstract void setScaleView(FimiGMapScaleView gMapScaleView);
    public abstract void stopTracking();
    public abstract FollowState getTargetPoint();
    public abstract boolean isLoaded();
    public abstract void zoomTo(double altitude, double latitude, int zoom);
    public abstract double[] getCenter();
    public abstract double[] getBounds();
    public abstract void clearMarkers();
    public abstract void zoomIn();
    public abstract void addMarkerAt(double heading, double x);
    public abstract void disableLocation();
    public abstract void enableLocation();
}
