package app.ai.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.locale.AppContextHolder;
import app.map.marker.MapMarkerFactory;
import app.mapbase.GalbeVanController;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Waypoint routes, from the main screen: AI button, route item,
 * straight-line points, three points tapped on the map, the first one's height raised, speed set,
 * start. The drone stand-in gets
 * the points, flies them while the screen follows it point by point, and the route is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class WaypointRouteTest {

    /** The start-up self-check (general settings) is off: its page would cover the flight screen. */
    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on", false);
    }

    @After
    public void tearDown() {
        MainScreen.close();
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on", true);
    }

    private static void tapMap(MapView mapView, int x, int y) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A route point's marker, as the route builds it: the line runs from its height down to the icon. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void routePointMarkerDrawsTheLineDownToItsIcon() {
        Context c = RuntimeEnvironment.getApplication();
        Bitmap b = new MapMarkerFactory().createNoPioMarkerZero(c, R.drawable.x8_ai_line_point_no_angle1, 10f, 1, false, false).getBitmap(c);
        int icon = c.getDrawable(R.drawable.x8_ai_line_point_no_angle1).getIntrinsicHeight();
        assertNotEquals(0, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() - icon - 1)));
    }

    @Test
    public void threePointsPlannedOnTheMapAreUploadedFlownAndSaved() throws Exception {
        // The user allows location when asked; the map is set up only then.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        X8sMainActivity main = MainScreen.open();
        // The route menu; then the small window back in place of the attitude ball and the map full
        // screen (a tap on the small window).
        StartRun.tap(main, "imb_ai_fly");
        StartRun.tap(main, "img_ai_rout");
        StartRun.tap(main, "img_ai_straight_line_setting_point");
        StartRun.tap(main, "btn_ai_follow_confirm_ok");
        assertTrue(DroneLink.waitFor(() -> main.findViewById(R.id.img_ai_follow_next) != null));
        StartRun.tap(main, "pose_ball_container");
        StartRun.tap(main, "rl_switchscreen");

        // An empty route, or one of a single point, cannot go on to the upload.
        View next = main.findViewById(R.id.img_ai_follow_next);
        assertFalse(next.isEnabled());
        MapView mapView = (MapView) main.getMapVideoController().getMapView().getMapView();
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        GalbeVanController route = main.getMapVideoController().getMapView().getGalbeVanLayer();
        FlightState drone = DroneManager.getInstance().getFlightInfo();
        Point at = map[0].getProjection().toScreenLocation(new LatLng(drone.getLatitude(), drone.getLongitude()));
        tapMap(mapView, at.x + 30, at.y - 30);
        assertEquals(1, route.getPointCount());
        assertFalse(next.isEnabled());
        tapMap(mapView, at.x + 60, at.y - 60);
        tapMap(mapView, at.x + 90, at.y - 30);
        assertEquals(3, route.getPointCount());
        assertTrue(next.isEnabled());
        assertFalse("no flying tip while the points are placed", main.findViewById(R.id.rl_action_tip1).isShown());
        // The first point 5 m higher: its marker tapped, edit, plus five times, confirm.
        tapMap(mapView, at.x + 30, at.y - 40);
        StartRun.tap(main, "img_ai_line_edit");
        View pointValues = main.findViewById(R.id.x8_main_ai_line_point_value_content);
        for (int i = 0; i < 5; i++) {
            StartRun.click(pointValues.findViewById(R.id.rl_plus));
        }
        StartRun.click(pointValues.findViewById(R.id.btn_ai_follow_confirm_ok));
        ShadowLooper.idleMainLooper();
        List<LatLng> planned = new java.util.ArrayList<>();
        route.getPoints().forEach(p -> planned.add(new LatLng(p.latitude, p.longitude)));

        StartRun.tap(main, "img_ai_follow_next");
        ((SeekBar) main.findViewById(R.id.sb_ai_line_setting_speed)).setProgress(90);
        StartRun.tap(main, "btn_ai_line_setting_start");
        assertTrue(MainScreen.received("FC", 3, 36));
        assertTrue(MainScreen.received("FC", 3, 37));

        // The drone flies the points it was sent; the screen names the point it heads for.
        TextView pointTip = main.findViewById(R.id.rl_action_tip1);
        assertTrue(DroneLink.waitFor(() -> pointTip.isShown() && pointTip.getText().toString().contains("3")));
        LatLng last = planned.get(2);
        // On the way to it, the user leaves the route: back, then the stop confirmed.
        StartRun.tap(main, "img_ai_follow_back");
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("the route's stop reaches the drone", MainScreen.received("FC", 3, 80));
        assertTrue("the drone leaves the route", DroneLink.waitFor(() -> DroneManager.getInstance().getFcState().getFlightMode() == 1));

        // The newest route in the store is this one.
        List<X8GalbeVanPointInfo> saved = X8GalbeVanPointInfoHelper.getIntance().getLastItem(0);
        List<X8GalbeVanPointLatlngInfo> points = X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(0, saved.get(0).getId());
        assertEquals(3, points.size());
        assertEquals(last.latitude, points.get(2).getLatitude(), 1e-9);
        assertEquals(points.get(1).getAltitude() + 5, points.get(0).getAltitude());
    }
}
