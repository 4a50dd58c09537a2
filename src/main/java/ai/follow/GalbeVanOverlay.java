/*
 * Draws a waypoint route and its interest points on an AMap map, using markers, dotted polylines
 * and small arrow markers between consecutive waypoints. Map taps and moveCamera add waypoints
 * only after distance checks against the home location and the existing waypoints. Marker clicks
 * toggle a single selection, which is mirrored onto the linked interest-point marker and reported
 * to the ZoomController listener. The shared state is points and pointMarkers, which hold the
 * waypoints in the same order and carry each FollowState as the marker object, plus
 * interestMarkers and midMarkers, which holds two arrows per segment. setPadding attaches the map
 * listeners, and showTask must supply the listener before points are added, deleted or clicked.
 */
package ai.follow;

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
import com.briritor.app.x8s.R;
import com.briritor.host.HostLogBack;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;

import icon.MarkerIconFactory;
import app.geo.AmapGeoUtil;
import app.model3.AckGetGalbeVanPoint;
import app.model3.AckModeInfo;
import app.aircraft.DroneManager;
import app.base2.ZoomController;
import app.flight.map.RouteMapLayer;
import v6.CoordinateConverter;
import format.DistanceFormatter;
import entity.FollowState;

import java.util.ArrayList;
import java.util.List;

public class GalbeVanOverlay extends RouteMapLayer implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, AMap.OnMapClickListener {
    /**
     * Upper bound checked when deciding whether more interest points may be added; isFull compares
     * the waypoint count against the literal 99 instead.
     */
    private final int maxPoints = 99;
    private List<LatLng> latLngs = new ArrayList<>();
    /**
     * Waypoint states in route order; position i here pairs with position i in pointMarkers, and
     * deleteInterest, setPointVisible and the arrow arithmetic depend on that pairing staying
     * intact.
     */
    private List<FollowState> points = new ArrayList<>();
    /**
     * Waypoint markers, each carrying its FollowState as the marker object, whose index field is
     * the 1-based position in this list.
     */
    private List<Marker> pointMarkers = new ArrayList<>();
    /**
     * May hold a waypoint or an interest marker; onMarkerClick toggles it, and the delete paths,
     * setZoom and getHomePoint read it.
     */
    private Marker selectedMarker = null;//当前选中的标点
    /**
     * Passed to listener.onPointSelected on every marker click and reset to true afterwards;
     * addPoint and setSize set it to false just before their own click, so the click that follows
     * a creation is reported with false.
     */
    private boolean selectionPending = true;
    private AMap map;
    private Context context;
    private MarkerIconFactory iconFactory;
    private FollowDataSource routeProvider;
    /**
     * Created on the first showCircle call and removed and nulled by clearAllOverlays.
     */
    private Circle circle;
    /**
     * 0-based waypoint highlighted by setPointVisible, -1 when none; hideAll resets it, and
     * updateFirstPolyline only reshapes the first segment while it is -1.
     */
    private int selectedIndex = -1;
    private List<Marker> interestMarkers = new ArrayList<>();
    /**
     * Arrow markers stored two per segment. When every segment has arrows, the segment into
     * waypoint i (0-based) uses slots (i - 1) * 2 and (i - 1) * 2 + 1. When only segments ending
     * at linked waypoints have arrows, slots follow interestOrdinal instead.
     */
    private List<Marker> midMarkers = new ArrayList<>();
    /**
     * Set by showTask; addPoint, deletePoint, onMarkerClick and createPointMarker call it without
     * a null check.
     */
    private ZoomController listener;

    /**
     * Only stores collaborators; the map listeners are attached later by setPadding, not here.
     */
    public GalbeVanOverlay(Context context, AMap map, FollowDataSource provider) {
        this.context = context;
        this.map = map;
        this.routeProvider = provider;
        iconFactory = new MarkerIconFactory();
    }

    /**
     * 设置map监听事件
     */
    private void setMapListeners() {
        // clearAll and recycle detach these registrations again, and clearAll leaves the drag
        // listener in place.
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMarkerDragListener(this);
    }

