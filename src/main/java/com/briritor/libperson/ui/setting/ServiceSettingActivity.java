/*
 * Lists the server regions as a single-choice list, checks the region already stored under
 * "service_item_key" and, on a tap, stores a new ServiceItem holding only the tapped position
 * before closing. The stored index is used directly as a list position, so it must match the order
 * of ServiceItem.getServicename().
 */
package com.briritor.libperson.ui.setting;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.util.StatusBarUtil;

import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

/**
 * Picks the server region; the choice is kept under "service_item_key" and the screen closes.
 */
public class ServiceSettingActivity extends BasePersonActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.libperson_activity_service_setting;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void initViews() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getString(R.string.person_setting_service));
        ListView serviceList = findViewById(R.id.lv_service);
        serviceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        serviceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, ServiceItem.getServicename()));
        ServiceItem chosen = SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class);
        // With nothing stored the first entry is checked. For example, a stored index of 2 checks
        // the third row.
        serviceList.setItemChecked(chosen != null ? chosen.getIndex() : 0, true);
        serviceList.setOnItemClickListener((parent, view, position, id) -> {
            // Only the index is set on the stored item, so a reader of the key gets back the
            // tapped position and nothing else.
            ServiceItem item = new ServiceItem();
            item.setIndex(position);
            SPStoreManager.getInstance().saveObject("service_item_key", item);
            finish();
        });
    }
}
