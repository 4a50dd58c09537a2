package com.briritor.app.x8s21.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.language.LanguageConfig;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.locale.AppContextHolder;
import app.locale.LanguageManager;

@RunWith(RobolectricTestRunner.class)
public class X8GalbeVanHistoryActivityTest {

    @Test
    public void savedRouteIsListedAndTappingItReturnsIt() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        LanguageManager.getInstance().setLanguageModel(LanguageConfig.defaultLanguage);
        X8GalbeVanPointInfo line = new X8GalbeVanPointInfo();
        line.setMapType(0);
        line.setTime(System.currentTimeMillis());
        List<X8GalbeVanPointLatlngInfo> points = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            X8GalbeVanPointLatlngInfo point = new X8GalbeVanPointLatlngInfo();
            point.setNumber(i);
            point.setLatitude(22.5 + i * 0.001);
            point.setLongitude(113.9);
            points.add(point);
        }
        long id = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(line, points);
        X8GalbeVanPointInfoHelper.getIntance().updateLineName("lake", id);

        ActivityController<X8GalbeVanHistoryActivity> controller = Robolectric.buildActivity(X8GalbeVanHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), X8GalbeVanHistoryActivity.class)).setup();
        X8GalbeVanHistoryActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycleview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_ai_line_name);
        assertEquals("lake", name.getText().toString());

        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(id, Shadows.shadowOf(activity).getResultIntent().getLongExtra("id", -1));
    }
}
