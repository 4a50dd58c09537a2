package com.briritor.kernel.store.sqlite.helper;

import static org.junit.Assert.assertEquals;

import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;
import com.briritor.network.entity.DynamicNFZEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locale.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DynamicNFZHelperTest {

    @Test
    public void downloadedZonesAreStoredAndQueried() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        DynamicNFZHelper helper = DynamicNFZHelper.getInstance();
        DynamicNFZEntity zone = new DynamicNFZEntity();
        zone.setDeviceType("x8s21");
        zone.setLatitude(22.54);
        zone.setLogitude(113.95);
        zone.setLimitHeight(120);
        zone.setWarinRadius(800);

        helper.insertDataAll(Arrays.asList(zone, zone));
        DbCore.getAsyncSession().waitForCompletion();

        List<DynamicNFZ> stored = helper.queryData();
        assertEquals(2, stored.size());
        assertEquals("x8s21", stored.get(0).getDeviceType());
        assertEquals(113.95, stored.get(0).getLogitude(), 0);
        assertEquals(120, stored.get(1).getLimitHeight());
        assertEquals(800, stored.get(1).getWarinRadius());

        helper.deleteAllData();
        assertEquals(0, helper.queryData().size());
    }
}
