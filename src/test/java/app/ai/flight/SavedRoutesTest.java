package app.ai.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8GalbeVanHistoryActivity;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.aircraft.DroneManager;
import app.locale.AppContextHolder;
import app.mapbase.GalbeVanController;
import app.nfz.KmlTrackIO;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Saved routes, from the main screen: AI button, route item, history.
 * The history screen lists the route saved in the route store and exports it as KML; picking it brings it back to the
 * main screen (requests 1000001 and 1000002), whose route panel shows its points on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class SavedRoutesTest {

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

    /** A route of three points alone in the route store, as a flown route is kept (named, its break point stored). */
    private static void saveRoute() {
        for (X8GalbeVanPointInfo old : X8GalbeVanPointInfoHelper.getIntance().getLastItem(0)) {
            X8GalbeVanPointInfoHelper.getIntance().deletelineId(old.getId());
        }
        X8GalbeVanPointInfo line = new X8GalbeVanPointInfo();
        line.setTime(System.currentTimeMillis());
        line.setType(1);
        line.setDistance(95);
        List<X8GalbeVanPointLatlngInfo> points = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            X8GalbeVanPointLatlngInfo point = new X8GalbeVanPointLatlngInfo();
            point.setNumber(i);
            point.setTotalnumber(3);
            point.setLatitude(22.5434 + i * 0.0002);
            point.setLongitude(113.9439);
            point.setAltitude(30);
            points.add(point);
        }
        long id = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(line, points);
        X8GalbeVanPointInfoHelper.getIntance().updateLineName("lake", id);
        X8GalbeVanPointInfoHelper.getIntance().updatelineBreakPoint(0, id);
    }

    private static X8sMainActivity openRouteMenu() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        X8sMainActivity main = MainScreen.open();
        saveRoute();
        // In the air (the main screen's take-off and its dialog): the route menu's history needs it.
        StartRun.tap(main, "imb_x8_take_off_land");
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("flying", DroneLink.waitFor(() -> DroneManager.getInstance().getFlightState().isTripStarted()));
        StartRun.tap(main, "imb_ai_fly");
        StartRun.tap(main, "img_ai_rout");
        return main;
    }

    /**
     * The history screen the last tap started lists the saved route (and, with export, writes it
     * as a KML file that reads back to its points); a tap on it hands it back
     * to the main screen, whose route panel then shows its three points on the map.
     */
    private static void pickTheRoute(X8sMainActivity main, int requestCode, boolean export) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        X8GalbeVanHistoryActivity history = Robolectric.buildActivity(X8GalbeVanHistoryActivity.class,
                request.intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = history.findViewById(R.id.recycleview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("lake", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ai_line_name)).getText().toString());
        if (export) {
            // A long press selects the route, the depot button exports it as KML, back ends the
            // selection.
            list.getChildAt(0).performLongClick();
            StartRun.tap(history, "ib_airline_depot");
            KmlTrackIO kml = new KmlTrackIO();
            kml.loadKml(new File(Environment.getExternalStorageDirectory() + "/FimiLogger/x8",
                    "fimi" + X8GalbeVanPointInfoHelper.getIntance().getNameItem("lake").get(0).getId() + ".kml").getPath());
            assertEquals(3, kml.getLatLngList().size());
            assertEquals(22.5438, kml.getLatLngList().get(2).getLatitude(), 1e-9);
            StartRun.tap(history, "img_return");
            list.layout(0, 0, 1000, 1000);
        }
        StartRun.click(list.getChildAt(0));
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        shadowOf(main).receiveResult(request.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());

        GalbeVanController route = main.getMapVideoController().getMapView().getGalbeVanLayer();
        assertTrue(DroneLink.waitFor(() -> route.getPointCount() == 3));
        assertEquals(22.5438, route.getPoints().get(2).latitude, 1e-9);
    }

    @Test
    public void theRouteMenusHistoryListsExportsAndBringsBackTheSavedRoute() throws Exception {
        X8sMainActivity main = openRouteMenu();
        StartRun.tap(main, "img_ai_line_history");
        StartRun.tap(main, "btn_ai_follow_confirm_ok");
        pickTheRoute(main, 1000001, true);
    }

    /** The same from the history button of a route panel already open (request 1000002). */
    @Test
    public void theRoutePanelsHistoryLoadsThePickedRouteIntoIt() throws Exception {
        X8sMainActivity main = openRouteMenu();
        StartRun.tap(main, "img_ai_straight_line_setting_point");
        StartRun.tap(main, "btn_ai_follow_confirm_ok");
        assertTrue(DroneLink.waitFor(() -> main.findViewById(R.id.img_ai_follow_next) != null));
        StartRun.tap(main, "img_ai_line_history");
        pickTheRoute(main, 1000002, false);
    }

    /** Deselecting the only selected route ends the selection: the tabs show and the depot button imports again. */
    @Test
    public void deselectingTheLastRouteEndsTheSelection() throws Exception {
        MainScreen.open();
        saveRoute();
        X8GalbeVanHistoryActivity history = Robolectric.buildActivity(X8GalbeVanHistoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = history.findViewById(R.id.recycleview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performLongClick();
        assertEquals(View.GONE, history.findViewById(R.id.tl_title_categoly).getVisibility());
        StartRun.click(list.getChildAt(0));
        assertEquals(View.VISIBLE, history.findViewById(R.id.tl_title_categoly).getVisibility());
        assertEquals(history.getString(R.string.x8_ai_fly_line_airline_depot_import),
                ((TextView) history.findViewById(R.id.tv_airline_depot)).getText().toString());
        assertFalse(history.isFinishing());
    }
}
