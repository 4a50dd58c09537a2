package com.briritor.libperson;

import com.briritor.kernel.base.BaseActivity;

/**
 * Shared parent for person screens; adds no setup or teardown.
 */
public abstract class  BasePersonActivity extends BaseActivity {

    @Override
    protected void setupActivity() {
        // Person screens need no extra setup here.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
