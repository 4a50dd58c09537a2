/*
 * Shows a three-row dialog, each row tied to one of the MAP_ constants, and reports the constant
 * of the tapped row to a registered listener.
 */
package com.briritor.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.feimi.common.R;

public class ChooseMapDialog extends X8sBaseDialog {
    public static final int MAP_GOOGLE = 1;
    public static final int MAP_GAODE = 2;
    public static final int MAP_BAIDU = 3;

    /**
     * Holds a single listener that each setter call replaces; it may stay null.
     */
    private OnMapChoosedListener mListener;

    public interface OnMapChoosedListener {
        void onMapChoosed(int mapType);
    }

    public ChooseMapDialog(@NonNull Context context) {
        super(context, R.style.fimisdk_custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, otherwise those lookups find no
        // views.
        setContentView(R.layout.x8_dialog_choose_map);
        findViewById(R.id.tv_google_map).setOnClickListener(view -> onRowClicked(MAP_GOOGLE));
        findViewById(R.id.tv_gaode_map).setOnClickListener(view -> onRowClicked(MAP_GAODE));
        findViewById(R.id.tv_baidu_map).setOnClickListener(view -> onRowClicked(MAP_BAIDU));
    }

    public void setOnMapChoosedListener(OnMapChoosedListener listener) {
        this.mListener = listener;
    }

    /**
     * Dismisses the dialog first and then notifies the listener, so tapping the second row closes
     * it and passes 2. With no listener set, a tap only closes the dialog.
     */
    private void onRowClicked(int mapType) {
        dismiss();
        if (mListener != null) {
            mListener.onMapChoosed(mapType);
        }
    }
}
