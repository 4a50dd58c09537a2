/*
 * Drives the parameter panel for one AI line point, whose layout and widgets depend on the mode
 * and on whether the FollowState being edited is an interest point. The constructor inflates a
 * layout, binds views, wires listeners, then calls refreshPoint to copy the state's altitude,
 * action and orientation into the widgets. Edits stay in the widgets and in pointItems until the
 * confirm button is pressed. onClick then writes altitude, action, rotation and point bindings
 * back into the shared FollowState and the map's line layer, and reports to the
 * app.ai.flight.GalbeVanPanel. The height slider holds altitude minus minHeight, so progress 0 to
 * 115 covers 5 to 120.
 */
package ai.flightmode;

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

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8TabHost;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AiPointAdapter;
import app.midaro.panel.MapVideoController;
import app.aircraft.DroneManager;
import x8.control.base.DroneState;
import app.decoration.GridDividerDecoration;
import follow.FollowState;
import app.flight.PointItem;
import v6.UnitConverter;
import app.util.NumberFormatter;

/**
 * AI 线点参数面板控制器：
 * 管理兴趣点绑定列表、动作选择、高度调节滑块及转动 Tab 控件。
 */
public class GalbeVanPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /* ---------- 状态字段 ---------- */

    /** 高度最小值 */
    private int minHeight = 5;
    /** 高度最大值 */
    private int maxHeight = 120;
    /** 高度滑块最大值 */
    private int maxProgress = (maxHeight - minHeight);

    /** 高度调节减/加号行 */
    private View minusRow, plusRow;

    /** 高度调节滑块 */
    private SeekBar heightSeekBar;
    /** 高度数值显示 */
    private TextView heightText;

    /**
     * Both the map's AI line layer and the panel context are reached through controller. Binding,
     * rotation and point refreshes all go through controller.getMapView().getGalbeVanLayer().
     */
    private MapVideoController controller;
    /**
     * Views for the seven action choices, looked up only when the edited state is not an interest
     * point, so they stay null on interest layouts.
     */
    private ImageView item1Icon, item2Icon, item3Icon, item4Icon,
            item5Icon, item6Icon, item7Icon;
    private View item1Row, item2Row, item3Row, item4Row,
            item5Row, item6Row, item7Row;
    /**
     * Action icons in action order, so index i here is the value stored in FollowState.action;
     * selectAction toggles their selected flag.
     */
    private View[] actionIcons = new View[7];
    /** 选中的动作编号（0~6，对应 7 种动作） */
    private int selectedIndex = 0;
    private View confirmTitleView, rootView, seekbarRow;
    private Button confirmButton;
    private CheckBox noTipCheckBox;
    /**
     * Number of line points this interest point may bind: the total minus those already bound to
     * another interest point. The bind-all button shows its unselect text when the count of
     * state-1 items equals this.
     */
    int boundPointCount = 0;
    private TextView followPosText, dvOrientationText, gbOrientationText, bindPointText;

    /**
     * Grid of line points, five per row, whose items come from pointItems as built by
     * setupInterestPoints or setupActionPoints.
     */
    private RecyclerView pointRecycler;
    private AiPointAdapter pointAdapter;
    /**
     * Per-point selection state shared with the adapter: 0 unbound, 1 selected for this state, 2
     * bound to another interest point and left untouched. Stays null when setupInterestPoints
     * finds no points.
     */
    private List<PointItem> pointItems;
    /**
     * Read once at construction and fixes unitSuffix, while formatHeight checks DroneState again
     * on each call to decide the conversion.
     */
    private boolean isMetric;
    private String unitSuffix;
    private FollowState followState;
    private int mode;
    private X8TabHost rotateTabHost;
    /**
     * Line controller that receives the confirmed altitude and follow preference and is told to
     * hide this panel.
     */
    private app.ai.flight.GalbeVanPanel linePanel;
    private Button bindButton;

    /**
     * 构造 AI 线面板。
     *
     * @param context    Activity 上下文
     * @param view       容器视图
     * @param mode       模式
     * @param state      AI 线点参数状态
     * @param controller 地图/视频控制器
     * @param linePanel  AI 线控制器
     */
    public GalbeVanPanel(Activity context, View view, int mode, FollowState state, MapVideoController controller, app.ai.flight.GalbeVanPanel linePanel) {
        this.mode = mode;
        this.controller = controller;
        this.followState = state;
        this.linePanel = linePanel;
        // Modes 0 and 4 use the value layout and mode 3 the curve layout for ordinary points, both
        // use the interest layout for interest points, and any other mode uses the 2fpv layout
        // whatever the state. bindViews and bindClickListeners must run before refreshPoint, which
        // writes into the views they look up.
        if (mode == 0 || mode == 4) {
            if (state.isInterest) {
                rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_point_interest_layout, (ViewGroup) view, true);
            } else {
                rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_point_value_layout, (ViewGroup) view, true);
            }
        } else if (mode == 3) {
            if (state.isInterest) {
                rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_point_interest_layout, (ViewGroup) view, true);
            } else {
                rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_curve_value_layout, (ViewGroup) view, true);
            }
        } else {
            rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_point_value_2fpv_layout, (ViewGroup) view, true);
        }
        // isVisible picks the unit: true gives the M suffix, false gives FT.
        isMetric = DroneState.getInstance().isVisible();
        unitSuffix = isMetric ? "M" : "FT";
        bindViews(rootView, state.isInterest);
        bindClickListeners(state.isInterest);
        refreshPoint(state);
    }

    /**
     * 绑定点击事件（7 个动作图标 + 减/加号 + 滑块 + 确认按钮）
     */
    private void bindClickListeners(boolean j) {
        // Action rows are looked up only in non-interest layouts, so their listeners are set only
        // then; the height rows, slider and confirm button are wired in every layout.
        if (!j) {
            item1Row.setOnClickListener(this);
            item2Row.setOnClickListener(this);
            item3Row.setOnClickListener(this);
            item4Row.setOnClickListener(this);
            item5Row.setOnClickListener(this);
            item6Row.setOnClickListener(this);
            item7Row.setOnClickListener(this);
        }
        minusRow.setOnClickListener(this);
        plusRow.setOnClickListener(this);
        heightSeekBar.setOnSeekBarChangeListener(this);
        this.confirmButton.setOnClickListener(this);
        // The checkbox is found only in some layouts, so it is optional here and in onClick.
        if (noTipCheckBox != null) {
            noTipCheckBox.setOnClickListener(this);
        }
    }

    /**
     * 初始化视图引用
     */
    private void bindViews(View rootView, boolean j) {
        // Starts from the line controller's stored follow setting, the same value onClick writes
        // back with setFollowEnabled.
        noTipCheckBox = (CheckBox) rootView.findViewById(R.id.cb_no_tip);
        if (noTipCheckBox != null) {
            noTipCheckBox.setChecked(linePanel.isFollowEnabled());
        }
        confirmButton = (Button) rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        followPosText = (TextView) rootView.findViewById(R.id.tv_ai_follow_pos);
        heightText = (TextView) rootView.findViewById(R.id.tv_height);
        confirmTitleView = rootView.findViewById(R.id.tv_ai_follow_confirm_title1);
        minusRow = rootView.findViewById(R.id.rl_minus);
        plusRow = rootView.findViewById(R.id.rl_plus);
        heightSeekBar = (SeekBar) rootView.findViewById(R.id.sb_value);
        seekbarRow = rootView.findViewById(R.id.rl_seekbar);
        // Slider range is 0 to maxProgress (115); refreshPoint subtracts minHeight and onClick
        // adds it back to convert to altitude.
        heightSeekBar.setMax(maxProgress);
        if (!j) {
            item1Row = rootView.findViewById(R.id.rl_ai_item1);
            item1Icon = (ImageView) rootView.findViewById(R.id.img_ai_line_action_na);
            // Slots 0 to 6 follow the row order, matching the indexes onClick assigns to
            // selectedIndex.
            actionIcons[0] = item1Icon;
            item2Row = rootView.findViewById(R.id.rl_ai_item2);
            item2Icon = (ImageView) rootView.findViewById(R.id.img_ai_line_action_hover);
            actionIcons[1] = item2Icon;
            item3Row = rootView.findViewById(R.id.rl_ai_item3);
            item3Icon = (ImageView) rootView.findViewById(R.id.img_ai_line_action_record);
            actionIcons[2] = item3Icon;
            item4Row = rootView.findViewById(R.id.rl_ai_item4);
            item4Icon = (ImageView) rootView.findViewById(R.id.img_ai_lind_action_4xslow);
            actionIcons[3] = item4Icon;
            item5Row = rootView.findViewById(R.id.rl_ai_item5);
            item5Icon = (ImageView) rootView.findViewById(R.id.img_ai_lind_action_one_photo);
            actionIcons[4] = item5Icon;
            item6Row = rootView.findViewById(R.id.rl_ai_item6);
            item6Icon = (ImageView) rootView.findViewById(R.id.img_ai_lind_action_5s_photo);
            actionIcons[5] = item6Icon;
            item7Row = rootView.findViewById(R.id.rl_ai_item7);
            item7Icon = (ImageView) rootView.findViewById(R.id.img_ai_lind_three_photo);
            actionIcons[6] = item7Icon;
            // Mode 1 shows camera and gimbal orientation and a rotate selector but no point grid.
            if (mode == 1) {
                dvOrientationText = (TextView) rootView.findViewById(R.id.tv_ai_line_dv_orientation_value);
                gbOrientationText = (TextView) rootView.findViewById(R.id.tv_ai_line_gb_orientation_value);
                rotateTabHost = (X8TabHost) rootView.findViewById(R.id.x8_ai_line_rorate);
                rotateTabHost.setSelect(followState.rotation);
                rotateTabHost.setOnSelectListener(new X8TabHost.OnTabSelectListener() {
                    @Override
                    public void onTabSelected(int position, String text, int lastPosition) {
                        // Only a real change updates rotation and asks the layer to recompute the
                        // segment angle; choosing the same tab again does nothing.
                        if (position != lastPosition) {
                            followState.rotation = position;
                            controller.getMapView().getGalbeVanLayer().updateSegmentAngle(followState);
                        }
                    }
                });
                // The rotate row is shown only when the line controller's current index is 1,
                // though the tab host is wired either way.
                if (linePanel.getCurrentIndex() == 1) {
                    rootView.findViewById(R.id.rl_rorate).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.rl_rorate).setVisibility(View.GONE);
                }
            } else if (mode == 3) {
                // Mode 3 lists line points for a single interest binding and has no rotate
                // selector, which is why onClick forces rotation to 0 for it.
                bindPointText = (TextView) rootView.findViewById(R.id.x8_ai_line_bind_point);
                pointRecycler = (RecyclerView) rootView.findViewById(R.id.ryv_ai_line_point);
                // Five columns per row; change animations are turned off below so
                // notifyItemChanged redraws a cell without the default cross-fade.
                GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 5);
                pointRecycler.setLayoutManager(layoutManager);
                pointRecycler.addItemDecoration(new GridDividerDecoration(rootView.getContext()));
                ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                setupActionPoints();
            } else {
                bindPointText = (TextView) rootView.findViewById(R.id.x8_ai_line_bind_point);
                pointRecycler = (RecyclerView) rootView.findViewById(R.id.ryv_ai_line_point);
                GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 5);
                pointRecycler.setLayoutManager(layoutManager);
                pointRecycler.addItemDecoration(new GridDividerDecoration(rootView.getContext()));
                ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                // The tab listener here is empty: the chosen tab is only read back with
                // getSelectIndex when confirm is pressed.
                rotateTabHost = (X8TabHost) rootView.findViewById(R.id.x8_ai_line_rorate);
                rotateTabHost.setSelect(followState.rotation);
                rotateTabHost.setOnSelectListener(new X8TabHost.OnTabSelectListener() {
                    @Override
                    public void onTabSelected(int position, String text, int lastPosition) {
                    }
                });
                setupActionPoints();
            }
            heightText.setVisibility(View.VISIBLE);
            seekbarRow.setVisibility(View.VISIBLE);
            confirmTitleView.setVisibility(View.VISIBLE);
        } else {
            // Interest points get a bind-all button and a multi-select grid, and the title has the
            // state's number appended.
            bindButton = (Button) rootView.findViewById(R.id.btn_x8_ai_line_bind_point);
            bindButton.setOnClickListener(this);
            bindPointText = (TextView) rootView.findViewById(R.id.x8_ai_line_bind_point);
            pointRecycler = (RecyclerView) rootView.findViewById(R.id.ryv_ai_line_point);
            GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 5);
            pointRecycler.setLayoutManager(layoutManager);
            pointRecycler.addItemDecoration(new GridDividerDecoration(rootView.getContext()));
            ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

            ((TextView) rootView.findViewById(R.id.tv_ai_follow_title)).setText(
                    rootView.getContext().getString(R.string.x8_ai_fly_lines_interest_point_title) +
                            followState.number);
            setupInterestPoints();
            // Height controls are hidden for interest points, yet onClick still reads the slider,
            // which keeps the altitude refreshPoint put there.
            heightText.setVisibility(View.GONE);
            seekbarRow.setVisibility(View.GONE);
            confirmTitleView.setVisibility(View.GONE);

        }
    }

    /**
     * 格式化高度数值为带单位字符串
     */
    public String formatHeight(int value) {
        // The value is taken as meters and passed unchanged when isVisible is true, otherwise
        // converted with metersToFeet; it is then given to NumberFormatter with argument 1 and the
        // suffix fixed at construction is appended.
        double converted = DroneState.getInstance().isVisible() ? (double) value : UnitConverter.metersToFeet(value);
        return NumberFormatter.format(converted, 1) + unitSuffix;
    }

    /**
     * 初始化兴趣点绑定列表：
     * 列出 AI 线各点及其与当前兴趣点的绑定状态，
     * 设置选择状态变更监听器。
     */
    public void setupInterestPoints() {
        // The order of getPoints defines item positions, and applyPointBindings relies on item i
        // being line point i.
        List<FollowState> followStates = controller.getMapView().getGalbeVanLayer().getPoints();
        // With no points the bind text and button are hidden and pointItems stays null, which
        // applyPointBindings checks for.
        if (followStates.size() == 0) {
            bindPointText.setVisibility(View.GONE);
            bindButton.setVisibility(View.GONE);
            return;
        }
        pointItems = new ArrayList<>();
        int bindPointNum = 0;
        // Example: five points, one bound to another interest point and two to this one, give
        // boundPointCount 4 and bindPointNum 2, so the button starts by offering select-all.
        boundPointCount = followStates.size();
        for (int i = 0; i < followStates.size(); i++) {
            PointItem item = new PointItem();
            FollowState state = followStates.get(i);
            if (state.interestPoint != null) {
                // Reference comparison: only a point whose interestPoint is this exact FollowState
                // object counts as bound here.
                if (followStates.get(i).interestPoint == followState) {// 已绑定当前兴趣点
                    item.setState(1);
                    bindPointNum++;
                } else {
                    item.setState(2);// 已绑定其他兴趣点，不可选
                    boundPointCount--;
                }
            } else {
                item.setState(0);// 未绑定
            }
            item.setNumber(state.number);
            pointItems.add(item);
        }
        // Adapter mode 1 is passed for this multi-select grid, while setupActionPoints passes 0.
        pointAdapter = new AiPointAdapter(rootView.getContext(), pointItems, 1);
        pointAdapter.setSelectionListener(new AiPointAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position, int lastPosition, boolean isSelected) {
                if (isSelected) {
                    pointItems.get(position).setState(1);
                } else {
                    pointItems.get(position).setState(0);
                }
                pointAdapter.notifyItemChanged(position);
                // Selections are recounted after each toggle so the button text and the adapter's
                // all-selected flag follow the grid.
                int num = 0;
                // 刷新全部选择按钮
                for (int i = 0; i < pointItems.size(); i++) {
                    if (pointItems.get(i).getState() == 1) {
                        num++;
                    }
                }
                if (boundPointCount == num) {
                    bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
                    pointAdapter.setAllSelected(true);
                } else {
                    bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
                    pointAdapter.setAllSelected(false);
                }
            }
        });
        // Same rule at setup: if every selectable point is already bound here, the button starts
        // as unselect. When all points belong to other interest points both counts are 0, so it
        // also starts as unselect.
        if (boundPointCount == bindPointNum) {
            bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
            pointAdapter.setAllSelected(true);
        } else {
            bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
            pointAdapter.setAllSelected(false);
        }

        pointRecycler.setAdapter(pointAdapter);
    }

    /**
     * 初始化兴趣点网格视图。
     * 单选模式（选中后取消其他），
     * 无"全部绑定"按钮，直接使用 AiPointAdapter 的 SelectionListener。
     */
    public void setupActionPoints() {
        // getPointList, not getPoints, feeds this single-choice grid, and bindSelectedPoint later
        // indexes the same list by point number.
        List<FollowState> followStates = controller.getMapView().getGalbeVanLayer().getPointList();
        // pointItems is assigned before the empty check, so bindSelectedPoint sees an empty list
        // rather than null.
        pointItems = new ArrayList<>();
        if (followStates.size() == 0) {
            bindPointText.setVisibility(View.GONE);
            return;
        }
        // Local variable shadowing the action field; holds the grid position of the currently
        // bound point, or -1 if none.
        int selectedIndex = -1;
        for (int i = 0; i < followStates.size(); i++) {
            PointItem item = new PointItem();
            FollowState state = followStates.get(i);
            if (followState.interestPoint == null) {
                item.setState(0);
            } else {
                if (followState.interestPoint == state) {
                    item.setState(1);
                    selectedIndex = i;
                } else {
                    item.setState(0);
                }
            }
            item.setNumber(state.number);
            pointItems.add(item);
        }
        pointAdapter = new AiPointAdapter(rootView.getContext(), pointItems, 0);
        // Preselects the bound point in the adapter, which reports the earlier choice as
        // lastPosition on a later selection.
        if (selectedIndex != -1) pointAdapter.setSelectedPosition(selectedIndex);
        pointAdapter.setSelectionListener(new AiPointAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position, int lastPosition, boolean isSelected) {
                if (isSelected) {
                    pointItems.get(position).setState(1);
                    // The previously selected cell is cleared and redrawn along with the new one,
                    // keeping one selection in pointItems.
                    if (lastPosition != -1) {
                        pointItems.get(lastPosition).setState(0);
                        pointAdapter.notifyItemChanged(lastPosition);
                    }
                    pointAdapter.notifyItemChanged(position);
                } else {
                    pointItems.get(position).setState(0);
                    pointAdapter.notifyItemChanged(position);
                }
            }
        });
        pointRecycler.setAdapter(pointAdapter);
    }

    /**
     * 全选/取消全选可绑定的点。
     *
     * @param select true=全选, false=取消全选
     */
    public void selectAllPoints(boolean select) {
        // Points bound to another interest point (state 2) are never changed by select-all or
        // unselect-all.
        for (int i = 0; i < pointItems.size(); i++) {
            if (pointItems.get(i).getState() != 2) {
                pointItems.get(i).setState(select ? 1 : 0);
            }
        }
        if (select) {
            bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
            pointAdapter.setAllSelected(true);
        } else {
            bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
            pointAdapter.setAllSelected(false);
        }
        // A full refresh is used because any number of cells may have changed.
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * 保存兴趣点绑定结果。
     * 遍历 pointItems，根据状态绑定或解绑当前兴趣点。
     */
    public void applyPointBindings() {
        // Item i matches line point i, because setupInterestPoints builds the items in
        // getPoints order. State 0 unbinds, state 1 binds, and state 2 is left alone.
        if (pointItems != null && pointItems.size() > 0) {
            for (int i = 0; i < pointItems.size(); i++) {
                if (pointItems.get(i).getState() == 2) {
                    continue;
                }
                if (pointItems.get(i).getState() == 0) {
                    controller.getMapView().getGalbeVanLayer().setPointParent(null, i);
                } else if (pointItems.get(i).getState() == 1) {
                    controller.getMapView().getGalbeVanLayer().setPointParent(followState, i);
                }
            }
            // Layer refreshes run once after all parents are set, so markers are rebuilt for the
            // final bindings.
            controller.getMapView().getGalbeVanLayer().refreshSelected();
            controller.getMapView().getGalbeVanLayer().rebuildSegmentMarkers();
            controller.getMapView().getGalbeVanLayer().refreshPointDisplay(followState, true);
        }
    }

    /**
     * 绑定选中的兴趣点到当前点。
     * 未选中时解绑当前绑定。
     */
    public void bindSelectedPoint() {
        // Reads the point number of the first item in state 1, not its grid position.
        if (pointItems.size() > 0) {
            int pointIndex = -1;
            for (PointItem item : pointItems) {
                if (item.getState() == 1) {
                    pointIndex = item.getNumber();
                    break;
                }
            }
            if (pointIndex == -1) {// 未选中兴趣点
                // The display is refreshed with false only when a binding existed, then the link
                // is cleared.
                if (followState.interestPoint != null) {
                    controller.getMapView().getGalbeVanLayer().refreshPointDisplay(followState, false);
                }
                followState.interestPoint = null;
            } else {
                List<FollowState> actions = controller.getMapView().getGalbeVanLayer().getPointList();
                if (actions.size() == 0) {
                    return;
                }
                // Numbers start at 1, so number 3 maps to index 2 of getPointList. The old
                // binding is released only when it changes to a different point.
                if (followState.interestPoint != null && followState.interestPoint != actions.get(pointIndex - 1)) {
                    controller.getMapView().getGalbeVanLayer().refreshPointDisplay(followState, false);
                }
                followState.interestPoint = actions.get(pointIndex - 1);
                // Heading is recomputed from the layer's angle between this point and its new
                // interest point.
                followState.setHeading(controller.getMapView().getGalbeVanLayer().angleBetween(followState, followState.interestPoint));
            }
            // Runs after both binding and unbinding so the layer reselects this point with its new
            // state.
            controller.getMapView().getGalbeVanLayer().selectPoint(followState);
            controller.getMapView().getGalbeVanLayer().refreshSelected();
        }
    }

    /**
     * 应用 AI 线点参数并刷新 UI。
     * 设置高度、滑块进度及确认按钮文本（新增/更新）。
     *
     * @param state AI 线点参数状态
     */
    public void refreshPoint(FollowState state) {
        // Altitude is truncated to int: 30.7 is formatted as 30 and sets progress 25, which is 30
        // minus minHeight.
        heightText.setText(formatHeight((int) state.altitude));
        heightSeekBar.setProgress((int) state.altitude - minHeight);
        // Unsaved points show the add text, or the confirm text in mode 3; onClick sets saved, so
        // later refreshes show the update text.
        if (!state.saved) {
            if (mode == 3) {
                confirmButton.setText(rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_confirm));
            } else {
                confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_lines_point_action_add));
            }
        } else {
            confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_lines_point_action_update));
        }
        if (!state.isInterest) {
            followPosText.setText(state.number + "");
            // Mode 3 stores action -1 on confirm, and selectAction(-1) leaves every icon
            // unselected.
            selectedIndex = state.action;
            selectAction(selectedIndex);
            if (mode == 1) {
                dvOrientationText.setText(state.orientation + "°");
                // The live gimbal pitch is written into the state, not only shown, and is divided
                // by 100 before formatting, so a reading of -450 is formatted from -4.5.
                state.gimbalAngle = DroneManager.getInstance().getGimbalState().getPitchAngle();
                String num = NumberFormatter.format((double) state.gimbalAngle / 100.0, 1) + "°";
                gbOrientationText.setText(num);
            }
        }
    }

    /**
     * 点击事件分发。
     * rl_ai_item1~7：切换动作选择。
     * rl_minus/rl_plus：高度微调 ±1。
     * btn_ai_follow_confirm_ok：确认当前参数。
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_ai_item1) {
            selectedIndex = 0;
            selectAction(selectedIndex);
        } else if (id == R.id.rl_ai_item2) {
            selectedIndex = 1;
            selectAction(selectedIndex);
        } else if (id == R.id.rl_ai_item3) {
            selectedIndex = 2;
            selectAction(selectedIndex);
        } else if (id == R.id.rl_ai_item4) {
            selectedIndex = 3;
            selectAction(selectedIndex);
        } else if (id == R.id.rl_ai_item5) {
            selectedIndex = 4;
            selectAction(selectedIndex);
        } else if (id == R.id.rl_ai_item6) {
            selectedIndex = 5;
            selectAction(selectedIndex);
        } else if (id == R.id.rl_ai_item7) {
            selectedIndex = 6;
            selectAction(selectedIndex);
        } else if (id == R.id.rl_minus) {
            // Minus and plus stop at the slider ends 0 and maxProgress; setProgress then fires
            // onProgressChanged, which updates heightText.
            if (heightSeekBar.getProgress() == 0) {
                return;
            }
            heightSeekBar.setProgress(heightSeekBar.getProgress() - 1);
        } else if (id == R.id.rl_plus) {
            if (heightSeekBar.getProgress() == maxProgress) {
                return;
            }
            heightSeekBar.setProgress(heightSeekBar.getProgress() + 1);
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // Interest points save bindings for many line points, while ordinary points bind a
            // single interest point only in mode 0.
            if (followState.isInterest) {
                applyPointBindings();
            } else {
                if (mode == 0) {
                    bindSelectedPoint();
                }
                if (mode == 3) {
                    // Mode 3 has no rotate selector, so rotation is reset; the other non-interest
                    // modes read the tab host that bindViews set up for them.
                    followState.rotation = 0;
                } else {
                    followState.rotation = rotateTabHost.getSelectIndex();
                }
            }
            // Altitude is rebuilt from the slider: progress 25 gives 30.
            followState.altitude = heightSeekBar.getProgress() + minHeight;
            if (mode == 3) {
                // Mode 3 stores -1; otherwise the last chosen row index is saved. For interest
                // points refreshPoint never sets selectedIndex, so it keeps its default 0.
                followState.action = -1;
            } else {
                followState.action = selectedIndex;
            }
            // Marks the state as saved, which switches later confirm texts to update.
            followState.saved = true;
            linePanel.setAltitude(followState.altitude);
            linePanel.hideValuePanel(true);
            // The checkbox choice is forwarded only in layouts that have it; when checked, the
            // confirmed altitude is also sent as the target altitude.
            if (noTipCheckBox != null) {
                linePanel.setFollowEnabled(noTipCheckBox.isChecked());
                if (noTipCheckBox.isChecked()) {
                    linePanel.setTargetAltitudeValue(heightSeekBar.getProgress() + minHeight);
                }
            }
        } else if (id == R.id.btn_x8_ai_line_bind_point) {// 兴趣点一键绑定
            // Toggles on the adapter's flag, which setupInterestPoints and selectAllPoints keep in
            // step with the selection count.
            if (pointAdapter.isAllSelected()) {
                selectAllPoints(false);
            } else {
                selectAllPoints(true);
            }
        }
    }

    /**
     * 选中指定动作，高亮对应图标。
     *
     * @param index 0~6 动作索引
     */
    public void selectAction(int index) {
        // One icon is selected when index is 0 to 6 and any other index clears all; actionIcons is
        // filled only in non-interest layouts.
        for (int i = 0; i < actionIcons.length; i++) {
            if (index == i) {
                actionIcons[i].setSelected(true);
            } else {
                actionIcons[i].setSelected(false);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for user drags and for setProgress alike, so the label tracks every change; the
        // state itself changes only when confirm reads the progress.
        heightText.setText(formatHeight(progress + minHeight));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
