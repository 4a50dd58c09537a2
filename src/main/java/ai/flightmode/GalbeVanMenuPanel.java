/*
 * Runs a two-page route menu inflated into the given parent. The first page lists four route
 * icons, and the second is a confirm page with a title, an icon, up to five text lines, a "don't
 * show again" checkbox and a confirm button. Tapping an icon records the choice in step. It then
 * goes straight on if that route's SettingsManager tip flag is off, or shows the confirm page.
 * Confirming writes the checkbox back into that tip flag and then goes on, either by calling
 * controller.onPointToPointSelected(step - 1) or by starting X8GalbeVanHistoryActivity for a
 * result. featureFlagA, featureFlagB and featureFlagC are inherited from SettingsSnapshot and read
 * once in initViews to set which entries are enabled.
 */
package ai.flightmode;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.midaro.panel.MidaRoPanel;
import app.flow.SettingsSnapshot;
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8GalbeVanHistoryActivity;
import settings.SettingsManager;
import app.util.DistanceFormatter;

/**
 * Listens to its own six clickable views and tells them apart by view id in onClick.
 */
public class GalbeVanMenuPanel extends SettingsSnapshot implements View.OnClickListener {

    private View panelView;

    /* ---------------------------
     *  菜单界面（默认）
     * ---------------------------*/
    private ImageView straightPointIcon;
    private ImageView curvePointIcon;
    private ImageView flyPointIcon;
    private ImageView historyIcon;

    private TextView straightPointLabel;
    private TextView curvePointLabel;
    private TextView flyPointLabel;
    private TextView historyLabel;

    /**
     * itemList is the list page and itemScroll holds it; returning from the confirm page scrolls
     * it back to the top.
     */
    private View itemList;
    private ScrollView itemScroll;

    /* ---------------------------
     *  确认栏目（点击某个菜单后显示）
     * ---------------------------*/
    private View confirmPanel;
    private TextView titleText;
    private ImageView flagIcon;

    private TextView confirmText1;
    private TextView confirmText2;
    private TextView confirmText3;
    private TextView confirmText4;
    private TextView confirmText5;

    private View confirmButton;
    private View returnButton;
    /**
     * A checked box means the matching tip is switched off, so the confirm page for that route is
     * skipped next time.
     */
    private CheckBox confirmCheckBox;
    private View confirmLayout;

    private TextView confirmTitle;

    /* ---------------------------
     * 控制器
     * ---------------------------*/
    private MidaRoPanel controller;
    private int step; // 0 = 主列表页面 1 = 直线点 2 = 视频点 3 = 历史 4 = 曲线

    /* ---------------------------
     * 当前 Activity
     * ---------------------------*/
    private Activity activity;

    /**
     * initViews must come before bindClicks, because bindClicks sets listeners on the fields that
     * initViews fills.
     */
    public GalbeVanMenuPanel(Activity activity, View parent) {
        super(activity, parent);

        this.activity = activity;

        // With attachToRoot true, inflate returns parent itself, so panelView is the parent and
        // the lookups in initViews search the whole parent.
        panelView = activity.getLayoutInflater()
                .inflate(R.layout.x8s21_ai_lines_confirm_layout, (ViewGroup) parent, true);

        initViews(panelView);
        bindClicks();
    }

