package com.briritor.kernel.store.sqlite.helper;

import static org.junit.Assert.assertEquals;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locale.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class X8GalbeVanPointInfoHelperTest {

    @Test
    public void savedRouteReadsBackWithItsPointsInOrder() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        X8GalbeVanPointInfoHelper helper = X8GalbeVanPointInfoHelper.getIntance();
        X8GalbeVanPointInfo line = new X8GalbeVanPointInfo();
        line.setMapType(1);
        line.setSpeed(5);
        List<X8GalbeVanPointLatlngInfo> points = new ArrayList<>();
        for (int i = 2; i >= 0; i--) {
            X8GalbeVanPointLatlngInfo point = new X8GalbeVanPointLatlngInfo();
            point.setNumber(i);
            point.setLatitude(22.5 + i);
            point.setAltitude(30 + i);
            points.add(point);
        }

        long id = helper.addLineDatas(line, points);
        helper.updateLineName("lake", id);
        helper.updatelineBreakPoint(2, id);

        List<X8GalbeVanPointInfo> lines = helper.getLastItem(1);
        assertEquals(1, lines.size());
        assertEquals("lake", helper.getNameItem("lake").get(0).getName());
        assertEquals("2", helper.getLineInfoById(id).getBreakpoint());
        List<X8GalbeVanPointLatlngInfo> read = helper.getLatlngByLineId(1, id);
        assertEquals(3, read.size());
        assertEquals(0, read.get(0).getNumber());
        assertEquals(24.5, read.get(2).getLatitude(), 0);
        assertEquals(32, read.get(2).getAltitude());
        assertEquals(0, helper.getLatlngByLineId(0, id).size());

        helper.deletelineId(id);
        assertEquals(0, helper.getLastItem(1).size());
        assertEquals(0, helper.getLatlngByLineId(1, id).size());
    }
}
