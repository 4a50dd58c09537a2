/*
 * Shows a panel with five frequency-point buttons and a frequency indicator, inflated into a given
 * parent, with this class as the click listener. bindView must run first, because it fills the
 * button array and the indicator that every other method reads. refreshPoints calls loadSettings,
 * then applies the inherited pagesFlag and recordFlag, and it runs again on each visibility
 * change. A tap on a point leaves that point as the only one selected, and the return view
 * forwards to an optional callback.
 */
package app.control.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8FrequencyPoint;

import app.flow.GroupedControlView;
import app.flow.SingleCallback;

import java.util.Random;

public class FrequencyPointSettingView extends GroupedControlView implements View.OnClickListener {
    private View returnBtn;

    private X8FrequencyPoint mFrequencyPoint;

    /**
     * bindView fixes this at five entries, with index i holding tv_point(i+1), which selectPoint
     * and onClick rely on.
     */
    private Button[] btns;

    /**
     * This may stay null, in which case onClick ignores return taps.
     */
    private SingleCallback returnListener;

    public FrequencyPointSettingView(View view) {
        super(view);
    }

    @Override
    public void bindView(View oper_pannal_view) {
        ViewGroup parent = (ViewGroup) oper_pannal_view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing true attaches the inflated layout to the parent directly.
        contentView = inflater.inflate(R.layout.x8s21_main_general_frepoint_setting, parent, true);

        btns = new Button[5];
        returnBtn = contentView.findViewById(R.id.img_return);

        mFrequencyPoint = (X8FrequencyPoint) contentView.findViewById(R.id.v_fre_point);
        btns[0] = (Button) contentView.findViewById(R.id.tv_point1);
        btns[1] = (Button) contentView.findViewById(R.id.tv_point2);
        btns[2] = (Button) contentView.findViewById(R.id.tv_point3);
        btns[3] = (Button) contentView.findViewById(R.id.tv_point4);
        btns[4] = (Button) contentView.findViewById(R.id.tv_point5);

        // This needs btns and mFrequencyPoint set above, or setPointsEnabled and setPercent would
        // hit null.
        refreshPoints();
        initViews();
    }

    @Override
    public void initViews() {
        returnBtn.setOnClickListener(this);

        btns[0].setOnClickListener(this);
        btns[1].setOnClickListener(this);
        btns[2].setOnClickListener(this);
        btns[3].setOnClickListener(this);
        btns[4].setOnClickListener(this);
    }

    public void setPointsEnabled(boolean actived) {
        for (int i = 0; i < btns.length; i++) {
            btns[i].setEnabled(actived);
        }
    }

    public void clearPointSelection() {
        for (int i = 0; i < btns.length; i++) {
            btns[i].setSelected(false);
        }
    }

    // index is 1-based: selects that point and deselects all others
    public void selectPoint(int index) {
        for (int i = 0; i < btns.length; i++) {
            // For index 3, only btns[2] matches i + 1; an index outside 1 to 5 matches none and
            // clears every button.
            if (index == i + 1) {
                btns[i].setSelected(true);
            } else {
                btns[i].setSelected(false);
            }
        }
    }

    public void refreshPoints() {
        loadSettings();
        // With pagesFlag set, the indicator gets a value from 0 to 99 and the buttons are enabled
        // unless recordFlag is set, and any selection is kept; otherwise the indicator drops to 0
        // and the buttons are disabled and deselected.
        if (pagesFlag) {
            mFrequencyPoint.setPercent(new Random().nextInt(100));
            if (recordFlag) {
                setPointsEnabled(false);
            } else {
                setPointsEnabled(true);
            }
        } else {
            mFrequencyPoint.setPercent(0);
            setPointsEnabled(false);
            clearPointSelection();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        refreshPoints();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the return view and the five points falls through with no effect.
        int res = v.getId();
        if (res == R.id.img_return) {
            if (returnListener != null) returnListener.onEvent();
        } else if (R.id.tv_point1 == res) {
            selectPoint(1);
        } else if (R.id.tv_point2 == res) {
            selectPoint(2);
        } else if (R.id.tv_point3 == res) {
            selectPoint(3);
        } else if (R.id.tv_point4 == res) {
            selectPoint(4);
        } else if (R.id.tv_point5 == res) {
            selectPoint(5);
        }
    }

    public void setReturnListener(SingleCallback returnListener) {
        this.returnListener = returnListener;
    }
}
