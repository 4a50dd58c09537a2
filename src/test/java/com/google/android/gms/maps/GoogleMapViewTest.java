/*
 * Tests the main screen's map view (app.map.GoogleMapView) on top of the map classes in this
 * package, whose overlays and mapClickListener fields it reads directly. The first test opens the
 * main activity and waits for the drone marker. It then presses the map-type, locate, take-off and
 * set-home controls, checking map type, camera target and the command the flight controller
 * received. The second test builds a lone GoogleMapView and feeds it a sport-state frame through a
 * PacketDispatcher plus drone and home positions. It then taps the map to see which route points
 * the route layer keeps. MainScreen.close runs after each test.
 */
package com.google.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.aircraft.DroneManager;
import app.dispatch.PacketDispatcher;
import app.flow.GestureTargetView;
import app.mapbase.GalbeVanController;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.locale.AppContextHolder;
import app.map.GoogleMapView;
import channel.Handler2;
import channel.Sender;
import app.connection.CommandResult;
import protocol.frame.CommandFrame;
import follow.FollowState;
import start.DroneLink;
import v6.CoordinateConverter;
import start.MainScreen;
import start.StartRun;

/**
 * The main screen's map (app.map.GoogleMapView on the map stand-in) and its buttons; it sits
 * in the stand-in's package to read the overlays the view drew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class GoogleMapViewTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    /**
     * Every method has an empty body, so whatever the dispatcher sends back through this link goes
     * nowhere.
     */
    static class Link implements Sender, Handler2 {
        @Override
        public void enqueue(CommandResult command) {
        }

        @Override
        public void sendDirect(CommandResult command) {
        }

        @Override
        public void sendMessage(int group, int msgId, CommandResult command) {
        }
    }

    /**
     * The map is delivered through getMapAsync's callback, so the main looper is idled before
     * reading it; if no callback ran, null is returned.
     */
    private static GoogleMap mapOf(GoogleMapView view) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view.getMapView()).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static GoogleMapView readyMapView() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the view is created and onCreate runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMapView view = new GoogleMapView(app);
        view.onCreate(null);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** A sport-state report from the flight controller, as the drone sends it. */
    private static void reportPosition(double latitude, double longitude) {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        DroneManager.getInstance().getFcManager().setReady(true);
        PacketDispatcher dispatcher = new PacketDispatcher();
        dispatcher.setListener((group, msgId, deviceId, frame) -> false);
        dispatcher.setCallback(new Link());
        // The 40-byte little-endian body holds 4 leading bytes, longitude then latitude as doubles
        // (16 bytes), a float of 30 (4 bytes) and five shorts (10 bytes). That makes 34 bytes, and
        // the remaining 6 stay zero.
        ByteBuffer sport = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        sport.put(new byte[]{12, 2, 0, 0});
        sport.putDouble(longitude).putDouble(latitude).putFloat(30f);
        sport.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putShort((short) 900);
        CommandFrame frame = new CommandFrame();
        // Source and destination are written as the module enum's ordinals cast to a byte: flight
        // controller to ground station.
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_FC.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getBody().writeBytes(sport.array());
        // buildFrame serialises header and body into one frame, and receive handles it as if it
        // had come from the drone.
        dispatcher.receive(frame.buildFrame());
    }

    /** The drone's marker where it reports; the map-type, locate-drone and set-home-at-drone buttons. */
    @Test
    public void mapShowsTheDroneAndItsButtonsSetTypeLocateAndHome() throws Exception {
        // The map comes up only with the location permission the user granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        X8sMainActivity a = MainScreen.open();
        GoogleMap map = mapOf((GoogleMapView) a.getMapVideoController().getMapView());
        LatLng drone = new LatLng(22.5431, 113.9436);
        // The flight report's position is drawn in the map's (GCJ-02) coordinates.
        FLatLng shown = CoordinateConverter.wgsToGcj(drone.latitude, drone.longitude);
        // The marker is expected at the converted point, not at the raw one, within 1e-5 degrees
        // (about 1.1 m north-south).
        LatLng marker = new LatLng(shown.latitude, shown.longitude);
        // waitFor polls until some overlay is a Marker that close to the converted point.
        assertTrue("drone marker", DroneLink.waitFor(() -> map.overlays.stream().anyMatch(o -> o instanceof Marker
                && distance(marker, ((Marker) o).getPosition()) < 1e-5)));

        // The map's buttons show once the drone-state page the screen opens at start is closed.
        MainScreen.closeStartPage(a);
        // The layer menu is opened again before each map-type choice.
        StartRun.tap(a, "maplayer_button");
        StartRun.tap(a, "satellite_map");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        StartRun.tap(a, "maplayer_button");
        StartRun.tap(a, "ordinary_map");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        StartRun.tap(a, "location_button");
        StartRun.tap(a, "drone_location");
        // Locating the drone must move the camera target onto the same converted point as the
        // marker.
        assertTrue("centred on the marker", distance(marker, map.getCameraPosition().target) < 1e-5);

        // Setting home needs the phone's own fix as well, and the drone in the air.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5432);
        phone.setLongitude(113.9437);
        phone.setAccuracy(5f);
        phone.setTime(System.currentTimeMillis());
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(phone);
        View takeOff = a.findViewById(R.id.take_off_button);
        // Take-off is pressed only once the button has become enabled.
        assertTrue(DroneLink.waitFor(takeOff::isEnabled));
        StartRun.click(takeOff);
        // The right-hand button of the dialog that just opened confirms the action.
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        StartRun.tap(a, "return_button");
        View droneHome = a.findViewById(R.id.drone_return_point);
        assertTrue("usable in the air", DroneLink.waitFor(droneHome::isEnabled));
        StartRun.click(droneHome);
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("home set", MainScreen.received("FC", 3, 90));

        // Swapped into the large view, the map is centred on the marker too.
        StartRun.tap(a, "pose_ball_container");
        StartRun.tap(a, "rl_switchscreen");
        assertTrue("large map centred on the marker", distance(marker, map.getCameraPosition().target) < 1e-5);
    }

    /**
     * Euclidean distance in degrees, mixing latitude and longitude units; that is enough for the
     * 1e-5 tolerances used here.
     */
    private static double distance(LatLng a, LatLng b) {
        return Math.hypot(a.latitude - b.latitude, a.longitude - b.longitude);
    }

    @Test
    public void routePointsTappedOnTheMapStayWithin1000mOfHomeAnd10mApart() {
        GoogleMapView view = readyMapView();
        reportPosition(22.5412, 113.9523);
        view.onDroneLocation(22.5412, 113.9523);
        // Home is placed at the drone's position, so the distances in the taps below are measured
        // from 22.5412, 113.9523.
        view.setHomeLocation(22.5412, 113.9523);
        GalbeVanController route = view.getGalbeVanLayer();
        // The route layer gets a listener whose methods do nothing, with empty bounds and index 0.
        // It is set before registerListeners is called.
        route.setListener(new GestureTargetView() {
            public Rect getBounds() {
                return new Rect();
            }

            public void setLocked(boolean locked) {
            }

            public void setIndex(int index) {
            }

            public void onGestureUpdate(boolean selected, float ratio, FollowState state, boolean force) {
            }

            public void setOffset(int offsetUp, int offsetDown) {
            }

            public int getCurrentIndex() {
                return 0;
            }
        });
        route.registerListeners();
        GoogleMap map = mapOf(view);

        map.mapClickListener.onMapClick(new LatLng(22.5430, 113.9523));   // about 200 m north
        map.mapClickListener.onMapClick(new LatLng(22.54305, 113.9523));  // 5.6 m from it
        map.mapClickListener.onMapClick(new LatLng(22.5600, 113.9523));   // about 2 km north
        // Of the three taps only the first stays: the second lies within 10 m of it (0.00005° of
        // latitude is about 5.6 m), and the third is about 2.1 km from home, beyond 1000 m.
        assertEquals(1, route.getPointCount());
        map.mapClickListener.onMapClick(new LatLng(22.5412, 113.9560));   // about 380 m east
        // At this latitude 0.0037° of longitude is about 380 m, within range of home and far from
        // the first point, so it is added.
        assertEquals(2, route.getPointCount());
        // With a delta of 0 the first point must be exactly the tapped latitude.
        assertEquals(22.5430, route.getPoints().get(0).latitude, 0);
    }
}
