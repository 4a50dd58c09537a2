package app.vellatro.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.briritor.app.x8s21.R;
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

import app.aircraft.DroneManager;
import app.flow.GestureTargetView;
import app.image.BearingHelper;
import app.image.GmsGeoUtils;
import app.map.marker.MapMarkerFactory;
import app.model3.AckGetGalbeVanPoint;
import app.model3.AckModeInfo;

import layer.AiLineLayer;
import layer.MapStyle;

import v6.CoordinateConverter;

import app.util.DistanceFormatter;

import follow.FollowState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VellaTroMapOverlay extends AiLineLayer implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener {

    /**
     * Upper bound on the number of waypoints; isMaxPoints compares it with pointData.size(), and
     * the lock state sent to the callback compares it with followMarkers.size().
     */
    private final int maxPoints = 99;
    /**
     * Receives selection, index, offset and lock updates and supplies the current heading mode; it
     * is set only by setListener and may be null until then.
     */
    private GestureTargetView callback;
    /**
     * Created on the first drawRangeCircle call and only re-centred afterwards; clearAllOverlays
     * removes it and resets it to null so the next call creates a new one.
     */
    private Circle rangeCircle;
    /**
     * FollowState of each waypoint in route order; every add path stores the same object as the
     * marker's tag, so edits made through either one are seen by both.
     */
    private List<FollowState> pointData;
    /**
     * Waypoint markers in route order; position i matches polyline i and waypoint number i+1 after
     * any renumbering.
     */
    private List<Marker> pointMarkers;
    /**
     * Points at either a waypoint marker or an interest-point marker, and is changed by
     * onMarkerClick and cleared by the removal paths.
     */
    private Marker selectedMarker;       // null = 未选中
    /**
     * Cleared by addPoint and addInterestPointAt just before their own onMarkerClick call, so the
     * callback sees false for a freshly added point; onMarkerClick sets it back to true after each
     * report.
     */
    private boolean isNewPoint;
    /**
     * Index into pointMarkers for selection driven by selectPointIndex, with -1 meaning none; it
     * is kept separately from selectedMarker and the two can disagree.
     */
    private int selectedIndex;
    /**
     * Interest-point markers; after deleteSelectedPoint their tag numbers are reset to position +
     * 1.
     */
    private List<Marker> followMarkers;
    // 每段航线两个方向箭头，按航段成对存放
    private List<Marker> curveMarkers;
    private Context context;
    private GoogleMap map;
    /**
     * Supplies the aircraft and home positions used for the first polyline and for the distance
     * checks.
     */
    private FlightMarkerManager positionSource;
    private MapMarkerFactory iconFactory;

    /**
     * Only builds empty state; no map listener is attached until registerListeners is called.
     */
    public VellaTroMapOverlay(Context context, GoogleMap map,
                             FlightMarkerManager positionSource) {
        pointData = new ArrayList<>();
        pointMarkers = new ArrayList<>();
        selectedMarker = null;
        // Starts true so that a plain click on an existing marker reports a non-new point.
        isNewPoint = true;
        selectedIndex = -1;
        followMarkers = new ArrayList<>();
        curveMarkers = new ArrayList<>();
        this.context = context;
        this.map = map;
        this.positionSource = positionSource;
        iconFactory = new MapMarkerFactory();
    }

    /**
     * The same object handles map clicks, marker clicks and marker drags, replacing any listeners
     * set before; detachMap clears all three.
     */
    private void registerMapListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMarkerDragListener(this);
    }

    /**
     * Markers are removed from the map here first, because clearAllOverlays only empties the lists
     * and removes polylines and the range circle.
     */
    private void removeAllMarkers() {
        for (Marker m : pointMarkers) {
            m.remove();
        }
        for (Marker m : followMarkers) {
            m.remove();
        }
        for (Marker m : curveMarkers) {
            m.remove();
        }
        clearAllOverlays();
    }

    /**
     * With selectedOnly false the last waypoint is deleted whatever is selected; with true the
     * selected marker is deleted, going through deleteSelectedPoint when it is an interest point.
     */
    private void removePoint(boolean selectedOnly, LatLng aircraftPos) {
        if (!selectedOnly) {
            // 删除最后一个航点
            if (pointMarkers.size() == 0) {
                return;
            }
            // The flag on the old selection is cleared so it does not stay highlighted once
            // selectedMarker is pointed at the last waypoint.
            if (selectedMarker != null) {
                ((FollowState) selectedMarker.getTag()).selected = false;
            }
            // removeCurrentPoint works on selectedMarker, so the last waypoint is made the
            // selection first; its arrow pair is removed before that call because
            // removeCurveBeforeMarker reads the number that renumbering would change.
            removeCurveBeforeMarker(selectedMarker = pointMarkers.get(pointMarkers.size() - 1));
            removeCurrentPoint(aircraftPos);
            // removeCurrentPoint leaves selectedMarker null, so this click takes the first branch
            // of onMarkerClick and selects the new last waypoint.
            if (pointMarkers.size() > 0) {
                onMarkerClick(pointMarkers.get(pointMarkers.size() - 1));
            }
        } else {
            // 删除当前选中的点
            if (selectedMarker == null) {
                return;
            }
            FollowState point = (FollowState) selectedMarker.getTag();
            if (!point.isInterest) {
                if (point.interestPoint != null) {
                    // Redraws the linked interest point without its picked look before the
                    // waypoint and its link go away.
                    refreshChildMarkers(point, false);
                }
                // The arrow pairs are adjusted while the waypoint is still in pointMarkers, since
                // removeCurvesAroundPoint uses its number and its neighbours' indexes.
                removeCurvesAroundPoint(point);
                removeCurrentPoint(aircraftPos);
                if (pointMarkers.size() > 0) {
                    onMarkerClick(pointMarkers.get(pointMarkers.size() - 1));
                }
                // In heading mode 0 pairs exist only for segments ending at linked waypoints, so
                // positions shift on removal and all pairs are rebuilt instead of patched.
                if (point.yawMode == 0) {
                    rebuildSegmentMarkers();
                }
            } else {
                deleteSelectedPoint();
            }
        }
    }

    /**
     * Redraws the marker holding this exact object, plus its linked marker in picked form;
     * selected flags and selectedMarker are left unchanged.
     */
    @Override
    public void selectPoint(FollowState linePoint) {
        for (Marker m : pointMarkers) {
            if (linePoint == (FollowState) m.getTag()) {
                refreshMarkerIcon(m, linePoint, false);
                refreshChildMarkers(linePoint, true);
                break;
            }
        }
    }

    /**
     * Inserts the new pair at startCurveCol rather than appending, so pairs of later segments keep
     * their positions. Both arrows point along the bearing from begin to end, and that bearing is
     * also written into the end waypoint's angle.
     */
    public void rebuildCurveSegment(Marker beginMarker, Marker endMarker, int startCurveCol) {
        FollowState beginPoint = (FollowState) beginMarker.getTag();
        FollowState endPoint = (FollowState) endMarker.getTag();
        LatLng[] latlngs = new BearingHelper().interpolate(beginMarker.getPosition(), endMarker.getPosition(), 3);
        endPoint.setAngle(angleBetween(beginPoint, endPoint));
        float[] angles = new float[2];
        angles[1] = angles[0] = endPoint.angle;
        for (int i = 0; i < latlngs.length; i++) {
            final FollowState linePoint = new FollowState();
            linePoint.selected = true;
            //动态角度
            linePoint.setAngle(angles[i]);
            BitmapDescriptor arrowIcon = iconFactory.createArrowMarker(
                    context, R.drawable.x8_ai_line_point_small1, linePoint.angle, true);
            Marker arrowMarker = map.addMarker(new MarkerOptions()
                    .position(latlngs[i])
                    .icon(arrowIcon)
                    .anchor(0.5f, 0.5f)
                    .draggable(false));
            arrowMarker.setTag(linePoint);
            arrowMarker.setFlat(true);
            curveMarkers.add(startCurveCol + i, arrowMarker);
        }
    }

    @Override
    public void disableMarkerDrag() {
        for (Marker m : followMarkers) {
            m.setDraggable(false);
        }
    }

    /**
     * Moves the index-driven selection to index, redrawing waypoint icons, arrow pairs and
     * polyline colours; first is passed on to refreshRouteIcon as its showEvent flag.
     */
    @Override
    public void selectPointIndex(int index, boolean first) {
        // Re-selecting the same index, including -1 twice, changes nothing.
        if (selectedIndex == index) {
            return;
        }
        // When nothing was selected through this path yet, every waypoint before index is first
        // drawn unselected with the icons chosen when refreshFollowPoint is true, and its linked
        // interest point is unpicked.
        if (selectedIndex == -1 && index >= 0) {
            for (int i = 0; i < index; i++) {
                if (pointMarkers.size() <= i) {
                    return;
                }
                Marker lastSelectedMarkers = pointMarkers.get(i);
                FollowState lastPointContent = (FollowState) lastSelectedMarkers.getTag();
                lastPointContent.selected = false;
                //刷新上一个表现的航点指引
                this.refreshMarkerState(lastSelectedMarkers, lastPointContent, false, true);
                //刷新所有的关联中航点指引
                updateFollowMarkerSelection(lastPointContent, false);
            }

            // Segments ending at waypoints 2..index get arrow style 2. In heading mode 0 the pair
            // position comes from indexOfCurvePoint; otherwise it is (i-1)*2, so for i = 3 the
            // pair is at 4 and 5.
            for (int i = 1; i < index; i++) {
                if (pointMarkers.size() <= i) {
                    return;
                }
                Marker curveMarker = pointMarkers.get(i);
                FollowState curveContent = (FollowState) curveMarker.getTag();
                if (curveContent.yawMode == 0) {
                    if (curveMarkers.size() > 0 && curveContent.interestPoint != null) {
                        int curveIndex = indexOfCurvePoint(curveContent) * 2;
                        if (curveMarkers.size() > curveIndex + 1) {
                            updateCurvePairIcons(curveMarkers.get(curveIndex), curveMarkers.get(curveIndex + 1), curveContent.angle, 2);
                        }
                    }
                } else {
                    int curveIndex = (i - 1) * 2;
                    if (curveMarkers.size() > curveIndex + 1) {
                        updateCurvePairIcons(curveMarkers.get(curveIndex), curveMarkers.get(curveIndex + 1), curveContent.angle, 2);
                    }
                }
            }
        }
        // Unselects the previously selected waypoint before the new one is drawn.
        if (selectedIndex >= 0 && selectedIndex < pointMarkers.size()) {
            //取消之前选中
            Marker removeSelectedMarker = pointMarkers.get(selectedIndex);
            FollowState pointContent = (FollowState) removeSelectedMarker.getTag();
            pointContent.selected = false;
            //刷新之前取消选中的航点指引
            refreshMarkerState(removeSelectedMarker, pointContent, false, true);
            //刷新所有的关联中航点指引
            updateFollowMarkerSelection(pointContent, false);
        }

        // An index past the end stops here, after the old selection has been unselected but with
        // selectedIndex still holding the old value.
        if (index >= pointMarkers.size()) {
            return;
        }

        //添加新的选中的航点指引
        Marker selectedMarker = pointMarkers.get(index);
        final FollowState pointContent = (FollowState) selectedMarker.getTag();
        pointContent.selected = true;
        //刷新当前选中航点指引状态
        refreshRouteIcon(selectedMarker, pointContent, first);
        //刷新所有的关联中航点指引
        updateFollowMarkerSelection(pointContent, true);
        selectedIndex = index;

        if (callback != null) {
            // Reports the 1-based waypoint number together with the waypoint's action code.
            callback.setOffset(index + 1, pointContent.action);
        }

        for (int i = 0; i < polylines.size(); i++) {
            if (i == selectedIndex) {
                polylines.get(i).remove();
                Polyline polyline = polylines.get(i);
                polylines.set(i, recolorPolyline(selectedIndex, polyline, colorSelected));
            } else if (i < selectedIndex) {
                polylines.get(i).remove();
                Polyline polyline = polylines.get(i);
                polylines.set(i, recolorPolyline(selectedIndex, polyline, colorPassed));
            } else {
                polylines.get(i).remove();
                Polyline polyline = polylines.get(i);
                polylines.set(i, recolorPolyline(selectedIndex, polyline, colorPending));
            }
        }

        // In heading mode 0 the selected waypoint's pair is found through indexOfCurvePoint and
        // drawn in style 1, and the previous waypoint's pair in style 2.
        if (pointContent.yawMode == 0) {
            if (curveMarkers.size() > 0 && selectedIndex > 0) {
                if (pointContent.interestPoint != null) {
                    int curveIndex = indexOfCurvePoint(pointContent);
                    if (curveIndex >= 0) {
                        curveIndex *= 2;
                        if (curveIndex + 1 < curveMarkers.size()) {
                            updateCurvePairIcons(curveMarkers.get(curveIndex), curveMarkers.get(curveIndex + 1), pointContent.angle, 1);
                        }
                    }
                }

                //获取当前航点的前一个航点
                if ((selectedIndex - 1) > 0) {
                    Marker preSelectedMarker = pointMarkers.get(selectedIndex - 1);
                    FollowState prePointContent = (FollowState) preSelectedMarker.getTag();
                    if (prePointContent.interestPoint != null) {
                        int preCurveIndex = indexOfCurvePoint(prePointContent);
                        int startCurveCol = preCurveIndex * 2;
                        if (preCurveIndex >= 0) {
                            if (startCurveCol + 1 < curveMarkers.size()) {
                                updateCurvePairIcons(curveMarkers.get(startCurveCol), curveMarkers.get(startCurveCol + 1), prePointContent.angle, 2);
                            }
                        }
                    }
                }
            }
        } else if (curveMarkers.size() > 0) {
            if (selectedIndex > 0) {
                int startCurvePosition = (selectedIndex - 1) * 2;
                int endCurvePosition = startCurvePosition + 1;
                if (endCurvePosition < curveMarkers.size()) {
                    updateCurvePairIcons(curveMarkers.get(startCurvePosition), curveMarkers.get(endCurvePosition), pointContent.angle, 1);
                    if (startCurvePosition > 0) {
                        //当前航点的前一个航点
                        Marker preSelectedMarker = pointMarkers.get(selectedIndex - 1);
                        FollowState prePointContent = (FollowState) preSelectedMarker.getTag();
                        startCurvePosition = (selectedIndex - 2) * 2;
                        endCurvePosition = startCurvePosition + 1;
                        if (curveMarkers.size() > endCurvePosition) {
                            updateCurvePairIcons(curveMarkers.get(startCurvePosition), curveMarkers.get(endCurvePosition), prePointContent.angle, 2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addPointAt(final double latitude, final double longitude, float rangeRatio, float r) {
        FLatLng FLatLng = CoordinateConverter.wgsToGcj(latitude, longitude);
        LatLng gcjPos = new LatLng(FLatLng.latitude, FLatLng.longitude);
        selectedIndex = -1;
        addPointAt(gcjPos, rangeRatio, r);
    }

    @Override
    public void updatePointInfo(List<AckModeInfo> pointLabels) {
        if (pointMarkers == null || pointMarkers.size() <= 0) {
            return;
        }
        for (Marker marker : pointMarkers) {
            FollowState linePoint = (FollowState) marker.getTag();
            for (AckModeInfo label : pointLabels) {
                if (linePoint.number - 1 == label.index) {
                    linePoint.action = label.getModeCode();
                    break;
                }
            }
        }
    }

    @Override
    public void setInterestPoints(List<AckGetGalbeVanPoint> pointsRequest, List<AckGetGalbeVanPoint> pointCallsModes) {
        //上传的 航点指引和注目点
        for (AckGetGalbeVanPoint item : pointCallsModes) {
            addFollowMarker(item);
        }
        for (AckGetGalbeVanPoint item : pointsRequest) {
            FollowState linePoint = new FollowState();
            linePoint.yawMode = item.getYawMode();
            int findIndex = findMatchingIndex(item, pointCallsModes);
            if (findIndex != -1 && findIndex < followMarkers.size()) {
                linePoint.interestPoint = (FollowState) followMarkers.get(findIndex).getTag();
            }
            linePoint.altitude = item.getAltitude();
            // Numbers continue from the markers already present, so loading onto an existing route
            // appends after it.
            linePoint.number = pointMarkers.size() + 1;
            // Waypoint coordinates are converted with wgsToGcj, while the interest points added by
            // addFollowMarker keep their coordinates as given.
            FLatLng converted = CoordinateConverter.wgsToGcj(item.getLatitude(), item.getLongitude());
            LatLng gcjPos = new LatLng(converted.latitude, converted.longitude);

            Marker pointMarker = null;
            linePoint.longitude = gcjPos.longitude;
            linePoint.latitude = gcjPos.latitude;
            linePoint.setAngle(item.getAngle());
            int iconId;
            // Heading mode 0 uses the icon without a heading; any other mode uses the one with a
            // heading.
            if (item.getYawMode() == 0) {
                iconId = R.drawable.x8_ai_line_point_no_angle2;
            } else {
                iconId = R.drawable.x8_ai_line_point_with_angle1;
            }

            BitmapDescriptor iconNew;
            if (linePoint.interestPoint == null) {
                iconNew = iconFactory.createNoPioMarker(context, iconId,
                        linePoint.altitude,
                        linePoint.number, linePoint.angle, linePoint.selected, false);
            } else {
                iconNew = iconFactory.createPioMarkerFull(context, iconId,
                        linePoint.altitude,
                        linePoint.number, linePoint.interestPoint.number,
                        linePoint.angle, linePoint.selected, false);
            }
            pointMarker = map.addMarker(new MarkerOptions()
                    .position(gcjPos)
                    .icon(iconNew)
                    .anchor(0.5f, 0.64285713f)
                    .draggable(false));
            pointMarker.setTag(linePoint);
            pointMarker.setFlat(true);
            pointMarkers.add(pointMarker);
            linePoint.distance = 0;
            pointData.add(linePoint);
        }
        // Polylines are redrawn once after all markers exist, starting from the current aircraft
        // position.
        if (pointsRequest.size() > 0) {
            redrawPolylines(positionSource.getAircraftLatLng());
        }
    }

    @Override
    public void setPoints(List<FollowState> okCurves, List<FollowState> followPoints) {
        // 航点指引
        int col = 0;
        for (FollowState followPoint : followPoints) {
            col++;
            followPoint.number = col;
            Marker followMarker = createMarkerForPoint(followPoint);
            followMarker.setTag(followPoint);
            followMarker.setDraggable(true);
            followMarkers.add(followMarker);
        }

        Marker pointMarker;
        for (FollowState linePoint : okCurves) {
            pointMarker = createMarkerForLoad(linePoint);
            if (linePoint.interestPoint != null) {
                // Updates only the number on the existing parent object, after the waypoint icon
                // has been built.
                linkParentPoint(linePoint, followPoints);
            }
            pointMarker.setTag(linePoint);
            pointMarkers.add(pointMarker);
            linePoint.distance = 0;
            pointData.add(linePoint);
        }
        if (okCurves.size() > 0) {
            redrawPolylines(positionSource.getAircraftLatLng());
        }
    }

    @Override
    public void resetSelection() {
        if (selectedMarker != null) {
            this.onMarkerClick(selectedMarker);
        }
        selectedIndex = -1;
    }

    @Override
    public void setPointParent(FollowState followPoint, int childIndex) {
        int index = 0;
        while (index < pointData.size()) {
            if (index != childIndex) {
                index++;
                continue;
            }
            FollowState from = pointData.get(childIndex);
            from.interestPoint = followPoint;
            boolean selected;
            if (followPoint != null) {
                // The heading becomes the bearing from the waypoint to its interest point,
                // normalised to 0..360 by angleBetween.
                from.setAngle(angleBetween(from, followPoint));
                selected = true;
            } else {
                selected = false;
            }
            refreshMarkerIcon(pointMarkers.get(index), from, selected);
            break;
        }
        if (callback != null) {
            callback.setLocked(followMarkers.size() < 99);
        }
    }

    @Override
    public void refreshSelected() {
        if (selectedMarker == null) {
            return;
        }
        if (selectedMarker.getTag() == null) {
            return;
        }
        FollowState lp = (FollowState) selectedMarker.getTag();
        if (lp.isInterest) {
            refreshChildMarkers(lp, true);
        }
    }

    @Override
    public void updateSegmentAngle(FollowState lp) {
        int index = lp.number - 1;
        if (index == 0) {
            return;
        }
        int prevIndex = index - 1;
        int beCurveIndex = prevIndex * 2;
        if (curveMarkers.size() < beCurveIndex + 1) {
            return;
        }
        FollowState beginCurvePoint = (FollowState) curveMarkers.get(beCurveIndex).getTag();
        FollowState endCurvePoint = (FollowState) curveMarkers.get(beCurveIndex + 1).getTag();
        FollowState beginPoint = (FollowState) pointMarkers.get(prevIndex).getTag();
        // Only the first two values returned by trisectAngles are used, one per arrow.
        float[] angles = new BearingHelper().trisectAngles(beginPoint.angle, lp.angle, lp.turnMode);
        beginCurvePoint.selected = true;
        //动态角度
        beginCurvePoint.setAngle(angles[0]);
        BitmapDescriptor beginIcon = iconFactory.createArrowMarker(
                context, R.drawable.x8_ai_line_point_small1, beginCurvePoint.angle, true);
        curveMarkers.get(beCurveIndex).setIcon(beginIcon);
        curveMarkers.get(beCurveIndex).setAnchor(0.5f, 0.5f);
        endCurvePoint.selected = true;
        //动态角度
        endCurvePoint.setAngle(angles[1]);
        BitmapDescriptor endIcon = iconFactory.createArrowMarker(
                context, R.drawable.x8_ai_line_point_small1, endCurvePoint.angle, true);
        curveMarkers.get(beCurveIndex + 1).setIcon(endIcon);
        curveMarkers.get(beCurveIndex + 1).setAnchor(0.5f, 0.5f);
    }

    /**
     * Appends an interest point from the acknowledgement, numbered after the existing ones and
     * draggable; its coordinates are used without conversion.
     */
    public void addFollowMarker(AckGetGalbeVanPoint item) {
        FollowState linePoint = new FollowState();
        linePoint.isInterest = true;
        linePoint.isMapPoint = true;
        linePoint.number = followMarkers.size() + 1;
        linePoint.altitude = (float) item.getAltitudePoi();
        linePoint.latitude = item.getLatitudePoi();
        linePoint.longitude = item.getLongitudePoi();
        Marker marker = createFollowMarker(new LatLng(linePoint.latitude, linePoint.longitude), linePoint.altitude, linePoint);
        marker.setTag(linePoint);
        marker.setDraggable(true);
        followMarkers.add(marker);
    }

    // Boundary interest point icon
    public Marker createFollowMarker(LatLng latLng, float altitude, FollowState linePoint) {
        BitmapDescriptor icon = iconFactory.createHeightMarker(context, R.drawable.x8_img_ai_line_inreterst_max1,
                altitude, linePoint.number);
        Marker pointMarker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .anchor(0.5f, 1)
                .draggable(false));
        pointMarker.setFlat(true);
        return pointMarker;
    }

    // Create default interest point icon
    public Marker createMarkerForPoint(FollowState linePoint) {
        int iconId;
        if (linePoint.selected) {
            iconId = R.drawable.x8_img_ai_line_inreterst_max2;
        } else {
            iconId = R.drawable.x8_img_ai_line_inreterst_max1;
        }
        BitmapDescriptor iconNew = iconFactory.createPioMarker(context, iconId,
                linePoint.altitude,
                linePoint.number, linePoint.selected, false);
        Marker pointMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(linePoint.latitude, linePoint.longitude))
                .icon(iconNew)
                .anchor(0.5f, 0.73802954f)
                .draggable(false));
        pointMarker.setFlat(true);
        return pointMarker;
    }

    /**
     * Add a route point at the given position
     */
    public void addPoint(LatLng latLon, float distance, LatLng syncedPhotoPos,
                         boolean noPoi, float v) {
        final FollowState linePoint = new FollowState();
        linePoint.number = pointMarkers.size() + 1;

        float altitude = DroneManager.getInstance().getFlightState().getRelativeHeight();
        if (altitude < 30) {
            altitude = 30;
        }
        int point;
        if (pointMarkers.size() != 0) {
            point = pointMarkers.size() - 1;
            altitude = ((FollowState) pointMarkers.get(point).getTag()).altitude;
        }
        linePoint.yawMode = callback.getCurrentIndex();
        altitude = Math.round(altitude);
        Marker pointMarker = createNewPointMarker(noPoi, latLon, linePoint, altitude, v);
        linePoint.longitude = latLon.longitude;
        linePoint.latitude = latLon.latitude;
        linePoint.altitude = altitude;
        pointMarker.setTag(linePoint);
        pointMarkers.add(pointMarker);
        linePoint.distance = distance;
        pointData.add(linePoint);
        // syncedPhotoPos becomes the start of the first polyline; when it is null the first line
        // has only the waypoint itself.
        redrawPolylines(syncedPhotoPos);
        // Reports the new waypoint count to the callback.
        callback.setIndex(pointMarkers.size());
        isNewPoint = false;
        // A tapped point (noPoi) gets a fixed-bearing pair only while the current mode is 2;
        // otherwise addCurveSegment decides from the begin waypoint's mode and adds nothing for
        // mode 0.
        if (noPoi) {
            if (pointMarkers.size() > 1 && callback.getCurrentIndex() == 2) {
                addCurveSegmentWithType(pointMarkers.get(pointMarkers.size() - 2), pointMarkers.get(pointMarkers.size() - 1));
            }
        } else if (pointMarkers.size() > 1) {
            addCurveSegment(pointMarkers.get(pointMarkers.size() - 2), pointMarkers.get(pointMarkers.size() - 1));
        }
        // Selects the new waypoint; isNewPoint is false for this one report.
        this.onMarkerClick(pointMarker);
    }

    // Create corner icon
    public Marker createNewPointMarker(boolean noPoi, LatLng latLon, FollowState linePoint, float altitude, float v) {
        BitmapDescriptor icon;
        float yAnchor;
        if (noPoi) {
            icon = iconFactory.createNoPioMarkerZero(context, R.drawable.x8_ai_line_point_no_angle1,
                    altitude,
                    linePoint.number, linePoint.selected, false);
            linePoint.altitude = altitude;
            linePoint.isMapPoint = noPoi;
            yAnchor = 0.64285713f;
        } else {
            linePoint.orientation = v;
            linePoint.angle = v;
            icon = iconFactory.createNoPioMarker(context, R.drawable.x8_ai_line_point_with_angle1,
                    linePoint.altitude,
                    linePoint.number, v, linePoint.selected, false);
            linePoint.altitude = altitude;
            linePoint.isMapPoint = noPoi;
            yAnchor = 0.5f;
        }

        Marker pointMarker = map.addMarker(new MarkerOptions()
                .position(latLon)
                .icon(icon)
                .anchor(0.5f, yAnchor)
                .draggable(false));

        pointMarker.setFlat(true);
        return pointMarker;
    }

    /**
     * While the callback's mode is 0, a linked waypoint is re-aimed at its interest point and an
     * unlinked one gets the icon without a heading; other modes draw the stored angle.
     */
    public Marker createMarkerForLoad(FollowState linePoint) {
        final BitmapDescriptor icon;
        if (callback.getCurrentIndex() == 0) {
            if (linePoint.interestPoint != null) {
                linePoint.setAngle(angleBetween(linePoint, linePoint.interestPoint));
                icon = iconFactory.createNoPioMarker(context, R.drawable.x8_ai_line_point_with_angle1,
                        linePoint.altitude,
                        linePoint.number, linePoint.angle, linePoint.selected, false);
            } else {
                icon = iconFactory.createNoPioMarkerZero(context, R.drawable.x8_ai_line_point_no_angle1,
                        linePoint.altitude,
                        linePoint.number, linePoint.selected, false);
            }
        } else {
            icon = iconFactory.createNoPioMarker(context, R.drawable.x8_ai_line_point_with_angle1,
                    linePoint.altitude,
                    linePoint.number, linePoint.angle, linePoint.selected, false);
        }
        Marker pointMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(linePoint.latitude, linePoint.longitude))
                .icon(icon)
                .anchor(0.5f, 0.64285713f)
                .draggable(false));
        pointMarker.setFlat(true);
        return pointMarker;
    }

    /**
     * Appends the pair for this segment, so callers must add segments in route order. The begin
     * point's curve mode decides the arrows. Mode 0 adds nothing. Mode 2 fixes both arrows to the
     * segment bearing and writes it to the end point's angle. Mode 1 spreads from the begin angle
     * to the end angle by endPoint.turnMode. Any other mode leaves both arrows at 0.
     */
    public void addCurveSegment(Marker beginMarker, Marker endMarker) {
        FollowState beginPoint = (FollowState) beginMarker.getTag();
        FollowState endPoint = (FollowState) endMarker.getTag();
        if (beginPoint.yawMode == 0) {
            return;
        }
        LatLng beginLat = beginMarker.getPosition();
        LatLng[] latlngs = new BearingHelper().interpolate(beginLat, endMarker.getPosition(), 3);
        float[] angles = new float[2];
        if (beginPoint.yawMode == 2) {
            float fixBear = angleBetween(beginPoint, endPoint);
            endPoint.angle = fixBear;
            angles[0] = fixBear;
            angles[1] = fixBear;
        } else if (beginPoint.yawMode == 1) {
            angles = new BearingHelper().trisectAngles(beginPoint.angle
                    , endPoint.angle
                    , endPoint.turnMode);
        }
        for (int i = 0; i < latlngs.length; i++) {
            final FollowState linePoint = new FollowState();
            linePoint.selected = true;
            //动态角度
            linePoint.setAngle(angles[i]);
            BitmapDescriptor arrowIcon = iconFactory.createArrowMarker(
                    context, R.drawable.x8_ai_line_point_small1, linePoint.angle, true);
            Marker arrowMarker = map.addMarker(new MarkerOptions()
                    .position(latlngs[i])
                    .icon(arrowIcon)
                    .anchor(0.5f, 0.5f)
                    .draggable(false));
            arrowMarker.setTag(linePoint);
            arrowMarker.setFlat(true);
            curveMarkers.add(arrowMarker);
        }
    }

    /**
     * Both arrows take the angle stored on the end waypoint (the local named beginPoint reads
     * endMarker's tag) and are appended, so segments must be added in route order.
     */
    public void addCurveSegmentFromTag(Marker beginMarker, Marker endMarker) {
        FollowState beginPoint = (FollowState) endMarker.getTag();
        LatLng beginLat = beginMarker.getPosition();
        LatLng endLat = endMarker.getPosition();
        LatLng[] latlngs = new BearingHelper().interpolate(beginLat, endLat, 3);
        float[] angles = new float[2];
        angles[1] = angles[0] = beginPoint.angle;
        for (int k = 0; k < latlngs.length; k++) {
            final FollowState linePoint = new FollowState();
            linePoint.selected = true;
            //动态角度
            linePoint.setAngle(angles[k]);
            BitmapDescriptor arrowIcon = iconFactory.createArrowMarker(
                    context, R.drawable.x8_ai_line_point_small1, linePoint.angle, true);
            Marker arrowMarker = map.addMarker(new MarkerOptions()
                    .position(latlngs[k])
                    .icon(arrowIcon)
                    .anchor(0.5f, 0.5f)
                    .draggable(false));
            arrowMarker.setTag(linePoint);
            arrowMarker.setFlat(true);
            curveMarkers.add(arrowMarker);
        }
    }

    /**
     * Writes the bearing from begin to end into the end waypoint's angle, sets its mode to the
     * callback's current index, and appends two arrows pointing along that bearing.
     */
    public void addCurveSegmentWithType(Marker beginMarker, Marker endMarker) {
        FollowState beginPoint = (FollowState) beginMarker.getTag();
        FollowState endPoint = (FollowState) endMarker.getTag();
        LatLng beginLat = beginMarker.getPosition();
        LatLng[] latlngs = new BearingHelper().interpolate(beginLat, endMarker.getPosition(), 3);

        float fixBear = angleBetween(beginPoint, endPoint);

        endPoint.setAngle(fixBear);
        endPoint.yawMode = callback.getCurrentIndex();
        float[] angles = new float[2];
        angles[0] = endPoint.angle;
        angles[1] = endPoint.angle;
        for (int i = 0; i < latlngs.length; i++) {
            final FollowState linePoint = new FollowState();
            linePoint.selected = true;
            //动态角度
            linePoint.setAngle(angles[i]);
            BitmapDescriptor arrowIcon = iconFactory.createArrowMarker(
                    context, R.drawable.x8_ai_line_point_small1, linePoint.angle, true);
            Marker arrowMarker = map.addMarker(new MarkerOptions()
                    .position(latlngs[i])
                    .icon(arrowIcon)
                    .anchor(0.5f, 0.5f)
                    .draggable(false));
            arrowMarker.setTag(linePoint);
            arrowMarker.setFlat(true);
            curveMarkers.add(arrowMarker);
        }
    }

    /**
     * Modes 1 and 2 use the icon with a heading and the others the icon without one, each in its
     * selected or unselected variant; pick is passed through to the factory.
     */
    public void updatePointIcon(Marker flyMarker, FollowState linePoint, boolean pick) {
        BitmapDescriptor iconNew;
        int iconId;
        if (linePoint.yawMode == 1 || linePoint.yawMode == 2) {
            iconId = linePoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                    : R.drawable.x8_ai_line_point_with_angle1;
            iconNew = iconFactory.createNoPioMarker(context, iconId, linePoint.altitude,
                    linePoint.number,
                    linePoint.angle, linePoint.selected, pick);
        } else {
            iconId = linePoint.selected ? R.drawable.x8_ai_line_point_no_angle2 :
                    R.drawable.x8_ai_line_point_no_angle1;
            iconNew = iconFactory.createNoPioMarkerZero(context, iconId, linePoint.altitude,
                    linePoint.number, linePoint.selected, pick);
        }
        flyMarker.setIcon(iconNew);
        flyMarker.setAnchor(0.5f, 0.64285713f);
    }

    /**
     * Only while no index selection is active, the first polyline is moved to start at the current
     * aircraft position; redrawPolylines makes one line per waypoint, so pointMarkers.get(0)
     * exists whenever a line does.
     */
    public void updateFirstSegmentLine() {
        if (pointMarkers == null || selectedIndex != -1) {
            return;
        }
        if (polylines != null && polylines.size() > 0) {
            Polyline firstLine = polylines.get(0);
            List<LatLng> newPts = new ArrayList<>();
            newPts.add(positionSource.getAircraftLatLng());
            newPts.add(pointMarkers.get(0).getPosition());
            firstLine.setPoints(newPts);
        }
    }

    /**
     * index picks the arrow drawable: 0, 1 and 2 map to three drawables and any other value gives
     * resource id 0. ratio is used as the arrow heading, and the selected flag is read from
     * newMarker's tag for both arrows.
     */
    public void updateCurvePairIcons(Marker preMarker, Marker newMarker,
                                     float ratio, int index) {
        int iconId;
        if (index == 0) {
            iconId = R.drawable.x8_ai_line_point_small1;
        } else if (index == 1) {
            iconId = R.drawable.x8_ai_line_point_small3;
        } else if (index == 2) {
            iconId = R.drawable.x8_ai_line_point_small2;
        } else {
            iconId = 0;
        }
        BitmapDescriptor beginIcon = iconFactory.createArrowMarker(
                context, iconId, ratio, ((FollowState) newMarker.getTag()).selected);
        preMarker.setIcon(beginIcon);
        preMarker.setAnchor(0.5f, 0.5f);
        BitmapDescriptor endIcon = iconFactory.createArrowMarker(
                context, iconId, ratio, ((FollowState) newMarker.getTag()).selected);
        newMarker.setIcon(endIcon);
        newMarker.setAnchor(0.5f, 0.5f);
    }

    /*** Refresh icon */
    public void refreshMarkerIcon(Marker flyMarker, FollowState linePoint,
                                  boolean pick) {
        if (linePoint.isMapPoint) {
            if (linePoint.isInterest) {
                int iconId = linePoint.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
                flyMarker.setIcon(iconFactory.createPioMarker(context, iconId,
                        linePoint.altitude, linePoint.number, linePoint.selected, pick));
                flyMarker.setAnchor(0.5f, 0.73802954f);
            } else {
                if (linePoint.interestPoint != null) {
                    int iconId = linePoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : R.drawable.x8_ai_line_point_with_angle1;
                    flyMarker.setIcon(iconFactory.createPioMarkerFull(context, iconId,
                            linePoint.altitude,
                            linePoint.number, linePoint.interestPoint.number,
                            linePoint.angle, linePoint.selected, pick));
                    flyMarker.setAnchor(0.5f, 0.5f);
                } else {
                    //航点的外显
                    updatePointIcon(flyMarker, linePoint, pick);
                }
            }
        } else {
            //航点的外显
            updatePointIcon(flyMarker, linePoint, pick);
        }
    }

    /**
     * Interest points are skipped. The action icon is -1 when the shared-preference flag
     * isExecuteCurveProcess is true or showEvent is false, and otherwise comes from actionIconRes
     * for the waypoint's action code.
     */
    public void refreshRouteIcon(Marker selectedMarker, FollowState selectedPoint,
                                 boolean showEvent) {
        if (selectedPoint.isInterest) {
            return;
        }
        if (selectedPoint.interestPoint != null) {
            int resourceId = selectedPoint.yawMode == 0 ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle2;
            int actionRes = SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) || !showEvent
                    ? -1 : actionIconRes(selectedPoint.action);
            BitmapDescriptor icon = iconFactory.createEventPioMarker(context, actionRes, resourceId,
                    selectedPoint.altitude, selectedPoint.number,
                    selectedPoint.interestPoint.number,
                    selectedPoint.angle, selectedPoint.selected, false);
            selectedMarker.setIcon(icon);
            selectedMarker.setAnchor(0.5f, 0.6846361f);
        } else {
            int resourceId = selectedPoint.yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_with_angle2;
            int actionRes = SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) || !showEvent
                    ? -1 : actionIconRes(selectedPoint.action);
            BitmapDescriptor icon = iconFactory.createEventNoPioMarker(context, actionRes, resourceId,
                    selectedPoint.altitude, selectedPoint.number, selectedPoint.angle,
                    selectedPoint.selected, false);
            selectedMarker.setIcon(icon);
            selectedMarker.setAnchor(0.5f, 0.7962384f);
        }
    }

    /**
     * Each branch picks the drawable the same way: selected gives the variant ending in 2,
     * unselected with refreshFollowPoint gives the run variant, and otherwise the variant ending
     * in 1. first is passed to the factory as its pick flag.
     */
    public void refreshMarkerState(Marker flyMarker, FollowState linePoint,
                                   boolean first, boolean refreshFollowPoint) {
        // Points placed on the map branch on interest, then mode 0, then any other mode; the
        // remaining points branch only on mode 0.
        if (linePoint.isMapPoint) {
            if (linePoint.isInterest) {
                refreshMarkerIcon(flyMarker, linePoint, false);
            } else if (linePoint.yawMode == 0) {
                BitmapDescriptor icon;
                int iconId;
                float anchor = 0.64285713f;
                if (linePoint.interestPoint != null) {
                    iconId = linePoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : refreshFollowPoint ? R.drawable.x8_ai_line_point_run_angle1
                            : R.drawable.x8_ai_line_point_with_angle1;
                    icon = iconFactory.createPioMarkerFull(context, iconId,
                            linePoint.altitude,
                            linePoint.number, linePoint.interestPoint.number,
                            linePoint.angle, linePoint.selected, first);
                    anchor = 0.5f;
                } else {
                    iconId = linePoint.selected ? R.drawable.x8_ai_line_point_no_angle2
                            : refreshFollowPoint ? R.drawable.x8_ai_line_point_run_no_angle1 :
                            R.drawable.x8_ai_line_point_no_angle1;
                    icon = iconFactory.createNoPioMarkerZero(context, iconId
                            , linePoint.altitude, linePoint.number, linePoint.selected, first);

                    flyMarker.setIcon(icon);
                    flyMarker.setAnchor(0.5f, 0.64285713f);
                }

                flyMarker.setIcon(icon);
                flyMarker.setAnchor(0.5f, anchor);

            } else {
                BitmapDescriptor icon;
                float anchor = 0.64285713f;
                int iconId;
                if (linePoint.interestPoint != null) {
                    iconId = linePoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : refreshFollowPoint ? R.drawable.x8_ai_line_point_run_angle1
                            : R.drawable.x8_ai_line_point_with_angle1;
                    icon = iconFactory.createPioMarkerFull(context, iconId,
                            linePoint.altitude,
                            linePoint.number, linePoint.interestPoint.number, linePoint.angle,
                            linePoint.selected, first);
                    anchor = 0.5f;
                } else {
                    iconId = linePoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : refreshFollowPoint ? R.drawable.x8_ai_line_point_run_angle1
                            : R.drawable.x8_ai_line_point_with_angle1;
                    icon = iconFactory.createNoPioMarker(context, iconId
                            , linePoint.altitude, linePoint.number, linePoint.angle,
                            linePoint.selected, first);
                }
                flyMarker.setIcon(icon);
                flyMarker.setAnchor(0.5f, anchor);
            }
        } else if (linePoint.yawMode == 0) {
            int iconId = linePoint.selected ? R.drawable.x8_ai_line_point_no_angle2
                    : refreshFollowPoint ? R.drawable.x8_ai_line_point_run_no_angle1
                    : R.drawable.x8_ai_line_point_no_angle1;
            BitmapDescriptor icon = iconFactory.createNoPioMarkerZero(context, iconId
                    , linePoint.altitude, linePoint.number, linePoint.selected, first);

            flyMarker.setIcon(icon);
            flyMarker.setAnchor(0.5f, 0.64285713f);
        } else {
            int iconId = linePoint.selected ? R.drawable.x8_ai_line_point_with_angle2
                    : refreshFollowPoint ? R.drawable.x8_ai_line_point_run_angle1
                    : R.drawable.x8_ai_line_point_with_angle1;
            BitmapDescriptor icon = iconFactory.createNoPioMarker(context, iconId
                    , linePoint.altitude, linePoint.number, linePoint.angle,
                    linePoint.selected, first);
            flyMarker.setIcon(icon);
            flyMarker.setAnchor(0.5f, 0.64285713f);
        }
    }

    @Override
    public void unbindListeners() {
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    public void clearFollowMarkers() {
        // The selection is dropped only when it is an interest point; waypoint links to the
        // removed interest points are left for the caller to clear.
        if (selectedMarker != null) {
            FollowState lp = (FollowState) selectedMarker.getTag();
            if (lp.isInterest) selectedMarker = null;
        }
        for (Marker m : followMarkers) {
            m.remove();
        }
        followMarkers.clear();
    }

    @Override
    public void detachMap() {
        // 解除所有监听器
        map.setOnMapClickListener(null);
        unbindMarkerClick();
        map.setOnMarkerDragListener(null);
    }

    @Override
    public void updateSelectedHeading(float alt) {
        if (selectedMarker == null) {
            return;
        }
        FollowState point = (FollowState) selectedMarker.getTag();
        if (!point.selected) {
            return;
        }
        point.altitude = alt;
        refreshMarkerIcon(selectedMarker, point, false);
    }

    /**
     * Empties every list and clears selectedMarker, but only polylines and the range circle are
     * removed from the map, so callers must remove markers first as removeAllMarkers does.
     */
    public void clearAllOverlays() {
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }
        if (rangeCircle != null) {
            rangeCircle.remove();
            rangeCircle = null;
        }
        polylines.clear();
        pointMarkers.clear();
        pointData.clear();
        followMarkers.clear();
        curveMarkers.clear();
        selectedMarker = null;
    }

    /**
     * Removes the arrow pair of the segment ending at this marker: number 4 gives index 3, then 2,
     * and the pair at 4 and 5. The first waypoint has no incoming segment and is skipped.
     */
    public void removeCurveBeforeMarker(Marker marker) {
        if (curveMarkers.size() > 0) {
            int index = ((FollowState) marker.getTag()).number - 1;
            if (index == 0) {
                return;
            }
            index--;
            int beginCurve = index * 2;
            int endCurve = beginCurve + 1;
            if (curveMarkers.size() > endCurve) {
                Marker beginMarker = curveMarkers.get(beginCurve);
                beginMarker.remove();
                Marker endMarker = curveMarkers.get(endCurve);
                endMarker.remove();
                // Removal is by object, so the second call still finds its marker after the first
                // has shifted the list.
                curveMarkers.remove(beginMarker);
                curveMarkers.remove(endMarker);
            }
        }
    }

    @Override
    public void addInterestPointAt(final int screenX, final int screenY) {
        LatLng gcjPos = map.getProjection().fromScreenLocation(new Point(screenX, screenY));

        FollowState linePoint = new FollowState();
        linePoint.isInterest = true;
        linePoint.isMapPoint = true;
        linePoint.number = followMarkers.size() + 1;
        // The aircraft's relative height is rounded with a floor of 5, so 3.2 gives 5 and 17.6
        // gives 18.
        int relitiveheight = Math.round(DroneManager.getInstance().getFlightState().getRelativeHeight());

        relitiveheight = relitiveheight <= 5 ? 5 : relitiveheight;

        linePoint.altitude = relitiveheight;
        linePoint.latitude = gcjPos.latitude;
        linePoint.longitude = gcjPos.longitude;
        Marker marker = createFollowMarker(gcjPos, relitiveheight, linePoint);

        //绑定航点指引对象
        marker.setTag(linePoint);
        // Unlike points loaded by addFollowMarker or setPoints, a point placed by hand starts not
        // draggable.
        marker.setDraggable(false);
        followMarkers.add(marker);
        if (callback != null) {
            callback.setLocked(followMarkers.size() < maxPoints);
        }

        isNewPoint = false;

        // Selects the new interest point through the click path with isNewPoint false.
        this.onMarkerClick(marker);
    }

    /**
     * The radius is applied only when the circle is first created; later calls move its centre
     * only.
     */
    public void drawRangeCircle(double latitude, double longitude, double radius) {
        if (rangeCircle == null) {
            CircleOptions options = new CircleOptions().center(new LatLng(latitude, longitude)).radius(radius)
                    .strokeColor(circleStrokeColor).fillColor(circleFillColor).strokeWidth(circleStrokeWidth);
            rangeCircle = map.addCircle(options);
        } else {
            rangeCircle.setCenter(new LatLng(latitude, longitude));
        }
    }

    @Override
    public void rebuildAllSegments(int mode) {
        clearSegmentMarkers();
        int col = 0;
        for (Marker selectedMarker : pointMarkers) {
            FollowState pointContent = (FollowState) selectedMarker.getTag();
            if (col != 0) {
                pointContent = (FollowState) pointMarkers.get(col).getTag();
                LatLng beginLat = pointMarkers.get(col - 1).getPosition();
                LatLng endLat = pointMarkers.get(col).getPosition();

                LatLng[] latlngs = new BearingHelper().interpolate(beginLat, endLat, 3);
                float[] angles = new float[2];
                angles[1] = angles[0] = pointContent.angle;
                for (int i = 0; i < latlngs.length; i++) {
                    final FollowState center = new FollowState();
                    center.selected = true;
                    //动态角度
                    center.setAngle(angles[i]);
                    BitmapDescriptor arrowIcon = iconFactory.createArrowMarker(
                            context, R.drawable.x8_ai_line_point_small1, center.angle, true);
                    Marker arrowMarker = map.addMarker(new MarkerOptions()
                            .position(latlngs[i])
                            .icon(arrowIcon)
                            .anchor(0.5f, 0.5f)
                            .draggable(false));
                    arrowMarker.setTag(center);
                    arrowMarker.setFlat(true);
                    curveMarkers.add(arrowMarker);
                }
            }
            col++;
        }
    }

    public void redrawPolylines(LatLng aircraftPos) {
        if (positionSource == null) {
            return;
        }
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
            polylines.clear();
        }

        Polyline line;
        for (int i = 0; i < pointMarkers.size(); i++) {
            PolylineOptions opts = new PolylineOptions();
            if (i == 0) {
                if (aircraftPos != null) {
                    opts.add(aircraftPos);
                }
                opts.add(pointMarkers.get(i).getPosition());
            } else {
                opts.add(pointMarkers.get(i - 1).getPosition());
                opts.add(pointMarkers.get(i).getPosition());
            }

            // New lines always start in the pending colour; selectPointIndex recolours them
            // afterwards.
            opts.color(context.getResources().getColor(colorPending))
                    .zIndex(3f);

            opts.width(4);
            line = map.addPolyline(opts);
            line.setPattern(MapStyle.dashPattern);
            try {
                polylines.add(line);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void refreshSegments() {
        int col = 0;
        for (Marker selectedMarker : pointMarkers) {
            FollowState pointContent = (FollowState) selectedMarker.getTag();
            if (col != 0) {
                addCurveSegmentFromTag(pointMarkers.get(col - 1), pointMarkers.get(col));
            }
            col++;
        }
    }

    /**
     * Counts linked waypoints from the second one on and returns the position of destination among
     * them. If waypoints 2 and 4 are linked, waypoint 4 gives 1 and its pair sits at 2 and 3. When
     * destination is not found the count minus one comes back, and -1 when no waypoint is linked.
     */
    public int indexOfCurvePoint(FollowState destination) {
        int colIndex = -1;
        for (int i = 1; i < pointMarkers.size(); i++) {
            FollowState linePoint = (FollowState) pointMarkers.get(i).getTag();
            if (linePoint.interestPoint != null) {
                colIndex++;
                if (destination == linePoint) {
                    return colIndex;
                }
            }
        }
        return colIndex;
    }

    @Override
    public void rebuildSegmentMarkers() {
        clearSegmentMarkers();
        int col = 0;
        for (Marker selectedMarker : this.pointMarkers) {
            if (col > 0) {
                FollowState beginMarkerPoint = (FollowState) this.pointMarkers.get(col - 1).getTag();
                FollowState selectedMarkerPoint = (FollowState) this.pointMarkers.get(col).getTag();
                if (selectedMarkerPoint.interestPoint != null) {
                    LatLng beginLat = this.pointMarkers.get(col - 1).getPosition();
                    LatLng endLat = this.pointMarkers.get(col).getPosition();

                    LatLng[] latlngs = new BearingHelper().interpolate(beginLat, endLat, 3);
                    float[] angles = new float[2];
                    if (beginMarkerPoint.interestPoint == null) {
                        angles[1] = angles[0] = selectedMarkerPoint.angle;
                    } else {
                        angles = new BearingHelper().trisectAngles(beginMarkerPoint.angle, selectedMarkerPoint.angle, 0);
                    }

                    for (int i = 0; i < latlngs.length; i++) {
                        final FollowState center = new FollowState();
                        center.selected = true;
                        //动态角度
                        center.setAngle(angles[i]);
                        BitmapDescriptor arrowIcon = iconFactory.createArrowMarker(
                                context, R.drawable.x8_ai_line_point_small1, center.angle, true);
                        Marker arrowMarker = map.addMarker(new MarkerOptions()
                                .position(latlngs[i])
                                .icon(arrowIcon)
                                .anchor(0.5f, 0.5f)
                                .draggable(false));
                        arrowMarker.setTag(center);
                        arrowMarker.setFlat(true);
                        curveMarkers.add(arrowMarker);
                    }
                }
            }
            col++;
        }
    }

    /**
     * Returns the position of the first entry whose latitude, longitude and altitude all equal
     * item's exactly, or -1; the loop ends on the first match or when the list runs out.
     */
    public int findMatchingIndex(AckGetGalbeVanPoint item, List<AckGetGalbeVanPoint> followPoints) {
        Iterator<AckGetGalbeVanPoint> iterator = followPoints.iterator();
        int notFound = -1;
        int index = -1;
        while (true) {
            int found;
            if (iterator.hasNext()) {
                AckGetGalbeVanPoint followPoint = iterator.next();
                index++;
                if (item.getLongitudePoi() != followPoint.getLongitudePoi()
                        || item.getLatitudePoi() != followPoint.getLatitudePoi()
                        || item.getAltitudePoi() != followPoint.getAltitudePoi()) {
                    continue;
                }
                found = 1;
            } else {
                found = 0;
            }
            return found != 0 ? index : notFound;
        }
    }

    @Override
    public void onModeChanged(int i) {    // 删除所有航点指引
        if (i == 0) {
            clearFollowMarkers();
            for (Marker curveMarker : curveMarkers) {
                curveMarker.remove();
            }
            curveMarkers.clear();
            int idx = 0;
            for (Marker selectedMarker : pointMarkers) {
                FollowState point = (FollowState) selectedMarker.getTag();
                unlinkPoint(point);
                refreshMarkerState(selectedMarker, point, false, false);
                if (idx != 0) {
                    addCurveSegmentFromTag(pointMarkers.get(idx - 1), pointMarkers.get(idx));
                }
                idx++;
            }
        }
    }

    /**
     * linePoint.interestPoint must be non-null. Only the index of the existing parent object is
     * updated, taken from the first follow point with the same exact latitude and longitude.
     */
    public void linkParentPoint(FollowState linePoint, List<FollowState> followPoints) {
        for (FollowState followPoint : followPoints) {
            FollowState parent = linePoint.interestPoint;
            if (parent.latitude == followPoint.latitude && parent.longitude == followPoint.longitude) {
                parent.number = followPoint.number;
                break;
            }
        }
    }

    /**
     * Maps an action code to its drawable: -1 stays -1, which refreshRouteIcon treats as no action
     * icon, 0 to 6 each pick a drawable, and any other code gives 0.
     */
    public int actionIconRes(int offset) {
        int resId;
        switch (offset) {
            case -1:
                resId = -1;
                break;
            case 0:
                resId = R.drawable.x8_img_ai_line_action_na1;
                break;
            case 1:
                resId = R.drawable.x8_img_ai_line_action_hover1;
                break;
            case 2:
                resId = R.drawable.x8_img_ai_line_action_record1;
                break;
            case 3:
                resId = R.drawable.x8_img_ai_line_action_4x_slow1;
                break;
            case 4:
                resId = R.drawable.x8_img_ai_line_action_one_photo1;
                break;
            case 5:
                resId = R.drawable.x8_img_ai_line_action_5s_photo1;
                break;
            case 6:
                resId = R.drawable.x8_img_ai_line_action_three_photo1;
                break;
            default:
                resId = 0;
                break;
        }
        return resId;
    }

    @Override
    public void clearSegmentMarkers() {
        for (Marker curveMarker : curveMarkers) {
            curveMarker.remove();
        }
        curveMarkers.clear();
        for (Marker marker : pointMarkers) {
            FollowState linePoint = (FollowState) marker.getTag();
            linePoint.selected = false;
            if (selectedMarker != null && ((FollowState) selectedMarker.getTag()) == linePoint) {
                linePoint.selected = true;
            }
            refreshMarkerState(marker, linePoint, false, false);
        }
    }

    /**
     * Returns a new dashed polyline with the old one's vertices and the given colour; the caller
     * keeps the returned line and handles the old one.
     */
    public Polyline recolorPolyline(int index, Polyline oldPolyline, int colorRes) {
        PolylineOptions opts = new PolylineOptions();
        opts.addAll(oldPolyline.getPoints());// 保留原始顶点坐标
        opts.color(context.getResources().getColor(colorRes))
                .zIndex(3f);

        opts.width(4);
        Polyline newLine = map.addPolyline(opts);
        newLine.setPattern(MapStyle.dashPattern);
        return newLine;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // 切换选中状态，并同步关联的航点和航点指引
        if (!isMarkerClickEnabled()) {
            return true;
        }

        FollowState linePoint = (FollowState) marker.getTag();
        if (linePoint == null) {
            return true;
        }
        if (this.selectedMarker == null) {
            selectedMarker = marker;
            linePoint.selected = true;
            refreshMarkerIcon(marker, linePoint, false);
            refreshChildMarkers(linePoint, true);
        } else {
            // Sameness is decided by tag identity, so a different marker carrying the same
            // FollowState counts as the same point.
            if (selectedMarker.getTag() == marker.getTag()) {
                linePoint.selected = false;
                selectedMarker = null;
                refreshMarkerIcon(marker, linePoint, false);
                refreshChildMarkers(linePoint, false);
            } else {
                FollowState removeSelectedPoint = (FollowState) selectedMarker.getTag();
                removeSelectedPoint.selected = false;

                refreshMarkerIcon(selectedMarker, removeSelectedPoint, false);
                refreshChildMarkers(removeSelectedPoint, false);

                selectedMarker = marker;

                linePoint.selected = true;
                refreshMarkerIcon(marker, linePoint, false);
                refreshChildMarkers(linePoint, true);
            }
        }
        // Reports the point's state, altitude and object, then resets isNewPoint so later clicks
        // report an existing point.
        callback.onGestureUpdate(linePoint.selected, linePoint.altitude,
                linePoint, isNewPoint);
        isNewPoint = true;
        return true;
    }

    @Override
    public void onMarkerDrag(final Marker marker) {
        if (callback != null) {
            Rect bounds = callback.getBounds();
            LatLng pos = marker.getPosition();
            Point pt = map.getProjection().toScreenLocation(pos);
            int left = bounds.left;
            int x = pt.x;
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        //拖动结束
        int iconId = R.drawable.x8_img_ai_line_inreterst_max1;
        FollowState linePoint = (FollowState) marker.getTag();
        BitmapDescriptor icon = iconFactory.createPioMarker(context, iconId,
                linePoint.altitude,
                linePoint.number, false, false);
        marker.setIcon(icon);

        FollowState followTag = (FollowState) marker.getTag();
        followTag.dragged = true;
        followTag.latitude = marker.getPosition().latitude;
        followTag.longitude = marker.getPosition().longitude;
        //航点指引拖动结束绑定的航点需要更新角度
        int pointCol = 0;
        for (FollowState linePoint1 : pointData) {
            if (linePoint1.interestPoint != null) {
                if (followTag == linePoint1.interestPoint) {
                    linePoint1.setAngle(angleBetween(linePoint1, followTag));
                    refreshMarkerIcon(pointMarkers.get(pointCol), linePoint1, false);
                }
            }
            pointCol++;
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        FollowState linePoint = (FollowState) marker.getTag();
        BitmapDescriptor icon = iconFactory.createPioMarker(context, R.drawable.x8_img_ai_line_inreterst_max2,
                linePoint.altitude,
                linePoint.number, true, false);
        marker.setIcon(icon);
    }

    @Override
    public void reloadPoints(List<FollowState> points) {
        Marker pointMarker;
        for (Marker selectedMarker : pointMarkers) {
            selectedMarker.remove();
        }
        pointMarkers.clear();
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }
        int i, size = points.size();
        for (i = 0; i < size; i++) {
            final FollowState linePoint = new FollowState();
            int iconId;
            if (points.get(i).yawMode == 0) {
                iconId = R.drawable.x8_ai_line_point_no_angle1;
            } else {
                iconId = R.drawable.x8_ai_line_point_with_angle1;
            }
            BitmapDescriptor icon = iconFactory.createIndexMarker(context, iconId, pointMarkers.size() + 1);

            linePoint.altitude = points.get(i).altitude;
            linePoint.number = i + 1;
            LatLng latLon = new LatLng(points.get(i).latitude, points.get(i).longitude);
            pointMarker = map.addMarker(new MarkerOptions()
                    .position(latLon)
                    .icon(icon)
                    .anchor(0.5f, 0.5f)
                    .draggable(false));
            linePoint.longitude = latLon.longitude;
            linePoint.latitude = latLon.latitude;
            pointMarker.setFlat(true);
            pointMarker.setTag(linePoint);
            pointMarkers.add(pointMarker);
            linePoint.distance = 0;
            linePoint.action = points.get(i).action;
            if (i < pointData.size()) {
                pointData.set(i, linePoint);
            } else {
                pointData.add(linePoint);
            }
        }
        pointData.subList(size, pointData.size()).clear();
        if (points.size() > 0) {
            // A null start leaves the first polyline with the first waypoint only.
            redrawPolylines(null);
        }
    }

    /**
     * Rejects a position within 10 m of any waypoint, the limit included, so exactly 10.0 m is too
     * close; an empty route accepts any position.
     */
    public boolean isFarEnoughFromPoints(LatLng syncedPhotoPos) {
        if (pointData.size() < 1) return true;
        for (FollowState existing : pointData) {
            float distance = (float) GmsGeoUtils.distanceBetween(syncedPhotoPos,
                    new LatLng(existing.latitude, existing.longitude)).getDistance();
            if (distance <= 10f) {
                return false;
            }
        }
        return true;
    }

    @Override
    public float getTotalDistance() {
        if (pointMarkers.size() == 2) {
            return (float) GmsGeoUtils.distanceBetween(pointMarkers.get(0).getPosition(), pointMarkers.get(1).getPosition()).getDistance();
        }
        float totalDis = 0;
        for (int j = 0; j < pointMarkers.size(); j++) {
            if (j == 0) {
                continue;
            }
            totalDis += (float) GmsGeoUtils.distanceBetween(pointMarkers.get(j - 1).getPosition(), pointMarkers.get(j).getPosition()).getDistance();
        }
        return totalDis;
    }

    /**
     * Only a linked waypoint placed on the map has an interest point to update; the first matching
     * interest marker gets the selected flag and is redrawn.
     */
    public void updateFollowMarkerSelection(FollowState childPoint, boolean selected) {
        if (!childPoint.isMapPoint || childPoint.interestPoint == null) {
            return;
        }
        for (Marker followMarker : followMarkers) {
            FollowState followPoint = (FollowState) followMarker.getTag();
            if (childPoint.interestPoint == followPoint) {
                followPoint.selected = selected;
                refreshMarkerIcon(followMarker, followPoint, false);
                break;
            }
        }
    }

    /**
     * For an interest point every waypoint linked to it is redrawn; for a waypoint only its linked
     * interest point is. Points not placed on the map are ignored.
     */
    public void refreshChildMarkers(FollowState selectedPoint, boolean pick) {
        if (!selectedPoint.isMapPoint) {
            return;
        }
        //关注点处理
        if (selectedPoint.isInterest) {
            for (Marker childMarker : pointMarkers) {
                FollowState childPoint = (FollowState) childMarker.getTag();
                if (childPoint.interestPoint == selectedPoint) {
                    refreshMarkerIcon(childMarker, childPoint, pick);
                }
            }
        } else {
            //EVENT航点处理
            if (selectedPoint.interestPoint == null) {
                return;
            }
            for (Marker followMarker : followMarkers) {
                FollowState followPoint = (FollowState) followMarker.getTag();
                if (selectedPoint.interestPoint == followPoint) {
                    refreshMarkerIcon(followMarker, followPoint, pick);
                    break;
                }
            }
        }
    }

    @Override
    public float distanceBetween(FollowState a, FollowState b) {
        LatLng la = new LatLng(a.latitude, a.longitude);
        LatLng lb = new LatLng(b.latitude, b.longitude);
        return (float) GmsGeoUtils.distanceBetween(la, lb).getDistance();
    }

    /**
     * Add a route point on map tap, without heading angle
     */
    public void handleMapTap(LatLng latLon) {
        if (isMaxPoints()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), 0);
            return;
        }
        if (positionSource.getAircraftLatLng() != null) {
            LatLng syncedPhotoPos = positionSource.getAircraftLatLng();
            float d = (float) (GmsGeoUtils.distanceBetween(latLon,
                    positionSource.getHomeLatLng()).getDistance());
            if (d <= 1000f) {
                if (isFarEnoughFromPoints(latLon)) {
                    addPoint(latLon, (float) (GmsGeoUtils.distanceBetween(latLon,
                            syncedPhotoPos).getDistance()), positionSource.getAircraftLatLng(), true, -1);
                } else {
                    String msg = String.format(context.getString(R.string.x8_ai_fly_lines_point_magin),
                            DistanceFormatter.format(10f, 0, true));
                    X8ToastUtil.showToast(context, msg, 0);
                }
            } else {
                String msg = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far),
                        DistanceFormatter.format(1000f, 0, true));
                X8ToastUtil.showToast(context, msg, 0);
            }
        } else if (isFarEnoughFromPoints(latLon)) {
            addPoint(latLon, 100f, null, true, -1);
        }
    }

    @Override
    public List<FollowState> getPointList() {
        List<FollowState> list = new ArrayList<>();
        for (int i = 0; i < followMarkers.size(); i++) {
            list.add((FollowState) followMarkers.get(i).getTag());
        }
        return list;
    }

    /**
     * Add a route point with the given heading angle
     */
    public void addPointAt(LatLng latLon, float altitude, float angle) {
        if (isMaxPoints()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), 0);
            return;
        }
        if (positionSource.getAircraftLatLng() != null) {
            LatLng syncedPhotoPos = positionSource.getAircraftLatLng();
            float d = (float) (GmsGeoUtils.distanceBetween(latLon,
                    positionSource.getHomeLatLng()).getDistance());
            if (d <= 1000f) {
                if (isFarEnoughFromPoints(latLon)) {
                    addPoint(latLon, (float) (GmsGeoUtils.distanceBetween(latLon,
                            syncedPhotoPos).getDistance()), positionSource.getAircraftLatLng(), false, angle);
                    pointData.get(pointData.size() - 1).altitude = altitude;
                } else {
                    String msg = String.format(context.getString(R.string.x8_ai_fly_lines_point_magin),
                            DistanceFormatter.format(10f, 0, true));
                    X8ToastUtil.showToast(context, msg, 0);
                }
            } else {
                String msg = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far),
                        DistanceFormatter.format(1000f, 0, true));
                X8ToastUtil.showToast(context, msg, 0);
            }
        }
    }

    @Override
    public FollowState getSelectedPoint() {
        if (selectedMarker == null) {
            return null;
        }
        return (FollowState) selectedMarker.getTag();
    }

    public void onMapTapped(LatLng latLon) {
        // Taps are ignored while map taps are disabled.
        if (!isMapTapEnabled()) return;
        handleMapTap(latLon);
    }

    /**
     * Requires selectedMarker to be an interest-point marker. Every waypoint linked to it is
     * unlinked and redrawn, the marker is removed, the remaining interest points are renumbered
     * 1..n, and all waypoints are redrawn; indexes assume pointData and pointMarkers share one
     * order.
     */
    public void deleteSelectedPoint() {
        FollowState currentTag = (FollowState) selectedMarker.getTag();
        int childIndex = 0;
        for (FollowState from : pointData) {
            if (from.interestPoint != null) {
                if (currentTag == from.interestPoint) {
                    from.interestPoint = null;
                    Marker childMarker = pointMarkers.get(childIndex);
                    refreshMarkerIcon(childMarker, from, false);
                }
            }
            childIndex++;
        }
        followMarkers.remove(selectedMarker);
        selectedMarker.remove();
        int count = 0;
        for (Marker followMarker : followMarkers) {
            ++count;
            FollowState followPoint = (FollowState) followMarker.getTag();
            followPoint.number = count;
            refreshMarkerIcon(followMarker, followPoint, false);
        }
        selectedMarker = null;
        if (callback != null) {
            callback.setLocked(followMarkers.size() < maxPoints);
        }
        for (int i = 0; i < pointData.size(); i++) {
            FollowState lp = pointData.get(i);
            Marker m = pointMarkers.get(i);
            refreshMarkerIcon(m, lp, false);
        }
    }

    /**
     * Removes the selected waypoint: its data entry is found by exact equality with the marker's
     * position, the rest are renumbered from 1, polylines are redrawn from pointX, the selection
     * is cleared and the new count is reported.
     */
    public void removeCurrentPoint(LatLng pointX) {
        FollowState tag = null;
        for (FollowState tagTemp : pointData) {
            if (selectedMarker.getPosition().longitude == tagTemp.longitude
                    && selectedMarker.getPosition().latitude == tagTemp.latitude) {
                tag = tagTemp;
                break;
            }
        }

        if (tag != null) {
            pointData.remove(tag);
        }
        for (Marker marker : pointMarkers) {
            if (selectedMarker == marker) {
                break;
            }
        }
        pointMarkers.remove(selectedMarker);
        selectedMarker.remove();
        int order = 0;
        for (Marker marker : pointMarkers) {
            ++order;
            FollowState point = (FollowState) marker.getTag();
            point.number = order;
            refreshMarkerIcon(marker, point, false);
        }
        redrawPolylines(pointX);
        selectedMarker = null;
        callback.setIndex(pointMarkers.size());
    }

    @Override
    public boolean hasInterestPoint() {
        for (FollowState point : pointData) {
            if (point.interestPoint != null)
                return true;
        }
        return false;
    }

    /**
     * 当前航点指引列表中是否有航点的飞机到家点距离超过1000
     **/
    @Override
    public boolean isPointOutOfRange() {
        for (Marker flyMarker : pointMarkers) {
            positionSource.getHomeLatLng();
            LatLng to = positionSource.getHomeLatLng();
            float d = (float) GmsGeoUtils.distanceBetween(flyMarker.getPosition(), to).getDistance();
            if (d > 1000f) return true;
        }
        return false;
    }

    /**
     * Acts only when the waypoint's mode is 2. For the last waypoint the pair before it is
     * removed; for the first one the pair at 0 and 1 is removed.
     */
    public void removeCurvesAroundPoint(FollowState point) {
        List<Marker> list = curveMarkers;
        if (list != null && list.size() > 0 && point.yawMode == 2) {
            if (point.number == pointMarkers.size()) {
                // 最后一个航点：只删除前一段
                int beginCurve = (point.number - 1 - 1) * 2;
                int endCurve = beginCurve + 1;
                if (curveMarkers.size() < endCurve) {
                    return;
                }
                Marker beginMarker = curveMarkers.get(beginCurve);
                Marker endMarker = curveMarkers.get(endCurve);
                beginMarker.remove();
                endMarker.remove();
                curveMarkers.remove(beginMarker);
                curveMarkers.remove(endMarker);
            } else {
                int index = point.number;
                if (index == 1) {
                    Marker beginMarker = curveMarkers.get(0);
                    Marker endMarker = curveMarkers.get(1);
                    beginMarker.remove();
                    endMarker.remove();
                    curveMarkers.remove(beginMarker);
                    curveMarkers.remove(endMarker);
                } else {
                    // 中间航点：删除前后两段，并重建连接前后航点的一段
                    int beginCurve = (index - 1) * 2;
                    int endCurve = beginCurve + 1;
                    if (curveMarkers.size() < endCurve) {
                        return;
                    }
                    Marker beginMarker = curveMarkers.get(beginCurve);
                    Marker endMarker = curveMarkers.get(endCurve);
                    beginMarker.remove();
                    endMarker.remove();
                    curveMarkers.remove(beginMarker);
                    curveMarkers.remove(endMarker);
                    int prevBegin = (point.number - 1 - 1) * 2;
                    Marker prevBeginMarker = curveMarkers.get(prevBegin);
                    Marker prevEndMarker = curveMarkers.get(prevBegin + 1);
                    prevBeginMarker.remove();
                    prevEndMarker.remove();
                    curveMarkers.remove(prevBeginMarker);
                    curveMarkers.remove(prevEndMarker);
                    rebuildCurveSegment(pointMarkers.get(point.number - 2), pointMarkers.get(point.number), prevBegin);
                }
            }
        }
    }

    @Override
    public void refreshPointDisplay(FollowState point, boolean selected) {
        // 选中/取消关联的关注点-EVENT 航点
        refreshChildMarkers(point, selected);
    }

    @Override
    public void setListener(GestureTargetView listener) {
        callback = listener;
    }

    public void unlinkPoint(FollowState from) {
        from.interestPoint = null;
    }

    @Override
    public void registerListeners() {
        registerMapListeners();
    }

    @Override
    public void clearAll() {
        removeAllMarkers();
    }

    @Override
    public void onMapClick(final LatLng latLan) {
        onMapTapped(latLan);
    }

    /**
     * Equality with the cap, so the check holds only if the count never passes 99.
     */
    public boolean isMaxPoints() {
        return pointData.size() == maxPoints;
    }

    @Override
    public void onDeleteRequested(boolean selectedOnly) {
        removePoint(selectedOnly, positionSource.getAircraftLatLng());
    }

    @Override
    public int getPointCount() {
        return pointData.size();
    }

    @Override
    public List<FollowState> getPoints() {
        return pointData;
    }

    @Override
    public float angleBetween(FollowState from, FollowState to) {
        LatLng curVellaTroFlyBearFrom = new LatLng(from.latitude, from.longitude);
        LatLng curVellaTroFlyBearTo = new LatLng(to.latitude, to.longitude);

        float curVellaTroFlyBear = new BearingHelper().bearing(curVellaTroFlyBearFrom, curVellaTroFlyBearTo) % 360.0f;
        if (curVellaTroFlyBear < 0) {
            curVellaTroFlyBear += 360;
        }
        return curVellaTroFlyBear;
    }

    public void unbindMarkerClick() {
        map.setOnMarkerClickListener(null);
    }
}