    /* -----------------------------------
     * 按钮监听绑定
     * -----------------------------------*/
    public void bindClicks() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        straightPointIcon.setOnClickListener(this);
        curvePointIcon.setOnClickListener(this);
        flyPointIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
    }

    /* -----------------------------------
     * 初始化所有 View
     * -----------------------------------*/
    public void initViews(View v) {

        /* -------- 控制按钮 -------- */
        returnButton = v.findViewById(R.id.img_ai_follow_return);
        confirmButton = v.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = v.findViewById(R.id.cb_ai_follow_confirm_ok);

        confirmLayout = v.findViewById(R.id.rl_ai_follow_confirm);
        // Consuming every touch stops taps on the confirm area from reaching views behind it.
        confirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        /* -------- 确认界面 -------- */
        confirmPanel = v.findViewById(R.id.rl_ai_confirm);
        titleText = v.findViewById(R.id.tv_ai_follow_title);
        confirmTitle = v.findViewById(R.id.tv_ai_follow_confirm_title1);

        /* -------- 菜单初始状态（主列表） -------- */
        straightPointIcon = v.findViewById(R.id.img_ai_straight_line_setting_point);
        curvePointIcon = v.findViewById(R.id.img_ai_curve_setting_point);
        flyPointIcon = v.findViewById(R.id.img_ai_fly_point);
        historyIcon = v.findViewById(R.id.img_ai_line_history);

        itemList = v.findViewById(R.id.ll_ai_line_item);
        itemScroll = v.findViewById(R.id.sv_ai_items);

        flagIcon = v.findViewById(R.id.img_ai_line_flag);

        straightPointLabel = v.findViewById(R.id.tv_ai_straight_line_setting_point);
        curvePointLabel = v.findViewById(R.id.tv_ai_curve_setting_point);
        flyPointLabel = v.findViewById(R.id.tv_ai_fly_point);
        historyLabel = v.findViewById(R.id.tv_ai_line_history);

        /* --------------- 初始显示/隐藏 ----------------*/
        itemList.setVisibility(View.VISIBLE);
        // Consuming every touch here keeps taps on the list from falling through to what lies
        // beneath.
        itemList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        confirmPanel.setVisibility(View.GONE);
        titleText.setText(panelView.getContext().getString(R.string.x8_ai_fly_route));
        // With featureFlagA false, all eight menu icons and labels are disabled and the confirm
        // button is left as is. Otherwise updateEnabled runs while step is still 0, so its
        // both-flags rule decides the confirm button.
        if (this.featureFlagA == false) {
            straightPointIcon.setEnabled(false);
            curvePointIcon.setEnabled(false);
            flyPointIcon.setEnabled(false);
            historyIcon.setEnabled(false);
            straightPointLabel.setEnabled(false);
            curvePointLabel.setEnabled(false);
            flyPointLabel.setEnabled(false);
            historyLabel.setEnabled(false);
        } else {
            updateEnabled(this.featureFlagB, this.featureFlagC);
        }
        // confirmText1 looks up the same id as confirmTitle, so both fields refer to one view.
        confirmText1 = v.findViewById(R.id.tv_ai_follow_confirm_title1);
        confirmText2 = v.findViewById(R.id.tv_ai_follow_confirm_title2);
        confirmText3 = v.findViewById(R.id.tv_ai_follow_confirm_title3);
        confirmText4 = v.findViewById(R.id.tv_ai_follow_confirm_title4);
        confirmText5 = v.findViewById(R.id.tv_ai_follow_confirm_title5);
    }

    /* -----------------------------------------------
     * 切换到「确认栏目」
     * -----------------------------------------------*/
    public void showConfirm(String title, String line1, String line2, String line3, String line4, String line5, int iconRes) {

        // Switches from the list to the confirm page. The first three lines are always shown; a
        // null line4 or line5 hides that row.
        itemList.setVisibility(View.GONE);
        confirmPanel.setVisibility(View.VISIBLE);

        titleText.setText(title);

        flagIcon.setImageResource(iconRes);

        confirmText1.setText(line1);
        confirmText2.setText(line2);
        confirmText3.setText(line3);

        if (line4 == null) {
            confirmText4.setVisibility(View.GONE);
        } else {
            confirmText4.setVisibility(View.VISIBLE);
            confirmText4.setText(line4);
        }

        if (line5 == null) {
            confirmText5.setVisibility(View.GONE);
        } else {
            confirmText5.setVisibility(View.VISIBLE);
            confirmText5.setText(line5);
        }
    }

    /* -----------------------------------------------
     * 更新按钮可用状态
     * -----------------------------------------------*/
    public void updateEnabled(boolean flag1, boolean flag2) {
        // Straight and curve entries are always enabled, while history and fly-point follow flag1.
        // For the confirm button, steps 1 and 4 depend only on flag2, and every other step needs
        // both flags. With flag1 false and flag2 true, the button is enabled at step 1 but
        // disabled at step 2.
        straightPointIcon.setEnabled(true);
        curvePointIcon.setEnabled(true);

        historyIcon.setEnabled(flag1);
        flyPointIcon.setEnabled(flag1);

        straightPointLabel.setEnabled(true);
        curvePointLabel.setEnabled(true);

        historyLabel.setEnabled(flag1);
        flyPointLabel.setEnabled(flag1);

        if (step == 4 | step == 1) {
            if (flag2) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        } else {
            if (flag1 && flag2) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    }

    /* -----------------------------------------------
     * 点击事件
     * -----------------------------------------------*/
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // On the list page (step 0), return hands control back through
        // controller.resetConfirmView. From the confirm page it resets step to 0 and restores the
        // list, the scroll position and the default title.
        if (id == R.id.img_ai_follow_return) {

            if (step == 0) {
                controller.resetConfirmView();
            } else {
                step = 0;
                itemScroll.fullScroll(ScrollView.FOCUS_UP);
                itemList.setVisibility(View.VISIBLE);
                confirmPanel.setVisibility(View.GONE);
                titleText.setText(panelView.getContext().getString(R.string.x8_ai_fly_route));
            }

        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // Confirm maps step to the controller's index by subtracting one: step 1 gives 0, step
            // 2 gives 1 and step 4 gives 3. Step 3 opens the history screen instead of calling the
            // controller.
            if (step == 1) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowStraightLineTip(false);
                } else {
                    SettingsManager.getInstance().setShowStraightLineTip(true);
                }
                controller.onPointToPointSelected(step - 1);
            } else if (step == 2) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowFlyPointTip(false);
                } else {
                    SettingsManager.getInstance().setShowFlyPointTip(true);
                }
                controller.onPointToPointSelected(step - 1);
            } else if (step == 3) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowHistoryTip(false);
                } else {
                    SettingsManager.getInstance().setShowHistoryTip(true);
                }
                Intent intent = new Intent(activity, X8GalbeVanHistoryActivity.class);
                // Starts the history screen with request code 1000001; step is left at 3 here.
                activity.startActivityForResult(intent, 1000001);
            } else if (step == 4) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowCurveTip(false);
                } else {
                    SettingsManager.getInstance().setShowCurveTip(true);
                }
                controller.onPointToPointSelected(step - 1);
            }

        } else if (id == R.id.img_ai_straight_line_setting_point) {
            // step is set before the branch so that a later confirm press knows which route the
            // page belongs to.
            step = 1;
            if (!SettingsManager.getInstance().isShowStraightLineTip()) {
                controller.onPointToPointSelected(step - 1);
            } else {
                // tip11 is used as a format string, and its placeholder is filled with
                // DistanceFormatter's text for a distance of 1000.
                showConfirm(panelView.getContext().getString(R.string.x8_ai_fly_lines_setting_point_model),
                        String.format(panelView.getContext().getString(R.string.x8_ai_fly_lines_tip11), DistanceFormatter.formatDistance(1000.0F, 0, true)),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip12),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip13),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip14),
                        panelView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_map); // 直线设点
            }
            // The confirm button is enabled whenever the straight entry is tapped, whatever
            // updateEnabled set earlier; the fly-point and history branches leave it unchanged.
            confirmButton.setEnabled(true);

        } else if (id == R.id.img_ai_fly_point) {
            step = 2;
            if (!SettingsManager.getInstance().isShowFlyPointTip()) {
                controller.onPointToPointSelected(step - 1);
            } else {
                showConfirm(panelView.getContext().getString(R.string.x8_ai_fly_lines_vedio_model),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip21),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip12),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip13),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip14),
                        panelView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_fpv); // 飞行点路线
            }

        } else if (id == R.id.img_ai_line_history) {
            step = 3;
            if (!SettingsManager.getInstance().isShowHistoryTip()) {
                Intent intent = new Intent(activity, X8GalbeVanHistoryActivity.class);
                activity.startActivityForResult(intent, 1000001);
                // No confirm page was opened, so step goes back to 0 and a later return tap
                // reaches controller.resetConfirmView.
                step = 0;
            } else {
                showConfirm(panelView.getContext().getString(R.string.x8_ai_fly_line_history),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip31),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip32),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip33),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_tip34),
                        null,
                        R.drawable.x8_img_ai_line_history); // 历史记录
            }

        } else if (id == R.id.img_ai_curve_setting_point) {
            step = 4;
            if (!SettingsManager.getInstance().isShowCurveTip()) {
                controller.onPointToPointSelected(step - 1);
            } else {
                showConfirm(panelView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_model),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip1),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip2),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip3),
                        panelView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip4),
                        panelView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_curve_map); // 曲线设点
            }
            // Like the straight entry, the curve entry always enables the confirm button after
            // choosing its page.
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Must be called before any tap that goes on to a route or presses return on the list page.
     */
    public void setController(MidaRoPanel controller) {
        this.controller = controller;
    }
}
