package app.mapbase;

import java.util.List;

import app.flow.GestureTargetView;
import app.model3.AckGetGalbeVanPoint;
import app.model3.AckModeInfo;
import follow.FollowState;

/**
 * The route (GalbeVan line) layer of a map view, one per map provider: the route points and
 * points of interest the user places on the map, their markers, the legs between them and the
 * heading guides on each leg, as the route pages drive it.
 */
public interface GalbeVanController {

    void setListener(GestureTargetView listener);

    /** Starts taking map taps, marker clicks and drags. */
    void registerListeners();

    /** Stops taking map taps and marker clicks; drags stay. */
    void unbindListeners();

    /** Stops taking map taps, marker clicks and drags. */
    void detachMap();

    /** Whether a map tap adds a point. */
    void setPointEditable(boolean editable);

    /** Whether a marker click selects a point. */
    void setLineEditable(boolean editable);

    /** Adds a route point at a WGS-84 position with its altitude and heading. */
    void addPointAt(double lat, double lng, float alt, float yaw);

    /** Adds a point of interest at a screen position. */
    void addInterestPointAt(int screenX, int screenY);

    List<FollowState> getPoints();

    /** The points of interest. */
    List<FollowState> getPointList();

    int getPointCount();

    FollowState getSelectedPoint();

    void selectPoint(FollowState followState);

    void selectPointIndex(int index, boolean enabled);

    void resetSelection();

    void refreshSelected();

    /** Sets the selected point's altitude and redraws its icon. */
    void updateSelectedHeading(float azimuth);

    void refreshPointDisplay(FollowState followState, boolean executing);

    /** Binds the point of interest (null to unbind) to the route point at index. */
    void setPointParent(FollowState parent, int index);

    boolean hasInterestPoint();

    boolean isPointOutOfRange();

    /** Removes the selected point, or every point when mode is false. */
    void onDeleteRequested(boolean mode);

    void clearAll();

    void disableMarkerDrag();

    void setPoints(List<FollowState> galbeVanPoints, List<FollowState> interestPoints);

    void reloadPoints(List<FollowState> followStateList);

    void setInterestPoints(List<AckGetGalbeVanPoint> ackGetGalbeVanPoints, List<AckGetGalbeVanPoint> infoInterestPoints);

    void updatePointInfo(List<AckModeInfo> infos);

    void updateSegmentAngle(FollowState followState);

    void rebuildSegmentMarkers();

    void rebuildAllSegments(int waylineType);

    void refreshSegments();

    void clearSegmentMarkers();

    void onModeChanged(int pathMode);

    float distanceBetween(FollowState follow1, FollowState follow2);

    float getTotalDistance();

    /** Heading in degrees from one point to another. */
    float angleBetween(FollowState from, FollowState to);
}
