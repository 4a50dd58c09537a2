/*
 * Draws and edits a patrol route on an AMap map. Waypoints are markers in pointMarkers, and their
 * FollowState objects are mirrored in the same order in mapPoints. Interest points live in
 * interestMarkers, pairs of small heading markers between waypoints in segmentMarkers, and one
 * dashed polyline per leg in the inherited polylines list. Map taps add waypoints that pass
 * distance checks, and marker clicks toggle the shared selectedMarker and report to the
 * GestureTargetView listener. selectPointIndex recolours legs as execution advances. setListener
 * must run before points are added or clicked, and registerListeners hooks the map callbacks.
 */
package map.overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.briritor.app.x8s21.R;
import com.briritor.host.HostLogBack;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;

import app.aircraft.DroneManager;
import v6.CoordinateConverter;
import app.flow.GestureTargetView;
import follow.FollowState;
import app.image.AmapBearingHelper;
import app.image.AmapGeoUtils;
import app.image.BearingHelper;
import map.icon.MarkerIconFactory;
import app.model3.AckGetGalbeVanPoint;
import app.model3.AckModeInfo;
import presenter.OverlayPresenter;
import app.util.DistanceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * AI巡线专用的 Presenter。
 */
public class GalbeVanMapPresenter extends OverlayPresenter implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener,
        AMap.OnMapClickListener {
    /**
     * Cap of 99 used in two places: isFull compares the waypoint count in mapPoints against it,
     * and listener.setLocked compares the interest marker count against it.
     */
    private final int maxPointCount = 99;
    private final MarkerIconFactory markerIconFactory;
    private final Context context;
    private final AMap aMap;
    /**
     * Supplies the home position, used for the 10 to 1000 m range checks, and the drone position,
     * used as the start of the first polyline leg.
     */
    private final CameraMainController flightPathSource;
    private List<LatLng> pathPoints = new ArrayList<>();
    /**
     * FollowState of every waypoint, kept in the same order as pointMarkers.
     * deleteSelectedPointFromList indexes pointMarkers with positions taken from this list, so
     * both lists must grow and shrink together.
     */
    private List<FollowState> mapPoints = new ArrayList<FollowState>();
    /**
     * Waypoint markers on the map. Each carries its FollowState as the marker object, and that
     * state's number is its 1-based position here, reassigned after removals.
     */
    private List<Marker> pointMarkers = new ArrayList<Marker>();
    /**
     * Currently highlighted marker, either a waypoint or an interest point; null when nothing is
     * selected. onMarkerClick, the delete paths and resetSelection all read or change it.
     */
    private Marker selectedMarker = null;
    /**
     * Passed as the last argument of listener.onGestureUpdate and set back to true after each
     * click. addPoint and addInterestPointAt set it to false just before their own onMarkerClick,
     * so the selection they trigger is reported with false.
     */
    private boolean isNewSelection = true;
    /**
     * Waypoint index of execution progress chosen by selectPointIndex, -1 when none.
     * resetSelection sets it back to -1, and updatePolylineToDrone only moves the first leg while
     * it is -1.
     */
    private int selectedIndex = -1;
    /**
     * Interest point markers. Each state's number is its 1-based position in this list and is
     * reassigned after a removal.
     */
    private List<Marker> interestMarkers = new ArrayList<Marker>();
    /**
     * Heading markers stored flat, two per leg. When every leg has a pair, the pair for the leg
     * ending at waypoint number k sits at indices 2(k-2) and 2(k-2)+1; for example the leg from
     * waypoint 2 to 3 uses indices 2 and 3. In yawMode 0 layouts only legs ending at a waypoint
     * with an interest link get a pair, and indexOfInterestPoint gives the pair ordinal instead.
     */
    private List<Marker> segmentMarkers = new ArrayList<>();
    private GestureTargetView listener;
    /**
     * Created on the first updateCircle call; removed and set back to null by clearAllOverlays.
     */
    private Circle circle;

    /**
     * Keeps the map and flight source for the object's lifetime. No map listeners are registered
     * until registerListeners runs.
     */
    public GalbeVanMapPresenter(Context context, AMap aMap, CameraMainController flightPathSource) {
        this.context = context;
        this.aMap = aMap;
        this.flightPathSource = flightPathSource;
        this.markerIconFactory = new MarkerIconFactory();
    }

    /**
     * Makes this presenter the click, marker click and drag handler of the map, replacing any
     * handler set before. detachMap and unbindListeners undo it.
     */
    private void registerMapListeners() {
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMarkerDragListener(this);
    }



    /**
     * Builds the marker for an interest point loaded through setPoints. The icon variant follows
     * the selected flag, and the caller attaches the state with setObject. Flat markers lie on the
     * map plane, so they turn with it.
     */
    private Marker createPointMarker(FollowState followState) {
        int iconRes = followState.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
        BitmapDescriptor icon = markerIconFactory.createInterestIcon(context, iconRes, followState.altitude, followState.number, followState.selected, false);
        MarkerOptions opt = new MarkerOptions()
                .position(new LatLng(followState.latitude, followState.longitude))
                .icon(icon)
                .anchor(0.5f, 0.73802954f).draggable(false);
        Marker marker = aMap.addMarker(opt);
        marker.setFlat(true);
        return marker;
    }

    /**
     * Builds the waypoint marker used by setPoints. While listener.getCurrentIndex() is 0 and the
     * point has an interest point, the heading is recomputed as the bearing from the waypoint to
     * that interest point and stored back into the state. Otherwise the stored angle is drawn
     * unchanged. The listener must already be set.
     */
    private Marker createRouteMarker(FollowState followState) {
        BitmapDescriptor icon;
        if (listener.getCurrentIndex() == 0) {
            if (followState.interestPoint != null) {
                float angle = angleBetween(followState, followState.interestPoint);
                followState.setAngle(angle);
                int iconRes = R.drawable.x8_ai_line_point_with_angle1;
                icon = markerIconFactory.createAngleIcon(context, iconRes, followState.altitude, followState.number, followState.angle, followState.selected, false);
            } else {
                int iconRes = R.drawable.x8_ai_line_point_no_angle1;
                icon = markerIconFactory.createPointIcon(context, iconRes, followState.altitude, followState.number, followState.selected, false);
            }
        } else {
            int iconRes = R.drawable.x8_ai_line_point_with_angle1;
            icon = markerIconFactory.createAngleIcon(context, iconRes, followState.altitude, followState.number, followState.angle, followState.selected, false);
        }
        MarkerOptions opt = new MarkerOptions()
                .position(new LatLng(followState.latitude, followState.longitude))
                .icon(icon)
                .anchor(0.5f, 0.642857143f).draggable(false);
        Marker marker = aMap.addMarker(opt);
        marker.setFlat(true);
        return marker;
    }

    /**
     * @param first  左侧图标
     * @param second 右侧图标
     * @param angle  朝向
     * @param mode   图标样式 0、1、2
     */
    private void updateSegmentIcons(Marker first, Marker second, float angle, int mode) {
        // Modes 0, 1 and 2 pick the icon variant; selectPointIndex uses 1 for the current leg and
        // 2 for finished legs, and any other mode leaves the resource id at 0. Both markers take
        // their highlighted flag from the second marker's state, so the pair always looks alike.
        int resId = 0;
        if (mode == 0) {
            resId = R.drawable.x8_ai_line_point_small1;
        } else if (mode == 1) {
            resId = R.drawable.x8_ai_line_point_small3;
        } else if (mode == 2) {
            resId = R.drawable.x8_ai_line_point_small2;
        }
        first.setIcon(markerIconFactory.createSegmentIcon(context, resId, angle, ((FollowState) second.getObject()).selected));
        first.setAnchor(0.5f, 0.5f);
        second.setIcon(markerIconFactory.createSegmentIcon(context, resId, angle, ((FollowState) second.getObject()).selected));
        second.setAnchor(0.5f, 0.5f);
    }

    /**
     * Chooses among three icon families. Interest points get the pin icon, and waypoints linked to
     * an interest point get an icon built from the interest number and heading. All other points
     * fall through to refreshPointIcon. Each family needs its own anchor, so the anchor is set
     * together with the icon.
     */
    private void refreshMarkerIcon(Marker marker, FollowState followState, boolean executing) {
        BitmapDescriptor icon;
        if (followState.isMapPoint) {
            if (followState.isInterest) {
                int iconRes = followState.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
                icon = markerIconFactory.createInterestIcon(context, iconRes, followState.altitude, followState.number, followState.selected, executing);
                marker.setIcon(icon);
                marker.setAnchor(0.5f, 0.73802954f);
            } else if (followState.interestPoint != null) {
                int iconRes = followState.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
                icon = markerIconFactory.createInterestAngleIcon(context, iconRes, followState.altitude, followState.number, followState.interestPoint.number, followState.angle, followState.selected, executing);
                marker.setIcon(icon);
                marker.setAnchor(0.5f, 0.5f);
            } else {
                refreshPointIcon(marker, followState, executing);
            }
        } else {
            refreshPointIcon(marker, followState, executing);
        }
    }

    /**
     * Draws the executing-style icon for a waypoint and leaves interest points untouched. An
     * action badge from actionIconRes is attached only while executing is true and the stored
     * isExecuteCurveProcess flag is false; otherwise -1 is passed for no badge.
     */
    private void refreshInterestIcon(Marker marker, FollowState followState, boolean executing) {
        if (!followState.isInterest) {
            if (followState.interestPoint != null) {
                int iconRes = followState.yawMode == 0 ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle2;
                int attach;
                // The flag is read from SPStoreManager on every call, so a change there shows on
                // the next refresh.
                if (SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) || !executing) {
                    attach = -1;
                } else {
                    attach = actionIconRes(followState.action);
                }
                marker.setIcon(markerIconFactory.createActionInterestIcon(context, attach, iconRes, followState.altitude, followState.number, followState.interestPoint.number, followState.angle, followState.selected, false));
                marker.setAnchor(0.5f, 0.6846361f);
            } else {
                int iconRes = followState.yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_with_angle2;
                int attach;
                if (SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) || !executing) {
                    attach = -1;
                } else {
                    attach = actionIconRes(followState.action);
                }
                marker.setIcon(markerIconFactory.createActionPointIcon(context, attach, iconRes, followState.altitude, followState.number, followState.angle, followState.selected, false));
                marker.setAnchor(0.5f, 0.7962384f);
            }
        }
    }

    /**
     * An interest point cannot stay selected after its marker is gone, so such a selection is
     * dropped first. A selected waypoint stays selected.
     */
    private void clearSelectionMarkers() {
        if (selectedMarker != null && ((FollowState) selectedMarker.getObject()).isInterest) {
            selectedMarker = null;
        }
        for (Marker marker : interestMarkers) {
            marker.remove();
        }
        interestMarkers.clear();
    }

    /**
     * Removes polylines and the circle from the map but only empties the marker lists.
     * clearAllMarkers removes the markers from the map before calling this; calling this alone
     * would leave markers drawn but no longer tracked.
     */
    private void clearAllOverlays() {
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        polylines.clear();
        pointMarkers.clear();
        mapPoints.clear();
        interestMarkers.clear();
        segmentMarkers.clear();
        selectedMarker = null;
    }

    /**
     * Full reset: every waypoint, interest and heading marker is taken off the map, then the
     * lists, polylines, circle and selection are cleared.
     */
    private void clearAllMarkers() {
        for (Marker pointMarker : pointMarkers) {
            pointMarker.remove();
        }
        for (Marker marker : interestMarkers) {
            marker.remove();
        }
        for (Marker segmentMarker : segmentMarkers) {
            segmentMarker.remove();
        }
        clearAllOverlays();
    }

    /**
     * With mode false the last waypoint is removed whatever is selected: the old selection is
     * cleared, the last marker becomes selectedMarker, its heading pair and route entry are
     * removed, and the new last waypoint is selected. With mode true the selected item is removed,
     * a waypoint through the route path and an interest point through deleteSelectedPointFromList.
     */
    private void removeSelectedPoint(boolean mode, LatLng homepoint) {
        if (!mode) {
            if (pointMarkers.size() == 0) {
                return;
            }
            if (selectedMarker != null) {
                FollowState result = (FollowState) selectedMarker.getObject();
                result.selected = false;
                refreshMarkerIcon(selectedMarker, result, false);
                refreshSegmentMarkers(result, false);
            }
            // removeSelectedPointFromRoute deletes whatever selectedMarker holds, so the last
            // waypoint must be made the selection first.
            selectedMarker = pointMarkers.get(pointMarkers.size() - 1);
            removeSegmentsForMarker(selectedMarker);
            removeSelectedPointFromRoute(homepoint);
            if (pointMarkers.size() > 0) {
                onMarkerClick(pointMarkers.get(pointMarkers.size() - 1));
            }
        } else {
            if (selectedMarker == null) {
                return;
            }
            FollowState interestPoint = (FollowState) selectedMarker.getObject();
            if (!interestPoint.isInterest) {
                if (interestPoint.interestPoint != null) {
                    refreshSegmentMarkers(interestPoint, false);
                }
                // Heading pairs are removed while the point is still in pointMarkers, because
                // removeSegmentsAround uses its current number and its neighbours.
                removeSegmentsAround(interestPoint);
                removeSelectedPointFromRoute(homepoint);
                if (pointMarkers.size() > 0) {
                    onMarkerClick(pointMarkers.get(pointMarkers.size() - 1));
                }
                // In yawMode 0 layouts the pairs depend on which waypoints have interest links, so
                // the whole set is rebuilt rather than patched.
                if (interestPoint.yawMode == 0) {
                    rebuildSegmentMarkers();
                }
            } else {
                deleteSelectedPointFromList();
            }
        }
    }

    /**
     * Returns the position of the first interest entry whose longitude, latitude and altitude all
     * equal those of info exactly. Returns -1 when none match or the list is empty. For example,
     * with entries A, B and C and info matching only B, the result is 1.
     */
    private int indexOfPoint(AckGetGalbeVanPoint info, List<AckGetGalbeVanPoint> interestInfos) {
        boolean isEqual = false;
        int index = -1, result = -1;
        for (AckGetGalbeVanPoint infoInterest : interestInfos) {
            index++;
            if (info.getLongitudePoi() == infoInterest.getLongitudePoi() && info.getLatitudePoi() == infoInterest.getLatitudePoi()
                    && info.getAltitudePoi() == infoInterest.getAltitudePoi()) {
                isEqual = true;
            }
            if (isEqual) {
                result = index;
                break;
            }
        }
        return result;
    }

    /**
     * Maps action codes 0 to 6 to their badge drawables; any other code returns 0.
     */
    private int actionIconRes(int mode) {
        int res = 0;
        switch (mode) {
            case 0:
                res = R.drawable.x8_img_ai_line_action_na1;
                break;
            case 1:
                res = R.drawable.x8_img_ai_line_action_hover1;
                break;
            case 2:
                res = R.drawable.x8_img_ai_line_action_record1;
                break;
            case 3:
                res = R.drawable.x8_img_ai_line_action_4x_slow1;
                break;
            case 4:
                res = R.drawable.x8_img_ai_line_action_one_photo1;
                break;
            case 5:
                res = R.drawable.x8_img_ai_line_action_5s_photo1;
                break;
            case 6:
                res = R.drawable.x8_img_ai_line_action_three_photo1;
                break;
        }
        return res;
    }

    /**
     * Builds a new dashed polyline with the old one's points in the given colour. The caller must
     * take the old polyline off the map and put the new one in its slot of polylines.
     */
    private Polyline recolorPolyline(int index, Polyline oldPolyline, int colorRes) {
        PolylineOptions options = new PolylineOptions();
        options.addAll(oldPolyline.getPoints());
        options.color(context.getResources().getColor(colorRes)).zIndex(3);
        options.width(10);
        options.setDottedLine(true);
        return aMap.addPolyline(options);
    }

    /**
     * Keeps linked markers in step with a changed point. For an interest point, every waypoint
     * that references it is redrawn. For a waypoint with an interest link, that interest marker is
     * redrawn. States with isMapPoint false cause no change.
     */
    private void refreshSegmentMarkers(FollowState followState, boolean executing) {
        if (followState.isMapPoint) {
            if (followState.isInterest) {
                for (Marker marker : pointMarkers) {
                    FollowState point = (FollowState) marker.getObject();
                    if (point.interestPoint == followState) {
                        refreshMarkerIcon(marker, point, executing);
                    }
                }
            } else if (followState.interestPoint != null) {
                for (Marker marker : interestMarkers) {
                    FollowState point = (FollowState) marker.getObject();
                    if (followState.interestPoint == point) {
                        refreshMarkerIcon(marker, point, executing);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves the execution highlight to waypoint index (0-based); a repeated index returns at once.
     * On the first call after a reset, waypoints before index are drawn as passed and their
     * heading pairs as finished. The old highlight is cleared, the new point is highlighted with
     * action badges if enabled, and the listener gets the 1-based position and action. Each leg is
     * then recoloured: for index 3, legs 0 to 2 get colorDone, leg 3 colorCurrent and later legs
     * colorPending.
     */
    @Override
    public void selectPointIndex(int index, boolean enabled) {
        if (selectedIndex == index) {
            return;
        } else {
            if (selectedIndex == -1 && index >= 0) {
                // Stops early if index is beyond the loaded waypoints, leaving the remaining
                // points unchanged.
                for (int i = 0; i < index; i++) {
                    if (pointMarkers.size() <= i) {
                        return;
                    }
                    Marker marker = pointMarkers.get(i);
                    FollowState point = (FollowState) marker.getObject();
                    point.selected = false;
                    refreshMarkerIconForMode(marker, point, false, true);
                    setInterestChecked(point, false);
                }
                // Starts at 1 because waypoint 0 has no leg ending at it. For example, i = 2 in a
                // per-leg layout gives pair indices 2 and 3.
                for (int i = 1; i < index; i++) {
                    if (pointMarkers.size() <= i) {
                        return;
                    }
                    FollowState followState = (FollowState) pointMarkers.get(i).getObject();
                    if (followState.yawMode == 0) {
                        if (segmentMarkers.size() > 0 && followState.interestPoint != null) {
                            // In yawMode 0 layouts the pair ordinal comes from counting
                            // interest-linked waypoints, so that ordinal is doubled instead of i -
                            // 1.
                            int interestIndex = indexOfInterestPoint(followState);
                            int segmentIndex = interestIndex * 2;
                            if (segmentMarkers.size() > segmentIndex + 1) {
                                updateSegmentIcons(segmentMarkers.get(segmentIndex), segmentMarkers.get(segmentIndex + 1), followState.angle, 2);
                            }
                        }
                    } else {
                        int segmentIndex = (i - 1) * 2;
                        if (segmentMarkers.size() > segmentIndex + 1) {
                            updateSegmentIcons(segmentMarkers.get(segmentIndex), segmentMarkers.get(segmentIndex + 1), followState.angle, 2);
                        }
                    }
                }
            }
            if (selectedIndex >= 0 && selectedIndex < pointMarkers.size()) {
                Marker selectedMark = pointMarkers.get(selectedIndex);
                FollowState followState = (FollowState) selectedMark.getObject();
                followState.selected = false;
                refreshMarkerIconForMode(selectedMark, followState, false, true);
                setInterestChecked(followState, false);
            }
            // An out-of-range index still clears the old highlight above, but selectedIndex keeps
            // its previous value.
            if (index >= pointMarkers.size()) {
                return;
            }
            Marker atIndex = pointMarkers.get(index);
            FollowState followState = (FollowState) atIndex.getObject();
            followState.selected = true;
            refreshInterestIcon(atIndex, followState, enabled);
            setInterestChecked(followState, true);
            selectedIndex = index;
            if (listener != null) {
                listener.setOffset(selectedIndex + 1, followState.action);
            }
            // Leg i ends at waypoint i, so leg colour tracks progress. Each polyline is replaced
            // by a recoloured copy at the same position in the list.
            for (int i = 0; i < polylines.size(); i++) {
                if (i == selectedIndex) {
                    polylines.get(i).remove();
                    Polyline old = polylines.get(i);
                    polylines.set(i, recolorPolyline(selectedIndex, old, colorCurrent));
                } else if (i < selectedIndex) {
                    polylines.get(i).remove();
                    Polyline old = polylines.get(i);
                    polylines.set(i, recolorPolyline(selectedIndex, old, colorDone));
                } else {
                    polylines.get(i).remove();
                    Polyline old = polylines.get(i);
                    polylines.set(i, recolorPolyline(selectedIndex, old, colorPending));
                }
            }
            // The current leg's pair gets mode 1 and the leg before it gets mode 2, using the same
            // two index schemes as the loop above.
            if (followState.yawMode == 0) {
                if (segmentMarkers.size() > 0 && selectedIndex > 0) {
                    if (followState.interestPoint != null) {
                        int interestIndex = indexOfInterestPoint(followState);
                        if (interestIndex >= 0) {
                            int segmentIndex = interestIndex * 2;
                            if (segmentIndex + 1 < segmentMarkers.size()) {
                                updateSegmentIcons(segmentMarkers.get(segmentIndex), segmentMarkers.get(segmentIndex + 1), followState.angle, 1);
                            }
                        }
                    }
                    // Only when the previous waypoint is not waypoint 0, since legs end at
                    // waypoints from index 1 on.
                    if (selectedIndex - 1 > 0) {
                        FollowState previous = (FollowState) pointMarkers.get(selectedIndex - 1).getObject();
                        if (previous.interestPoint != null) {
                            int interestIndex = indexOfInterestPoint(previous);
                            int segmentIndex = interestIndex * 2;
                            if (interestIndex >= 0) {
                                if (segmentIndex + 1 < segmentMarkers.size()) {
                                    updateSegmentIcons(segmentMarkers.get(segmentIndex), segmentMarkers.get(segmentIndex + 1), previous.angle, 2);
                                }
                            }
                        }
                    }
                }
            } else if (segmentMarkers.size() > 0 && selectedIndex > 0) {
                // For selectedIndex 3, the current pair is at 4 and 5 and the previous leg's pair
                // at 2 and 3.
                int segmentIndex = (selectedIndex - 1) * 2;
                if (segmentMarkers.size() > segmentIndex + 1) {
                    updateSegmentIcons(segmentMarkers.get(segmentIndex), segmentMarkers.get(segmentIndex + 1), followState.angle, 1);
                    FollowState previous;
                    if (segmentIndex > 0) {
                        previous = (FollowState) pointMarkers.get(selectedIndex - 1).getObject();
                        segmentIndex = (selectedIndex - 2) * 2;
                        if (segmentMarkers.size() > segmentIndex + 1) {
                            updateSegmentIcons(segmentMarkers.get(segmentIndex), segmentMarkers.get(segmentIndex + 1), previous.angle, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Locks every interest marker in place; waypoint markers are created non-draggable.
     */
    @Override
    public void disableMarkerDrag() {
        for (Marker marker : interestMarkers) {
            marker.setDraggable(false);
        }
    }

    /**
     * Adds a waypoint at a given position; used by addPointAt. The point must be 10 to 1000 m from
     * home inclusive and more than 10 m from every existing waypoint; otherwise a toast names the
     * limit. For example, 5 m from home shows the too-close message and 1200 m the too-far one.
     * When home is unknown nothing happens.
     */
    public void addPointAtLocation(LatLng latLng, float alt, float angle) {
        if (!isFull()) {
            if (flightPathSource.getHomeLatLng() != null) {
                float distance = AMapUtils.calculateLineDistance(latLng, flightPathSource.getHomeLatLng());
                if (10 <= distance && distance <= 1000) {
                    if (isFarEnoughFromPoints(latLng)) {
                        // The given altitude and heading are written into the state only after
                        // addPoint returns, so the listener call made inside addPoint sees the
                        // default altitude.
                        addPoint(latLng, distance, flightPathSource.getDroneLatLng(), false, angle);
                        FollowState added = mapPoints.get(mapPoints.size() - 1);
                        added.altitude = alt;
                        added.setAngle(angle);
                    } else {
                        String info = String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), DistanceFormatter.format(10, 0, true));
                        X8ToastUtil.showToast(context, info, Toast.LENGTH_SHORT);
                    }
                } else if (distance < 10) {
                    String info = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far1), DistanceFormatter.format(10, 0, true));
                    X8ToastUtil.showToast(context, info, Toast.LENGTH_SHORT);
                } else if (distance > 1000) {
                    String info = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.format(1000, 0, true));
                    X8ToastUtil.showToast(context, info, Toast.LENGTH_SHORT);
                }
            }
        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Turns a screen tap into a new interest point at that spot. Its altitude is the drone's
     * current height rounded, with a floor of 5 m: 3.4 m becomes 3 and then 5, and 12.6 m becomes
     * 13. The marker is fixed in place, added to interestMarkers and selected through
     * onMarkerClick.
     */
    @Override
    public void addInterestPointAt(int screenX, int screenY) {
        LatLng latLng = aMap.getProjection().fromScreenLocation(new Point(screenX, screenY));
        FollowState pointBean = new FollowState();
        pointBean.isInterest = true;
        pointBean.isMapPoint = true;
        pointBean.number = interestMarkers.size() + 1;
        int data = Math.round(DroneManager.getInstance().getFlightInfo().getHeight());
        float height = data > 5 ? data : 5;
        pointBean.altitude = height;
        pointBean.latitude = latLng.latitude;
        pointBean.longitude = latLng.longitude;
        Marker marker = createInterestMarker(latLng, height, pointBean);
        marker.setObject(pointBean);
        marker.setDraggable(false);
        interestMarkers.add(marker);
        if (listener != null) {
            // setLocked receives true while fewer than maxPointCount interest points exist.
            this.listener.setLocked(interestMarkers.size() < maxPointCount);
        }
        isNewSelection = false;
        onMarkerClick(marker);
    }

    /**
     * Appends one heading pair between two markers, both pointing at the end point's stored angle.
     * The loop indexes a two-slot array, so it relies on interpolate returning at most two points
     * for the count 3.
     */
    public void addSegmentMarkers(Marker start, Marker end) {
        FollowState endState = (FollowState) end.getObject();
        LatLng[] midPoints = new AmapBearingHelper().interpolate(start.getPosition(), end.getPosition(), 3);
        float[] segmentAngles = new float[2];
        float angle = endState.angle;
        segmentAngles[0] = segmentAngles[1] = angle;
        for (int index = 0; index < midPoints.length; ++index) {
            FollowState segmentState = new FollowState();
            segmentState.selected = true;
            segmentState.setAngle(segmentAngles[index]);
            BitmapDescriptor markerIcon = markerIconFactory.createSegmentIcon(context, R.drawable.x8_ai_line_point_small1, segmentState.angle, true);
            MarkerOptions opt = new MarkerOptions()
                    .position(midPoints[index])
                    .icon(markerIcon)
                    .anchor(0.5f, 0.5f).draggable(false);
            Marker marker = aMap.addMarker(opt);
            marker.setObject(segmentState);
            marker.setFlat(true);
            segmentMarkers.add(marker);
        }
    }

    /**
     * Redraws a point's icon for the execution view. isAdd picks the run icon set for points that
     * are not selected, and isLast is passed through to the icon factory. yawMode 0 points without
     * an interest link get the no-heading icon, and interest points go to refreshMarkerIcon.
     * Linked points use anchor 0.5 and all others 0.642857143, kept in anchorY so icon and anchor
     * are set together.
     */
    public void refreshMarkerIconForMode(Marker mapMarker, FollowState followState, boolean isLast, boolean isAdd) {
        BitmapDescriptor icon;
        float anchorY = 0.642857143f;
        if (followState.isMapPoint) {
            if (followState.isInterest) {
                refreshMarkerIcon(mapMarker, followState, false);
            } else if (followState.yawMode == 0) {
                if (followState.interestPoint != null) {
                    int iconRes = followState.selected ? R.drawable.x8_ai_line_point_with_angle2 : (isAdd ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                    icon = markerIconFactory.createInterestAngleIcon(context, iconRes, followState.altitude, followState.number, followState.interestPoint.number, followState.angle, followState.selected, isLast);
                    anchorY = 0.5f;
                } else {
                    int iconRes = followState.selected ? R.drawable.x8_ai_line_point_no_angle2 : (isAdd ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1);
                    icon = markerIconFactory.createPointIcon(context, iconRes, followState.altitude, followState.number, followState.selected, isLast);
                    mapMarker.setIcon(icon);
                    mapMarker.setAnchor(0.5f, 0.642857143f);
                }
                mapMarker.setIcon(icon);
                mapMarker.setAnchor(0.5f, anchorY);
            } else {
                if (followState.interestPoint != null) {
                    int iconRes = followState.selected ? R.drawable.x8_ai_line_point_with_angle2 : (isAdd ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                    icon = markerIconFactory.createInterestAngleIcon(context, iconRes, followState.altitude, followState.number, followState.interestPoint.number, followState.angle, followState.selected, isLast);
                    anchorY = 0.5f;
                } else {
                    int iconRes = followState.selected ? R.drawable.x8_ai_line_point_with_angle2 : (isAdd ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
                    icon = markerIconFactory.createAngleIcon(context, iconRes, followState.altitude, followState.number, followState.angle, followState.selected, isLast);
                }
                mapMarker.setIcon(icon);
                mapMarker.setAnchor(0.5f, anchorY);
            }
        } else if (followState.yawMode == 0) {
            int iconRes = followState.selected ? R.drawable.x8_ai_line_point_no_angle2 : (isAdd ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1);
            icon = markerIconFactory.createPointIcon(context, iconRes, followState.altitude, followState.number, followState.selected, isLast);
            mapMarker.setIcon(icon);
            mapMarker.setAnchor(0.5f, 0.642857143f);
        } else {
            int iconRes = followState.selected ? R.drawable.x8_ai_line_point_with_angle2 : (isAdd ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1);
            icon = markerIconFactory.createAngleIcon(context, iconRes, followState.altitude, followState.number, followState.angle, followState.selected, isLast);
            mapMarker.setIcon(icon);
            mapMarker.setAnchor(0.5f, 0.642857143f);
        }
    }

    /**
     * Adds an interest point received from the drone. Its coordinates are used as received, while
     * setInterestPoints converts waypoint coordinates with CoordinateConverter. The marker can be
     * dragged, and onMarkerDragEnd writes the new position back.
     */
    public void addInterestMarker(AckGetGalbeVanPoint ackGetGalbeVanPoint) {
        FollowState pointBean = new FollowState();
        pointBean.isInterest = true;
        pointBean.isMapPoint = true;
        pointBean.number = interestMarkers.size() + 1;
        pointBean.altitude = (float) ackGetGalbeVanPoint.getAltitudePoi();
        pointBean.latitude = ackGetGalbeVanPoint.getLatitudePoi();
        pointBean.longitude = ackGetGalbeVanPoint.getLongitudePoi();
        LatLng latLng = new LatLng(pointBean.latitude, pointBean.longitude);
        Marker marker = createInterestMarker(latLng, pointBean.altitude, pointBean);
        marker.setObject(pointBean);
        marker.setDraggable(true);
        interestMarkers.add(marker);
    }

    /**
     * Anchors the icon at its bottom centre (0.5, 1.0). The caller attaches the state and decides
     * whether the marker can be dragged.
     */
    public Marker createInterestMarker(LatLng latLng, float alt, FollowState pointBean) {
        int iconRes = R.drawable.x8_img_ai_line_inreterst_max1;
        BitmapDescriptor icon = markerIconFactory.createAltitudeIcon(context, iconRes, alt, pointBean.number);
        MarkerOptions opt = new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .anchor(0.5f, 1.0f).draggable(false);
        Marker marker = aMap.addMarker(opt);
        marker.setFlat(true);
        return marker;
    }

    /**
     * Creates a waypoint and selects it. For the first waypoint the altitude is the drone height
     * rounded, with a floor of 30 m; later waypoints copy the previous waypoint's rounded
     * altitude. For example, a drone at 12.6 m gives 30, and a point after one at 45.4 copies 45.
     * currentPosition becomes isMapPoint and picks the icon. Both lists grow together, legs are
     * redrawn, and the listener, which must be set, gets the new count.
     */
    public void addPoint(LatLng latLng, float distance, LatLng droneLatLng, boolean currentPosition, float angle) {
        FollowState followState = new FollowState();
        followState.number = pointMarkers.size() + 1;
        int data = Math.round(DroneManager.getInstance().getFlightInfo().getHeight());
        if (data < 30) {
            data = 30;
        }
        BitmapDescriptor icon;
        if (currentPosition) {
            MarkerIconFactory factory = new MarkerIconFactory();
            if (pointMarkers.size() != 0) {
                data = Math.round(mapPoints.get(mapPoints.size() - 1).altitude);
            }
            float height = data;
            icon = factory.createAltitudeIcon(context, R.drawable.x8_img_ai_follow_point2, height, followState.number);
            followState.altitude = height;
            followState.isMapPoint = currentPosition;
        } else {
            icon = new MarkerIconFactory().createNumberIcon(context, R.drawable.x8_ai_line_point_with_angle1, pointMarkers.size() + 1);
            if (pointMarkers.size() != 0) {
                data = Math.round(mapPoints.get(mapPoints.size() - 1).altitude);
            }
            followState.altitude = data;
            followState.isMapPoint = currentPosition;
        }
        MarkerOptions opt = new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .anchor(0.5f, 0.5f).draggable(false);
        Marker marker = aMap.addMarker(opt);
        followState.longitude = latLng.longitude;
        followState.latitude = latLng.latitude;
        marker.setObject(followState);
        pointMarkers.add(marker);
        followState.distance = distance;
        mapPoints.add(followState);
        redrawPolylines(droneLatLng);
        listener.setIndex(pointMarkers.size());
        isNewSelection = false;

        // 选中新添加的点
        onMarkerClick(marker);
    }

    /**
     * yawMode 1 and 2 show a heading icon; every other mode shows the plain numbered icon.
     */
    public void refreshPointIcon(Marker mapMarker, FollowState followState, boolean isLast) {
        BitmapDescriptor icon;
        if (followState.yawMode == 1 || followState.yawMode == 2) {
            int iconRes = followState.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
            icon = markerIconFactory.createAngleIcon(context, iconRes, followState.altitude, followState.number, followState.angle, followState.selected, isLast);
        } else {
            int iconRes = followState.selected ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_no_angle1;
            icon = markerIconFactory.createPointIcon(context, iconRes, followState.altitude, followState.number, followState.selected, isLast);
        }
        mapMarker.setIcon(icon);
        mapMarker.setAnchor(0.5f, 0.642857143f);
    }

    /**
     * Rebuilds the first leg from the drone's current position to waypoint 0, only while no
     * execution index is set.
     */
    public void updatePolylineToDrone() {
        if (pointMarkers != null && selectedIndex == -1 && polylines != null && polylines.size() > 0) {
            Polyline polyline = polylines.get(0);
            List<LatLng> points = new ArrayList<>();
            points.add(flightPathSource.getDroneLatLng());
            points.add(pointMarkers.get(0).getPosition());
            polyline.setPoints(points);
        }
    }

    /**
     * Removes the heading pair of the leg ending at the given waypoint, using the per-leg layout.
     * Number k gives indices 2(k-2) and 2(k-2)+1, so number 4 uses 4 and 5. The first waypoint has
     * no incoming leg and returns early.
     */
    public void removeSegmentsForMarker(Marker marker) {
        if (segmentMarkers.size() > 0) {
            int index = ((FollowState) marker.getObject()).number - 1;
            if (index == 0) {
                return;
            }
            --index;
            if (segmentMarkers.size() > index * 2 + 1) {
                Marker first = segmentMarkers.get(index * 2);
                first.remove();
                Marker second = segmentMarkers.get(index * 2 + 1);
                second.remove();
                // Both markers are fetched before either is removed, then removed by identity, so
                // the second lookup is not shifted by the first removal.
                segmentMarkers.remove(first);
                segmentMarkers.remove(second);
            }
        }
    }

    /**
     * Applies a dial value to the selected point only if it is still highlighted. The value is
     * stored in the state's altitude field and the icon is redrawn: an altitude icon when
     * isMapPoint is set, a numbered icon otherwise.
     */
    @Override
    public void updateSelectedHeading(float azimuth) {
        if(selectedMarker ==null){
            return;
        }
        FollowState flttingPoint = (FollowState) selectedMarker.getObject();
        if(!flttingPoint.selected){
            return;
        }

        flttingPoint.altitude = azimuth;
        MarkerIconFactory factory = new MarkerIconFactory();
        if (flttingPoint.isMapPoint) {
            int l;
            if (flttingPoint.isInterest) {
                l = flttingPoint.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
            } else {
                l = flttingPoint.selected ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2;
            }

            BitmapDescriptor descriptor = factory.createAltitudeIcon(context, l, flttingPoint.altitude, flttingPoint.number);
            selectedMarker.setIcon(descriptor);
        } else if (!flttingPoint.isMapPoint) {
            int l = flttingPoint.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
            BitmapDescriptor descriptor = factory.createNumberIcon(context, l, flttingPoint.number);
            selectedMarker.setIcon(descriptor);
        }

    }

    /**
     * Creates the circle on the first call. Later calls only move its centre, so a radius passed
     * later is not applied.
     */
    public void updateCircle(double lat, double lng, double radius) {
        if (circle == null) {
            CircleOptions options = new CircleOptions()
                    .center(new LatLng(lat, lng))
                    .radius(radius)
                    .strokeColor(strokeColor)
                    .fillColor(fillColor)
                    .strokeWidth(strokeWidth);
            circle = aMap.addCircle(options);
        } else {
            circle.setCenter(new LatLng(lat, lng));
        }
    }

    /**
     * Replaces all leg polylines, one per waypoint. Leg 0 runs from the drone to waypoint 0, and
     * leg i from waypoint i-1 to i. With no drone position, leg 0 holds just waypoint 0. All legs
     * start dashed in the pending colour at zIndex 3, and selectPointIndex recolours them later.
     */
    public void redrawPolylines(LatLng droneLatLng) {
        if (flightPathSource != null) {
            if (polylines != null) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            }
            for (int index = 0; index < pointMarkers.size(); ++index) {
                PolylineOptions options = new PolylineOptions();
                if (index == 0) {
                    if(droneLatLng!=null){
                        options.add(droneLatLng);
                    }
                    options.add(pointMarkers.get(index).getPosition());

                } else {
                    options.add(pointMarkers.get(index - 1).getPosition());
                    options.add(pointMarkers.get(index).getPosition());
                }
                options.setDottedLine(true);
                options.color(context.getResources().getColor(colorPending)).zIndex(3);
                options.width(10);
                Polyline polyline = aMap.addPolyline(options);
                try {
                    polylines.add(polyline);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the ordinal of targetPoint among waypoints after the first that have an interest
     * link; used to find its heading pair in yawMode 0 layouts. With links on waypoints 1 and 3,
     * waypoint 3 gives 1, so its pair is at 2 and 3. If targetPoint is not found, the last ordinal
     * counted is returned, or -1 if no waypoint has a link.
     */
    public int indexOfInterestPoint(FollowState targetPoint) {
        int result = -1;
        for (int i = 1; i < pointMarkers.size(); i++) {
            FollowState followState = (FollowState) pointMarkers.get(i).getObject();
            if (followState.interestPoint != null) {
                ++result;
                if (targetPoint == followState) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * True when any waypoint has no interest link; an empty route gives false.
     */
    public boolean hasPointWithoutParent() {
        ArrayList<Marker> list = new ArrayList<>();
        for (FollowState point : mapPoints) {
            if(point.interestPoint == null){
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds heading pairs for yawMode 0 layouts; clearSegmentMarkers also redraws every
     * waypoint icon. A pair is then added only for legs whose end has an interest link. If the
     * start of the leg has no link, both markers take the end's angle. Otherwise the angles come
     * from trisectAngles between the two headings with turn mode 0.
     */
    @Override
    public void rebuildSegmentMarkers() {
        clearSegmentMarkers();
        int index = 0;
        for (Marker point : pointMarkers) {
            if (index > 0) {
                FollowState previous = (FollowState) pointMarkers.get(index - 1).getObject();
                FollowState current = (FollowState) pointMarkers.get(index).getObject();
                if (current.interestPoint != null) {
                    // 在两点之间添加段标识
                    LatLng[] midPoints = new AmapBearingHelper().interpolate(pointMarkers.get(index - 1).getPosition(), pointMarkers.get(index).getPosition(), 3);
                    float[] segmentAngles = new float[2];
                    if (previous.interestPoint == null) {
                        segmentAngles[0] = current.angle;
                        segmentAngles[1] = current.angle;
                    } else {
                        segmentAngles = new BearingHelper().trisectAngles(previous.angle, current.angle, 0);
                    }
                    for (int i = 0; i < midPoints.length; i++) {
                        FollowState segmentState = new FollowState();
                        segmentState.selected = true;
                        segmentState.setAngle(segmentAngles[i]);
                        BitmapDescriptor markerIcon = markerIconFactory.createSegmentIcon(context, R.drawable.x8_ai_line_point_small1, segmentState.angle, true);
                        MarkerOptions opt = new MarkerOptions()
                                .position(midPoints[i])
                                .icon(markerIcon)
                                .anchor(0.5f, 0.5f).draggable(false);
                        Marker marker = aMap.addMarker(opt);
                        marker.setObject(segmentState);
                        marker.setFlat(true);
                        segmentMarkers.add(marker);
                    }
                }
            }
            index++;
        }
    }

    /**
     * A distance of exactly 10 m counts as too close, and with no waypoints any position passes.
     * Only waypoints are checked, not interest points.
     */
    public boolean isFarEnoughFromPoints(LatLng touchedPoint) {
        if (mapPoints.size() < 1) {
            return true;
        } else {
            boolean isFarEnough = true;
            for (FollowState point : mapPoints) {
                float drawDistance = AMapUtils.calculateLineDistance(touchedPoint, new LatLng(point.latitude, point.longitude));
                if (drawDistance <= 10) {
                    isFarEnough = false;
                    return isFarEnough;
                }
            }
            return isFarEnough;
        }
    }

    /**
     * 设置航点和兴趣点
     *
     * @param galbeVanPoints   航点
     * @param interestPoints 兴趣点
     */
    @Override
    public void setPoints(List<FollowState> galbeVanPoints, List<FollowState> interestPoints) {
        // Interest points are renumbered 1, 2, 3 in list order before their markers are built,
        // since waypoint icons use this number.
        int index = 0;
        for (FollowState interestPoint : interestPoints) {
            interestPoint.number = ++index;
            Marker marker = createPointMarker(interestPoint);
            marker.setObject(interestPoint);
            marker.setDraggable(true);
            interestMarkers.add(marker);
        }

        for (FollowState fs : galbeVanPoints) {
            // createRouteMarker may recompute the heading from the interest link, so it runs
            // before the state is stored.
            Marker marker = createRouteMarker(fs);
            if (fs.interestPoint != null) {
                // Copies the interest number onto the linked state when its coordinates exactly
                // match an entry in interestPoints.
                syncPointHeight(fs, interestPoints);
            }
            marker.setObject(fs);
            pointMarkers.add(marker);
            fs.distance = 0;
            mapPoints.add(fs);
        }

        // Leg polylines are drawn only when at least one waypoint was loaded.
        if (galbeVanPoints.size() > 0) {
            redrawPolylines(flightPathSource.getDroneLatLng());
        }
    }

    /**
     * Sets the linked interest point's number from the first entry at the same exact latitude and
     * longitude. With no match, the number is left unchanged.
     */
    public void syncPointHeight(FollowState fs, List<FollowState> interestPoints) {
        for (FollowState followState : interestPoints) {
            if (fs.interestPoint.latitude == followState.latitude
                    && fs.interestPoint.longitude == followState.longitude) {
                fs.interestPoint.number = followState.number;
                break;
            }
        }
    }

    /**
     * Recomputes the heading pair of the leg ending at this waypoint from the previous waypoint's
     * angle, this waypoint's angle and its turnMode. Waypoint number 1 has no incoming leg and
     * returns early.
     */
    @Override
    public void updateSegmentAngle(FollowState followState) {
        int index = followState.number - 1;
        if (index == 0) {
            return;
        }
        // Pre-decrement: number 3 gives index 2, then 1, so segmentIndex is 2 and the previous
        // waypoint is pointMarkers.get(1), which is waypoint 2.
        int segmentIndex = --index * 2;
        if (segmentMarkers.size() >= segmentIndex + 1) {
            FollowState first = (FollowState) this.segmentMarkers.get(segmentIndex).getObject();
            FollowState second = (FollowState) this.segmentMarkers.get(segmentIndex + 1).getObject();
            FollowState previous = (FollowState) this.pointMarkers.get(index).getObject();
            float[] segAngle = new BearingHelper().trisectAngles(previous.angle, followState.angle, followState.turnMode);
            first.selected = true;
            first.setAngle(segAngle[0]);
            BitmapDescriptor firstIcon = markerIconFactory.createSegmentIcon(context, R.drawable.x8_ai_line_point_small1, first.angle, true);
            segmentMarkers.get(segmentIndex).setIcon(firstIcon);
            segmentMarkers.get(segmentIndex).setAnchor(0.5f, 0.5f);
            second.selected = true;
            second.setAngle(segAngle[1]);
            BitmapDescriptor secondIcon = markerIconFactory.createSegmentIcon(context, R.drawable.x8_ai_line_point_small1, second.angle, true);
            segmentMarkers.get(segmentIndex + 1).setIcon(secondIcon);
            segmentMarkers.get(segmentIndex + 1).setAnchor(0.5f, 0.5f);
        }
    }

    /**
     * Returns on the first linked waypoint, logging each state checked along the way; an empty
     * route gives false.
     */
    @Override
    public boolean hasInterestPoint() {
        for (FollowState point : mapPoints) {
            HostLogBack.getInstance().writeLog("mMapPointList mInrertestPoint：" + point.interestPoint);
            if (point.interestPoint != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the incoming WGS-84 position with CoordinateConverter, then applies the range and
     * spacing checks of addPointAtLocation.
     */
    @Override
    public void addPointAt(double lat, double lng, float alt, float yaw) {
        FLatLng fLatLng = CoordinateConverter.wgsToGcj(lat, lng);
        LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
        addPointAtLocation(latLng, alt, yaw);
    }

    /**
     * Clears all three map callbacks; unbindListeners leaves the drag listener in place.
     */
    @Override
    public void detachMap() {
        aMap.setOnMapClickListener(null);
        removeClickListener();
        aMap.setOnMarkerDragListener(null);
    }

    public void removeClickListener(){
        aMap.setOnMarkerClickListener(null);
    }

    /**
     * Appends a heading pair for every leg with addSegmentMarkers without clearing existing pairs,
     * so calling it twice gives two pairs per leg.
     */
    @Override
    public void refreshSegments() {
        int index = 0;
        for (Marker point : pointMarkers) {
            FollowState current = (FollowState) pointMarkers.get(index).getObject();
            if (index != 0) {
                addSegmentMarkers(pointMarkers.get(index - 1), pointMarkers.get(index));
            }
            index++;
        }
    }

    /**
     * Refreshes waypoints linked to the selected interest point in execution style; a selected
     * waypoint is left as is.
     */
    @Override
    public void refreshSelected() {
        if (selectedMarker != null && selectedMarker.getObject() != null) {
            FollowState followState = (FollowState) selectedMarker.getObject();
            if (followState.isInterest) {
                refreshSegmentMarkers(followState, true);
            }
        }
    }

    @Override
    public int getPointCount() {
        return mapPoints.size();
    }

    /**
     * Returns a new list holding the interest points' states in marker order; the states
     * themselves are shared, not copied.
     */
    @Override
    public List<FollowState> getPointList() {
        List<FollowState> followStates = new ArrayList<>();
        for (int index = 0; index < interestMarkers.size(); ++index) {
            FollowState followState = (FollowState) interestMarkers.get(index).getObject();
            followStates.add(followState);
        }
        return followStates;
    }

    @Override
    public FollowState getSelectedPoint() {
        if (selectedMarker == null) {
            return null;
        }
        FollowState followState = (FollowState) selectedMarker.getObject();
        return followState;
    }

    /**
     * Loads interest points and waypoints received from the drone. Interest markers are added
     * first, so when interestMarkers started empty, a waypoint's match position from indexOfPoint
     * points to the matching marker. Waypoint coordinates are converted with CoordinateConverter,
     * numbers follow pointMarkers, and legs are drawn if any waypoint came in.
     */
    @Override
    public void setInterestPoints(List<AckGetGalbeVanPoint> ackGetGalbeVanPoints, List<AckGetGalbeVanPoint> infoInterestPoints) {
        for (AckGetGalbeVanPoint infoInterest : infoInterestPoints) {
            addInterestMarker(infoInterest);
        }
        for (AckGetGalbeVanPoint info : ackGetGalbeVanPoints) {
            FollowState latLngPoint = new FollowState();
            latLngPoint.yawMode = info.getYawMode();
            int interest = indexOfPoint(info, infoInterestPoints);
            // The bound check keeps a match position beyond the markers added so far from
            // throwing.
            if (interest != -1 && interest < interestMarkers.size()) {
                latLngPoint.interestPoint = (FollowState) interestMarkers.get(interest).getObject();
            }
            latLngPoint.altitude = info.getAltitude();
            latLngPoint.number = pointMarkers.size() + 1;
            FLatLng latLng = CoordinateConverter.wgsToGcj(info.getLatitude(), info.getLongitude());
            LatLng position = new LatLng(latLng.latitude, latLng.longitude);
            latLngPoint.longitude = position.longitude;
            latLngPoint.latitude = position.latitude;
            float angle = info.getAngle();
            latLngPoint.setAngle(angle);
            int iconRes = info.getYawMode() == 0 ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_with_angle1;
            BitmapDescriptor icon;
            if (latLngPoint.interestPoint != null) {
                icon = markerIconFactory.createInterestAngleIcon(context, iconRes, latLngPoint.altitude, latLngPoint.number, latLngPoint.interestPoint.number, latLngPoint.angle, latLngPoint.selected, false);
            } else {
                icon = markerIconFactory.createAngleIcon(context, iconRes, latLngPoint.altitude, latLngPoint.number, latLngPoint.angle, latLngPoint.selected, false);
            }

            MarkerOptions opt = new MarkerOptions()
                    .position(position)
                    .icon(icon)
                    .anchor(0.5f, 0.642857143f).draggable(false);
            Marker marker = aMap.addMarker(opt);
            marker.setObject(latLngPoint);
            marker.setFlat(true);
            pointMarkers.add(marker);
            latLngPoint.distance = 0;
            mapPoints.add(latLngPoint);
        }

        if (ackGetGalbeVanPoints.size() > 0) {
            redrawPolylines(flightPathSource.getDroneLatLng());
        }
    }

    /**
     * Clicking the selected marker again toggles it off through onMarkerClick, unless the
     * presenter is disabled. selectedIndex is reset either way.
     */
    @Override
    public synchronized void resetSelection() {
        if (selectedMarker != null) {
            onMarkerClick(selectedMarker);
        }
        selectedIndex = -1;
    }

    /**
     * Besides removing all heading pairs, redraws every waypoint with the normal icon set,
     * highlighted only if it holds the selected marker's state.
     */
    @Override
    public void clearSegmentMarkers() {
        for (Marker segmentMarker : segmentMarkers) {
            segmentMarker.remove();
        }
        segmentMarkers.clear();
        for (Marker marker : pointMarkers) {
            FollowState interestPoint = (FollowState) marker.getObject();
            interestPoint.selected = false;
            if (selectedMarker != null) {
                FollowState selectedInterstPoint = (FollowState) selectedMarker.getObject();
                if (selectedInterstPoint == interestPoint) {
                    interestPoint.selected = true;
                }
            }
            refreshMarkerIconForMode(marker, interestPoint, false, false);
        }
    }

    /**
     * Clears the pairs, then adds one pair per leg with both markers showing the end waypoint's
     * angle, the layout that removeSegmentsForMarker and updateSegmentAngle index into.
     */
    @Override
    public void rebuildAllSegments(int waylineType) {
        clearSegmentMarkers();
        int index = 0;
        for (Marker marker : pointMarkers) {
            FollowState strip = (FollowState) marker.getObject();
            if (index != 0) {
                FollowState end = (FollowState) pointMarkers.get(index).getObject();
                LatLng[] interpolated = new AmapBearingHelper().interpolate(pointMarkers.get(index - 1).getPosition(), pointMarkers.get(index).getPosition(), 3);
                float[] degrees = new float[2];
                degrees[0] = (degrees[1] = end.angle);
                for (int i = 0; i < interpolated.length; ++i) {
                    FollowState followState = new FollowState();
                    followState.selected = true;
                    followState.setAngle(degrees[i]);
                    BitmapDescriptor icon = markerIconFactory.createSegmentIcon(context, R.drawable.x8_ai_line_point_small1, followState.angle, true);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(interpolated[i])
                            .icon(icon)
                            .anchor(0.5f, 0.5f).draggable(false);
                    Marker m = aMap.addMarker(markerOptions);
                    m.setObject(followState);
                    m.setFlat(true);
                    segmentMarkers.add(m);
                }
            }
            ++index;
        }
    }

    /**
     * Redraws the waypoint holding this exact state, and its interest marker in execution style,
     * without changing its selected flag or selectedMarker.
     */
    @Override
    public void selectPoint(FollowState followState) {
        for (Marker key : pointMarkers) {
            FollowState value = (FollowState) key.getObject();
            if (followState == value) {
                refreshMarkerIcon(key, value, false);
                refreshSegmentMarkers(value, true);
                break;
            }
        }
    }

    @Override
    public void refreshPointDisplay(FollowState followState, boolean executing) {
        refreshSegmentMarkers(followState, executing);
    }


    /**
     * Straight-line distance between two states' positions, computed by AmapGeoUtils.
     */
    @Override
    public float distanceBetween(FollowState follow1, FollowState follow2) {
        return (float) (AmapGeoUtils.distanceBetween(new LatLng(follow1.latitude, follow1.longitude), new LatLng(follow2.latitude, follow2.longitude)).getDistance());
    }

    /**
     * Sum of straight legs between consecutive waypoints; the leg from the drone to the first
     * waypoint is not included. For legs of 100 m and 50 m the result is 150, and with fewer than
     * two waypoints it is 0.
     */
    @Override
    public float getTotalDistance() {
        float distance = 0.0f;
        if (pointMarkers.size() == 2) {
            return AMapUtils.calculateLineDistance(pointMarkers.get(0).getPosition(), pointMarkers.get(1).getPosition());
        } else {
            for (int index = 0; index < pointMarkers.size(); ++index) {
                if (index != 0) {
                    distance += AMapUtils.calculateLineDistance(pointMarkers.get(index - 1).getPosition(), pointMarkers.get(index).getPosition());
                }
            }
            return distance;
        }
    }

    /**
     * Sets the rotation relative to the camera bearing: angle 30 with bearing 10 gives -20.
     */
    public void rotateMarker(Marker marker, float angle) {
        marker.setRotateAngle(-angle + aMap.getCameraPosition().bearing);
    }

    /**
     * Mode 0 drops all interest points. Their markers are removed, and every waypoint's link is
     * cleared and its icon redrawn. One heading pair is then added per leg using the end
     * waypoint's angle. Other modes change nothing.
     */
    @Override
    public void onModeChanged(int pathMode) {
        if (pathMode == 0) {
            clearSelectionMarkers();
            for (Marker segmentMarker : segmentMarkers) {
                segmentMarker.remove();
            }
            segmentMarkers.clear();
            int index = 0;

            for (Marker marker : pointMarkers) {
                FollowState follow = (FollowState) marker.getObject();
                //清除关联
                clearParent(follow);
                this.refreshMarkerIconForMode(marker, follow, false, false);
                //重新刷新段标识
                if (index != 0) {
                    this.addSegmentMarkers(pointMarkers.get(index - 1), pointMarkers.get(index));
                }
                index++;
            }
        }
    }

    /**
     * Stores action codes by index: an info with index 0 goes to waypoint number 1. Waypoints
     * without a matching info keep their action.
     */
    @Override
    public void updatePointInfo(List<AckModeInfo> infos) {
        if (pointMarkers == null || pointMarkers.size() <= 0) {
            return;
        }

        for (Marker marker : pointMarkers) {
            FollowState interest = (FollowState) marker.getObject();
            for (AckModeInfo info : infos) {
                if (interest.number - 1 == info.index) {
                    interest.action = info.getModeCode();
                    break;
                }
            }
        }
    }


    /**
     * Rebuilds waypoints from the list, creating new states that copy only altitude, position and
     * action, numbered from 1. Old markers and polylines are taken off the map. mapPoints is
     * overwritten and trimmed to the list length, and legs are drawn without a drone start. An
     * empty list clears the markers but draws no legs.
     */
    @Override
    public void reloadPoints(List<FollowState> followStateList) {
        for (Marker marker : pointMarkers) {
            marker.remove();
        }
        pointMarkers.clear();

        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }
        for (int index = 0; index < followStateList.size(); ++index) {
            FollowState followState = new FollowState();
            int res;
            if (followStateList.get(index).yawMode == 0) {
                res = R.drawable.x8_ai_line_point_no_angle1;
            } else {
                res = R.drawable.x8_ai_line_point_with_angle1;
            }
            MarkerIconFactory factory = new MarkerIconFactory();
            BitmapDescriptor icon = factory.createNumberIcon(context, res, pointMarkers.size() + 1);
            followState.altitude = followStateList.get(index).altitude;
            followState.number = index + 1;
            LatLng position = new LatLng(followStateList.get(index).latitude, followStateList.get(index).longitude);
            MarkerOptions opt = new MarkerOptions()
                    .position(position)
                    .icon(icon)
                    .anchor(0.5f, 0.5f).draggable(false);
            Marker marker = aMap.addMarker(opt);
            followState.longitude = position.longitude;
            followState.latitude = position.latitude;
            marker.setObject(followState);
            pointMarkers.add(marker);
            followState.distance = 0;
            followState.action = followStateList.get(index).action;
            if (index < mapPoints.size()) {
                mapPoints.set(index, followState);
            } else {
                mapPoints.add(followState);
            }
            rotateMarker(marker, 0);
        }
        // Trims leftovers: with 5 old states and 3 new ones, positions 3 and 4 are removed.
        mapPoints.subList(followStateList.size(), mapPoints.size()).clear();
        if (followStateList.size() > 0) {
            redrawPolylines(null);
        }

    }

    /**
     * Links the waypoint at index to parent, or unlinks it when parent is null. A non-null parent
     * sets the heading to the bearing from the waypoint to the parent and redraws it in execution
     * style. An out-of-range index changes no point but still updates the listener lock.
     */
    @Override
    public void setPointParent(FollowState parent, int index) {
        for (int i = 0; i < mapPoints.size(); i++) {
            if (i != index) {
                continue;
            }
            FollowState followState = mapPoints.get(index);
            followState.interestPoint = parent;
            boolean state = false;
            if (parent != null) {
                float angle = angleBetween(followState, parent);
                followState.setAngle(angle);
                state = true;
            }
            refreshMarkerIcon(pointMarkers.get(i), followState, state);
            break;
        }
        if (listener != null) {
            listener.setLocked(interestMarkers.size() < maxPointCount);
        }
    }

    /**
     * Sets the highlight of the interest marker linked to a waypoint with isMapPoint set, and
     * redraws it. Other points have no linked marker and are ignored.
     */
    public void setInterestChecked(FollowState interestPoint, boolean checked) {
        if (interestPoint.isMapPoint && interestPoint.interestPoint != null) {
            for (Marker interst : interestMarkers) {
                FollowState currentFollowState = (FollowState) interst.getObject();
                if (interestPoint.interestPoint == currentFollowState) {
                    currentFollowState.selected = checked;
                    refreshMarkerIcon(interst, currentFollowState, false);
                    return;
                }
            }
        }

    }

    /**
     * True if any waypoint is more than 1000 m from home. With home unknown, every check is
     * skipped and false is returned.
     */
    @Override
    public boolean isPointOutOfRange() {
        for (Marker marker : pointMarkers) {
            flightPathSource.getHomeLatLng();
            LatLng latLng = flightPathSource.getHomeLatLng();
            LatLng position = marker.getPosition();
            if (position != null && latLng != null) {
                float distance = (float) AmapGeoUtils.distanceBetween(position, latLng).getDistance();
                if (distance > 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 在两个航点之间按照 index 插入段标识
     */
    public void insertSegmentMarkers(Marker startMarker, Marker endMarker, int index) {
        // Besides adding the pair, sets the end waypoint's heading to the bearing from start to
        // end. The two markers are inserted at index and index+1, so later pairs keep their order.
        FollowState startState = (FollowState) startMarker.getObject();
        FollowState endState = (FollowState) endMarker.getObject();
        LatLng[] interpolated = new AmapBearingHelper().interpolate(startMarker.getPosition(), endMarker.getPosition(), 3);
        float segmentAngle = angleBetween(startState, endState);
        endState.setAngle(segmentAngle);
        float[] segmentAngles = new float[2];
        segmentAngles[0] = segmentAngles[1] = endState.angle;
        for (int i = 0; i < interpolated.length; i++) {
            FollowState m = new FollowState();
            m.selected = true;
            m.setAngle(segmentAngles[i]);
            BitmapDescriptor icon = markerIconFactory.createSegmentIcon(context, R.drawable.x8_ai_line_point_small1, m.angle, true);
            MarkerOptions opts = new MarkerOptions()
                    .position(interpolated[i]).icon(icon)
                    .anchor(0.5f, 0.5f).draggable(false);
            Marker marker = aMap.addMarker(opts);
            marker.setObject(m);
            marker.setFlat(true);
            segmentMarkers.add(index + i, marker);
        }
    }

    /**
     * Patches heading pairs before a yawMode 2 waypoint is deleted; other modes do nothing. Point
     * number k is still its position before removal. For the last point, the pair at 2(k-2) goes.
     * For a middle point, the next leg's pair at 2(k-1) and the previous leg's pair at 2(k-2) go,
     * and one pair from waypoint k-1 to k+1 is inserted at 2(k-2). For k = 3, pairs 4,5 and 2,3 go
     * and the new pair sits at 2,3. For the first point, pair 0,1 goes.
     */
    public void removeSegmentsAround(FollowState point) {
        if(segmentMarkers != null && segmentMarkers.size()>0 && point.yawMode == 2 ){
            //删除的点在末尾
            if(point.number == pointMarkers.size()){
                int pre = (point.number -1) - 1;
                int sIndex = (pre) * 2;
                if(segmentMarkers.size() < sIndex + 1){
                    return;
                }

                Marker start = segmentMarkers.get(sIndex);
                Marker end = segmentMarkers.get(sIndex + 1);
                start.remove();
                end.remove();
                segmentMarkers.remove(start);
                segmentMarkers.remove(end);
            }else{
                //不在末尾
                //删除非首点
                if(point.number != 1){
                    int sIndex = (point.number -1) * 2;
                    if(segmentMarkers.size() < sIndex + 1){
                        return;
                    }

                    Marker start = segmentMarkers.get(sIndex);
                    Marker end = segmentMarkers.get(sIndex + 1);
                    start.remove();
                    end.remove();
                    segmentMarkers.remove(start);
                    segmentMarkers.remove(end);

                    //获取前一段的 index
                    int cIndex = (point.number -1 - 1) * 2;
                    // cIndex is below sIndex, so removing the later pair first leaves these
                    // positions unchanged.
                    Marker cStart = segmentMarkers.get(cIndex);
                    Marker cEnd = segmentMarkers.get(cIndex  + 1);
                    cStart.remove();
                    cEnd.remove();
                    segmentMarkers.remove(cStart);
                    segmentMarkers.remove(cEnd);
                    //然后重新插入段标识
                    insertSegmentMarkers(pointMarkers.get(point.number - 2), pointMarkers.get(point.number), cIndex);
                }else{
                    //删除首点的段标识
                    Marker start = segmentMarkers.get(0);
                    Marker end = segmentMarkers.get(1);
                    start.remove();
                    end.remove();
                    segmentMarkers.remove(start);
                    segmentMarkers.remove(end);
                }
            }
        }
    }

    /**
     * Deletes the selected interest point; selectedMarker must be non-null. Waypoints linked to it
     * are unlinked. The remaining interest points are renumbered from 1 and redrawn with their
     * rotateAngle, and the lock is updated. Every waypoint icon is then redrawn by position,
     * relying on mapPoints and pointMarkers matching.
     */
    public void deleteSelectedPointFromList() {
        FollowState selected = (FollowState) selectedMarker.getObject();
        for (FollowState point : mapPoints) {
            if (selected == point.interestPoint) {
                point.interestPoint = null;
            }
        }
        interestMarkers.remove(selectedMarker);
        selectedMarker.remove();
        int index = 0;
        for (Marker marker : interestMarkers) {
            index++;
            FollowState interest = (FollowState) marker.getObject();
            interest.number = index;
            if (interest.isMapPoint) {
                int iconRes = R.drawable.x8_img_ai_line_inreterst_max1;
                marker.setIcon(new MarkerIconFactory().createAltitudeIcon(context, iconRes, interest.altitude, interest.number));
                rotateMarker(marker, interest.rotateAngle);
            }
        }
        selectedMarker = null;
        if (listener != null) {
            listener.setLocked(interestMarkers.size() < maxPointCount);
        }
        for (int i = 0; i < mapPoints.size(); i++) {
            FollowState point = mapPoints.get(i);
            refreshMarkerIcon(pointMarkers.get(i), point, false);
        }
    }

    // 删除第一个没有被任何航点关联的兴趣点
    public void removeUnusedInterestMarker() {
        Marker unused = null;
        for (Marker marker : interestMarkers) {
            FollowState interest = (FollowState) marker.getObject();
            boolean referenced = false;
            for (FollowState point : mapPoints) {
                if (point.interestPoint == interest) {
                    referenced = true;
                    break;
                }
            }
            if (!referenced) {
                unused = marker;
                break;
            }
        }
        if (unused != null) {
            interestMarkers.remove(unused);
            unused.remove();
            int index = 0;
            for (Marker marker : interestMarkers) {
                index++;
                FollowState interest = (FollowState) marker.getObject();
                interest.number = index;
                refreshMarkerIcon(marker, interest, false);
            }
        }
        // Locks only while there is room below maxPointCount and some waypoint still lacks an
        // interest link.
        if (listener != null) {
            listener.setLocked(interestMarkers.size() < maxPointCount && hasPointWithoutParent());
        }
    }

    /**
     * Removes the selected waypoint; selectedMarker must be set. Its state is found by exact
     * coordinate match with the marker, then both are removed. The rest are renumbered from 1, and
     * those with isMapPoint false get new numbered icons. Legs are redrawn from droneLatLng, the
     * selection is cleared, the listener gets the new count, and the first unused interest point
     * is removed.
     */
    public void removeSelectedPointFromRoute(LatLng droneLatLng) {
        FollowState removed = null;
        for (FollowState point : mapPoints) {
            LatLng position = selectedMarker.getPosition();
            if (position.longitude == point.longitude && position.latitude == point.latitude) {
                removed = point;
                break;
            }
        }
        if (removed != null) {
            mapPoints.remove(removed);
        }
        for (Marker marker : pointMarkers) {
            if (selectedMarker == marker) {
                break;
            }
        }
        pointMarkers.remove(selectedMarker);
        selectedMarker.remove();
        int index = 0;
        for (Marker marker : pointMarkers) {
            index++;
            FollowState point = (FollowState) marker.getObject();
            point.number = index;
            if (point.isMapPoint) {
                continue;
            }
            int iconRes = R.drawable.x8_ai_line_point_with_angle1;
            marker.setIcon(new MarkerIconFactory().createNumberIcon(context, iconRes, point.number));
        }
        redrawPolylines(droneLatLng);
        selectedMarker = null;
        listener.setIndex(pointMarkers.size());
        removeUnusedInterestMarker();
    }

    /**
     * Must be set before points are added or clicked, as addPoint, createRouteMarker and
     * onMarkerClick call it without a null check.
     */
    @Override
    public void setListener(GestureTargetView listener) {
        this.listener = listener;
    }

    @Override
    public void registerListeners() {
        registerMapListeners();
    }

    /**
     * Removes click handling only; the drag handler stays.
     */
    @Override
    public void unbindListeners() {
        aMap.setOnMapClickListener(null);
        removeClickListener();
    }

    @Override
    public void clearAll() {
        clearAllMarkers();
    }



    /**
     * Counts waypoints only; equality is enough because additions stop once 99 is reached.
     */
    public boolean isFull() {
        return mapPoints.size() == this.maxPointCount;
    }

    /**
     * Returns the live list, so changes made by the caller affect this presenter.
     */
    @Override
    public List<FollowState> getPoints() {
        return mapPoints;
    }

    /**
     * Map-tap version of addPointAtLocation: the point gets isMapPoint set and heading -1. When
     * home is unknown, only spacing is checked, and the point is added with distance 100 and no
     * drone start for leg 0.
     */
    private void addPointOnMapClick(LatLng latLng) {
        if (!isFull()) {
            if (flightPathSource.getHomeLatLng() != null) {
                float distance = AMapUtils.calculateLineDistance(latLng, flightPathSource.getHomeLatLng());
                if (10 <= distance && distance <= 1000) {
                    if (isFarEnoughFromPoints(latLng)) {
                        addPoint(latLng, distance, flightPathSource.getDroneLatLng(), true, -1);
                    } else {
                        String info = String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), DistanceFormatter.format(10, 0, true));
                        X8ToastUtil.showToast(context, info, Toast.LENGTH_SHORT);
                    }
                } else if (distance < 10) {
                    String info = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far1), DistanceFormatter.format(10, 0, true));
                    X8ToastUtil.showToast(context, info, Toast.LENGTH_SHORT);
                } else if (distance > 1000) {
                    String info = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.format(1000, 0, true));
                    X8ToastUtil.showToast(context, info, Toast.LENGTH_SHORT);
                }
            } else {
                if (isFarEnoughFromPoints(latLng)) {
                    addPoint(latLng, 100, null, true, -1);
                }
            }
        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        onMapTap(latLng);
    }

    /**
     * Toggles selection. Clicking the selected marker clears it; clicking another clears the old
     * one, selects the new one and redraws the linked markers of both. A disabled presenter or a
     * marker without state does nothing. Otherwise the listener gets the new state, and
     * isNewSelection is reset for the next click. Returning true consumes the click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!isEnabled()) {
            return true;
        }
        FollowState followState = (FollowState) marker.getObject();
        if (followState == null) {
            return true;
        }
        if (selectedMarker != null) {
            if (selectedMarker.getObject() == marker.getObject()) {
                followState.selected = false;
                selectedMarker = null;
                refreshMarkerIcon(marker, followState, false);
                refreshSegmentMarkers(followState, false);
            } else {
                FollowState current = (FollowState) selectedMarker.getObject();
                current.selected = false;
                refreshMarkerIcon(selectedMarker, current, false);
                refreshSegmentMarkers(current, false);
                selectedMarker = marker;
                followState.selected = true;
                refreshMarkerIcon(marker, followState, false);
                refreshSegmentMarkers(followState, true);
            }
        } else {
            selectedMarker = marker;
            followState.selected = true;
            refreshMarkerIcon(marker, followState, false);
            refreshSegmentMarkers(followState, true);
        }

        this.listener.onGestureUpdate(followState.selected, followState.altitude, followState, isNewSelection);
        isNewSelection = true;
        return true;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (listener != null) {
            Rect parentVisibleRect = this.listener.getBounds();
            LatLng markerPosition = marker.getPosition();
            Point screenPos = aMap.getProjection().toScreenLocation(markerPosition);
            int left = parentVisibleRect.left;
            int x = screenPos.x;
        }
    }

    /**
     * Restores the normal pin icon, copies the dropped position into the state and marks it as
     * dragged.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        MarkerIconFactory factory = new MarkerIconFactory();
        int l = R.drawable.x8_img_ai_line_inreterst_max1;
        FollowState point = (FollowState) marker.getObject();
        BitmapDescriptor icon = factory.createAltitudeIcon(context, l, point.altitude, point.number);
        marker.setIcon(icon);
        point.latitude = marker.getPosition().latitude;
        point.longitude = marker.getPosition().longitude;
        ((FollowState) marker.getObject()).dragged = true;
    }

    /**
     * Shows the highlighted pin while the marker is being moved.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        MarkerIconFactory factory = new MarkerIconFactory();
        int l = R.drawable.x8_img_ai_line_inreterst_max2;
        FollowState point = (FollowState) marker.getObject();
        BitmapDescriptor icon = factory.createAltitudeIcon(context, l, point.altitude, point.number);
        marker.setIcon(icon);
    }

    /**
     * Delete request: mode false removes the last waypoint and true removes the selected item.
     * Legs are redrawn from the drone position.
     */
    @Override
    public void onDeleteRequested(boolean mode) {
        removeSelectedPoint(mode, flightPathSource.getDroneLatLng());
    }

    /**
     * Bearing from one point to the other, folded into [0, 360): -90 gives 270 and 370 gives 10.
     */
    @Override
    public float angleBetween(FollowState from, FollowState to) {
        LatLng start = new LatLng(from.latitude, from.longitude);
        LatLng end = new LatLng(to.latitude, to.longitude);
        float angle = new AmapBearingHelper().bearing(start, end) % 360f;
        if (angle < 0.0f) angle += 360.0f;
        return angle;
    }

    /**
     * Taps are ignored while isActive is false.
     */
    public void onMapTap(LatLng latLng) {
        if (!isActive()) {
            return;
        }
        addPointOnMapClick(latLng);
    }

    /**
     * Unlinks a waypoint from its interest point without redrawing any marker.
     */
    private void clearParent(FollowState point) {
        point.interestPoint = null;
    }

}