    /**
     * 兴趣点
     */
    private Marker createInterestMarker(FollowState point) {
        // The max2 drawable marks a selected interest point and max1 an unselected one, the same
        // pair that updatePointIcon and setZoom use.
        int idRes = point.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
        BitmapDescriptor descriptor = iconFactory.createInterestIcon(context, idRes, point.altitude, point.index, point.selected, false);
        // The vertical anchor matches the one updatePointIcon applies to interest icons, so the
        // marker keeps its spot when the icon is refreshed; showPath turns dragging on afterwards.
        Marker m = map.addMarker(new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).icon(descriptor).anchor(0.5f, 0.73802954f).draggable(false));
        m.setFlat(true);
        return m;
    }

    /**
     * Builds a waypoint marker. In line mode 0 the icon shows a heading only when the point
     * references an interest point, and that heading is first recomputed as the bearing from the
     * point to the interest point and stored on the state. In any other line mode the stored angle
     * is drawn unchanged. The line mode is read from the listener, so the listener must already be
     * set.
     */
    private Marker createPointMarker(FollowState point) {
        BitmapDescriptor descriptor = null;
        if (listener.getLineMode() == 0) {
            if (point.interestPoint != null) {
                float bearing = computeBearing(point, point.interestPoint);
                point.setAngle(bearing);
                int it = R.drawable.x8_ai_line_point_with_angle1;
                descriptor = iconFactory.createAngleIcon(context, it, point.altitude, point.index, point.angle, point.selected, false);
            } else {
                descriptor = iconFactory.createNoAngleIcon(context, R.drawable.x8_ai_line_point_no_angle1, point.altitude, point.index, point.selected, false);
            }
        } else {
            int it = R.drawable.x8_ai_line_point_with_angle1;
            descriptor = iconFactory.createAngleIcon(context, it, point.altitude, point.index, point.angle, point.selected, false);
        }
        // The anchor 0.64285713 is the same one updateDefaultIcon and applyMarkerIcon use for
        // plain waypoint icons.
        Marker m = map.addMarker(new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).icon(descriptor).anchor(0.5f, 0.64285713f).draggable(false));
        m.setFlat(true);
        return m;
    }

    /**
     * Repaints both arrows of one segment with the same degree. Type 0, 1 and 2 pick the small1,
     * small3 and small2 drawables, and any other type leaves the resource id at 0. setPointVisible
     * passes 1 for the leg being flown and 2 for passed legs. The selected flag for both icons
     * comes from the second marker's state.
     */
    private void updateMidMarkerIcons(Marker m1, Marker m2, float degree, int type) {
        int iconId = 0;
        if (type == 0) {
            iconId = R.drawable.x8_ai_line_point_small1;
        } else if (type == 1) {
            iconId = R.drawable.x8_ai_line_point_small3;
        } else if (type == 2) {
            iconId = R.drawable.x8_ai_line_point_small2;
        }
        m1.setIcon(iconFactory.createArrowIcon(context, iconId, degree, ((FollowState) m2.getObject()).selected));
        m1.setAnchor(0.5f, 0.5f);
        m2.setIcon(iconFactory.createArrowIcon(context, iconId, degree, ((FollowState) m2.getObject()).selected));
        m2.setAnchor(0.5f, 0.5f);
    }

    /**
     * The icon's angle is the camera bearing minus the heading: a heading of 30 under a camera
     * bearing of 90 gives a rotate angle of 60.
     */
    public void rotateMarkerToCamera(Marker marker, float degree) {
        float cameraDegree = map.getCameraPosition().bearing;
        marker.setRotateAngle(-degree + cameraDegree);
    }

    /**
     * Chooses an icon from the poi and interest flags. Interest points get the interest drawable.
     * Poi waypoints linked to an interest point get a linked-angle icon that also prints the
     * interest point's index. Every other case falls through to updateDefaultIcon. isTurning is
     * only forwarded to the icon factory.
     */
    private void updatePointIcon(Marker marker, FollowState point, boolean isTurning) {
        if (point.poi) {
            if (point.interest) {//兴趣点
                int id = point.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
                BitmapDescriptor descriptor = iconFactory.createInterestIcon(context, id, point.altitude, point.index, point.selected, isTurning);
                marker.setIcon(descriptor);
                marker.setAnchor(0.5f, 0.73802954f);
            } else {
                if (point.interestPoint != null) {
                    int id = point.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
                    marker.setIcon(iconFactory.createLinkedAngleIcon(context, id, point.altitude, point.index, point.interestPoint.index, point.angle, point.selected, isTurning));
                    // Linked-angle icons are centred, unlike the plain waypoint icons.
                    marker.setAnchor(0.5f, 0.5f);
                } else {
                    updateDefaultIcon(marker, point, isTurning);
                }
            }
        } else {
            updateDefaultIcon(marker, point, isTurning);
        }
    }

    /**
     * Paints the waypoint highlighted by setPointVisible, and leaves interest points untouched. An
     * action icon is included only when selected is true and the shared preference
     * isExecuteCurveProcess is false. Otherwise -1 is passed as the action resource.
     */
    private void updateRouteIcon(Marker marker, FollowState point, boolean selected) {
        if (!point.interest) {
            if (point.interestPoint != null) {
                int id = 0;
                if (point.yawMode == 0) {
                    id = R.drawable.x8_ai_line_point_with_angle2;
                } else {
                    id = R.drawable.x8_ai_line_point_with_angle2;
                }
                int action = -1;
                if(!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && selected){
                    action = getActionIconRes(point.action);
                }
                // The linked and unlinked action icons each carry their own vertical anchor, so
                // the anchor must change together with the factory call.
                marker.setIcon(iconFactory.createLinkedActionIcon(context, action, id, point.altitude, point.index, point.interestPoint.index, point.angle, point.selected, false));
                marker.setAnchor(0.5f, 0.6846361f);
            } else {
                int id = 0;
                if (point.yawMode == 0) {
                    id = R.drawable.x8_ai_line_point_no_angle2;
                } else {
                    id = R.drawable.x8_ai_line_point_with_angle2;
                }
                int action = -1;
                if(!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && selected){
                    action = getActionIconRes(point.action);
                }
                marker.setIcon(iconFactory.createActionIcon(context, action, id, point.altitude, point.index, point.angle, point.selected, false));
                marker.setAnchor(0.5f, 0.7962384f);
            }
        }
    }

    /**
     * Deletes the selected interest marker, so selectedMarker must be a non-null interest marker.
     * Every waypoint that referenced it is unlinked first. The remaining interest markers are then
     * renumbered from 1 in list order. Finally every waypoint icon is repainted, so linked icons
     * show the new interest numbers.
     */
    public void deleteInterest(){
        FollowState point = (FollowState) selectedMarker.getObject();
        for(FollowState fp:points){
            if(point == fp.interestPoint){
                fp.interestPoint = null;
            }
        }
        interestMarkers.remove(selectedMarker);
        selectedMarker.remove();
        int i = 0;
        for(Marker marker:interestMarkers){
            i++;
            FollowState fp = (FollowState) marker.getObject();
            // Keeps index equal to list position plus one: deleting the 2nd of 3 interest points
            // turns the old 3rd into number 2.
            fp.index = i;
            if(fp.poi){
                marker.setIcon(new MarkerIconFactory().createNumberedIcon(context, R.drawable.x8_img_ai_line_inreterst_max1,fp.altitude,fp.index));
                rotateMarkerToCamera(marker,fp.rotation);
            }
        }
        selectedMarker = null;
        if (listener != null) {
            // Re-enables adding interest points once fewer than 99 remain.
            listener.setInterestEnabled(interestMarkers.size() < 99);
        }
        // Uses the position pairing of points and pointMarkers to repaint each waypoint with its
        // own marker.
        for (int index = 0; index < points.size(); index++) {
            FollowState fp = points.get(index);
            updatePointIcon(pointMarkers.get(index), fp, false);
        }
    }

    /**
     * Removes the waypoint whose marker is selectedMarker. The matching state is found by exact
     * comparison of the marker position with the stored coordinates, so it depends on those
     * coordinates having been taken from the marker position. latLng only becomes the start of the
     * first polyline when the route is redrawn.
     */
    public void deletePoint(LatLng latLng) {
        FollowState point = null;
        for (FollowState fp : points) {
            LatLng latLng1 = selectedMarker.getPosition();
            if (latLng1.longitude == fp.longitude && latLng1.latitude == fp.latitude) {
                point = fp;
                break;
            }
        }
        if (point != null) {
            points.remove(point);
        }
        Marker m = null;
        for (Marker marker : pointMarkers) {
            if (selectedMarker == marker) {
                m = marker;
                break;
            }
        }
        pointMarkers.remove(selectedMarker);
        selectedMarker.remove();
        // Renumbers the remaining waypoints 1..n; only non-poi markers get a fresh index icon
        // here, and poi waypoints keep their current icon until something repaints them.
        int i = 0;
        for (Marker marker : pointMarkers) {
            i++;
            FollowState fp = (FollowState) marker.getObject();
            fp.index = i;
            if (fp.poi) {
                continue;
            }
            int drawable = R.drawable.x8_ai_line_point_with_angle1;
            marker.setIcon(new MarkerIconFactory().createIndexIcon(context, drawable, fp.index));
        }
        redrawPolylines(latLng);
        selectedMarker = null;
        // The listener must be non-null here.
        listener.onPointCountChanged(pointMarkers.size());
        // Dropping a waypoint can leave an interest point that no waypoint references any more,
        // and that point is cleaned up next.
        removeOrphanInterest();
    }

    /**
     * Removes at most one unreferenced interest marker per call. The scan stops at the first
     * interest state that no entry in points references by identity. The remaining interest
     * markers are then renumbered and repainted, and the listener is told whether more interest
     * points may be added.
     */
    public void removeOrphanInterest() {
        // 检查哪些兴趣点没有被任何航点引用
        Marker unusedMarker = null;
        for (Marker marker : interestMarkers) {
            FollowState interest = (FollowState) marker.getObject();
            boolean isUsed = false;
            for (FollowState point : points) {
                if (point.interestPoint == interest) {
                    isUsed = true;
                    break;
                }
            }
            if (!isUsed) {
                unusedMarker = marker;
                break;
            }
        }

        // 如果找到未被使用的兴趣点，删除它
        if (unusedMarker != null) {
            interestMarkers.remove(unusedMarker);
            unusedMarker.remove();

            // 重置兴趣点的图标和序号
            int i = 0;
            for (Marker marker : interestMarkers) {
                i++;
                FollowState fp = (FollowState) marker.getObject();
                fp.index = i;
                updatePointIcon(marker, fp, false);
            }
        }

        // 兴趣点未满且仍有未引用兴趣点的航点时，才允许继续添加兴趣点
        if (listener != null) {
            listener.setInterestEnabled(interestMarkers.size() < 99 && hasUnlinkedPoint());
        }
    }

    /**
     * Deletion entry point, reached through setEditable. With poi false, the last waypoint is
     * deleted whatever is selected: the previous selection is cleared, the last marker becomes the
     * selection, its incoming arrow pair is removed, and deletePoint runs. With poi true, the
     * current selection decides: a waypoint is deleted together with its arrows, and an interest
     * point goes to deleteInterest.
     */
    private void handleDeleteAction(boolean poi, LatLng latLng) {
        if (!poi) {
            if (pointMarkers.size() == 0) {
                return;
            }
            if (selectedMarker != null) {
                FollowState prevSelected = (FollowState) selectedMarker.getObject();
                prevSelected.selected = false;
                updatePointIcon(selectedMarker, prevSelected, false);
                refreshLinkedMarkers(prevSelected, false);
            }
            // With 4 waypoints this picks the marker at position 3, whose FollowState.index is 4.
            selectedMarker = pointMarkers.get(pointMarkers.size() - 1);
            removeMidMarkersBefore(selectedMarker);
            deletePoint(latLng);
            if (pointMarkers.size() > 0) {
                // deletePoint has just cleared selectedMarker, so this toggling click selects the
                // new last waypoint instead of deselecting it.
                onMarkerClick(pointMarkers.get(pointMarkers.size() - 1));
            }
            return;
        }
        if (selectedMarker == null) {
            return;
        }
        FollowState point = (FollowState) selectedMarker.getObject();
        // The linked interest marker is repainted as unselected before the waypoint disappears.
        if (!point.interest) {
            if (point.interestPoint != null) {
                refreshLinkedMarkers(point, false);
            }
            removeMidMarkersForPoint(point);
            deletePoint(latLng);
            if (pointMarkers.size() > 0) {
                onMarkerClick(pointMarkers.get(pointMarkers.size() - 1));
            }
            // For yawMode 0 the arrows are rebuilt by clearPoints, which draws them only for
            // segments that end at a linked waypoint.
            if (point.yawMode == 0) {
                clearPoints();
            }
        } else {
            deleteInterest();
        }
    }

    /**
     * Clears the selection first when it is an interest marker, so selectedMarker never refers to
     * a removed interest marker; waypoint selections are kept.
     */
    private void clearInterestMarkers() {
        if (selectedMarker != null && ((FollowState) selectedMarker.getObject()).interest) {
            selectedMarker = null;
        }
        for (Marker marker : interestMarkers) {
            marker.remove();
        }
        interestMarkers.clear();
    }

    /**
     * Removes polylines and the circle from the map and empties every list; markers are taken off
     * the map only by removeAllMarkers, which removes them before calling this.
     */
    private void clearAllOverlays() {
        if (amapPolylines != null) {
            for (Polyline polyline : amapPolylines) {
                polyline.remove();
            }
        }
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        amapPolylines.clear();
        pointMarkers.clear();
        points.clear();
        interestMarkers.clear();
        midMarkers.clear();
        selectedMarker = null;
    }

    private void removeAllMarkers() {
        for (Marker marker : pointMarkers) {
            marker.remove();
        }
        for (Marker marker : interestMarkers) {
            marker.remove();
        }
        for (Marker marker : midMarkers) {
            marker.remove();
        }
        clearAllOverlays();
    }

    /**
     * Returns the position of the first entry whose POI longitude, latitude and altitude all equal
     * those of source, or -1 when none match. A source whose POI triple equals that of list entry
     * 2 gives 2. showPolygons adds interest markers in the same list order, so the result also
     * indexes interestMarkers.
     */
    private int indexOfMatching(AckGetGalbeVanPoint source, List<AckGetGalbeVanPoint> list) {
        boolean found = false;
        int index = -1;
        for (AckGetGalbeVanPoint point : list) {
            index++;
            if (source.getLongitudePoi() == point.getLongitudePoi()
                    && source.getLatitudePoi() == point.getLatitudePoi()
                    && source.getAltitudePoi() == point.getAltitudePoi()) {
                found = true;
                break;
            }
        }
        if (found) {
            return index;
        }
        return -1;
    }

    /**
     * Maps action codes 0 to 6 to their drawable ids; any other code returns 0.
     */
    private int getActionIconRes(int actionId) {
        int iconId = 0;
        switch (actionId) {
            case 0:
                iconId = R.drawable.x8_img_ai_line_action_na1;
                break;
            case 1:
                iconId = R.drawable.x8_img_ai_line_action_hover1;
                break;
            case 2:
                iconId = R.drawable.x8_img_ai_line_action_record1;
                break;
            case 3:
                iconId = R.drawable.x8_img_ai_line_action_4x_slow1;
                break;
            case 4:
                iconId = R.drawable.x8_img_ai_line_action_one_photo1;
                break;
            case 5:
                iconId = R.drawable.x8_img_ai_line_action_5s_photo1;
                break;
            case 6:
                iconId = R.drawable.x8_img_ai_line_action_three_photo1;
                break;
        }
        return iconId;
    }

    /**
     * Builds a new dotted polyline through the same points with a new colour, width 10 and z-index
     * 3, and adds it to the map; the caller is responsible for the old polyline.
     */
    private Polyline recolorPolyline(int index, Polyline polyline, int colorId) {
        PolylineOptions options = new PolylineOptions();
        options.addAll(polyline.getPoints());
        options.color(context.getResources().getColor(colorId)).zIndex(3.0f);
        options.width(10.0f);
        options.setDottedLine(true);
        return map.addPolyline(options);
    }

    /**
     * Repaints the markers on the other side of an interest link. For an interest point, that is
     * every waypoint that references it; for a waypoint, it is its one interest marker. Non-poi
     * states are ignored. The selected flag reaches updatePointIcon as its turning argument.
     */
    private void refreshLinkedMarkers(FollowState state, boolean selected) {
        if (state.poi) {
            if (state.interest) {
                for (Marker marker : pointMarkers) {
                    FollowState child = (FollowState) marker.getObject();
                    if (child.interestPoint == state) {
                        updatePointIcon(marker, child, selected);
                    }
                }
            } else if (state.interestPoint != null) {
                for (Marker marker : interestMarkers) {
                    FollowState child = (FollowState) marker.getObject();
                    if (state.interestPoint == child) {
                        updatePointIcon(marker, child, selected);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Adds a poi waypoint where the map was tapped. With a home location known, the tap must lie
     * 10 to 1000 m from home and more than 10 m from every waypoint, and each failed check shows a
     * toast instead. A tap 5 m from home gives the too-close toast, and one 1500 m away gives the
     * too-far toast. Without a home location only the spacing check runs, no toast appears, and
     * the distance is stored as 100.
     */
    private void addPointByClick(LatLng latLng) {
        boolean isMax = isFull();
        if (!isMax) {
            if (routeProvider.getHomeLocation() != null) {
                float distance = AMapUtils.calculateLineDistance(latLng, routeProvider.getHomeLocation());
                if (10.0f <= distance && distance <= 1000.0f) {
                    boolean isFar = isFarFromPoints(latLng);
                    if (!isFar) {
                        String text = String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), DistanceFormatter.format(10.0f, 0, true));
                        X8ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
                    } else {
                        // The drone location becomes the start of the first polyline.
                        addPoint(latLng, distance, routeProvider.getDroneLocation(), true, -1);
                    }
                } else {
                    if (distance < 10.0f) {
                        String text = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far1), DistanceFormatter.format(10.0f, 0, true));
                        X8ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
                    } else if (distance > 1000.0f) {
                        String text = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.format(1000.0f, 0, true));
                        X8ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                boolean isFar = isFarFromPoints(latLng);
                if (isFar) {
                    addPoint(latLng, 100.0f, null, true, -1);
                }
            }
        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Repaints the marker that carries this exact state object, then highlights its linked
     * markers; a state not on the route changes nothing.
     */
    @Override
    public void addMarker(FollowState point) {
        for (Marker marker : pointMarkers) {
            FollowState state = (FollowState) marker.getObject();
            if (point == state) {
                updatePointIcon(marker, state, false);
                refreshLinkedMarkers(point, true);
                return;
            }
        }
    }

    /**
     * Makes interest markers no longer draggable; nothing is removed from the map.
     */
    @Override
    public void clearRoute() {
        for (Marker marker : interestMarkers) {
            marker.setDraggable(false);
        }
    }

    /**
     * Highlights waypoint index (0-based) as the one being flown. On the first call after a reset,
     * all earlier waypoints are painted in run style and their arrows marked as passed. The
     * previous highlight is then cleared, the new waypoint gets a route icon, and the listener
     * receives the 1-based index and action. Finally polylines are recoloured done, active or
     * pending, and the arrows around the new leg are repainted.
     */
    @Override
    public void setPointVisible(int index, boolean selected) {
        if (selectedIndex != index) {
            if (selectedIndex == -1 && index >= 0) {
                for (int i = 0; i < index; i++) {
                    // Stops early when index is beyond the waypoints that exist.
                    if(pointMarkers.size() <= i) {
                        return;
                    }
                    Marker marker = pointMarkers.get(i);
                    FollowState fp = (FollowState) marker.getObject();
                    fp.selected = false;
                    applyMarkerIcon(marker, fp, false, true);
                    setLinkedSelected(fp, false);
                }
                // Starts at 1 because waypoint 0 has no incoming segment and so no arrow pair.
                for (int i = 1; i < index; i++) {
                    if(pointMarkers.size() <= i) {
                        return;
                    }
                    Marker marker = pointMarkers.get(i);
                    FollowState fp = (FollowState) marker.getObject();
                    // For yawMode 0, arrows exist only on segments that end at linked waypoints,
                    // so the pair is located by interestOrdinal and not by position. If only
                    // positions 2 and 4 are linked, position 4's pair sits in slots 2 and 3.
                    if (fp.yawMode == 0) {
                        if (midMarkers.size() > 0) {
                            if (fp.interestPoint != null) {
                                //引用了兴趣点才需要更新
                                int id = interestOrdinal(fp) * 2;

                                if (midMarkers.size() > id + 1) {
                                    updateMidMarkerIcons(midMarkers.get(id), midMarkers.get(id + 1), fp.angle, 2);
                                }
                            }
                        }
                    } else {
                        // Here every segment has a pair, so waypoint i's incoming arrows are at (i
                        // - 1) * 2; i = 3 uses slots 4 and 5.
                        int id = (i - 1) * 2;
                        if (midMarkers.size() > id + 1) {
                            updateMidMarkerIcons(midMarkers.get(id), midMarkers.get(id + 1), fp.angle, 2);
                        }
                    }
                }
            }
            // Unhighlights the waypoint flown before, restoring its run-style icon and releasing
            // its interest marker.
            if (selectedIndex >= 0) {
                Marker marker = pointMarkers.get(selectedIndex);
                FollowState fp = (FollowState) marker.getObject();
                fp.selected = false;
                applyMarkerIcon(marker, fp, false, true);
                setLinkedSelected(fp, false);
            }
            // 防止底层发送超过默认创建的数量的序号index  空数组
            if (index >= pointMarkers.size() || index < 0) {
                return;
            }
            Marker marker = pointMarkers.get(index);
            FollowState fp = (FollowState) marker.getObject();
            fp.selected = true;
            updateRouteIcon(marker, fp, selected);
            setLinkedSelected(fp, true);

            selectedIndex = index;
            if (null != listener) {
                listener.onPointIndexChanged(index + 1, fp.action);
            }
            // Polyline i ends at waypoint i, and polyline 0 starts at the drone location. So i
            // equal to selectedIndex is the leg being flown, lower i are behind, and higher i are
            // still ahead.
            for (int i = 0; i < amapPolylines.size(); i++) {
                if (i == selectedIndex) {//正在飞行的段
                    amapPolylines.get(i).remove();
                    amapPolylines.set(i, recolorPolyline(selectedIndex, amapPolylines.get(i), iconColorActive));
                } else if (i < selectedIndex) {//已完成的段
                    amapPolylines.get(i).remove();
                    amapPolylines.set(i, recolorPolyline(selectedIndex, amapPolylines.get(i), iconColorDone));
                } else {//未飞行的段
                    amapPolylines.get(i).remove();
                    amapPolylines.set(i, recolorPolyline(selectedIndex, amapPolylines.get(i), iconColorDefault));
                }
            }
            // Marks the new waypoint's incoming pair as active (type 1) and the pair before it as
            // passed (type 2).
            if (fp.yawMode == 0) {
                if (midMarkers.size() > 0) {
                    if (selectedIndex > 0) {
                        if (fp.interestPoint != null) {
                            //引用了兴趣点才需要更新
                            int id = interestOrdinal(fp);
                            if (id >= 0) {
                                id *= 2;
                                if (id + 1 < midMarkers.size()) {
                                    updateMidMarkerIcons(midMarkers.get(id), midMarkers.get(id + 1), fp.angle, 1);
                                }
                            }
                        }
                        // selectedIndex - 1 > 0 skips position 0, which has no incoming pair to
                        // mark as passed.
                        if (selectedIndex - 1 > 0) {
                            FollowState prevFp = (FollowState) pointMarkers.get(selectedIndex - 1).getObject();
                            if (prevFp.interestPoint != null) {
                                int tempId = interestOrdinal(prevFp);
                                int id = (tempId) * 2;
                                if (tempId >= 0 && id + 1 < midMarkers.size()) {
                                    updateMidMarkerIcons(midMarkers.get(id), midMarkers.get(id + 1), prevFp.angle, 2);
                                }
                            }
                        }
                    }
                }
            } else {
                if (midMarkers.size() > 0) {
                    if (selectedIndex > 0) {
                        int id = (selectedIndex - 1) * 2;
                        if (id + 1 < midMarkers.size()) {
                            updateMidMarkerIcons(midMarkers.get(id), midMarkers.get(id + 1), fp.angle, 1);
                            // id > 0 means selectedIndex is at least 2, so an earlier pair exists
                            // at (selectedIndex - 2) * 2.
                            if (id > 0) {
                                FollowState prevFp = (FollowState) pointMarkers.get(selectedIndex - 1).getObject();
                                int id2 = (selectedIndex - 2) * 2;
                                if (midMarkers.size() > id2 + 1) {
                                    updateMidMarkerIcons(midMarkers.get(id2), midMarkers.get(id2 + 1), prevFp.angle, 2);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts WGS-84 coordinates to the GCJ-02 frame used by the map and tries to add a non-poi
     * waypoint there through addPointAt; zoom and bearing fill its distance and heading
     * parameters.
     */
    @Override
    public void moveCamera(double lat, double lng, float zoom, float bearing) {
        FLatLng latLng = CoordinateConverter.wgsToGcj(lat, lng);
        addPointAt(new LatLng(latLng.latitude, latLng.longitude), zoom, bearing);
    }

    /**
     * Copies action codes onto waypoints. An entry whose 0-based pointIndex equals a waypoint's
     * 1-based index minus one sets that waypoint's action. Waypoints with no matching entry keep
     * their current action.
     */
    @Override
    public void showPolylines(List<AckModeInfo> composities) {
        AckModeInfo composite;
        if (this.pointMarkers != null && this.pointMarkers.size() > 0) {
            for (Marker marker : this.pointMarkers) {
                FollowState polyline = (FollowState) marker.getObject();
                for (int i = 0; i < composities.size(); i++) {
                    composite = composities.get(i);
                    if (polyline.index - 1 == composite.pointIndex) {
                        polyline.action = composite.getModeCode();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds markers from acknowledged points. All interest points are added first, so
     * indexOfMatching positions line up with interestMarkers. Each waypoint is then converted from
     * WGS-84 to GCJ-02, linked to the interest point whose POI triple equals its own, and drawn
     * with a linked or plain angle icon. Polylines are redrawn once at the end, starting from the
     * drone location.
     */
    @Override
    public void showPolygons(List<AckGetGalbeVanPoint> ackGetGalbeVanPoints, List<AckGetGalbeVanPoint> interestPoints) {
        for (AckGetGalbeVanPoint interestPoint : interestPoints) {
            addInterestPoint(interestPoint);
        }
        for (AckGetGalbeVanPoint point : ackGetGalbeVanPoints) {
            FollowState polygon = new FollowState();
            polygon.yawMode = point.getYawMode();
            int index = indexOfMatching(point, interestPoints);
            // The bounds check covers a match position that has no interest marker behind it.
            if (index != -1 && index < interestMarkers.size()) {
                Marker interest = interestMarkers.get(index);
                FollowState interestState = (FollowState) interest.getObject();
                polygon.interestPoint = interestState;
            }
            polygon.altitude = point.getAltitude();
            // Numbering continues after any markers already present, so repeated calls append to
            // the route instead of renumbering it.
            polygon.index = pointMarkers.size() + 1;
            FLatLng latLng = CoordinateConverter.wgsToGcj(point.getLatitude(), point.getLongitude());
            LatLng location = new LatLng(latLng.latitude, latLng.longitude);
            polygon.longitude = location.longitude;
            polygon.latitude = location.latitude;
            polygon.setAngle(point.getAngle());
            int iconId = point.getYawMode() == 0 ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_with_angle1;
            FollowState interestState = polygon.interestPoint;
            BitmapDescriptor descriptor = null;
            if (interestState != null) {
                descriptor = iconFactory.createLinkedAngleIcon(context, iconId, polygon.altitude, polygon.index, interestState.index, polygon.angle, polygon.selected, false);
            } else {
                descriptor = iconFactory.createAngleIcon(context, iconId, polygon.altitude, polygon.index, polygon.angle, polygon.selected, false);
            }
            Marker m = map.addMarker(new MarkerOptions().position(location).icon(descriptor).anchor(0.5f, 0.64285713f).draggable(false));
            m.setObject(polygon);
            m.setFlat(true);
            pointMarkers.add(m);
            polygon.distance = 0;
            points.add(polygon);
        }
        if (ackGetGalbeVanPoints.size() > 0) {
            redrawPolylines(routeProvider.getDroneLocation());
        }
    }

    /**
     * Draws the given states as they are. Interest points are numbered 1..n in list order and made
     * draggable, and then each waypoint gets a marker. For linked waypoints, the referenced
     * interest state takes the index of the list entry with the same coordinates. The same
     * FollowState objects go into points, so later edits here change the caller's objects.
     */
    @Override
    public void showPath(List<FollowState> points, List<FollowState> interestPoints) {
        int i = 0;
        for (FollowState interestPoint : interestPoints) {
            i++;
            interestPoint.index = i;
            Marker marker = createInterestMarker(interestPoint);
            marker.setObject(interestPoint);
            marker.setDraggable(true);
            this.interestMarkers.add(marker);
        }
        for (FollowState point : points) {
            Marker marker = createPointMarker(point);
            if (point.interestPoint != null) {
                syncLinkedIndex(point, interestPoints);
            }
            marker.setObject(point);
            this.pointMarkers.add(marker);
            point.distance = 0;
            this.points.add(point);
        }
        if (points.size() > 0) {
            redrawPolylines(routeProvider.getDroneLocation());
        }
    }

    /**
     * Clicking the selected marker again toggles it off through onMarkerClick, which also notifies
     * the listener; afterwards the flight highlight index is reset.
     */
    @Override
    public synchronized void hideAll() {
        if (null != selectedMarker) {
            onMarkerClick(selectedMarker);
        }
        selectedIndex = -1;
    }

    /**
     * Links the waypoint at position index to an interest state, or unlinks it when point is null.
     * A non-null link recomputes the waypoint's angle as the bearing toward the interest point and
     * repaints with the turning flag set. An out-of-range index changes nothing, but the listener
     * is still told whether fewer than maxPoints interest markers exist.
     */
    @Override
    public void updatePoint(FollowState point, int index) {
        for (int i = 0; i < points.size(); i++) {
            if (i == index) {
                FollowState fp = points.get(index);
                fp.interestPoint = point;
                boolean selected = false;
                if (point != null) {
                    fp.setAngle(computeBearing(fp, point));
                    selected = true;
                }
                updatePointIcon(pointMarkers.get(i), fp, selected);
                break;
            }
        }
        if (null != listener) {
            listener.setInterestEnabled(interestMarkers.size() < maxPoints);
        }
    }

    /**
     * Acts only when the selection is an interest point, repainting every waypoint linked to it as
     * selected.
     */
    @Override
    public void refresh() {
        if (selectedMarker != null && selectedMarker.getObject() != null) {
            FollowState point = (FollowState) selectedMarker.getObject();
            if (point.interest) {
                refreshLinkedMarkers(point, true);
            }
        }
    }

    /**
     * Recomputes the two arrow headings on the segment ending at this waypoint by splitting
     * between the previous waypoint's angle and this one's, using splitOffset, and paints both
     * arrows as selected. Waypoint 1 has no incoming segment, so the method returns at once.
     */
    @Override
    public void removePoint(FollowState point) {
        int index = point.index - 1;
        if (index == 0) {
            return;
        }
        // The segment into 1-based waypoint k owns slots (k - 2) * 2 and the one after; index 3
        // gives slots 2 and 3.
        int index1 = (index - 1) * 2;
        if (midMarkers.size() < index1 + 1) {
            return;
        }
        //中间段第一个点图标
        Marker m1 = midMarkers.get(index1);
        FollowState fp1 = (FollowState) m1.getObject();
        //中间段第二个点图标
        Marker m2 = midMarkers.get(index1 + 1);
        FollowState fp2 = (FollowState) m2.getObject();
        //前一个标点
        Marker m3 = pointMarkers.get(index - 1);
        FollowState fp3 = (FollowState) m3.getObject();
        // The split yields one angle per arrow, first for the arrow nearer the previous waypoint.
        float[] newDegree = AngleSplitter.split(fp3.angle, point.angle, point.splitOffset);
        fp1.selected = true;
        fp1.setAngle(newDegree[0]);
        int small1 = R.drawable.x8_ai_line_point_small1;
        BitmapDescriptor descriptor = iconFactory.createArrowIcon(context, small1, fp1.angle, true);
        midMarkers.get(index1).setIcon(descriptor);
        midMarkers.get(index1).setAnchor(0.5f, 0.5f);
        fp2.selected = true;
        fp2.setAngle(newDegree[1]);
        descriptor = iconFactory.createArrowIcon(context, small1, fp2.angle, true);
        midMarkers.get(index1 + 1).setIcon(descriptor);
        midMarkers.get(index1 + 1).setAnchor(0.5f, 0.5f);
    }

    /**
     * Only the linked markers are repainted; the state's own marker is left as it is.
     */
    @Override
    public void setMarkerSelected(FollowState point, boolean selected) {
        refreshLinkedMarkers(point, selected);
    }

    /**
     * Creates an interest state from the POI fields of an acknowledged point, numbered after the
     * existing interest markers, and adds it as a draggable marker.
     */
    public void addInterestPoint(AckGetGalbeVanPoint point) {
        FollowState interestPoint = new FollowState();
        interestPoint.interest = true;
        interestPoint.poi = true;
        interestPoint.index = interestMarkers.size() + 1;
        interestPoint.altitude = (float) point.getAltitudePoi();
        interestPoint.latitude = point.getLatitudePoi();
        interestPoint.longitude = point.getLongitudePoi();
        Marker marker = createInterestMarkerAt(new LatLng(interestPoint.latitude, interestPoint.longitude), interestPoint.altitude, interestPoint);
        marker.setObject(interestPoint);
        marker.setDraggable(true);
        interestMarkers.add(marker);
    }

    /**
     * Anchored at the bottom centre, unlike the 0.738 anchor that createInterestMarker and
     * updatePointIcon use for interest icons.
     */
    public Marker createInterestMarkerAt(LatLng latLng, float altitude, FollowState interestPoint) {
        BitmapDescriptor descriptor = iconFactory.createNumberedIcon(context, R.drawable.x8_img_ai_line_inreterst_max1, altitude, interestPoint.index);
        Marker m = map.addMarker(new MarkerOptions().position(latLng).icon(descriptor).anchor(0.5f, 1f).draggable(false));
        m.setFlat(true);
        return m;
    }

    /**
     * Appends a waypoint at latLng and then selects it. Its altitude copies the last waypoint's
     * altitude. For the first waypoint it is the drone's current height, rounded and raised to at
     * least 30: a height of 12.4 gives 30, and 45.6 gives 46. poi chooses between a numbered
     * follow-point icon and an index icon.
     */
    public void addPoint(LatLng latLng, float distance, LatLng ownLocation, boolean poi, float degree) {
        FollowState point = new FollowState();
        point.index = pointMarkers.size() + 1;
        int powerInt = Math.round(DroneManager.getInstance().getFlightState().getHeight());
        // Floor of 30 for the first waypoint's altitude.
        powerInt = powerInt < 30 ? 30 : powerInt;
        BitmapDescriptor descriptor = null;
        if (poi) {
            descriptor = new MarkerIconFactory().createNumberedIcon(this.context, R.drawable.x8_img_ai_follow_point2, pointMarkers.size() == 0 ? powerInt : Math.round(points.get(points.size() - 1).altitude), point.index);
            point.altitude = pointMarkers.size() == 0 ? powerInt : Math.round(points.get(points.size() - 1).altitude);
            point.poi = poi;
        } else {
            descriptor = new MarkerIconFactory().createIndexIcon(this.context, R.drawable.x8_ai_line_point_with_angle1, pointMarkers.size() + 1);
            point.altitude = pointMarkers.size() == 0 ? powerInt : Math.round(points.get(points.size() - 1).altitude);
            point.poi = poi;
        }
        Marker marker = map.addMarker(new MarkerOptions().position(latLng).icon(descriptor).anchor(0.5f, 0.5f).draggable(false));
        point.longitude = latLng.longitude;
        point.latitude = latLng.latitude;
        marker.setObject(point);
        pointMarkers.add(marker);
        point.distance = distance;
        points.add(point);
        // Every polyline is rebuilt, with ownLocation starting the first segment.
        redrawPolylines(ownLocation);
        listener.onPointCountChanged(pointMarkers.size());
        // Makes the following click report a newly added point; onMarkerClick sets it back to true
        // afterwards.
        selectionPending = false;
        onMarkerClick(marker);
    }

    /**
     * Places arrow markers for the segment from start to end at the positions that
     * PathInterpolator.interpolate returns for 3. Both angle slots take the end waypoint's stored
     * angle. The markers are appended to midMarkers, so segments must be added in route order for
     * the (i - 1) * 2 slot arithmetic to hold.
     */
    public void addMidMarkers(Marker startMarker, Marker endMarker) {
        FollowState lastState = (FollowState) endMarker.getObject();
        LatLng[] waypoints = PathInterpolator.interpolate(startMarker.getPosition(), endMarker.getPosition(), 3);
        float[] degreeBetween = new float[2];
        degreeBetween[0] = lastState.angle;
        degreeBetween[1] = lastState.angle;
        for (int i = 0; i < waypoints.length; i++) {
            FollowState fp = new FollowState();
            fp.selected = true;
            fp.setAngle(degreeBetween[i]);
            int it = R.drawable.x8_ai_line_point_small1;
            BitmapDescriptor descriptor = iconFactory.createArrowIcon(context, it, fp.angle, true);
            Marker m = map.addMarker(new MarkerOptions().position(waypoints[i]).icon(descriptor).anchor(0.5f, 0.5f).draggable(false));
            m.setObject(fp);
            m.setFlat(true);
            midMarkers.add(m);
        }
    }

    private void unlinkPoint(FollowState fp) {
        fp.interestPoint = null;
    }

    /**
     * yawMode 1 or 2 draws the stored heading, and any other mode draws a plain icon; selected
     * states use the variant-2 drawables.
     */
    public void updateDefaultIcon(Marker marker, FollowState point, boolean turning) {
        BitmapDescriptor descriptor;
        if (point.yawMode == 1 || point.yawMode == 2) {
            int id = point.selected ? R.drawable.x8_ai_line_point_with_angle2 : R.drawable.x8_ai_line_point_with_angle1;
            descriptor = iconFactory.createAngleIcon(context, id, point.altitude, point.index, point.angle, point.selected, turning);
        } else {
            int id = point.selected ? R.drawable.x8_ai_line_point_no_angle2 : R.drawable.x8_ai_line_point_no_angle1;
            descriptor = iconFactory.createNoAngleIcon(context, id, point.altitude, point.index, point.selected, turning);
        }
        marker.setIcon(descriptor);
        marker.setAnchor(0.5f, 0.64285713f);
    }

    /**
     * While no waypoint is highlighted, moves the first segment in place so it runs from the
     * drone's current location to waypoint 1, without recreating polylines. When polylines exist,
     * at least one waypoint marker must exist too.
     */
    public void updateFirstPolyline() {
        if (pointMarkers == null) {
            return;
        }
        if (selectedIndex == -1) {
            if (amapPolylines == null || amapPolylines.size() <= 0) {
                return;
            }
            Polyline polyline = amapPolylines.get(0);
            List<LatLng> points = new ArrayList<>();
            points.add(routeProvider.getDroneLocation());
            points.add(pointMarkers.get(0).getPosition());
            polyline.setPoints(points);
        }
    }

    /**
     * Paints a waypoint for flight display. Selected states use variant-2 drawables; unselected
     * ones use run drawables when running is true and idle variant-1 drawables otherwise. Linked
     * waypoints get the linked-angle icon anchored at 0.5. Unlinked yawMode 0 waypoints get the
     * plain icon, and all others the angle icon, both anchored at 0.64285713. The selected
     * argument is only forwarded to the factory, and interest points go to updatePointIcon.
     */
    public void applyMarkerIcon(Marker marker, FollowState point, boolean selected, boolean running) {
        BitmapDescriptor descriptor;
        float anchorV = 0.64285713f;
        if (point.poi) {
            if (point.interest) {//兴趣点
                updatePointIcon(marker, point, false);
            } else if (point.yawMode == 0) {
                if (point.interestPoint != null) {//引用兴趣点
                    int id = point.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    descriptor = iconFactory.createLinkedAngleIcon(context, id, point.altitude, point.index, point.interestPoint.index, point.angle, point.selected, selected);
                    anchorV = 0.5f;
                } else {//未引用兴趣点
                    int id = point.selected ? R.drawable.x8_ai_line_point_no_angle2
                            : running ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
                    descriptor = iconFactory.createNoAngleIcon(context, id, point.altitude, point.index, point.selected, selected);
                    marker.setIcon(descriptor);
                    marker.setAnchor(0.5f, 0.64285713f);
                }
                marker.setIcon(descriptor);
                marker.setAnchor(0.5f, anchorV);
            } else {
                if (point.interestPoint != null) {//引用兴趣点
                    int id = point.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    descriptor = iconFactory.createLinkedAngleIcon(context, id, point.altitude, point.index, point.interestPoint.index, point.angle, point.selected, selected);
                    anchorV = 0.5f;
                } else {//未引用兴趣点
                    int id = point.selected ? R.drawable.x8_ai_line_point_with_angle2
                            : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                    descriptor = iconFactory.createAngleIcon(context, id, point.altitude, point.index, point.angle, point.selected, selected);
                }
                marker.setIcon(descriptor);
                marker.setAnchor(0.5f, anchorV);
            }
        } else {
            if (point.yawMode == 0) {
                int id = point.selected ? R.drawable.x8_ai_line_point_no_angle2
                        : running ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
                descriptor = iconFactory.createNoAngleIcon(context, id, point.altitude, point.index, point.selected, selected);
                marker.setIcon(descriptor);
                marker.setAnchor(0.5f, 0.64285713f);
            } else {
                int id = point.selected ? R.drawable.x8_ai_line_point_with_angle2
                        : running ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
                descriptor = iconFactory.createAngleIcon(context, id, point.altitude, point.index, point.angle, point.selected, selected);
                marker.setIcon(descriptor);
                marker.setAnchor(0.5f, 0.64285713f);
            }
        }
    }

    /**
     * Detaches map click and marker click handling but leaves the drag listener attached; recycle
     * also detaches the drag listener.
     */
    @Override
    public void clearAll() {
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    @Override
    public void recycle() {
        map.setOnMapClickListener(null);
        removeClickListener();
        map.setOnMarkerDragListener(null);
    }

    /**
     * Writes z as the altitude of the selected state and redraws its numbered or index icon.
     * Nothing happens unless a selection exists and its state is flagged selected, so the selected
     * drawables are the ones actually chosen.
     */
    @Override
    public void setZoom(float z) {
        if (selectedMarker == null) {
            return;
        }
        FollowState polygon = (FollowState) selectedMarker.getObject();
        if (!polygon.selected) {
            return;
        }
        polygon.altitude = z;
        MarkerIconFactory itemFactory = new MarkerIconFactory();
        BitmapDescriptor itemDescriptor;
        int id;
        if (polygon.poi) {
            if (polygon.interest) {
                if (polygon.selected) {
                    id = R.drawable.x8_img_ai_line_inreterst_max2;
                } else {
                    id = R.drawable.x8_img_ai_line_inreterst_max1;
                }
            } else {
                if (polygon.selected) {
                    id = R.drawable.x8_img_ai_follow_point;
                } else {
                    id = R.drawable.x8_img_ai_follow_point2;
                }
            }
            itemDescriptor = itemFactory.createNumberedIcon(context, id, polygon.altitude, polygon.index);
            selectedMarker.setIcon(itemDescriptor);
        } else if (!polygon.poi) {
            if (polygon.selected) {
                id = R.drawable.x8_ai_line_point_with_angle2;
            } else {
                id = R.drawable.x8_ai_line_point_with_angle1;
            }
            itemDescriptor = itemFactory.createIndexIcon(context, id, polygon.index);
            selectedMarker.setIcon(itemDescriptor);
        }
    }

    /**
     * Removes the arrow pair of the segment that ends at the given waypoint. For 1-based waypoint
     * k that pair is at slots (k - 2) * 2 and the one after, so waypoint 4 uses slots 4 and 5.
     * Waypoint 1 has no such pair. Later pairs shift down two slots.
     */
    public void removeMidMarkersBefore(Marker selectedMarker) {
        if (midMarkers.size() > 0) {
            int lastIndex = ((FollowState) selectedMarker.getObject()).index - 1;
            if (lastIndex == 0) {
                return;
            }
            int index = (lastIndex - 1);
            if (midMarkers.size() > index * 2 + 1) {
                Marker marker1 = midMarkers.get(index * 2);
                marker1.remove();
                Marker marker2 = midMarkers.get(index * 2 + 1);
                marker2.remove();
                // Removal is by object, so the shift caused by the first removal does not affect
                // finding the second marker.
                midMarkers.remove(marker1);
                midMarkers.remove(marker2);
            }
        }
    }

    /**
     * Acts only on yawMode 2 waypoints. The last waypoint loses its incoming pair, and the first
     * loses the pair at slots 0 and 1. A middle waypoint loses both its incoming and outgoing
     * pairs, and then a fresh pair joining its neighbours is inserted where the incoming pair
     * began.
     */
    public void removeMidMarkersForPoint(FollowState point) {
        if (midMarkers != null && midMarkers.size() > 0) {
            if (point.yawMode == 2) {
                // The waypoint is still in pointMarkers when handleDeleteAction calls this, so
                // index equals the count only for the last waypoint.
                if (point.index == pointMarkers.size()) {
                    //删除最后一个航点
                    int index = (point.index - 1 - 1) * 2;
                    if (midMarkers.size() < index + 1) {
                        return;
                    }
                    Marker marker1 = midMarkers.get(index);
                    Marker marker2 = midMarkers.get(index + 1);
                    marker1.remove();
                    marker2.remove();
                    midMarkers.remove(marker1);
                    midMarkers.remove(marker2);
                } else if (point.index == 1) {
                    //删除第一个航点
                    Marker marker1 = midMarkers.get(0);
                    Marker marker2 = midMarkers.get(1);
                    marker1.remove();
                    marker2.remove();
                    midMarkers.remove(marker1);
                    midMarkers.remove(marker2);
                } else {
                    //删除插入的中间的航点，需要重新插入中间标点，并更新角度
                    int index = (point.index - 1) * 2;
                    if (midMarkers.size() < index + 1) {
                        return;
                    }
                    Marker marker1 = midMarkers.get(index);
                    Marker marker2 = midMarkers.get(index + 1);
                    marker1.remove();
                    marker2.remove();
                    midMarkers.remove(marker1);
                    midMarkers.remove(marker2);
                    //前一段的中间点需要重新添加
                    index = (point.index - 1 - 1) * 2;
                    marker1 = midMarkers.get(index);
                    marker2 = midMarkers.get(index + 1);
                    marker1.remove();
                    marker2.remove();
                    midMarkers.remove(marker1);
                    midMarkers.remove(marker2);
                    //prev
                    Marker lastMarker = pointMarkers.get(point.index - 2);
                    //next
                    Marker currMarker = pointMarkers.get(point.index);
                    insertMidMarkers(lastMarker, currMarker, index);
                }
            }
        }
    }

    /**
     * Works like addMidMarkers, but inserts at idx so later pairs keep their order. It first
     * overwrites the end waypoint's angle with the bearing from start to end, so the arrows follow
     * the new straight leg.
     */
    public void insertMidMarkers(Marker startMarker, Marker endMarker, int idx) {
        FollowState startState = (FollowState) startMarker.getObject();
        FollowState endState = (FollowState) endMarker.getObject();
        LatLng[] waypoints = PathInterpolator.interpolate(startMarker.getPosition(), endMarker.getPosition(), 3);
        float degreeBetween = computeBearing(startState, endState);
        endState.setAngle(degreeBetween);
        float[] degrees = new float[2];
        degrees[0] = endState.angle;
        degrees[1] = endState.angle;
        for (int i = 0; i < waypoints.length; i++) {
            FollowState fp = new FollowState();
            fp.selected = true;
            fp.setAngle(degrees[i]);
            int it = R.drawable.x8_ai_line_point_small1;
            BitmapDescriptor descriptor = iconFactory.createArrowIcon(context, it, fp.angle, true);
            Marker m = map.addMarker(new MarkerOptions().position(waypoints[i]).icon(descriptor).anchor(0.5f, 0.5f).draggable(false));
            m.setObject(fp);
            m.setFlat(true);
            midMarkers.add(idx + i, m);
        }
    }

    /**
     * Normalises the bearing into the range 0 to 360, including 0 and excluding 360: -90 becomes
     * 270, and 450 becomes 90.
     */
    @Override
    public float computeBearing(FollowState startPoint, FollowState destPoint) {
        LatLng start = new LatLng(startPoint.latitude, startPoint.longitude);
        LatLng dest = new LatLng(destPoint.latitude, destPoint.longitude);
        float bearing = PathInterpolator.bearing(start, dest);
        bearing = bearing % 360;
        if (bearing < 0) {
            bearing += 360;
        }
        return bearing;
    }

    /**
     * The radius applies only when the circle is first created; later calls only move its centre.
     */
    public void showCircle(double latitude, double longitude, double radius) {
        if (circle == null) {
            CircleOptions options = new CircleOptions().center(new LatLng(latitude, longitude)).radius(radius).strokeColor(circleStrokeColor).fillColor(iconColorClear).strokeWidth(lineWidth);
            circle = map.addCircle(options);
        } else {
            circle.setCenter(new LatLng(latitude, longitude));
        }
    }

    /**
     * Replaces all polylines with one dotted segment per waypoint. Segment 0 runs from ownLocation
     * to the first waypoint, and has only that point when ownLocation is null. Each later segment
     * joins the previous waypoint to the current one. Polyline i therefore always ends at
     * pointMarkers position i, which setPointVisible depends on.
     */
    public void redrawPolylines(LatLng ownLocation) {
        // Without a data source nothing is redrawn, and the old polylines stay on the map.
        if (routeProvider == null) {
            return;
        }
        if (amapPolylines != null) {
            for (Polyline polyline : amapPolylines) {
                polyline.remove();
            }
            amapPolylines.clear();
        }
        for (int i = 0; i < pointMarkers.size(); i++) {
            PolylineOptions options = new PolylineOptions();
            if (i == 0) {
                if (ownLocation != null) {
                    options.add(ownLocation);
                }
                options.add(pointMarkers.get(i).getPosition());
            } else {
                options.add(pointMarkers.get(i - 1).getPosition());
                options.add(pointMarkers.get(i).getPosition());
            }
            options.setDottedLine(true);
            options.color(context.getResources().getColor(iconColorDefault)).zIndex(3.0f);
            options.width(10f);
            Polyline polyline = map.addPolyline(options);
            try {
                amapPolylines.add(polyline);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Toggles selection. Clicking the selected marker deselects it, and clicking another marker
     * moves the single selection there; both markers and their linked partners are repainted. The
     * click is ignored while the layer is hidden or when the marker has no state. The listener
     * then gets the new selected flag, the altitude, the state and the pending flag. Returning
     * true marks the click as handled.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!isVisible()) {
            return true;
        }
        FollowState fp = (FollowState) marker.getObject();
        if (fp == null) {
            return true;
        }
        if (null != selectedMarker) {
            if (selectedMarker.getObject() == marker.getObject()) {
                fp.selected = false;
                selectedMarker = null;
                updatePointIcon(marker, fp, false);
                refreshLinkedMarkers(fp, false);
            } else {
                Marker prevMarker = selectedMarker;
                FollowState prevSelected = (FollowState) prevMarker.getObject();
                prevSelected.selected = false;
                updatePointIcon(prevMarker, prevSelected, false);
                refreshLinkedMarkers(prevSelected, false);
                selectedMarker = marker;
                fp.selected = true;
                updatePointIcon(marker, fp, false);
                refreshLinkedMarkers(fp, true);
            }
        } else {
            selectedMarker = marker;
            fp.selected = true;
            updatePointIcon(marker, fp, false);
            refreshLinkedMarkers(fp, true);
        }
        listener.onPointSelected(fp.selected, fp.altitude, fp, selectionPending);
        selectionPending = true;
        return true;
    }

    /**
     * Applies the same checks as addPointByClick, but adds a non-poi waypoint. With no home
     * location nothing is added and no toast appears. The distance argument is replaced by the
     * measured distance from home.
     */
    public void addPointAt(LatLng target, float distance, float heading) {
        boolean isMax = isFull();
        if (!isMax) {
            if (routeProvider.getHomeLocation() != null) {
                float laser = AMapUtils.calculateLineDistance(target, routeProvider.getHomeLocation());
                if (10.0f <= laser && laser <= 1000.0f) {
                    boolean isFar = isFarFromPoints(target);
                    if (!isFar) {
                        String text = String.format(context.getString(R.string.x8_ai_fly_lines_point_magin), DistanceFormatter.format(10.0f, 0, true));
                        X8ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
                    } else {
                        addPoint(target, laser, routeProvider.getDroneLocation(), false, heading);
                    }
                } else {
                    if (laser < 10.0f) {
                        String text = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far1), DistanceFormatter.format(10.0f, 0, true));
                        X8ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
                    } else if (laser > 1000.0f) {
                        String text = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.format(1000.0f, 0, true));
                        X8ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
                    }
                }
            }
        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Appends an arrow pair for each consecutive waypoint pair, each pointing along its end
     * waypoint's angle; existing entries in midMarkers are kept.
     */
    @Override
    public void stopFlight() {
        int i = 0;
        Marker prevMarker = null;
        for (Marker marker : pointMarkers) {
            FollowState fp = (FollowState) marker.getObject();
            if (i != 0) {
                prevMarker = pointMarkers.get(i - 1);
                addMidMarkers(prevMarker, marker);
            }
            i++;
        }
    }

    @Override
    public int getPointCount() {
        return points.size();
    }

    /**
     * Distance between the two states' stored coordinates as computed by AmapGeoUtil.distanceOf.
     */
    @Override
    public float distanceBetween(FollowState childPoint, FollowState parentPoint) {
        LatLng point1 = new LatLng(childPoint.latitude, childPoint.longitude);
        LatLng point2 = new LatLng(parentPoint.latitude, parentPoint.longitude);
        return (float) AmapGeoUtil.distanceOf(point1, point2).getDistance();
    }

    /**
     * Taps add waypoints only while the layer reports itself active.
     */
    public void onMapClickGuarded(LatLng point) {
        if (!isActive()) {
            return;
        }
        addPointByClick(point);
    }

    /**
     * Treats (width, height) as a screen pixel and creates a new interest point at the map
     * position under it. Its altitude is the drone's height, rounded and raised to at least 5, so
     * 3.2 gives 5. The marker is not draggable and is selected immediately, with selectionPending
     * false.
     */
    @Override
    public void setSize(int width, int height) {
        Point point = new Point(width, height);
        LatLng latLng = map.getProjection().fromScreenLocation(point);
        FollowState interestPoint = new FollowState();
        interestPoint.interest = true;
        interestPoint.poi = true;
        interestPoint.index = interestMarkers.size() + 1;
        int powerInt = Math.round(DroneManager.getInstance().getFlightState().getHeight());
        powerInt = powerInt <= 5 ? 5 : powerInt;
        interestPoint.altitude = powerInt;
        interestPoint.latitude = latLng.latitude;
        interestPoint.longitude = latLng.longitude;
        Marker marker = createInterestMarkerAt(latLng, interestPoint.altitude, interestPoint);
        marker.setObject(interestPoint);
        marker.setDraggable(false);
        interestMarkers.add(marker);
        if (null != listener) {
            listener.setInterestEnabled(interestMarkers.size() < maxPoints);
        }
        selectionPending = false;
        onMarkerClick(marker);
    }

    /**
     * Clears arrows and repaints waypoints through dismissAll, then draws an arrow pair for every
     * segment, each pointing along the end waypoint's angle. This is the all-segments layout
     * indexed by (i - 1) * 2.
     */
    @Override
    public void setMode(int mode) {
        dismissAll();
        int i = 0;
        Marker prevMarker = null;
        for (Marker marker : pointMarkers) {
            FollowState fp = (FollowState) marker.getObject();
            if (i != 0) {

                FollowState fp2 = (FollowState) pointMarkers.get(i).getObject();
                prevMarker = pointMarkers.get(i - 1);
                LatLng[] waypoints = PathInterpolator.interpolate(prevMarker.getPosition(), marker.getPosition(), 3);
                float[] degreeBetween = new float[2];
                degreeBetween[0] = fp2.angle;
                degreeBetween[1] = fp2.angle;
                for (int k = 0; k < waypoints.length; k++) {
                    FollowState fp3 = new FollowState();
                    fp3.selected = true;
                    fp3.setAngle(degreeBetween[k]);
                    int it = R.drawable.x8_ai_line_point_small1;
                    BitmapDescriptor descriptor = iconFactory.createArrowIcon(context, it, fp3.angle, true);
                    Marker m = map.addMarker(new MarkerOptions().position(waypoints[k]).icon(descriptor).anchor(0.5f, 0.5f).draggable(false));
                    m.setObject(fp3);
                    m.setFlat(true);
                    midMarkers.add(m);
                }
            }
            i++;
        }
    }

    /**
     * Clears arrows, then draws pairs only for segments whose end waypoint is linked to an
     * interest point. If the start waypoint is linked too, the two arrows get angles split between
     * start and end with offset 0; otherwise both take the end angle. interestOrdinal indexes this
     * sparse layout.
     */
    @Override
    public void clearPoints() {
        dismissAll();
        int i = 0;
        Marker prevMarker = null;
        for (Marker marker : pointMarkers) {
            if (i <= 0) {
                i++;
                continue;
            }
            prevMarker = pointMarkers.get(i - 1);
            FollowState state1 = (FollowState) prevMarker.getObject();
            FollowState state2 = (FollowState) pointMarkers.get(i).getObject();
            if (state2.interestPoint != null) {
                LatLng[] waypoints = PathInterpolator.interpolate(pointMarkers.get(i - 1).getPosition(), pointMarkers.get(i).getPosition(), 3);
                float[] degreeBetween = new float[2];
                if (state1.interestPoint == null) {
                    degreeBetween[0] = state2.angle;
                    degreeBetween[1] = state2.angle;
                } else {
                    degreeBetween = AngleSplitter.split(state1.angle, state2.angle, 0);
                }
                for (int k = 0; k < waypoints.length; k++) {
                    FollowState fp3 = new FollowState();
                    fp3.selected = true;
                    fp3.setAngle(degreeBetween[k]);
                    int it = R.drawable.x8_ai_line_point_small1;
                    BitmapDescriptor descriptor = iconFactory.createArrowIcon(context, it, fp3.angle, true);
                    Marker m = map.addMarker(new MarkerOptions().position(waypoints[k]).icon(descriptor).anchor(0.5f, 0.5f).draggable(false));
                    m.setObject(fp3);
                    m.setFlat(true);
                    midMarkers.add(m);
                }
            }
            i++;
        }
    }

    /**
     * The selected marker's state, or null when nothing is selected.
     */
    @Override
    public FollowState getHomePoint() {
        return selectedMarker == null ? null : (FollowState) selectedMarker.getObject();
    }

    /**
     * Only index 0 does anything: all interest markers are removed, every waypoint is unlinked and
     * repainted idle, and an arrow pair is appended for each segment.
     */
    @Override
    public void setIndex(int index) {
        if (index == 0) {
            clearInterestMarkers();
            int i = 0;
            for (Marker marker : pointMarkers) {
                FollowState followPoint = (FollowState) marker.getObject();
                unlinkPoint(followPoint);
                applyMarkerIcon(marker, followPoint, false, false);
                if (i != 0) {
                    addMidMarkers(pointMarkers.get(i - 1), marker);
                }
                i++;
            }
        }
    }

    /**
     * True as soon as one waypoint has no interest link; false for an empty route.
     */
    public boolean hasUnlinkedPoint() {
        List<Marker> unlinkedMarkers = new ArrayList<>();
        for (FollowState fp : points) {
            if (fp.interestPoint == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every marker and overlay from the map and empties all lists.
     */
    @Override
    public void reload() {
        removeAllMarkers();
    }

    /**
     * Removes all arrows and repaints each waypoint idle, keeping the selected flag only on the
     * waypoint held by selectedMarker.
     */
    @Override
    public void dismissAll() {
        for (Marker marker : midMarkers) {
            marker.remove();
        }
        midMarkers.clear();
        for (Marker marker : pointMarkers) {
            FollowState followPoint = (FollowState) marker.getObject();
            followPoint.selected = false;
            if (selectedMarker != null && (FollowState) selectedMarker.getObject() == followPoint) {
                followPoint.selected = true;
            }
            applyMarkerIcon(marker, followPoint, false, false);
        }
    }

    @Override
    public void showTask(ZoomController listener) {
        this.listener = listener;
    }

    /**
     * True when any waypoint is more than 1000 away from the home location by
     * AmapGeoUtil.distanceOf; false with no home location or no waypoints.
     */
    @Override
    public boolean isEditing() {
        for (Marker marker : pointMarkers) {
            routeProvider.getHomeLocation();
            LatLng currentLocation = routeProvider.getHomeLocation();
            LatLng pointLocation = marker.getPosition();
            if (pointLocation != null && currentLocation != null) {
                float distance = (float) AmapGeoUtil.distanceOf(pointLocation, currentLocation).getDistance();
                if (distance > 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the position is more than 10 m from every stored waypoint or when none exist; a
     * point exactly 10 m away counts as too close.
     */
    public boolean isFarFromPoints(LatLng point) {
        if (points.size() < 1) {
            return true;
        }
        for (FollowState fp : points) {
            LatLng storePoint = new LatLng(fp.latitude, fp.longitude);
            float distance = AMapUtils.calculateLineDistance(point, storePoint);
            if (distance <= 10) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if any waypoint is linked to an interest point; each waypoint checked has its link
     * written to the host log.
     */
    @Override
    public boolean isRunning() {
        for (FollowState fp : points) {
            HostLogBack.getInstance().writeLog("mMapPointList mInrertestPoint：" + fp.interestPoint);
            if (fp.interestPoint != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the straight-line lengths between consecutive waypoints, leaving out the leg from the
     * drone; legs of 120 m and 80 m give 200. The two-waypoint branch returns the same single leg,
     * and zero or one waypoint gives 0.
     */
    @Override
    public float getTotalDistance() {
        if (pointMarkers.size() == 2) {
            return AMapUtils.calculateLineDistance(pointMarkers.get(0).getPosition(), pointMarkers.get(1).getPosition());
        }
        Marker prevMarker = null;
        float totalDistance = 0.0f;
        for (int i = 0; i < pointMarkers.size(); i++) {
            Marker marker = pointMarkers.get(i);
            if (i == 0) {
                continue;
            }
            prevMarker = pointMarkers.get(i - 1);
            totalDistance += AMapUtils.calculateLineDistance(prevMarker.getPosition(), marker.getPosition());
        }
        return totalDistance;
    }

    /**
     * Returns the interest states in interest-marker order in a new list; waypoint states come
     * from getRoutePoints.
     */
    @Override
    public List<FollowState> getPoints() {
        List<FollowState> polygons = new ArrayList<>();
        for (int i = 0; i < interestMarkers.size(); i++) {
            Marker marker = interestMarkers.get(i);
            polygons.add((FollowState) marker.getObject());
        }
        return polygons;
    }

    /**
     * Only exactly 99 waypoints counts as full; addPointByClick and addPointAt check this before
     * adding anything.
     */
    public boolean isFull() {
        return points.size() == 99 ? true : false;
    }

    @Override
    public void onMapClick(LatLng point) {
        onMapClickGuarded(point);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (null != listener) {
            Rect rect = listener.getVisibleRect();
            LatLng markerLatLng = marker.getPosition();
            Point markerPoint = map.getProjection().toScreenLocation(markerLatLng);
            int left = rect.left;
            int x = markerPoint.x;
        }
    }

    /**
     * Restores the unselected interest icon, writes the dropped position back into the state and
     * flags it as dragged. Only interest markers are ever made draggable in this class, so the
     * interest drawable is used without checking.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        int id = R.drawable.x8_img_ai_line_inreterst_max1;
        MarkerIconFactory iconFactory = new MarkerIconFactory();
        FollowState state = (FollowState) marker.getObject();
        BitmapDescriptor descriptor = iconFactory.createNumberedIcon(context, id, state.altitude, state.index);
        marker.setIcon(descriptor);
        state.latitude = marker.getPosition().latitude;
        state.longitude = marker.getPosition().longitude;
        ((FollowState) marker.getObject()).dragged = true;
    }

    /**
     * Shows the highlighted interest drawable while the marker is dragged; drag end switches it
     * back.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        int id = R.drawable.x8_img_ai_line_inreterst_max2;
        MarkerIconFactory iconFactory = new MarkerIconFactory();
        FollowState state = (FollowState) marker.getObject();
        BitmapDescriptor descriptor = iconFactory.createNumberedIcon(context, id, state.altitude, state.index);
        marker.setIcon(descriptor);
    }

    /**
     * Replaces waypoint markers with fresh states built from the given list (position, altitude,
     * action, and an icon based on yawMode). Slots in points are reused and extra entries trimmed.
     * The new states carry neither yawMode nor an interest link.
     */
    @Override
    public void setPoints(List<FollowState> polylines) {
        for (Marker marker : pointMarkers) {
            marker.remove();
        }
        pointMarkers.clear();
        if (amapPolylines != null) {
            for (Polyline polyline : amapPolylines) {
                polyline.remove();
            }
        }
        int size = polylines.size();
        for (int i = 0; i < size; i++) {
            FollowState followPoint = new FollowState();
            int iconId = polylines.get(i).yawMode == 0 ? R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;
            BitmapDescriptor descriptor = new MarkerIconFactory().createIndexIcon(this.context, iconId, pointMarkers.size() + 1);
            followPoint.altitude = polylines.get(i).altitude;
            followPoint.index = i + 1;
            LatLng location = new LatLng(polylines.get(i).latitude, polylines.get(i).longitude);
            Marker m = map.addMarker(new MarkerOptions().position(location).icon(descriptor).anchor(0.5f, 0.5f).draggable(false));
            followPoint.longitude = location.longitude;
            followPoint.latitude = location.latitude;
            m.setObject(followPoint);
            pointMarkers.add(m);
            followPoint.distance = 0;
            followPoint.action = polylines.get(i).action;
            if (i < points.size()) {
                points.set(i, followPoint);
            } else {
                points.add(followPoint);
            }
            rotateMarkerToCamera(m, 0f);
        }
        // Drops entries beyond the new size: 5 old waypoints replaced by 3 new ones leave 3.
        points.subList(size, points.size()).clear();
        if (polylines.size() > 0) {
            // With a null start, the first segment begins at the first waypoint alone.
            redrawPolylines(null);
        }
    }

    /**
     * Attaches this overlay's map listeners; taps, marker clicks and drags are not handled before
     * this is called.
     */
    @Override
    public void setPadding() {
        setMapListeners();
    }

    /**
     * Sets the selected flag on the interest point that a poi waypoint links to, and repaints it;
     * non-poi or unlinked waypoints change nothing.
     */
    public void setLinkedSelected(FollowState child, boolean selected) {
        if (child.poi && child.interestPoint != null) {
            for (Marker marker : interestMarkers) {
                FollowState parent = (FollowState) marker.getObject();
                if (child.interestPoint == parent) {
                    parent.selected = selected;
                    updatePointIcon(marker, parent, false);
                    return;
                }
            }
        }
    }

    public void removeClickListener() {
        map.setOnMarkerClickListener(null);
    }

    /**
     * Passes editable to handleDeleteAction as its poi flag: false deletes the last waypoint, true
     * deletes the current selection. The drone location starts the redrawn first segment.
     */
    @Override
    public void setEditable(boolean editable) {
        handleDeleteAction(editable, routeProvider.getDroneLocation());
    }

    /**
     * Returns the live list, so changes made by callers also change this overlay's state.
     */
    @Override
    public List<FollowState> getRoutePoints() {
        return points;
    }

    /**
     * Counts linked waypoints from position 1 onward and returns child's zero-based rank among
     * them, which is its pair number in the sparse yawMode 0 layout. With links at positions 1, 3
     * and 4, the waypoint at 3 gets 1. A child not found returns the number of linked waypoints
     * minus one, or -1 when none are linked.
     */
    public int interestOrdinal(FollowState child) {
        int ordinalPos = -1;
        for (int i = 1; i < pointMarkers.size(); i++) {
            FollowState state = (FollowState) pointMarkers.get(i).getObject();
            if (state.interestPoint != null) {
                ordinalPos++;
                if (child == state) {
                    return ordinalPos;
                }
            }
        }
        return ordinalPos;
    }

    /**
     * Finds the list entry at exactly the same coordinates as the waypoint's interest point and
     * copies that entry's index; with no match the index is left as it is. newPoint.interestPoint
     * must be non-null.
     */
    public void syncLinkedIndex(FollowState newPoint, List<FollowState> list) {
        for (FollowState state : list) {
            if (newPoint.interestPoint.latitude == state.latitude && newPoint.interestPoint.longitude == state.longitude) {
                newPoint.interestPoint.index = state.index;//同步兴趣点原始index
                return;
            }
        }
    }

}
