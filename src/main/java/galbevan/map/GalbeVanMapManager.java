/*
 * Keeps a Google Maps layer for editing a flight route: numbered route points, point-of-interest
 * anchors, pairs of small heading markers on each leg, one polyline per leg and an optional
 * circle. The route is held in two lists appended together, so index i of points and of markers
 * refer to the same FollowState, which is also the marker's tag. Map taps flow through onMapTapped
 * and tryAddPoint into appendPoint, which checks distance limits, draws the marker, redraws the
 * polylines and selects the new point through onMarkerClick. Selection is shared through
 * selectedMarker and each FollowState's selected flag. The ZoomController receives selection,
 * count and lock updates, and setListener must run before points are added or clicked.
 */
package galbevan.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.model3.AckGetGalbeVanPoint;
import app.model3.AckModeInfo;

import app.aircraft.DroneManager;
import app.base2.ZoomController;
import app.flight.map.MapLayerBase;
import app.flight.map.RouteMapLayer;
import app.geo.GoogleGeoUtil;
import markericon.MarkerIconFactory;
import v6.CoordinateConverter;
import formatter.DistanceFormatter;
import waypoint.FollowState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalbeVanMapManager extends RouteMapLayer implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMarkerDragListener {
    /**
     * Used to load drawables, strings and colors and to render marker icons.
     */
    private Context context;
    /**
     * Cap on the point count. isFull compares points against it for equality, and the lock sent to
     * the listener compares anchorMarkers against it.
     */
    private final int maxPoints = 99;
    private GoogleMap map;
    private MarkerIconFactory iconFactory;
    /**
     * One FollowState per route point, in route order. Each entry is the same object as the tag of
     * the marker at the same index in markers.
     */
    private List<FollowState> points = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();
    /**
     * Currently selected marker, either a route point or an anchor, or null. removeAt and
     * removeSelectedPoint act on it, so handleDeleteAction sets it before calling them.
     */
    private Marker selectedMarker = null;
    /**
     * Supplies getLineStart, where the first leg begins and which may be null, and getRangeCenter,
     * the center of the 1000 m limit on new points.
     */
    private AircraftDataSource locationProvider;
    /**
     * Null until setListener runs. appendPoint, onMarkerClick, removeAt and
     * createFollowStateMarker call it without a null check.
     */
    private ZoomController listener;
    /**
     * Passed to listener.animateTo in onMarkerClick. appendPoint and addPoiAtScreen clear it just
     * before selecting the new marker, and onMarkerClick sets it back to true, so only the click
     * that follows a creation reports false.
     */
    private boolean appended = true;
    /**
     * Index in markers of the point marked as current by setPointVisible, or -1. moveCamera and
     * hideAll reset it, and updateFirstPolyline acts only while it is -1.
     */
    private int selectedIndex = -1;
    /**
     * Anchor markers in display order, numbered from 1. Route points link to an anchor's tag
     * through their parent field.
     */
    private List<Marker> anchorMarkers = new ArrayList<>();
    /**
     * Small heading markers, added two per leg. The code finds the pair for the leg ending at
     * route point k (0-based) at positions 2(k-1) and 2(k-1)+1. When only linked legs have pairs,
     * it finds the position through indexOfPoint instead.
     */
    private List<Marker> curveMarkers = new ArrayList<>();
    /**
     * Created on the first updateCircle call and removed and reset to null in clearAllOverlays.
     */
    private Circle circle;



    /**
     * The listener is not set here, so setListener must be called before any point is added or
     * clicked.
     */
    public GalbeVanMapManager(Context context, GoogleMap map, AircraftDataSource locationProvider) {
        this.context = context;
        this.map = map;
        this.locationProvider = locationProvider;
        this.iconFactory = new MarkerIconFactory();
    }

    /**
     * Creates no marker. It finds the marker whose tag is this exact object (reference
     * comparison), redraws that marker's icon and highlights the markers linked to it. If no
     * marker carries the object, nothing changes.
     */
    @Override
    public void addMarker(FollowState point) {
        for (Marker marker : markers) {
            if (point == marker.getTag()) {
                FollowState tag = (FollowState) marker.getTag();
                refreshMarkerIcon(marker, tag, false);
                refreshLinkedMarkers(point, true);
                break;
            }
        }
    }

    @Override
    public void highlightLinked(FollowState followState, boolean isDrawing) {
        refreshLinkedMarkers(followState,isDrawing);
    }

    /**
     * Unlike detachListeners, this leaves the marker drag listener in place.
     */
    @Override
    public void detachClickListeners() {
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    /**
     * Only makes the anchor markers non-draggable. Nothing is removed from the map or from the
     * lists.
     */
    @Override
    public void clearRoute() {
        for (Marker marker : anchorMarkers) {
            marker.setDraggable(false);
        }
    }

    /**
     * Marks the route point at index as the one being flown. Earlier points get run icons, each
     * polyline is recolored by progress, and the heading-marker pairs around the current point are
     * restyled. Calling it again with the same index does nothing.
     */
    @Override
    public void setPointVisible(int index, boolean isCurve) {
        if (selectedIndex == index) return;
        // On the first call after a reset, all points before index are brought up to date at once.
        // Each one is deselected, given the run icon, and its linked anchor is unhighlighted.
        if (selectedIndex == -1 && index >= 0) {
            int i = 0;
            while (i < index) {
                // An index beyond the marker count ends the whole method here, so selectedIndex
                // keeps its old value.
                if (markers.size() <= i) {
                    return;
                }
                Marker marker = markers.get(i);
                FollowState point = (FollowState) marker.getTag();
                point.selected = false;
                applyMarkerIcon(marker, point, false, true);
                updateLinkedMarker(point, false);
                i++;
            }
            // Starts at 1 because marker 0 has no incoming leg. For a mode 0 point, pairs exist
            // only for linked points, so the pair is found through indexOfPoint. For other modes,
            // leg i2 sits at (i2-1)*2; for example, i2 = 3 gives pairs 4 and 5.
            int i2 = 1;
            while (i2 < index) {
                if (markers.size() <= i2) {
                    return;
                }
                FollowState point = (FollowState) markers.get(i2).getTag();
                if (point.mode == 0) {
                    if (curveMarkers.size() > 0) {
                        if (point.parent != null) {

                            // For example, if markers 1 and 3 are the only linked points,
                            // indexOfPoint returns 1 for marker 3, so its pair is at positions 2
                            // and 3.
                            int i4 = indexOfPoint(point) * 2;
                            if (curveMarkers.size() > i4 + 1) {
                                setCurveIcons(curveMarkers.get(i4), curveMarkers.get(i4 + 1), point.angle, 2);
                            }
                        }
                    }
                } else if (curveMarkers.size() > ((i2 - 1) * 2) + 1) {
                    setCurveIcons(curveMarkers.get((i2 - 1) * 2), curveMarkers.get(((i2 - 1) * 2) + 1), point.angle, 2);
                }
                i2++;
            }
        }
        // Returns the previously current point to its run icon before the new one is highlighted.
        if (this.selectedIndex >= 0 && this.selectedIndex < markers.size()) {
            Marker marker = markers.get(this.selectedIndex);
            FollowState point2 = (FollowState) marker.getTag();
            point2.selected = false;
            applyMarkerIcon(marker, point2, false, true);
            updateLinkedMarker(point2, false);
        }
        // This is reached after the old point was cleared, so an out-of-range index leaves no
        // point highlighted while selectedIndex still holds the old value.
        if (index >= markers.size()) {
            return;
        }
        Marker marker2 = markers.get(index);
        FollowState point3 = (FollowState) marker2.getTag();
        point3.selected = true;
        // isCurve is passed as updateMarkerStyle's selected argument, which decides whether the
        // action badge is drawn.
        updateMarkerStyle(marker2, point3, isCurve);
        updateLinkedMarker(point3, true);
        this.selectedIndex = index;

        if (null != listener) {
            // The listener receives the 1-based point number together with the point's action
            // type.
            listener.setOffset(index + 1, point3.actionType);
        }
        // Polyline i runs from marker i-1 (or from the line start, for i = 0) to marker i, as
        // built by redrawPolylines. Each polyline is replaced by a copy in a new color. For
        // selectedIndex 2, polylines 0 and 1 take colorRun, polyline 2 takes colorRunning and the
        // rest take colorDefault.
        for (int i4 = 0; i4 < polylines.size(); i4++) {
            if (i4 == selectedIndex) {
                //正在运行polyline
                polylines.get(i4).remove();
                Polyline p = polylines.get(i4);
                polylines.set(i4, recolorPolyline(selectedIndex, p, colorRunning));
            } else if (i4 < selectedIndex) {
                //变色polyline
                polylines.get(i4).remove();
                Polyline p = polylines.get(i4);
                polylines.set(i4, recolorPolyline(selectedIndex, p, colorRun));
            } else {
                //恢复默认polyline颜色
                polylines.get(i4).remove();
                Polyline p = polylines.get(i4);
                polylines.set(i4, recolorPolyline(selectedIndex, p, colorDefault));
            }
        }

        // The current point's incoming pair gets style 1 and the previous point's pair goes back
        // to style 2. For mode 0 points, both positions come from indexOfPoint, and the previous
        // point is handled only when it is not marker 0.
        if (point3.mode == 0) {
            if (curveMarkers.size() > 0) {
                if (selectedIndex > 0) {
                    if (point3.parent != null) {
                        int indexOfPoint = indexOfPoint(point3);
                        if (indexOfPoint >= 0) {
                            if (curveMarkers.size() > (indexOfPoint * 2) + 1) {
                                setCurveIcons(curveMarkers.get(indexOfPoint * 2), curveMarkers.get((indexOfPoint * 2) + 1), point3.angle, 1);
                            }

                        }
                    }

                    if (selectedIndex - 1 > 0) {
                        FollowState point4 = (FollowState) markers.get(selectedIndex - 1).getTag();
                        if (point4.parent != null) {
                            int indexOfPoint2 = indexOfPoint(point4);
                            if (indexOfPoint2 >= 0) {
                                if (curveMarkers.size() > (indexOfPoint2 * 2) + 1) {
                                    setCurveIcons(curveMarkers.get(indexOfPoint2 * 2), curveMarkers.get((indexOfPoint2 * 2) + 1), point4.angle, 2);
                                }
                            }
                        }
                    }
                }
            }
        } else if (curveMarkers.size() > 0 && selectedIndex > 0) {
            // For other modes, the pairs are found by position. For selectedIndex 3, the current
            // pair is at 4 and 5 and the previous pair, at i7 = (3-2)*2 = 2, is at 2 and 3.
            int i6 = (selectedIndex - 1) * 2;
            if (curveMarkers.size() > i6 + 1) {
                setCurveIcons(curveMarkers.get(i6), curveMarkers.get(i6 + 1), point3.angle, 1);
                // i6 > 0 holds only from selectedIndex 2 onward, which is when a previous pair
                // exists.
                if (i6 > 0) {
                    FollowState point5 = (FollowState) markers.get(selectedIndex - 1).getTag();
                    int i7 = (selectedIndex - 2) * 2;
                    if (curveMarkers.size() > i7 + 1) {
                        setCurveIcons(curveMarkers.get(i7), curveMarkers.get(i7 + 1), point5.angle, 2);
                    }
                }
            }
        }
    }

    /**
     * The camera is not moved. The position is converted with CoordinateConverter.wgsToGcj,
     * selectedIndex is reset, and a non-follow route point with the given altitude and heading is
     * added through addPointWithHeading.
     */
    @Override
    public void moveCamera(double latitude, double longitude, float altitude, float droneHeading) {


        FLatLng convert = CoordinateConverter.wgsToGcj(latitude, longitude);
        LatLng gcj = new LatLng(convert.latitude, convert.longitude);
        selectedIndex = -1;
        addPointWithHeading(gcj,altitude, droneHeading);
    }

    /**
     * Copies mode codes from the list onto the route points; no polyline is drawn. List indices
     * are 0-based and FollowState.index is 1-based, so the point with index 3 takes the code of
     * the entry with index 2. Points without a matching entry keep their previous actionType.
     */
    @Override
    public void showPolylines(List<AckModeInfo> list) {
        if (markers != null && markers.size() > 0) {
            for (Marker marker : markers) {
                FollowState tag = (FollowState) marker.getTag();
                Iterator<AckModeInfo> it = list.iterator();
                while (it.hasNext()) {
                    AckModeInfo ai = it.next();
                    if (tag.index - 1 == ai.index) {
                        tag.actionType = ai.getModeCode();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the route from device data. Anchors are added first so that route points can link
     * to them by position. The lookup assumes anchorMarkers was empty before this call, because
     * addWaypoint appends after any existing anchors.
     */
    @Override
    public void showPolygons(List<AckGetGalbeVanPoint> s1Points, List<AckGetGalbeVanPoint> poiPoints) {
        FLatLng corrected;
        for (AckGetGalbeVanPoint point : poiPoints) {
            addWaypoint(point);
        }
        for (AckGetGalbeVanPoint point : s1Points) {
            FollowState info = new FollowState();
            info.mode = point.getYawMode();
            int indexOfPoi = indexOfMatching(point, poiPoints);
            if (indexOfPoi != -1 && indexOfPoi < this.anchorMarkers.size()) {
                info.parent = (FollowState) this.anchorMarkers.get(indexOfPoi).getTag();

            }
            info.altitude = point.getAltitude();
            // Numbering continues after any markers already present, starting at 1 on an empty
            // layer.
            info.index = markers.size() + 1;
            // Route positions are converted here, while addWaypoint uses the anchor positions
            // exactly as received.
            corrected = CoordinateConverter.wgsToGcj(point.getLatitude(), point.getLongitude());
            LatLng gcjPt = new LatLng(corrected.latitude, corrected.longitude);
            info.longitude = gcjPt.longitude;
            info.latitude = gcjPt.latitude;
            info.setAngle(point.getAngle());
            int res;
            BitmapDescriptor icon;
            if (point.getYawMode() == 0) {//无指向
                res = R.drawable.x8_ai_line_point_no_angle2;
            }else {
                res = R.drawable.x8_ai_line_point_with_angle1;
            }
            if (info.parent != null) {
                // The linked icon also shows the number of the parent anchor.
                icon = this.iconFactory.linkedAngleIcon(this.context, res, info.altitude, info.index, info.parent.index, info.angle, info.selected, false);
            } else {
                icon = this.iconFactory.angleIcon(this.context, res, info.altitude, info.index, info.angle, info.selected, false);
            }
            Marker marker = this.map.addMarker(new MarkerOptions().position(gcjPt).icon(icon).anchor(0.5f, 0.64285713f).draggable(false));
            marker.setTag(info);
            marker.setFlat(true);
            this.markers.add(marker);
            info.distance = 0.0f;
            this.points.add(info);
        }
        // Polylines are redrawn only when route points arrived, starting from the provider's line
        // start.
        if (s1Points.size() > 0) {
            redrawPolylines(locationProvider.getLineStart());
        }
    }

    /**
     * Restores a saved route. Anchors are renumbered from 1 in list order and made draggable.
     * Route points are drawn by createFollowStateMarker, which reads listener.getCurrentIndex, so
     * the listener must already be set.
     */
    @Override
    public void showPath(List<FollowState> followStates, List<FollowState> followPoints) {
        int index = 0;
        for (FollowState followPoint : followPoints) {
            index++;
            followPoint.index = index;
            Marker marker1 = createWaypointMarker(followPoint);
            marker1.setTag(followPoint);
            marker1.setDraggable(true);
            this.anchorMarkers.add(marker1);
        }
        for (FollowState iter : followStates) {
            Marker marker2 = createFollowStateMarker(iter);
            if (iter.parent != null) {
                // Copies the renumbered anchor index onto the point's parent object, found by
                // exact latitude and longitude match.
                updateFollowStateAfterLoad(iter,followPoints);
            }
            marker2.setTag(iter);
            this.markers.add(marker2);
            iter.distance = 0.0f;
            this.points.add(iter);
        }
        if (followStates.size() > 0) {
            redrawPolylines(locationProvider.getLineStart());
        }
    }

    /**
     * When the layer is enabled, clicking the selected marker again runs the toggle-off branch of
     * onMarkerClick. That clears the selection and notifies the listener.
     */
    @Override
    public void hideAll() {
        if (null != selectedMarker) {
            onMarkerClick(selectedMarker);
        }
        selectedIndex = -1;
    }

    /**
     * Links the route point at index i2 to followPoint and turns it to face that point, or unlinks
     * it when followPoint is null. The loop only serves as a bounds check, so an out-of-range i2
     * changes no point. The lock is then set from the anchor count, where the literal 99 matches
     * maxPoints.
     */
    @Override
    public void updatePoint(FollowState followPoint, int i2) {
        boolean z;
        Marker targetMarker;
        int targetIndex = 0;
        while (true) {
            if (targetIndex >= this.points.size()) {
                z = false;
                break;
            } else if (targetIndex == i2) {
                FollowState fl = this.points.get(i2);
                fl.parent = followPoint;
                if (fl.parent != null) {
                    z = true;
                    // The heading runs from the route point toward its new parent, normalized to
                    // the range 0 to 360 by computeBearing.
                    fl.setAngle(computeBearing(fl, followPoint));
                } else {
                    z = false;
                }
                targetMarker = this.markers.get(targetIndex);
                refreshMarkerIcon(targetMarker, fl, z);
                break;
            } else {
                targetIndex++;
            }
        }
        if (this.listener != null) {
            ZoomController zoomController = this.listener;
            boolean z2 = true;
            if (this.anchorMarkers.size() >= 99) {
                z2 = false;
            }
            zoomController.setLocked(z2);
        }
    }

    /**
     * Re-applies the highlight to every route point linked to the selected marker, but only when
     * that marker is an anchor.
     */
    @Override
    public void refresh() {
        Marker marker = this.selectedMarker;
        if (marker != null) {
            if (marker.getTag() != null) {
                FollowState followState = (FollowState) this.selectedMarker.getTag();
                if (followState.poiCenter) {
                    refreshLinkedMarkers(followState, true);
                }
            }
        }
    }

    /**
     * Re-aims the pair of heading markers on the leg ending at point. Their headings blend from
     * the previous point's angle to this point's angle over point.curveSteps. For point.index 3, i
     * = 2, the pair sits at 2 and 3 and the previous point is markers.get(1). The first point has
     * no incoming leg and returns at once.
     */
    @Override
    public void removePoint(FollowState point) {
        int i = point.index - 1;
        if (i == 0) {
            return;
        }
        int i3 = (i - 1) * 2;
        if (this.curveMarkers.size() < i3 + 1) {
            return;
        }
        FollowState followState = (FollowState) this.curveMarkers.get(i3).getTag();
        FollowState followState2 = (FollowState) this.curveMarkers.get(i3 + 1).getTag();
        FollowState followState3 = (FollowState) this.markers.get(i - 1).getTag();
        float[] angle = CurveMath.blendAngles(followState3.angle, point.angle, point.curveSteps);
        followState.selected = true;
        followState.setAngle(angle[0]);
        Marker marker = this.curveMarkers.get(i3);
        BitmapDescriptor angle2 = this.iconFactory.curveIcon(this.context, R.drawable.x8_ai_line_point_small1, followState.angle, true);
        marker.setIcon(angle2);
        this.curveMarkers.get(i3).setAnchor(0.5f, 0.5f);
        followState2.selected = true;
        followState2.setAngle(angle[1]);
        Marker marker2 = this.curveMarkers.get(i3 + 1);
        BitmapDescriptor angle3 = this.iconFactory.curveIcon(this.context, R.drawable.x8_ai_line_point_small1, followState2.angle, true);
        marker2.setIcon(angle3);
        this.curveMarkers.get(i3 + 1).setAnchor(0.5f, 0.5f);
    }

    @Override
    public void addPoiAtScreen(int x, int y) {
        // Converts the screen pixel to map coordinates through the current projection.
        LatLng latLng = map.getProjection().fromScreenLocation(new Point(x, y));
        FollowState followState = new FollowState();
        followState.poiCenter = true;
        followState.poi = true;
        followState.index = anchorMarkers.size() + 1;
        // Uses the drone's current height, rounded and raised to at least 5. A height of 3.4 gives
        // 5, and 12.6 gives 13.
        int altitude = Math.round(DroneManager.getInstance().getFlightState().getHeight());
        if (altitude <= 5) {
            altitude = 5;
        }
        followState.altitude = altitude;
        float f = (float) altitude;
        followState.latitude = latLng.latitude;
        followState.longitude = latLng.longitude;

        Marker createWaypointMarker2 = createWaypointMarker(latLng, f, followState);
        createWaypointMarker2.setTag(followState);
        // Anchors placed from the screen are not draggable, unlike those created by addWaypoint
        // and showPath.
        createWaypointMarker2.setDraggable(false);
        anchorMarkers.add(createWaypointMarker2);


        if (null != listener) {
            listener.setLocked(anchorMarkers.size() < maxPoints);
        }

        // Makes the selecting click below report appended = false to the listener.
        appended = false;
        this.onMarkerClick(createWaypointMarker2);
    }

    /**
     * The first call creates the circle. Later calls only move its center, so the radius set on
     * the first call stays.
     */
    public void updateCircle(double lat, double lng, double radius) {
        if (circle == null) {
            CircleOptions options = new CircleOptions()
                    .center(new LatLng(lat, lng))
                    .radius(radius) // 半径，单位：米
                    .strokeColor(colorRed) // 外框颜色
                    .fillColor(colorClear) // 填充颜色
                    .strokeWidth(lineWidth);
            circle = map.addCircle(options);
        } else {
            circle.setCenter(new LatLng(lat, lng));
        }
    }

    /**
     * Clears all heading markers through dismissAll, then adds a pair on every leg. Both markers
     * of a pair face the heading of the leg's end point.
     */
    @Override
    public void rebuildCurveMarkers(int mode) {
        dismissAll();
        int index = 0;
        for (Marker marker : this.markers) {
            FollowState point = (FollowState) marker.getTag();
            if (index != 0) {
                int curveIndex = index;
                FollowState point2 = (FollowState) this.markers.get(curveIndex).getTag();
                LatLng[] curvePath = CurveMath.splitSegment(this.markers.get(curveIndex - 1).getPosition(), this.markers.get(curveIndex).getPosition(), 3);
                float[] angles = new float[2];
                angles[0] = point2.angle;
                angles[1] = point2.angle;
                // angles has two slots, so this loop relies on splitSegment returning no more than
                // two positions.
                for (int j = 0; j < curvePath.length; j++) {
                    FollowState point3 = new FollowState();
                    point3.selected = true;
                    point3.setAngle(angles[j]);
                    BitmapDescriptor mk = this.iconFactory.curveIcon(this.context, R.drawable.x8_ai_line_point_small1, point3.angle, true);
                    Marker createMarker = this.map.addMarker(new MarkerOptions().position(curvePath[j]).icon(mk).anchor(0.5f, 0.5f).draggable(false));
                    createMarker.setTag(point3);
                    createMarker.setFlat(true);
                    this.curveMarkers.add(createMarker);
                }
            }
            index++;
        }
    }

    /**
     * Appends pairs for every leg without clearing curveMarkers first. Callers must clear it
     * beforehand to keep the pair positions at (k-1)*2.
     */
    @Override
    public void addAllCurveSegments() {
        int index = 0;
        for (Marker marker : markers) {
            FollowState point = (FollowState) marker.getTag();
            if (index != 0) {
                addCurveSegment(this.markers.get(index - 1), this.markers.get(index));
            }
            index++;
        }
    }

    /**
     * Rebuilds heading pairs only on legs that end at a linked point, so pair positions follow
     * indexOfPoint. When the previous point is also linked, the headings blend between the two
     * angles with 0 steps. Otherwise both markers use the end point's angle.
     */
    @Override
    public void rebuildPoiCurves() {
        dismissAll();
        int i = 0;
        for (Marker marker : this.markers) {
            if (i > 0) {
                FollowState point = (FollowState) this.markers.get(i - 1).getTag();
                FollowState point2 = (FollowState) this.markers.get(i).getTag();
                if (point2.parent != null) {
                    LatLng[] points = CurveMath.splitSegment(this.markers.get(i - 1).getPosition(), this.markers.get(i).getPosition(), 3);
                    float[] curveAngles = new float[2];
                    if (point.parent == null) {
                        curveAngles[0] = point2.angle;
                        curveAngles[1] = point2.angle;
                    } else {
                        curveAngles = CurveMath.blendAngles(point.angle, point2.angle, 0);
                    }
                    for (int m = 0; m < points.length; m++) {
                        FollowState point3 = new FollowState();
                        point3.selected = true;
                        point3.setAngle(curveAngles[m]);
                        BitmapDescriptor mk = this.iconFactory.curveIcon(this.context, R.drawable.x8_ai_line_point_small1, point3.angle, true);
                        Marker createMarker = this.map.addMarker(new MarkerOptions().position(points[m]).icon(mk).anchor(0.5f, 0.5f).draggable(false));
                        createMarker.setTag(point3);
                        createMarker.setFlat(true);
                        this.curveMarkers.add(createMarker);
                    }
                }
            }
            i++;
        }
    }

    /**
     * Only mode 0 acts; other values change nothing. It removes every anchor and heading marker,
     * unlinks each route point, redraws it with its default icon and adds a fresh pair on every
     * leg.
     */
    @Override
    public void onModeChanged(int m) {
        if (m == 0) {
            clearAnchorMarkers();
            for (Marker curveMarker : curveMarkers) {
                curveMarker.remove();
            }
            curveMarkers.clear();
            int index = 0;
            for (Marker marker : markers) {
                FollowState point = (FollowState) marker.getTag();
                clearParent(point);
                applyMarkerIcon(marker, point, false, false);
                if (index != 0) {
                    addCurveSegment(markers.get(index - 1), markers.get(index));
                }
                index++;
            }
        }
    }

    @Override
    public void clearAll() {
        removeAllMarkers();
    }

    /**
     * false removes the last point and true removes the selected point; see handleDeleteAction.
     */
    @Override
    public void deletePoint(boolean boo) {
        handleDeleteAction(boo, locationProvider.getLineStart());
    }


    /**
     * Removes every heading marker and redraws each route point. All points are deselected except
     * the one whose object is the selected marker's tag.
     */
    @Override
    public void dismissAll() {
        for (Marker marker : this.curveMarkers) {
            marker.remove();
        }
        this.curveMarkers.clear();

        for (Marker marker : this.markers) {
            FollowState point = (FollowState) marker.getTag();
            point.selected = false;
            if (this.selectedMarker != null) {
                if (((FollowState) this.selectedMarker.getTag()) == point) {
                    point.selected = true;
                }
            }
            applyMarkerIcon(marker, point, false, false);

        }
    }

    /**
     * Acts only when a marker is selected and its flag is set. The tag object is the same one held
     * in points, so the new altitude is seen there too.
     */
    @Override
    public void setSelectedAltitude(float f) {
        FollowState followState;
        Marker marker = this.selectedMarker;
        if (marker != null && (followState = (FollowState) marker.getTag()).selected) {
            followState.altitude = f;
            refreshMarkerIcon(this.selectedMarker, followState, false);
        }
    }

    /**
     * Uses equality, so the check relies on the count never passing maxPoints.
     */
    public boolean isFull() {
        if (this.points.size() == this.maxPoints) {
            return true;
        }
        return false;
    }


    /**
     * Java's % keeps the sign of its operand, so negative headings are shifted up. For example,
     * -90 % 360 is -90, which returns 270; a heading of 450 returns 90.
     */
    @Override
    public float computeBearing(FollowState point, FollowState point2) {
        float computeHeading = CurveMath.heading(new LatLng(point.latitude, point.longitude), new LatLng(point2.latitude, point2.longitude)) % 360.0f;
        if (computeHeading < 0.0f) {
            return computeHeading + 360.0f;
        }
        return computeHeading;
    }

    @Override
    public List<FollowState> getFollowStates() {
        // Returns the live list, so callers' changes act directly on the route.
        return points;
    }

    @Override
    public int getPointCount() {
        return points.size();
    }

    @Override
    public void setListener(ZoomController zoomToPointController) {

        listener = zoomToPointController;
    }

    /**
     * Returns the tag of the selected marker, which may be a route point or an anchor, or null
     * when nothing is selected.
     */
    @Override
    public FollowState getHomePoint() {
        if (selectedMarker == null) {
            return null;
        }
        return (FollowState) selectedMarker.getTag();
    }

    /**
     * Sums the distances between consecutive route markers; the leg from the line start is not
     * included. With 0 or 1 markers the result is 0, and the branch for 2 markers gives the same
     * value as the loop would.
     */
    @Override
    public float getTotalDistance() {
        if (markers.size() == 2) {
            return (float) GoogleGeoUtil.distanceOf(markers.get(0).getPosition(), markers.get(1).getPosition()).getDistance();
        } else if (markers.size() <= 2) {
            return 0.0f;
        } else {
            float totalDistance = 0.0f;
            for (int index = 0; index < markers.size(); index++) {
                if (index != 0) {
                    totalDistance = (totalDistance + ((float) GoogleGeoUtil.distanceOf(markers.get(index - 1).getPosition(), markers.get(index).getPosition()).getDistance()));
                }
            }
            return totalDistance;
        }
    }

    /**
     * Returns true as soon as any route marker is more than 1000 m from the range center. An empty
     * route gives false.
     */
    @Override
    public boolean isEditing() {
        for (Marker marker : markers) {
            locationProvider.getRangeCenter();
            float vincenty = (float) GoogleGeoUtil.distanceOf(marker.getPosition(), locationProvider.getRangeCenter()).getDistance();
            if (vincenty > 1000.0f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void detachListeners() {
        map.setOnMapClickListener(null);
        clearMarkerClickListener();
        map.setOnMarkerDragListener(null);
    }

    /**
     * Registers this object for map clicks, marker clicks and marker drags.
     */
    @Override
    public void attachListeners() {
        registerMapListeners();
    }

    @Override
    public boolean onMarkerClick(Marker newSelected) {

        // A disabled layer, or a marker without a tag, consumes the click and changes nothing.
        // Returning true stops the map's default marker-click behavior.
        if (!isEnabled()) return true;
        FollowState tracker = (FollowState) newSelected.getTag();
        if (tracker == null) return true;

        if (selectedMarker != null) {
            // Compares the tag objects by reference. Clicking the selected marker again deselects
            // it and leaves selectedMarker null.
            if (selectedMarker.getTag() == newSelected.getTag()) {
                // Toggle: close current selection
                tracker.selected = false;
                selectedMarker = null;
                refreshMarkerIcon(newSelected, tracker, false);
                refreshLinkedMarkers(tracker, false);
            } else {
                // Deselect old, select new
                FollowState old = (FollowState) selectedMarker.getTag();
                old.selected = false;
                refreshMarkerIcon(selectedMarker, old, false);
                refreshLinkedMarkers(old, false);

                selectedMarker = newSelected;
                tracker.selected = true;
                refreshMarkerIcon(newSelected, tracker, false);
                refreshLinkedMarkers(tracker, true);
            }
        } else {
            selectedMarker = newSelected;
            tracker.selected = true;
            refreshMarkerIcon(newSelected, tracker, false);
            refreshLinkedMarkers(tracker, true);
        }


        // Reports the new selection state to the listener, then restores appended so later plain
        // clicks report true.
        listener.animateTo(tracker.selected, tracker.altitude, tracker, appended);
        appended =true;

        return true;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (listener == null) return;
        Rect bounds = listener.getBounds();
        LatLng latLng = marker.getPosition();
        Point p = map.getProjection().toScreenLocation(latLng);
        int left = bounds.left;
        int x = p.x;
    }

    /**
     * Only draggable anchors reach this point. The anchor gets its normal icon back, is flagged as
     * moved and stores its new position. Each route point linked to it is re-aimed toward that
     * position, using the shared index of points and markers to find its marker.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        int icon = R.drawable.x8_img_ai_line_inreterst_max1;
        FollowState tag = (FollowState) marker.getTag();
        BitmapDescriptor mk = this.iconFactory.interestStateIcon(this.context, icon, tag.altitude, tag.index, false, false);
        marker.setIcon(mk);
        FollowState point = (FollowState) marker.getTag();
        point.moved = true;
        point.latitude = marker.getPosition().latitude;
        point.longitude = marker.getPosition().longitude;
        int index = 0;
        for (FollowState iter : this.points) {
            FollowState parent = iter.parent;
            if (!(parent == null || point != parent)) {
                iter.setAngle(computeBearing(iter, point));
                refreshMarkerIcon(this.markers.get(index), iter, false);
            }
            index++;
        }
    }

    /**
     * Shows the highlighted anchor icon while the drag is in progress.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        BitmapDescriptor mk = this.iconFactory.interestStateIcon(this.context, R.drawable.x8_img_ai_line_inreterst_max2, ((FollowState) marker.getTag()).altitude, ((FollowState) marker.getTag()).index, true, false);
        marker.setIcon(mk);
    }

    /**
     * Replaces the route with copies of the given states. Each copy keeps only altitude, position
     * and actionType, is numbered from 1 and is not linked to any anchor. Heading markers and
     * anchors are not touched.
     */
    @Override
    public void setPoints(List<FollowState> followStateList) {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }

        for (int i = 0; i < followStateList.size(); i++) {
            FollowState point = new FollowState();
            int imgStyle = R.drawable.x8_ai_line_point_no_angle1;
            if (followStateList.get(i).mode == 0) {//无指向
                imgStyle = R.drawable.x8_ai_line_point_no_angle1;
            } else {
                imgStyle = R.drawable.x8_ai_line_point_with_angle1;
            }
            // markers was cleared above, so markers.size() + 1 equals i + 1 here.
            BitmapDescriptor mk = iconFactory.numberIcon(context, imgStyle, markers.size() + 1);
            point.altitude = followStateList.get(i).altitude;
            point.index = i + 1;
            LatLng latLng = new LatLng(followStateList.get(i).latitude, followStateList.get(i).longitude);

            Marker mapMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(mk)
                    .anchor(0.5f, 0.5f)
                    .draggable(false));

            point.longitude = latLng.longitude;
            point.latitude = latLng.latitude;
            mapMarker.setFlat(true);
            mapMarker.setTag(point);
            markers.add(mapMarker);


            point.distance = 0;
            point.actionType = followStateList.get(i).actionType;
            // Reuses existing entries in place, then the subList call drops the surplus. For
            // example, 5 old points and a list of 3 overwrite entries 0 to 2 and remove entries 3
            // and 4.
            if (i < points.size()) {
                points.set(i, point);
            } else {
                points.add(point);
            }
        }
        points.subList(followStateList.size(), points.size()).clear();
        if (followStateList.size() > 0) {
            // Redraws with no line start, so the first polyline holds only the first marker.
            redrawPolylines(null);
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        onMapTapped(latLng);
    }

    @Override
    public boolean isRunning() {
        // Returns true when at least one route point is linked to an anchor.
        for (FollowState point : points) {
            if (point.parent != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<FollowState> getPoints() {
        // A new list in anchor order. The FollowState objects in it are the same ones the markers
        // carry.
        List<FollowState> points = new ArrayList<FollowState>();
        for (int i = 0; i < anchorMarkers.size(); i++) {
            points.add((FollowState) anchorMarkers.get(i).getTag());
        }
        return points;
    }

    /**
     * Builds a draggable anchor from the POI fields of the device point and numbers it after the
     * existing anchors.
     */
    public void addWaypoint(AckGetGalbeVanPoint ackGetGalbeVanPoint) {
        FollowState followPoint = new FollowState();
        followPoint.poiCenter = true;
        followPoint.poi = true;
        followPoint.index = anchorMarkers.size() + 1;
        followPoint.altitude = (float) ackGetGalbeVanPoint.getAltitudePoi();
        followPoint.latitude = ackGetGalbeVanPoint.getLatitudePoi();
        followPoint.longitude = ackGetGalbeVanPoint.getLongitudePoi();
        LatLng latLng = new LatLng(followPoint.latitude, followPoint.longitude);

        Marker createWaypointMarker = createWaypointMarker(latLng, followPoint.altitude, followPoint);
        createWaypointMarker.setTag(followPoint);
        createWaypointMarker.setDraggable(true);
        anchorMarkers.add(createWaypointMarker);

    }

    /**
     * The caller sets the tag. An anchor of (0.5, 1.0) pins the icon's bottom center to the
     * position.
     */
    public Marker createWaypointMarker(LatLng latLng, float altitude, FollowState point) {
        int imgStyle = R.drawable.x8_img_ai_line_inreterst_max1;
        BitmapDescriptor icon = iconFactory.interestIcon(context, imgStyle, altitude, point.index);

        Marker marker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .anchor(0.5f, 1.0f)
                .draggable(false));


        marker.setFlat(true);
        return marker;
    }

    /**
     * Follows the same checks as tryAddPoint but adds a non-follow point facing heading. Nothing
     * happens, with no message, when the provider has no line start.
     */
    public void addPointWithHeading(LatLng latLng, float altitude,float heading) {
        if (!isFull()) {
            if (locationProvider.getLineStart() != null) {
                LatLng targetPoint = locationProvider.getLineStart();
                // mDis is the distance to the range center minus 1000. At 950 m it is -50 and the
                // point is accepted; at 1200 m it is 200 and a toast is shown.
                float mDis = (float) GoogleGeoUtil.distanceOf(latLng, locationProvider.getRangeCenter()).getDistance() - 1000.0f;
                if (mDis <= 0.0f) {
                    if (isFarEnough(latLng)) {
                        appendPoint(latLng, (float) GoogleGeoUtil.distanceOf(latLng, targetPoint).getDistance(), locationProvider.getLineStart(), false,heading);
                        // The altitude is written after appendPoint has already drawn the icon and
                        // called onMarkerClick, so those used the altitude that appendPoint chose.
                        points.get(points.size() - 1).altitude = altitude;
                    } else {
                        String message = String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), DistanceFormatter.format(10.0f, 0, true));
                        X8ToastUtil.showToast(context, message, Toast.LENGTH_SHORT);
                    }
                } else {
                    String message = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.format(1000.0f, 0, true));
                    X8ToastUtil.showToast(context, message, Toast.LENGTH_SHORT);
                }
            }

        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Adds a follow point after three checks: the count is below the cap, the point is within 1000
     * m of the range center and it is more than 10 m from every other point. Without a line start,
     * the range check is skipped, the stored distance is 100 and a point that is too close is
     * dropped without a toast.
     */
    public void tryAddPoint(LatLng latLng) {
        if (!isFull()) {
            if (locationProvider.getLineStart() != null) {
                LatLng targetPoint = locationProvider.getLineStart();
                float mDis = (float) GoogleGeoUtil.distanceOf(latLng, locationProvider.getRangeCenter()).getDistance() - 1000.0f;
                if (mDis <= 0.0f) {
                    if (isFarEnough(latLng)) {
                        appendPoint(latLng, (float) GoogleGeoUtil.distanceOf(latLng, targetPoint).getDistance(), locationProvider.getLineStart(), true,-1f);
                    } else {
                        String message = String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), DistanceFormatter.format(10.0f, 0, true));
                        X8ToastUtil.showToast(context, message, Toast.LENGTH_SHORT);
                    }
                } else {
                    String message = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.format(1000.0f, 0, true));
                    X8ToastUtil.showToast(context, message, Toast.LENGTH_SHORT);
                }
            } else {
                if (isFarEnough(latLng)) {
                    appendPoint(latLng, 100f, null, true,-1.0f);
                }
            }

        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }

    }

    public void onMapTapped(LatLng latLng) {
        // Taps are ignored while the layer is hidden.
        if (!isVisible()) return;
        tryAddPoint(latLng);
    }

    // 重置引用点
    public void clearParent(FollowState parent) {
        // Unlinking here does not redraw the marker; callers such as onModeChanged redraw it
        // afterwards.
        parent.parent = null;
    }

    /**
     * Sets the selected flag of the anchor linked to a follow point and redraws it. It stops after
     * the first match and does nothing for unlinked points.
     */
    public void updateLinkedMarker(FollowState followState, boolean selected) {
        if (followState.poi && followState.parent != null) {
            for (Marker anchorMarker : this.anchorMarkers) {
                FollowState followState2 = (FollowState) anchorMarker.getTag();
                if (followState.parent == followState2) {
                    followState2.selected = selected;
                    refreshMarkerIcon(anchorMarker, followState2, false);
                    return;
                }
            }
        }
    }

    @Override
    public float distanceBetween(FollowState start, FollowState end) {
        return (float) GoogleGeoUtil.distanceOf(new LatLng(start.latitude, start.longitude), new LatLng(end.latitude, end.longitude)).getDistance();
    }

    /**
     * The start point's mode decides the pair. Mode 0 adds none. Mode 2 turns the end point to
     * face away from the start and uses that heading for both markers. Mode 1 blends the two
     * angles over the end point's curveSteps, and any other mode leaves both headings at 0. The
     * pair is appended at the end of curveMarkers.
     */
    public void addCurveBetween(Marker start, Marker end) {
        LatLng[] curvePoints = null;
        FollowState followStateFrom = (FollowState) start.getTag();
        FollowState followStateTo = (FollowState) end.getTag();
        //cornering
        if (followStateFrom.mode == 0) {
            return;
        }

        curvePoints = CurveMath.splitSegment(start.getPosition(), end.getPosition(), 3);
        float[] curveAngles = new float[2];
        if (followStateFrom.mode == 2) {
            followStateTo.angle = computeBearing(followStateFrom, followStateTo);
            curveAngles[0] = followStateTo.angle;
            curveAngles[1] = followStateTo.angle;
        } else if (followStateFrom.mode == 1) {
            curveAngles = CurveMath.blendAngles(followStateFrom.angle, followStateTo.angle, followStateTo.curveSteps);
        }
        for (int i = 0; i < curvePoints.length; i++) {
            FollowState follow = new FollowState();
            follow.selected = true;
            follow.setAngle(curveAngles[i]);

            BitmapDescriptor tempIcon = this.iconFactory.curveIcon(this.context, R.drawable.x8_ai_line_point_small1, follow.angle, true);
            Marker tempMarker = this.map.addMarker(new MarkerOptions().position(curvePoints[i]).icon(tempIcon).anchor(0.5f, 0.5f).draggable(false));
            tempMarker.setTag(follow);
            tempMarker.setFlat(true);
            this.curveMarkers.add(tempMarker);

        }
    }

    /**
     * Always appends a pair, whatever the mode, with both markers facing the end point's heading.
     */
    public void addCurveSegment(Marker start, Marker end) {
        FollowState followStateTo = (FollowState) end.getTag();
        LatLng[] curvePoints = CurveMath.splitSegment(start.getPosition(), end.getPosition(), 3);
        float[] curveAngles = new float[2];
        curveAngles[0] = followStateTo.angle;
        curveAngles[1] = followStateTo.angle;
        for (int i = 0; i < curvePoints.length; i++) {
            FollowState follow = new FollowState();
            follow.selected = true;
            follow.setAngle(curveAngles[i]);

            BitmapDescriptor tempIcon = this.iconFactory.curveIcon(this.context, R.drawable.x8_ai_line_point_small1, follow.angle, true);
            Marker tempMarker = this.map.addMarker(new MarkerOptions().position(curvePoints[i]).icon(tempIcon).anchor(0.5f, 0.5f).draggable(false));
            tempMarker.setTag(follow);
            tempMarker.setFlat(true);
            this.curveMarkers.add(tempMarker);
        }
    }

    /**
     * The new point is numbered after the existing markers. Its mode comes from the listener's
     * current index, so the listener must be set. The polylines are redrawn from prev, the
     * listener receives the new count and a heading pair is added for the new leg. Finally the
     * point is selected.
     */
    public void appendPoint(LatLng latLng, float distance, LatLng prev, boolean isFollow, float droneHeading) {
        FollowState point = new FollowState();
        point.index = markers.size() + 1;

        float altitude = DroneManager.getInstance().getFlightState().getHeight();//初始默认30m
        // The first point takes the drone height with a floor of 30, and later points copy the
        // previous point's altitude. For example, a height of 12.3 gives 30 and 45.6 rounds to 46.
        if (altitude < 30.0f) {
            altitude = 30.0f;
        }
        if (markers.size() != 0) {//新增标点，采用上个标点的高度
            altitude = ((FollowState) markers.get(markers.size() - 1).getTag()).altitude;
        }
        point.mode = listener.getCurrentIndex();
        altitude = Math.round(altitude);
        Marker m = createMarkerForPoint(isFollow, latLng, point, altitude, droneHeading);
        point.longitude = latLng.longitude;
        point.latitude = latLng.latitude;
        point.altitude = altitude;
        m.setTag(point);
        markers.add(m);
        point.distance = distance;
        points.add(point);
        redrawPolylines(prev);
        listener.setIndex(markers.size());
        appended = false;

        if (isFollow) {
            if (markers.size() > 1) {
                // Follow points get a heading pair only while the listener reports mode 2.
                // Non-follow points always go through addCurveBetween, which checks the start
                // point's mode itself.
                if (listener.getCurrentIndex() == 2) {
                    int lastIndex = markers.size();
                    addCurveWithMode(markers.get(lastIndex - 2), markers.get(lastIndex - 1));
                }
            }
        } else {
            if (markers.size() > 1) {
                int lastIndex = markers.size();
                addCurveBetween(markers.get(lastIndex - 2), markers.get(lastIndex - 1));
            }
        }
        // Deselects any previous marker and selects the new one, passing appended = false to the
        // listener.
        onMarkerClick(m);
    }

    /**
     * Runs only while no point is marked current. It moves the first polyline so it runs from the
     * provider's current line start to the first marker.
     */
    public void updateFirstPolyline() {
        if (markers != null && selectedIndex == -1 && polylines != null && polylines.size() > 0) {
            Polyline polyline = polylines.get(0);
            List<LatLng> list = new ArrayList<>();
            list.add(locationProvider.getLineStart());
            list.add(markers.get(0).getPosition());
            polyline.setPoints(list);
        }
    }

    /**
     * Style 0, 1 or 2 picks the drawable for both markers of a pair. Both icons take the selected
     * flag of marker2.
     */
    public void setCurveIcons(Marker marker1, Marker marker2, float f, int curveIconType) {
        BitmapDescriptor mk;
        int picture = 0;
        if (curveIconType == 0) {
            picture = R.drawable.x8_ai_line_point_small1;
        } else if (curveIconType == 1) {
            picture = R.drawable.x8_ai_line_point_small3;
        } else if (curveIconType == 2) {
            picture = R.drawable.x8_ai_line_point_small2;
        }

        mk = iconFactory.curveIcon(context, picture, f, ((FollowState) marker2.getTag()).selected);
        marker1.setIcon(mk);
        marker1.setAnchor(0.5f, 0.5f);
        mk = iconFactory.curveIcon(context, picture, f, ((FollowState) marker2.getTag()).selected);
        marker2.setIcon(mk);
        marker2.setAnchor(0.5f, 0.5f);
    }

    /**
     * Anchors are left untouched. The action badge is drawn only when selected is true and the
     * shared preference isExecuteCurveProcess is false; -1 means no badge. Linked points also show
     * their parent anchor's number.
     */
    public void updateMarkerStyle(Marker marker, FollowState followState, boolean selected) {
        BitmapDescriptor mk;
        if (!followState.poiCenter) {
            if (followState.parent != null) {
                int icon = R.drawable.x8_ai_line_point_with_angle2;
                if (followState.mode == 0) {//无指向
                    icon = R.drawable.x8_ai_line_point_with_angle2;
                } else {
                    icon = R.drawable.x8_ai_line_point_with_angle2;
                }

                int actionIcon = -1;
                if (SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false)) {
                    actionIcon = -1;
                } else if (!selected) {
                    actionIcon = -1;
                } else {
                    actionIcon = actionIconRes(followState.actionType);
                }

                mk = iconFactory.linkedActionIcon(context, actionIcon, icon, followState.altitude, followState.index, followState.parent.index, followState.angle, followState.selected, false);
                marker.setIcon(mk);
                marker.setAnchor(0.5f, 0.6846361f);
            } else {
                int icon;
                if (followState.mode == 0) {//无指向
                    icon = R.drawable.x8_ai_line_point_no_angle2;
                } else {
                    icon = R.drawable.x8_ai_line_point_with_angle2;
                }
                int actionIcon = -1;
                if (SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false)) {
                    actionIcon = -1;
                } else if (!selected) {
                    actionIcon = -1;
                } else {
                    actionIcon = actionIconRes(followState.actionType);
                }
                mk = iconFactory.actionIcon(context, actionIcon, icon, followState.altitude, followState.index, followState.angle, followState.selected, false);
                marker.setIcon(mk);
                marker.setAnchor(0.5f, 0.7962384f);
            }

        }
    }

    /**
     * Maps action codes -1 to 6 to badge drawables. -1 means no badge, and any other unknown code
     * returns 0.
     */
    public int actionIconRes(int actionType) {
        int actionRes = -1;
        switch (actionType) {
            case -1:
                actionRes = -1;
                break;
            case 0:
                actionRes = R.drawable.x8_img_ai_line_action_na1;
                break;
            case 1:
                actionRes = R.drawable.x8_img_ai_line_action_hover1;
                break;
            case 2:
                actionRes = R.drawable.x8_img_ai_line_action_record1;
                break;
            case 3:
                actionRes = R.drawable.x8_img_ai_line_action_4x_slow1;
                break;
            case 4:
                actionRes = R.drawable.x8_img_ai_line_action_one_photo1;
                break;
            case 5:
                actionRes = R.drawable.x8_img_ai_line_action_5s_photo1;
                break;
            case 6:
                actionRes = R.drawable.x8_img_ai_line_action_three_photo1;
                break;
            default:
                actionRes = 0;
                break;
        }

        return actionRes;
    }

    // Removes the last point, or the selected point when shouldDelete is set
    private void handleDeleteAction(boolean shouldDelete, LatLng currentPosition) {
        // To remove the last point, it is made the selected marker because removeAt deletes
        // whatever is selected. Any previous selection flag is cleared first. The incoming heading
        // pair goes, then the point, and the new last point is selected.
        if (!shouldDelete) {
            if (this.markers.size() == 0) {
                return;
            }
            if (this.selectedMarker != null) {
                ((FollowState) this.selectedMarker.getTag()).selected = false;
            }
            Marker lastMarker = this.markers.get(this.markers.size() - 1);
            this.selectedMarker = lastMarker;
            removeCurveFor(lastMarker);
            removeAt(currentPosition);
            if (markers.size() > 0) {
                onMarkerClick(this.markers.get(this.markers.size() - 1));
            }
        } else if (this.selectedMarker != null) {
            FollowState state = (FollowState) this.selectedMarker.getTag();
            if (state.poiCenter) {//兴趣点
                removeSelectedPoint();
            } else {
                // For a route point, its anchor highlight is dropped and its heading pairs are
                // removed. After removeAt, the last point is selected. A mode 0 point also
                // triggers a full rebuild of the linked-leg pairs.
                if (state.parent != null) {
                    refreshLinkedMarkers(state, false);
                }
                removeCurveAround(state);
                removeAt(currentPosition);
                if (markers.size() > 0) {
                    onMarkerClick(this.markers.get(this.markers.size() - 1));
                }
                if (state.mode == 0) {//无指向
                    rebuildPoiCurves();
                }
            }

        }
    }

    /**
     * Requires the selected marker to be an anchor. Route points linked to it are unlinked, it is
     * removed, and the remaining anchors are renumbered from 1. The selection is cleared, the lock
     * is updated, and every route point is redrawn so its parent-number label matches the new
     * anchor numbers.
     */
    public void removeSelectedPoint() {
        FollowState state = (FollowState) this.selectedMarker.getTag();
        int index = 0;
        for (FollowState iter : this.points) {
            FollowState parent = (FollowState) iter.parent;
            if (!(parent == null || state != parent)) {
                iter.parent = null;
                // Relies on points and markers sharing indices.
                refreshMarkerIcon((Marker) this.markers.get(index), iter, false);
            }
            index++;
        }
        this.anchorMarkers.remove(this.selectedMarker);
        this.selectedMarker.remove();
        index = 0;
        for (Marker iter2 : this.anchorMarkers) {
            index++;
            FollowState nextAnchor = (FollowState) iter2.getTag();
            nextAnchor.index = index;
            refreshMarkerIcon(iter2, nextAnchor, false);
        }
        this.selectedMarker = null;
        if (listener != null) {
            listener.setLocked(anchorMarkers.size() < maxPoints);
        }

        int j = 0;
        while (true) {
            if (j < points.size()) {
                FollowState point2 = points.get(j);

                refreshMarkerIcon(markers.get(j), point2, false);
                j++;
            } else {
                break;
            }
        }
    }

    /**
     * Acts only on mode 2 points that have pairs. For the last point, its incoming pair at
     * (index-2)*2 is removed. For the first point, pair 0 and 1 is removed. For a middle point,
     * its outgoing and incoming pairs are removed, and one new pair joining its neighbours is
     * inserted where the incoming pair was.
     */
    public void removeCurveAround(FollowState target) {

        if (curveMarkers != null && curveMarkers.size() > 0 && target.mode == 2) {
            if (target.index == markers.size()) {
                int index2 = (((target.index - 1) - 1) * 2);
                if (curveMarkers.size() < index2 + 1) return;
                Marker marker = curveMarkers.get(index2);
                Marker marker2 = curveMarkers.get(index2 + 1);
                marker.remove();
                marker2.remove();
                curveMarkers.remove(marker);
                curveMarkers.remove(marker2);
            } else {
                if (target.index == 1) {
                    Marker marker = curveMarkers.get(0);
                    Marker marker2 = curveMarkers.get(1);
                    marker.remove();
                    marker2.remove();
                    curveMarkers.remove(marker);
                    curveMarkers.remove(marker2);
                } else {
                    int index2 = ((target.index - 1) * 2);
                    if (curveMarkers.size() < index2 + 1) return;
                    Marker marker = curveMarkers.get(index2);
                    Marker marker2 = curveMarkers.get(index2 + 1);
                    marker.remove();
                    marker2.remove();
                    curveMarkers.remove(marker);
                    curveMarkers.remove(marker2);

                    // Removing the outgoing pair first leaves lower positions unchanged, so index3
                    // is still valid. For target.index 3, pairs 4,5 and then 2,3 go, and a new
                    // pair between markers 1 and 3 is inserted at 2. The target's marker is still
                    // in markers here, because removeAt runs afterwards.
                    int index3 = ((target.index - 1) - 1) * 2;
                    Marker prevMarker = curveMarkers.get(index3);
                    Marker nextMarker = curveMarkers.get(index3 + 1);
                    prevMarker.remove();
                    nextMarker.remove();
                    curveMarkers.remove(prevMarker);
                    curveMarkers.remove(nextMarker);

                    addCurveBetweenAt(markers.get(target.index - 2), markers.get(target.index), index3);
                }
            }

        }

    }

    /**
     * Modes 1 and 2 get a heading icon and any other mode gets a plain one. The selected flag
     * picks the drawable variant, and high is passed on to the icon factory.
     */
    public void updateMarkerIcon(Marker marker, FollowState tracker, boolean high) {
        BitmapDescriptor mk;
        if (tracker.mode == 1 || tracker.mode == 2) {
            if (tracker.selected) {
                mk = iconFactory.angleIcon(context, R.drawable.x8_ai_line_point_with_angle2, tracker.altitude, tracker.index, tracker.angle, tracker.selected, high);
            } else {
                mk = iconFactory.angleIcon(context, R.drawable.x8_ai_line_point_with_angle1, tracker.altitude, tracker.index, tracker.angle, tracker.selected, high);
            }

        } else {
            if (tracker.selected) {
                mk = iconFactory.pointIcon(context, R.drawable.x8_ai_line_point_no_angle2, tracker.altitude, tracker.index, tracker.selected, high);
            } else {
                mk = iconFactory.pointIcon(context, R.drawable.x8_ai_line_point_no_angle1, tracker.altitude, tracker.index, tracker.selected, high);
            }

        }
        marker.setIcon(mk);
        marker.setAnchor(0.5f, 0.64285713f);

    }

    /**
     * For an anchor, every route point linked to it is redrawn. For a linked follow point, only
     * its anchor is redrawn. Points whose poi flag is false are skipped.
     */
    public void refreshLinkedMarkers(FollowState tracker, boolean selected) {
        if (tracker.poi) {
            if (tracker.poiCenter) {
                for (Marker marker2 : this.markers) {
                    FollowState followState2 = (FollowState) marker2.getTag();
                    if (followState2.parent == tracker) {
                        refreshMarkerIcon(marker2, followState2, selected);
                    }
                }
            } else if (tracker.parent != null) {
                for (Marker marker3 : this.anchorMarkers) {
                    FollowState followState3 = (FollowState) marker3.getTag();
                    if (tracker.parent == followState3) {
                        refreshMarkerIcon(marker3, followState3, selected);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The selected argument is the highlight passed to the icon factory, while tracker.selected
     * picks the drawable. Follow points without a parent, and non-follow points, fall through to
     * updateMarkerIcon.
     */
    public void refreshMarkerIcon(Marker marker, FollowState tracker, boolean selected) {
        if (tracker.poi) {
            if (tracker.poiCenter) {//兴趣点
                int icon = R.drawable.x8_img_ai_line_inreterst_max1;
                icon = tracker.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
                BitmapDescriptor mk = iconFactory.interestStateIcon(context, icon, tracker.altitude, tracker.index, tracker.selected, selected);
                marker.setIcon(mk);
                marker.setAnchor(0.5f, 0.73802954f);
            } else if (tracker.parent != null) {
                int icon;
                if (tracker.selected) {
                    icon = R.drawable.x8_ai_line_point_with_angle2;
                } else {
                    icon = R.drawable.x8_ai_line_point_with_angle1;
                }
                BitmapDescriptor mk2 = iconFactory.linkedAngleIcon(context, icon, tracker.altitude, tracker.index, tracker.parent.index, tracker.angle, tracker.selected, selected);
                marker.setIcon(mk2);
                marker.setAnchor(0.5f, 0.5f);
            } else {
                updateMarkerIcon(marker, tracker, selected);
            }
        } else {
            updateMarkerIcon(marker, tracker, selected);
        }
    }

    // Sets the point's icon; when running is set, unselected points get the run icons
    public void applyMarkerIcon(Marker marker, FollowState point, boolean highlight, boolean running) {
        // Anchors ignore highlight and running and go through refreshMarkerIcon. For the other
        // points, a selected point takes its selected drawable even while running, and linked
        // points are anchored at their center.
        float anchorY = 0.64285713f;
        if (point.poi) {
            if (point.poiCenter) {
                refreshMarkerIcon(marker, point, false);
            } else if (point.mode == 0) {
                FollowState parent = point.parent;
                BitmapDescriptor mk;
                if (parent != null) {
                    int icon = point.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    mk = iconFactory.linkedAngleIcon(context, icon, point.altitude, point.index, parent.index, point.angle, point.selected, highlight);
                    anchorY = 0.5f;
                } else {
                    int icon = point.selected ? R.drawable.x8_ai_line_point_no_angle2
                            : running ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
                    mk = iconFactory.pointIcon(context, icon, point.altitude, point.index, point.selected, highlight);
                    marker.setIcon(mk);
                    marker.setAnchor(0.5f, 0.64285713f);
                }
                marker.setIcon(mk);
                marker.setAnchor(0.5f, anchorY);
            } else {
                FollowState parent = point.parent;
                BitmapDescriptor mk;
                if (parent != null) {
                    int icon = point.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    mk = iconFactory.linkedAngleIcon(context, icon, point.altitude, point.index, parent.index, point.angle, point.selected, highlight);
                    anchorY = 0.5f;
                } else {
                    int icon = point.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    mk = iconFactory.angleIcon(context, icon, point.altitude, point.index, point.angle, point.selected, highlight);
                }
                marker.setIcon(mk);
                marker.setAnchor(0.5f, anchorY);
            }
        } else if (point.mode == 0) {
            int icon = point.selected ? R.drawable.x8_ai_line_point_no_angle2
                    : running ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
            marker.setIcon(iconFactory.pointIcon(context, icon, point.altitude, point.index, point.selected, highlight));
            marker.setAnchor(0.5f, 0.64285713f);
        } else {
            int icon = point.selected ? R.drawable.x8_ai_line_point_with_angle2
                    : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
            marker.setIcon(iconFactory.angleIcon(context, icon, point.altitude, point.index, point.angle, point.selected, highlight));
            marker.setAnchor(0.5f, 0.64285713f);
        }
    }

    /**
     * Requires s1.parent to be non-null. The first anchor with exactly equal latitude and
     * longitude gives its index to the parent object. Without a match, the parent keeps its old
     * index.
     */
    public void updateFollowStateAfterLoad(FollowState s1,List<FollowState> poiPoints) {
        for (FollowState info : poiPoints) {
            if (s1.parent.latitude == info.latitude) {
                if (s1.parent.longitude == info.longitude) {
                    s1.parent.index = info.index;
                    return;
                }
            }
        }
    }

    // Index of the first entry in check with the same POI position and altitude, or -1
    public int indexOfMatching(AckGetGalbeVanPoint ackGetGalbeVanPoint, List<AckGetGalbeVanPoint> check) {
        // index is incremented before each comparison, so a match on the first entry returns 0.
        int index=-1;
        boolean hasEqual = false;
        for (AckGetGalbeVanPoint info : check) {
            index++;
            if (ackGetGalbeVanPoint.getLongitudePoi() == info.getLongitudePoi() && 
                    ackGetGalbeVanPoint.getLatitudePoi() == info.getLatitudePoi() && 
                    ackGetGalbeVanPoint.getAltitudePoi() == info.getAltitudePoi()) {
                hasEqual = true;
                break;
            }
        }
        return hasEqual ? index : -1;
    }


    /**
     * The selection is dropped only when it is an anchor, so a selected route point stays
     * selected.
     */
    public void clearAnchorMarkers() {
        Marker marker = this.selectedMarker;
        if (marker != null) {
            FollowState tag = (FollowState) marker.getTag();
            if (tag.poiCenter) {
                this.selectedMarker = null;
            }
        }
        for (Marker marker2 : this.anchorMarkers) {
            marker2.remove();
        }
        this.anchorMarkers.clear();
    }

    /**
     * Route, anchor and heading markers are only dropped from the lists here. removeAllMarkers
     * takes them off the map first.
     */
    public void clearAllOverlays() {
        if (this.polylines != null) {
            for (Polyline polyline : this.polylines) {
                polyline.remove();
            }
        }
        if(circle!=null){
            circle.remove();
            circle=null;
        }
        this.polylines.clear();
        this.markers.clear();
        this.points.clear();
        this.anchorMarkers.clear();
        this.curveMarkers.clear();
        this.selectedMarker = null;
    }

    /**
     * Returns the 0-based position of target among the linked route points, counting from marker
     * 1. For example, if only markers 1 and 3 are linked, target marker 3 gives 1. If target is
     * not found, the result is the number of linked points minus one, so -1 when none are linked.
     */
    public int indexOfPoint(FollowState target) {
        int index = -1;
        for (int i = 1; i < this.markers.size(); i++) {
            FollowState point = (FollowState) this.markers.get(i).getTag();
            if (point.parent != null) {
                index++;
                if (target == point) {
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Builds one dashed polyline per marker: polyline 0 runs from point to marker 0, and polyline
     * i runs from marker i-1 to marker i. With a null point, polyline 0 holds only marker 0.
     * Nothing is redrawn when locationProvider is null.
     */
    public void redrawPolylines(LatLng point) {
        LatLng latLng;
        if (locationProvider != null) {
            if (polylines != null) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            }
            PolylineOptions options;
            for (int i = 0; i < markers.size(); i++) {
                options = new PolylineOptions();
                if (i == 0) {
                    if (point != null) {
                        options.add(point);
                    }
                    latLng = markers.get(i).getPosition();
                    options.add(latLng);
                } else {
                    options.add(this.markers.get(i - 1).getPosition());
                    latLng = this.markers.get(i).getPosition();
                    options.add(latLng);
                }

                options.color(this.context.getResources().getColor(colorDefault)).zIndex(3.0f);
                options.width(4.0f);
                Polyline polyline = this.map.addPolyline(options);
                polyline.setPattern(MapLayerBase.PATTERN_ITEMS);
                try {
                    this.polylines.add(polyline);
                } catch (Exception ignored) {
                }

            }

        }
    }


    /**
     * Removes the pair on the leg ending at target. Target index 4 gives i = 3 and removes the
     * pair at positions 4 and 5, while the first point has none.
     */
    public void removeCurveFor(Marker target) {
        if (this.curveMarkers.size() > 0) {
            int i = ((FollowState) target.getTag()).index - 1;
            if (i == 0) {
                return;
            }
            int i3 = (i - 1) * 2;
            if (this.curveMarkers.size() > i3 + 1) {
                Marker first = this.curveMarkers.get(i3);
                first.remove();
                Marker second = this.curveMarkers.get(i3 + 1);
                second.remove();
                this.curveMarkers.remove(first);
                this.curveMarkers.remove(second);
            }
        }
    }

    /**
     * Turns the end point to face away from the start and sets its mode from the listener, which
     * must be set. Then it appends a pair facing that heading.
     */
    public void addCurveWithMode(Marker marker1, Marker marker2) {
        LatLng[] curvePath = null;
        FollowState tracker1 = (FollowState) marker1.getTag();
        FollowState tracker2 = (FollowState) marker2.getTag();

        curvePath = CurveMath.splitSegment(marker1.getPosition(), marker2.getPosition(), 3);
        tracker2.setAngle(computeBearing(tracker1, tracker2));

        tracker2.mode = listener.getCurrentIndex();
        float[] angles = new float[2];
        angles[0] = tracker2.angle;
        angles[1] = tracker2.angle;
        for (int i = 0; i < curvePath.length; i++) {
            FollowState follow = new FollowState();
            follow.selected = true;
            follow.setAngle(angles[i]);

            BitmapDescriptor mk = this.iconFactory.curveIcon(this.context, R.drawable.x8_ai_line_point_small1, follow.angle, true);
            Marker marker = this.map.addMarker(new MarkerOptions().position(curvePath[i]).icon(mk).anchor(0.5f, 0.5f).draggable(false));
            marker.setTag(follow);
            marker.setFlat(true);
            this.curveMarkers.add(marker);
        }
    }

    /**
     * Works like addCurveWithMode but inserts the pair at the given position, keeping the pair
     * order, and leaves the end point's mode unchanged.
     */
    public void addCurveBetweenAt(Marker startMarker,Marker endMarker,int index) {
        LatLng[] curvePoints = null;
        FollowState followStateFrom = (FollowState) startMarker.getTag();
        FollowState followstate2 = (FollowState) endMarker.getTag();


        curvePoints = CurveMath.splitSegment(startMarker.getPosition(), endMarker.getPosition(), 3);
        followstate2.setAngle(computeBearing(followStateFrom, followstate2));
        float[] curveAngles = new float[2];
        curveAngles[0] = followstate2.angle;
        curveAngles[1] = followstate2.angle;
        int i = 0;
        while (i < curvePoints.length) {
            FollowState follow = new FollowState();
            follow.selected = true;
            follow.setAngle(curveAngles[i]);

            BitmapDescriptor mk = iconFactory.curveIcon(context, R.drawable.x8_ai_line_point_small1, follow.angle, true);
            Marker curveMarker = map.addMarker(new MarkerOptions().position(curvePoints[i])
                    .icon(mk)
                    .anchor(0.5f, 0.5f)
                    .draggable(false));
            curveMarker.setTag(follow);
            curveMarker.setFlat(true);
            curveMarkers.add(index + i, curveMarker);
            i++;


        }
    }

    /**
     * Returns false if the point is within 10 m of any route point, 10 m included. Anchors are not
     * checked, and an empty route accepts any point.
     */
    public boolean isFarEnough(LatLng point) {
        if (points.size() < 1) {
            return true;
        }
        for (FollowState iter : this.points) {
            if (((float) GoogleGeoUtil.distanceOf(point, new LatLng(iter.latitude, iter.longitude)).getDistance()) <= 10.0f) {
                return false;
            }
        }
        return true;
    }


    /**
     * The caller sets the tag. In listener mode 0, a linked point is turned to face its parent and
     * unlinked points get a plain icon. In other modes, the stored angle is drawn.
     */
    public Marker createFollowStateMarker(FollowState point) {
        BitmapDescriptor mk;
        if (listener.getCurrentIndex() == 0) {
            if (point.parent != null) {
                point.setAngle(computeBearing(point, point.parent));
                int icon = R.drawable.x8_ai_line_point_with_angle1;
                mk = iconFactory.angleIcon(context, icon, point.altitude, point.index, point.angle, point.selected, false);
            } else {
                int icon = R.drawable.x8_ai_line_point_no_angle1;
                mk = iconFactory.pointIcon(context, icon, point.altitude, point.index, point.selected, false);
            }
        } else {
            int icon = R.drawable.x8_ai_line_point_with_angle1;
            mk = iconFactory.angleIcon(context, icon, point.altitude, point.index, point.angle, point.selected, false);
        }
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(point.latitude, point.longitude))
                .icon(mk)
                .anchor(0.5f, 0.64285713f)
                .draggable(false));
        marker.setFlat(true);
        return marker;
    }

    /**
     * The selected flag picks the drawable. The marker starts non-draggable, and showPath makes it
     * draggable afterwards.
     */
    public Marker createWaypointMarker(FollowState followPoint) {
        int imgStyle = R.drawable.x8_img_ai_line_inreterst_max1;
        if (followPoint.selected) {
            imgStyle = R.drawable.x8_img_ai_line_inreterst_max2;
        } else {
            imgStyle = R.drawable.x8_img_ai_line_inreterst_max1;
        }
        BitmapDescriptor mk = iconFactory.interestStateIcon(context, imgStyle, followPoint.altitude, followPoint.index, followPoint.selected, false);
        Marker anchorMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(followPoint.latitude, followPoint.longitude))
                .icon(mk)
                .anchor(0.5f, 0.73802954f)
                .draggable(false));
        anchorMarker.setFlat(true);
        return anchorMarker;
    }

    /**
     * A follow point gets a plain icon and no heading. A non-follow point stores droneHeading as
     * both its base and current angle. In both cases the poi flag is set to isFollow, so follow
     * points take part in anchor linking.
     */
    public Marker createMarkerForPoint(boolean isFollow, LatLng latLng, FollowState tracker, float altitude, float droneHeading) {
        BitmapDescriptor mk;
        float anchorX = 0.5f;
        if (isFollow) {
            mk = iconFactory.pointIcon(context, R.drawable.x8_ai_line_point_no_angle1, altitude, tracker.index, tracker.selected, false);
            tracker.altitude = altitude;
            tracker.poi = isFollow;
            anchorX = 0.64285713f;
        } else {
            tracker.baseAngle = droneHeading;
            tracker.angle = droneHeading;
            int icon = R.drawable.x8_ai_line_point_with_angle1;
            mk = iconFactory.angleIcon(context, icon, tracker.altitude, tracker.index, droneHeading, tracker.selected, false);
            tracker.altitude = altitude;
            tracker.poi = isFollow;
        }

        Marker marker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(mk)
                .anchor(0.5f, anchorX)
                .draggable(false));
        marker.setFlat(true);
        return marker;
    }

    /**
     * Returns a new polyline with the same vertices in the given color, dashed like those from
     * redrawPolylines. The caller removes the old one and stores the result.
     */
    public Polyline recolorPolyline(int index, Polyline polyline, int color) {
        PolylineOptions options = new PolylineOptions();
        options.addAll(polyline.getPoints());
        options.color(this.context.getResources().getColor(color)).zIndex(3.0f);
        options.width(4.0f);
        Polyline p = this.map.addPolyline(options);
        p.setPattern(MapLayerBase.PATTERN_ITEMS);
        return p;
    }

    public void clearMarkerClickListener() {
        this.map.setOnMarkerClickListener(null);
    }

    private void registerMapListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMarkerDragListener(this);
    }

    /**
     * Takes all route, anchor and heading markers off the map, then clearAllOverlays removes the
     * polylines and the circle and empties every list.
     */
    private void removeAllMarkers() {

        for (Marker point : markers) {
            point.remove();
        }

        for (Marker point : anchorMarkers) {
            point.remove();
        }

        for (Marker point : curveMarkers) {
            point.remove();
        }

        clearAllOverlays();
    }

    /**
     * Requires a selected route marker and a set listener. The first state whose position exactly
     * equals the marker's position is dropped from points. The marker is then removed, the
     * remaining points are renumbered from 1 and redrawn, and the polylines are rebuilt from
     * position. Finally the selection is cleared and the listener receives the new count.
     */
    public void removeAt(LatLng position) {
        FollowState toBeRemoved = null;
        for (FollowState iter : this.points) {
            LatLng markerPos = this.selectedMarker.getPosition();
            if (!(markerPos.longitude != iter.longitude || markerPos.latitude != iter.latitude)) {
                toBeRemoved = iter;
                break;
            }
        }

        if (toBeRemoved != null) {
            this.points.remove(toBeRemoved);
        }

        for (Marker iter2 : this.markers) {
            if (this.selectedMarker == iter2) {
                break;
            }
        }
        this.markers.remove(this.selectedMarker);
        this.selectedMarker.remove();
        int index = 0;
        for (Marker iter3 : this.markers) {
            index++;
            FollowState nextTracker = (FollowState) iter3.getTag();
            nextTracker.index = index;
            refreshMarkerIcon(iter3, nextTracker, false);
        }
        redrawPolylines(position);

        this.selectedMarker = null;

        listener.setIndex(markers.size());
    }
}
