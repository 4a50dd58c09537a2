/*
 * Drives a panel for the remote controller's working frequency point. bindView inflates the layout
 * into the given root and caches the return view, an X8FrequencyPoint indicator and five point
 * buttons, then refreshes state before wiring clicks. refreshState2 enables the buttons only when
 * the remote flag is set and the local flag is not. Clicking a point button marks it as the only
 * selected one, and the return view forwards to a SimpleActionListener.
 */
package app.camera.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.X8FrequencyPoint;

import java.util.Random;

import app.base2.ChildrenToggleView;
import app.base2.SimpleActionListener;

//遥控器工作频点
public class FrequencyPointViewHolder extends ChildrenToggleView implements View.OnClickListener {
    private View returnView;
    private X8FrequencyPoint frequencyPointView;
    /**
     * Five buttons, indexes 0 to 4, matched to tv_point1..tv_point5; they are filled in bindView,
     * which must run before initViews or any selection method.
     */
    private Button[] pointButtons;
    private SimpleActionListener listener;

    public FrequencyPointViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        refreshState2();
    }

    @Override
    public void initViews() {
        returnView.setOnClickListener(this);

        pointButtons[0].setOnClickListener(this);
        pointButtons[1].setOnClickListener(this);
        pointButtons[2].setOnClickListener(this);
        pointButtons[3].setOnClickListener(this);
        pointButtons[4].setOnClickListener(this);
    }

    public void setButtonsEnabled(boolean enabled) {
        for (int i = 0; i < this.pointButtons.length; i++) {
            pointButtons[i].setEnabled(enabled);
        }
    }

    public void clearSelection() {
        for (int i = 0; i < this.pointButtons.length; i++) {
            pointButtons[i].setSelected(false);
        }
    }

    /**
     * id is 1-based: selectPoint(3) selects index 2 and deselects the rest, while an id outside
     * 1..5 matches no index and so clears every button.
     */
    public void selectPoint(int id) {
        for (int i = 0; i < this.pointButtons.length; i++) {
            if (i == id - 1)
                pointButtons[i].setSelected(true);
            else {
                pointButtons[i].setSelected(false);
            }
        }
    }

    public void refreshState2() {
        // The parent refresh runs first, and the branches below then read the isRemoteEnabled and
        // isLocalEnabled fields.
        super.refreshState();
        if (isRemoteEnabled) {
            Random r = new Random();
            int pointId = r.nextInt(100);
            frequencyPointView.setPercent(pointId);
            // With remote on, the buttons stay disabled while the local flag is set and are
            // enabled otherwise.
            if (isLocalEnabled) {
                setButtonsEnabled(false);
            } else {
                setButtonsEnabled(true);
            }
        } else {
            // With remote off, the indicator drops to 0 and the buttons are both disabled and
            // deselected, so no earlier choice stays visible.
            frequencyPointView.setPercent(0);
            setButtonsEnabled(false);
            clearSelection();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_return) {
            // The return action is skipped quietly when no listener has been set.
            if (listener != null) {
                listener.onAction();
            }
        } else if (R.id.tv_point1 == viewId) {
            selectPoint(1);
        } else if (R.id.tv_point2 == viewId) {
            selectPoint(2);
        } else if (R.id.tv_point3 == viewId) {
            selectPoint(3);
        } else if (R.id.tv_point4 == viewId) {
            selectPoint(4);
        } else if (R.id.tv_point5 == viewId) {
            selectPoint(5);
        }
    }


    @Override
    public void bindView(View rootView) {
        // With attachToRoot true, inflate returns rootView itself, so the lookups below search the
        // whole root.
        target = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_main_general_frepoint_setting, (ViewGroup) rootView, true);
        pointButtons = new Button[5];
        returnView = target.findViewById(R.id.img_return);
        frequencyPointView = (X8FrequencyPoint) target.findViewById(R.id.v_fre_point);
        pointButtons[0] = (Button) target.findViewById(R.id.tv_point1);
        pointButtons[1] = (Button) target.findViewById(R.id.tv_point2);
        pointButtons[2] = (Button) target.findViewById(R.id.tv_point3);
        pointButtons[3] = (Button) target.findViewById(R.id.tv_point4);
        pointButtons[4] = (Button) target.findViewById(R.id.tv_point5);
        // refreshState2 and initViews both dereference the buttons, so they run only after the
        // array is filled.
        refreshState2();
        initViews();
    }

    public void setListener(SimpleActionListener listener) {
        this.listener = listener;
    }
}
