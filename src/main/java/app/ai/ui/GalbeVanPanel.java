/*
 * Builds the parameter panel for one route point (a FollowState), choosing a layout from mode and
 * from whether the point is an interest point, then loads the point's height, action and labels
 * into it through showPoint. Height is edited on a seek bar that holds height minus minHeight, and
 * formatHeight shows it with an M or FT suffix. A grid of route points lets a normal point pick
 * one point to bind to, or lets an interest point pick many points to bind to it. Bindings,
 * altitude, action and AppSettings values are written only when the confirm button reaches
 * onClick.
 */
package app.ai.ui;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.NumberFormatter;
import v6.UnitConverter;
import app.aircraft.DroneManager;
import follow.FollowState;
import app.gallery.PointListAdapter;
import app.model2.MapVideoSwitcher;
import app.model4.PointItem;
import app.ui.griddivider.GridDividerDecoration;
import ai.mission.AppSettings;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.X8TabHost;
import x8.control.base.DroneState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 航线航点参数面板
 */
public class GalbeVanPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // ── 状态 ───────────────────────────────────────────────────────
    private int selectedIndex = 0;
    /**
     * Heights are whole units from minHeight to maxHeight, and the seek bar stores height minus
     * minHeight, so maxProgress is 115 and progress 45 means height 50.
     */
    private int maxHeight = 120;
    private int minHeight = 5;
    private int maxProgress = maxHeight - minHeight;
    /**
     * This is the point being edited, and onClick writes the confirmed values straight into it.
     */
    private FollowState followState;
    /**
     * Chooses both the layout and the bindViews branch: 1 shows the rotate controls, 3 uses the
     * curve layout and keeps no action, 0 and 4 share the point layout, and other values use the
     * 2fpv layout.
     */
    private int mode;

    // ── 动作选项视图 ─────────────────────────────────────────────────
    private View row3;
    private View row1;
    private View row2;
    private View row4;
    private View row5;
    private View row6;
    private View row7;
    private ImageView row1View;
    private ImageView row2View;
    private ImageView row3View;
    private ImageView row4View;
    private ImageView row5View;
    private ImageView row6View;
    private ImageView row7View;
    private TextView bindPointText;
    /**
     * Holds the seven action images in row order, so selectActionItem can highlight one by index;
     * it is filled only for non-interest layouts.
     */
    private View[] actionItemViews = new View[7];

    // ── 数值调节控件 ─────────────────────────────────────────────────
    private View minusView;
    private View plusView;
    private View seekBarLayout;
    private View confirmTitleView;

    private View rootView;
    private Button confirmButton;
    private TextView followText;
    private TextView heightText;
    private SeekBar valueSeekBar;
    private MapVideoSwitcher controller;
    private AppSettings settings;
    private X8TabHost rotateTab;
    private TextView dvOrientation;
    private TextView gbOrientation;
    private Button bindPointButton;
    private RecyclerView bindPointList;

    private List<PointItem> mLists;
    private PointListAdapter mAdapter;
    /**
     * For an interest point, this is the number of route points it may bind: all points minus
     * those already bound to another point. It is compared with the selected count to decide the
     * select-all state.
     */
    int boundPointCount = 0;
    private CheckBox noTipCheck;
    /**
     * Read once here, it fixes the unit suffix, while formatHeight queries DroneState again when
     * it converts the value.
     */
    private boolean isSystemUnit;
    private String unit;

    public GalbeVanPanel(Activity activity, View vParent, int mode, FollowState followState, MapVideoSwitcher controller, AppSettings settings) {
        this.mode = mode;
        this.controller = controller;
        this.followState = followState;
        this.settings = settings;
        // Interest points get the interest layout in modes 0, 4 and 3. Any other mode uses the
        // 2fpv layout whatever the interest flag says.
        if (mode == 0 || mode == 4) {
            if (followState.interest) {
                rootView = activity.getLayoutInflater().inflate(R.layout.x8_ai_line_point_interest_layout, (ViewGroup) vParent, true);
            } else {
                rootView = activity.getLayoutInflater().inflate(R.layout.x8_ai_line_point_value_layout, (ViewGroup) vParent, true);
            }
        } else if (mode == 3) {
            if (followState.interest) {
                rootView = activity.getLayoutInflater().inflate(R.layout.x8_ai_line_point_interest_layout, (ViewGroup) vParent, true);
            } else {
                rootView = activity.getLayoutInflater().inflate(R.layout.x8_ai_line_curve_value_layout, (ViewGroup) vParent, true);
            }
        } else {
            rootView = activity.getLayoutInflater().inflate(R.layout.x8_ai_line_point_value_2fpv_layout, (ViewGroup) vParent, true);
        }
        isSystemUnit = DroneState.getInstance().isVisible();
        unit = isSystemUnit ? "M" : "FT";
        // Views must be bound before listeners are attached and before showPoint fills them, and
        // unit must already be set because showPoint formats the height.
        bindViews(rootView, followState.interest);
        bindClickListeners(followState.interest);
        showPoint(followState);
    }

    private void bindClickListeners(boolean isInterest) {
        // Action rows exist only in non-interest layouts, so their listeners are skipped for
        // interest points.
        if (!isInterest) {
            row3.setOnClickListener(this);
            row1.setOnClickListener(this);
            row2.setOnClickListener(this);
            row4.setOnClickListener(this);
            row5.setOnClickListener(this);
            row6.setOnClickListener(this);
            row7.setOnClickListener(this);
        }
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        valueSeekBar.setOnSeekBarChangeListener(this);
        confirmButton.setOnClickListener(this);
        // The no-tip checkbox may be absent from the inflated layout, so every use of it checks
        // for null.
        if (null != noTipCheck) {
            noTipCheck.setOnClickListener(this);
        }
    }


    private void bindViews(View view, boolean isInterest) {
        noTipCheck = (CheckBox) view.findViewById(R.id.cb_no_tip);
        if(null != noTipCheck) {
            noTipCheck.setChecked(settings.isNoTipEnabled());
        }
        confirmButton = (Button) view.findViewById(R.id.btn_ai_follow_confirm_ok);
        followText = (TextView) view.findViewById(R.id.tv_ai_follow_pos);
        heightText = (TextView) view.findViewById(R.id.tv_height);
        confirmTitleView = (View) view.findViewById(R.id.tv_ai_follow_confirm_title1);
        minusView = view.findViewById(R.id.rl_minus);
        plusView = view.findViewById(R.id.rl_plus);
        valueSeekBar = (SeekBar) view.findViewById(R.id.sb_value);
        seekBarLayout = view.findViewById(R.id.rl_seekbar);
        // The bar runs from 0 to maxProgress, and minHeight is added back wherever a height is
        // read from it.
        valueSeekBar.setMax(maxProgress);
        if (!isInterest) {
            row3 = view.findViewById(R.id.rl_ai_item1);
            row3View = (ImageView) view.findViewById(R.id.img_ai_line_action_na);
            actionItemViews[0] = row3View;
            row1 = view.findViewById(R.id.rl_ai_item2);
            row1View = (ImageView) view.findViewById(R.id.img_ai_line_action_hover);
            actionItemViews[1] = row1View;
            row2 = view.findViewById(R.id.rl_ai_item3);
            row2View = (ImageView) view.findViewById(R.id.img_ai_line_action_record);
            actionItemViews[2] = row2View;
            row4 = view.findViewById(R.id.rl_ai_item4);
            row4View = (ImageView) view.findViewById(R.id.img_ai_lind_action_4xslow);
            actionItemViews[3] = row4View;
            row5 = view.findViewById(R.id.rl_ai_item5);
            row5View = (ImageView) view.findViewById(R.id.img_ai_lind_action_one_photo);
            actionItemViews[4] = row5View;
            row6 = view.findViewById(R.id.rl_ai_item6);
            row6View = (ImageView) view.findViewById(R.id.img_ai_lind_action_5s_photo);
            actionItemViews[5] = row6View;
            row7 = view.findViewById(R.id.rl_ai_item7);
            row7View = (ImageView) view.findViewById(R.id.img_ai_lind_three_photo);
            actionItemViews[6] = row7View;

            if (mode == 1) {//rotate mode
                dvOrientation = (TextView) view.findViewById(R.id.tv_ai_line_dv_orientation_value);
                gbOrientation = (TextView) view.findViewById(R.id.tv_ai_line_gb_orientation_value);
                rotateTab = (X8TabHost) view.findViewById(R.id.x8_ai_line_rorate);
                // The tab opens on the point's stored rotate index.
                rotateTab.setSelect(followState.rotateIndex);
                rotateTab.setOnSelectListener(new X8TabHost.OnSelectListener() {
                    @Override
                    public void onTabSelected(int newSelectPos, String currentTitle, int oldSelectPos) {
                        // Writes the new index into the point at once, without waiting for
                        // confirm, then passes the point to removePoint on the route layer.
                        if (newSelectPos != oldSelectPos) {
                            followState.rotateIndex = newSelectPos;
                            controller.getMapView().getRouteLayer().removePoint(followState);
                        }
                    }
                });
                // The rotate row is shown only when the saved rotate mode is 1.
                if (settings.getRotateMode() == 1) {
                    view.findViewById(R.id.rl_rorate).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.rl_rorate).setVisibility(View.GONE);
                }
            } else if (mode == 3) {//curve
                bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
                bindPointList = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
                // The grid shows five point labels per row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
                bindPointList.setLayoutManager(gridLayoutManager);
                bindPointList.addItemDecoration(new GridDividerDecoration(rootView.getContext()));
                ((SimpleItemAnimator) bindPointList.getItemAnimator()).setSupportsChangeAnimations(false);
                // Curve mode binds no rotate tab, which is why onClick fixes rotateIndex at 0 for
                // mode 3.
                setupPointList();
            } else {
                bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
                bindPointList = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
                bindPointList.setLayoutManager(gridLayoutManager);
                bindPointList.addItemDecoration(new GridDividerDecoration(rootView.getContext()));
                ((SimpleItemAnimator) bindPointList.getItemAnimator()).setSupportsChangeAnimations(false);
                rotateTab = (X8TabHost) view.findViewById(R.id.x8_ai_line_rorate);
                rotateTab.setSelect(followState.rotateIndex);
                // Changing this tab does nothing by itself; onClick reads getSelectIndex on
                // confirm.
                rotateTab.setOnSelectListener(new X8TabHost.OnSelectListener() {
                    @Override
                    public void onTabSelected(int newSelectPos, String currentTitle, int oldSelectPos) {
                    }
                });
                setupPointList();
            }
            heightText.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            confirmTitleView.setVisibility(View.VISIBLE);
        } else {
            // Only the interest layout has this select-all button, and onClick handles it by its
            // id.
            bindPointButton = (Button) view.findViewById(R.id.btn_x8_ai_line_bind_point);
            bindPointButton.setOnClickListener(this);
            bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
            bindPointList = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
            bindPointList.setLayoutManager(gridLayoutManager);
            bindPointList.addItemDecoration(new GridDividerDecoration(rootView.getContext()));
            ((SimpleItemAnimator) bindPointList.getItemAnimator()).setSupportsChangeAnimations(false);
            TextView textView=(TextView)view.findViewById(R.id.tv_ai_follow_title);
            // The title is the localized prefix followed by the point's name.
            textView.setText(view.getContext().getString(R.string.x8_ai_fly_lines_interest_point_title)+followState.name);
            setupBindPointList();
            // Interest points hide the height text, bar and title, yet onClick still saves the bar
            // value as the point's altitude.
            heightText.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            confirmTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts with UnitConverter.metersToFeet only when DroneState reports not visible, formats
     * the result to one decimal with NumberFormatter, then appends the unit fixed in the
     * constructor.
     */
    public String formatHeight(int progress) {
        return NumberFormatter.format(DroneState.getInstance().isVisible() ? (double) progress : UnitConverter.metersToFeet(progress), 1) + unit;
    }

    /**
     * Builds the multi-select list for an interest point from getRoutePoints. A row gets status 1
     * if its point is bound to this point, 2 if bound to another point, and 0 if unbound. For
     * example, five points with two bound here and one bound elsewhere give boundPointCount 4 and
     * selectedNum 2, so the button offers select-all.
     */
    public void setupBindPointList() {
        List<FollowState> mList = controller.getMapView().getRouteLayer().getRoutePoints();
        int selectedNum = 0;
        // With no route points, the text and button are hidden and mLists keeps its earlier value,
        // which is null on a fresh panel; applyPointBindings checks for that.
        if (0 == mList.size()) {
            bindPointText.setVisibility(View.GONE);
            bindPointButton.setVisibility(View.GONE);
            return;
        }
        mLists = new ArrayList<PointItem>();
        boundPointCount = mList.size();
        for (int i = 0; i < mList.size(); i++) {
            PointItem pointItem = new PointItem();
            FollowState point = mList.get(i);
            if (null != point.boundPoint) {
                if (mList.get(i).boundPoint == followState) {
                    pointItem.setStatus(1);
                    selectedNum++;
                } else {
                    pointItem.setStatus(2);
                    // Rows bound elsewhere cannot be chosen, so they are taken out of the
                    // selectable count.
                    boundPointCount--;
                }
            } else {
                pointItem.setStatus(0);
            }
            pointItem.setLabel(point.name);
            mLists.add(pointItem);
        }
        mAdapter = new PointListAdapter(rootView.getContext(), mLists, 1);
        mAdapter.setSelectionListener(new PointListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position, int newPosition, boolean check) {
                if (check) {
                    mLists.get(position).setStatus(1);
                } else {
                    mLists.get(position).setStatus(0);
                }
                mAdapter.notifyItemChanged(position);
                // Recounts status-1 rows after each toggle. Status-2 rows never count, so a match
                // means every selectable row is chosen.
                int bindPointNum=0;
                for (int i = 0; i < mLists.size(); i++) {
                    if(mLists.get(i).getStatus()==1){
                        bindPointNum++;
                    }
                }
                if (boundPointCount == bindPointNum) {
                    bindPointButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
                    mAdapter.setAllSelected(true);
                } else {
                    bindPointButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
                    mAdapter.setAllSelected(false);
                }

            }
        });
        // The button label names the next action: it reads unselect when every selectable row is
        // already chosen.
        if (boundPointCount == selectedNum) {
            bindPointButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
            mAdapter.setAllSelected(true);
        } else {
            bindPointButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
            mAdapter.setAllSelected(false);
        }
        bindPointList.setAdapter(mAdapter);
    }

    /**
     * Builds the single-select list for a normal point from getPoints. Only the row equal to
     * followState.boundPoint gets status 1, and its index is handed to the adapter.
     */
    public void setupPointList() {
        List<FollowState> mList = controller.getMapView().getRouteLayer().getPoints();
        // mLists is replaced before the empty check, so applySelectedPoint later sees an empty
        // list rather than stale rows.
        mLists = new ArrayList<PointItem>();
        if (0 == mList.size()) {
            bindPointText.setVisibility(View.GONE);
            return;
        }
        int selectedPoint = -1;
        for (int i = 0; i < mList.size(); i++) {
            PointItem pointItem = new PointItem();
            FollowState point = mList.get(i);
            if (null == followState.boundPoint) {
                pointItem.setStatus(0);
            } else {
                if (followState.boundPoint == point) {
                    pointItem.setStatus(1);
                    selectedPoint = i;
                } else {
                    pointItem.setStatus(0);
                }
            }
            pointItem.setLabel(point.name);
            mLists.add(pointItem);
        }
        mAdapter = new PointListAdapter(rootView.getContext(), mLists, 0);
        if (-1 != selectedPoint) {
            mAdapter.setSelectedPosition(selectedPoint);
        }
        mAdapter.setSelectionListener(new PointListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position, int newPosition, boolean check) {
                // newPosition is the row selected before, or -1. It is reset to 0, so at most one
                // row keeps status 1.
                if (check) {
                    mLists.get(position).setStatus(1);
                    if (newPosition != -1) {
                        mLists.get(newPosition).setStatus(0);
                        mAdapter.notifyItemChanged(newPosition);
                    }
                    mAdapter.notifyItemChanged(position);
                } else {
                    mLists.get(position).setStatus(0);
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
        bindPointList.setAdapter(mAdapter);
    }

    /**
     * Sets every selectable row to 1 or 0 and leaves status-2 rows bound to their other point. It
     * then relabels the button and redraws the whole list.
     */
    public void selectAllPoints(boolean isSelected) {
        for (int i = 0; i < mLists.size(); i++) {
            if (mLists.get(i).getStatus() != 2) {
                mLists.get(i).setStatus(isSelected ? 1 : 0);
            }
        }
        if (isSelected) {
            bindPointButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
            mAdapter.setAllSelected(true);
        } else {
            bindPointButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
            mAdapter.setAllSelected(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Writes interest bindings back by row position: status 0 calls updatePoint(null, i), status 1
     * calls updatePoint(followState, i), and status 2 is left alone. pointIndex advances for every
     * row, so it stays aligned with the row order.
     */
    public void applyPointBindings() {
        if (null != mLists && mLists.size() > 0) {
            int pointIndex = 0;
            Iterator<PointItem> iterator = mLists.iterator();
            while (iterator.hasNext()) {
                PointItem item = iterator.next();
                if (item.getStatus() != 2) {
                    if (item.getStatus() == 0) {
                        controller.getMapView().getRouteLayer().updatePoint(null, pointIndex);
                    } else if (item.getStatus() == 1) {
                        controller.getMapView().getRouteLayer().updatePoint(followState, pointIndex);
                    }
                }
                pointIndex++;
            }
            // These route-layer calls run only when there were rows to apply, after the loop has
            // finished.
            controller.getMapView().getRouteLayer().clearPoints();
            controller.getMapView().getRouteLayer().refresh();
            controller.getMapView().getRouteLayer().isRunning();
        }
    }

    /**
     * Binds a normal point to the first row with status 1, or unbinds it when no row has that
     * status. The row's getPosition value is treated as one-based, so pos 3 resolves to
     * getPoints().get(2).
     */
    public void applySelectedPoint() {
        int pos = -1;
        if (mLists.size() > 0) {
            Iterator<PointItem> iterator = mLists.iterator();
            while (iterator.hasNext()) {
                PointItem item = iterator.next();
                if (item.getStatus() == 1) {
                    pos = item.getPosition();
                    break;
                }
            }
            // When no row is chosen, the marker of any old binding is deselected before boundPoint
            // is cleared.
            if (pos == -1) {
                if (null != followState.boundPoint) {
                    controller.getMapView().getRouteLayer().setMarkerSelected(followState, false);
                }
                followState.boundPoint = null;
            } else {
                List<FollowState> mList = controller.getMapView().getRouteLayer().getPoints();
                // If the route layer has no points now, nothing changes and the marker is not
                // added again.
                if (0 == mList.size()) {
                    return;
                }
                //判断一下原绑定点选中状态是否需要取消
                if (null != followState.boundPoint && followState.boundPoint != mList.get(pos - 1)) {
                    controller.getMapView().getRouteLayer().setMarkerSelected(followState, false);
                }
                followState.boundPoint = mList.get(pos - 1);
                // The bearing is recomputed from this point toward the new bound point on every
                // confirm.
                followState.setBearing(controller.getMapView().getRouteLayer().computeBearing(followState, followState.boundPoint));
            }
            // Runs in both branches, so the marker reflects the new binding state.
            controller.getMapView().getRouteLayer().addMarker(followState);
            controller.getMapView().getRouteLayer().clearPoints();
        }
    }


    /**
     * Loads a point into the views. The height text uses altitude directly, while the bar gets
     * altitude minus minHeight, and ProgressBar clamps values outside 0 to maxProgress. The
     * confirm label reads add, or confirm in mode 3, until actionSet is true, and then reads
     * update.
     */
    public void showPoint(FollowState point) {
        heightText.setText(formatHeight((int) point.altitude));
        valueSeekBar.setProgress((int) point.altitude - minHeight);
        if (!point.actionSet) {
            if (mode == 3) {
                confirmButton.setText(rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_confirm));
            } else {
                confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_lines_point_action_add));
            }
        } else {
            confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_lines_point_action_update));
        }
        if (!point.interest) {
            followText.setText("" + point.name);
            selectedIndex = point.actionIndex;
            selectActionItem(point.actionIndex);
            if (mode == 1) {
                dvOrientation.setText(point.dvOrientation + "°");
                // Overwrites the point's gimbal orientation with the live gimbal angle each time
                // it is shown. The value is divided by 100 for display, so 4500 shows as 45 with
                // one decimal.
                point.gbOrientation = DroneManager.getInstance().getGimbalState().getAngle();
                gbOrientation.setText(NumberFormatter.format(point.gbOrientation / 100D, 1) + "°");
            }
        }
    }

    /**
     * Action rows set selectedIndex from 0 to 6 in row order. Minus and plus move the bar one step
     * and stop at 0 and at maxProgress.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_ai_item1) {
            selectedIndex = 0;
            selectActionItem(selectedIndex);
        } else if (id == R.id.rl_ai_item2) {
            selectedIndex = 1;
            selectActionItem(selectedIndex);
        } else if (id == R.id.rl_ai_item3) {
            selectedIndex = 2;
            selectActionItem(selectedIndex);
        } else if (id == R.id.rl_ai_item4) {
            selectedIndex = 3;
            selectActionItem(selectedIndex);
        } else if (id == R.id.rl_ai_item5) {
            selectedIndex = 4;
            selectActionItem(selectedIndex);
        } else if (id == R.id.rl_ai_item6) {
            selectedIndex = 5;
            selectActionItem(selectedIndex);
        } else if (id == R.id.rl_ai_item7) {
            selectedIndex = 6;
            selectActionItem(selectedIndex);
        } else if (id == R.id.rl_minus) {
            if (valueSeekBar.getProgress() != 0) {
                valueSeekBar.setProgress(valueSeekBar.getProgress() - 1);
            }
        } else if (id == R.id.rl_plus) {
            if (valueSeekBar.getProgress() != maxProgress) {
                valueSeekBar.setProgress(valueSeekBar.getProgress() + 1);
            }
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // Interest points write bindings onto other points, while normal points in mode 0
            // resolve their own bound point.
            if (followState.interest) {
                applyPointBindings();
            } else {
                if (mode == 0) {
                    applySelectedPoint();
                }
                // Curve mode has no rotate tab, so the index is fixed at 0. Other non-interest
                // modes read the tab that bindViews set up for them.
                if (mode == 3) {
                    followState.rotateIndex = 0;
                } else {
                    followState.rotateIndex = rotateTab.getSelectIndex();
                }
            }
            // Bar progress maps back to a height, so progress 45 saves 50.
            followState.altitude = valueSeekBar.getProgress() + minHeight;
            if (mode == 3) {
                // Curve points store -1 instead of a row index.
                followState.actionIndex = -1;
            } else {
                followState.actionIndex = selectedIndex;
            }
            // This flag makes the next showPoint label the button as update.
            followState.actionSet = true;
            settings.saveAltitude(followState.altitude);
            settings.setFollowConfirmed(true);
            if (null != noTipCheck) {
                settings.setNoTipEnabled(noTipCheck.isChecked());
                // The no-tip altitude is saved only while the box is checked.
                if (noTipCheck.isChecked()) {
                    settings.setNoTipAltitude((valueSeekBar.getProgress() + minHeight));
                }
            }
        } else if (id == R.id.btn_x8_ai_line_bind_point) {
            // The button toggles: it clears all rows when the adapter reports all selected, and
            // otherwise selects all.
            if (mAdapter.isAllSelected()) {
                selectAllPoints(false);
            } else {
                selectAllPoints(true);
            }
        }

    }

    /**
     * Marks only the view at currentIndex as selected and clears the others. An index outside 0 to
     * 6, such as -1, leaves all seven unselected.
     */
    public void selectActionItem(int currentIndex) {
        for (int i = 0; i < actionItemViews.length; i++) {
            if (currentIndex == i) {
                actionItemViews[i].setSelected(true);
            } else {
                actionItemViews[i].setSelected(false);
            }
        }
    }

    /**
     * Refreshes the label for user drags and for setProgress calls alike, adding minHeight back to
     * the progress.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        heightText.setText(formatHeight(progress + minHeight));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
