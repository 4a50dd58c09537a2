package com.google.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;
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
import x8.control.base.OptionKeys;

/**
 * The main screen's Google map view (app.map.GoogleMapView) on the map stand-in; it sits in the
 * stand-in's package to read the overlays the view drew.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapViewTest {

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

    private static GoogleMap mapOf(GoogleMapView view) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view.getMapView()).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static GoogleMapView readyMapView() {
        Application app = RuntimeEnvironment.getApplication();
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
        ByteBuffer sport = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        sport.put(new byte[]{12, 2, 0, 0});
        sport.putDouble(longitude).putDouble(latitude).putFloat(30f);
        sport.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putShort((short) 900);
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_FC.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getBody().writeBytes(sport.array());
        dispatcher.receive(frame.buildFrame());
    }

    @Test
    public void reportedPositionPutsTheDroneMarkerThereAndLocateCentresOnIt() {
        GoogleMapView view = readyMapView();
        assertTrue(view.isMapReady());
        reportPosition(22.5412, 113.9523);

        FlightState state = DroneManager.getInstance().getFlightInfo();
        view.onDroneLocation(state.getLatitude(), state.getLongitude());
        view.locateCamera(null, false);

        GoogleMap map = mapOf(view);
        LatLng expected = new LatLng(22.5412, 113.9523);
        boolean marked = false;
        for (Object overlay : map.overlays) {
            marked |= overlay instanceof Marker && expected.equals(((Marker) overlay).getPosition());
        }
        assertTrue(marked);
        assertEquals(expected, map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void mapLayerOptionSwitchesTheMapTypeOnceTheMapIsReady() {
        GoogleMapView view = readyMapView();
        GoogleMap map = mapOf(view);
        view.setMapLayer(OptionKeys.defaultMapMode);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        view.setMapLayer(OptionKeys.mapMode);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void routePointsTappedOnTheMapStayWithin1000mOfHomeAnd10mApart() {
        GoogleMapView view = readyMapView();
        reportPosition(22.5412, 113.9523);
        view.onDroneLocation(22.5412, 113.9523);
        view.setHomeLocation(22.5412, 113.9523);
        GalbeVanController route = view.getGalbeVanLayer();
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
        assertEquals(1, route.getPointCount());
        map.mapClickListener.onMapClick(new LatLng(22.5412, 113.9560));   // about 380 m east
        assertEquals(2, route.getPointCount());
        assertEquals(22.5430, route.getPoints().get(0).latitude, 0);
    }
}
