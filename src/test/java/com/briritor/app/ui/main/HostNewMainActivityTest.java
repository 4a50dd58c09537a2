package com.briritor.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import app.route.Router;

import com.briritor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import routerexception.RouteNotFoundException;
import start.StartRun;

@RunWith(RobolectricTestRunner.class)
public class HostNewMainActivityTest {

    private static final String MAIN = "com.briritor.app.x8s21.ui.activity.X8sMainActivity";

    /**
     * The manifest's launcher intent starts the product picker with the x8s21 card; its start button
     * opens the main screen's route, which ends in the router's not-found path while the main screen
     * is out of the build.
     */
    @Test
    public void launcherShowsProductAndRoutesToMain() throws Exception {
        Activity launcher = StartRun.launch();
        ShadowLooper.idleMainLooper();
        ViewPager pager = launcher.findViewById(R.id.vp);
        assertTrue(pager.getChildAt(0) instanceof HostX8s21ProductView);
        assertEquals(HostNewMainActivity.class.getName(),
                ((Intent) Router.resolve(launcher, "activity://app.main")).getComponent().getClassName());

        boolean mainBuilt = true;
        try {
            Class.forName(MAIN);
        } catch (ClassNotFoundException e) {
            mainBuilt = false;
        }
        try {
            StartRun.click(launcher.findViewById(R.id.btn_host_start));
            assertTrue(mainBuilt);
            assertEquals(MAIN, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        } catch (RouteNotFoundException e) {
            assertFalse(mainBuilt);
            assertEquals("activity route not found: activity://x8s21.main", e.getMessage());
        }
    }
}
