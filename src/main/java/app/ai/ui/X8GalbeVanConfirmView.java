/*
 * Shows a list of four route modes (straight-line points, fly point, line history, curve points)
 * and, for each, an optional intro panel that the user must confirm before the mode starts.
 * Clicking an entry sets currentStep to 1–4. The view then either fills the intro panel through
 * showConfirmPanel or, if that mode's tip flag in AiCapability is off, acts at once: steps 1, 2
 * and 4 call listener.sendAiCommand(currentStep - 1), and step 3 opens the history activity. The
 * confirm button saves the checkbox as the inverse tip flag and then runs the same action. The
 * return button goes back from the panel to the list, or at step 0 asks the listener to hide the
 * view, so setListener must be called before clicks arrive.
 */
package app.ai.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8GalbeVanHistoryActivity;

import app.base2.ViewSettings;
import app.config.AiCapability;
import app.model2.MidaRoPanel;
import app.util.DistanceFormatter;

public class X8GalbeVanConfirmView extends ViewSettings implements View.OnClickListener {
    private View contentView;
    private View returnButton;
    private View confirmButton;
    private CheckBox confirmCheckBox;
    private TextView titleText;
    private TextView confirmTitle1;
    private TextView confirmTitle2;
    private TextView confirmTitle3;
    private TextView confirmTitle4;
    private TextView confirmTitle5;
    private ImageView straightLineImage;
    private ImageView curvePointImage;
    private ImageView flyPointImage;
    private ImageView lineHistoryImage;
    private ImageView flagImage;
    private TextView straightLineLabel;
    private TextView curvePointLabel;
    private TextView flyPointLabel;
    private TextView lineHistoryLabel;
    private View lineItemList;
    private ScrollView itemsScrollView;
    private View confirmLayout;
    private View confirmPanel;
    /**
     * Receives the mode command and the hide request; it is read without a null check, so it must
     * be set through setListener first.
     */
    private MidaRoPanel listener;
    /**
     * 0 while the mode list is showing; 1 is straight-line points, 2 is fly point, 3 is line
     * history and 4 is curve points, matching the entry that was clicked.
     */
    private int currentStep;
    private Activity activity;
    private TextView confirmTitle1Label;

    /**
     * Inflates the layout with attachToRoot true, so inflate returns rootView itself and
     * contentView is the same view. initViews must run before bindClickListeners, because the
     * listeners are set on the views that initViews looks up.
     */
    public X8GalbeVanConfirmView(Activity activity, View rootView) {
        super(activity, rootView);
        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(R.layout.x8_ai_lines_confirm_layout, (ViewGroup) rootView, true);
        initViews(contentView);
        bindClickListeners();
    }

    /**
     * Only the two buttons and the four entry images get listeners; the checkbox has none and is
     * read only when confirm is clicked.
     */
    public void bindClickListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        straightLineImage.setOnClickListener(this);
        curvePointImage.setOnClickListener(this);
        flyPointImage.setOnClickListener(this);
        lineHistoryImage.setOnClickListener(this);
    }

    /**
     * Puts the view in its starting state: list visible, panel gone, route title shown. Entries
     * are enabled or disabled from the superclass flags isSupport, isDeviceOnline and
     * isCapabilitySupport.
     */
    public void initViews(View rootView) {
        returnButton= rootView.findViewById(R.id.img_ai_follow_return);
        confirmButton = rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox =  rootView.findViewById(R.id.cb_ai_follow_confirm_ok);
        confirmLayout = rootView.findViewById(R.id.rl_ai_follow_confirm);
        // Consume touches so they don't reach the views below
        confirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        confirmPanel = rootView.findViewById(R.id.rl_ai_confirm);
        titleText = (TextView) rootView.findViewById(R.id.tv_ai_follow_title);
        confirmTitle1 = rootView.findViewById(R.id.tv_ai_follow_confirm_title1);
        straightLineImage = rootView.findViewById(R.id.img_ai_straight_line_setting_point);
        curvePointImage = rootView.findViewById(R.id.img_ai_curve_setting_point);
        flyPointImage = rootView.findViewById(R.id.img_ai_fly_point);
        lineHistoryImage = rootView.findViewById(R.id.img_ai_line_history);
        lineItemList = rootView.findViewById(R.id.ll_ai_line_item);
        itemsScrollView = rootView.findViewById(R.id.sv_ai_items);
        flagImage = rootView.findViewById(R.id.img_ai_line_flag);
        straightLineLabel = rootView.findViewById(R.id.tv_ai_straight_line_setting_point);
        curvePointLabel = rootView.findViewById(R.id.tv_ai_curve_setting_point);
        flyPointLabel = rootView.findViewById(R.id.tv_ai_fly_point);
        lineHistoryLabel = rootView.findViewById(R.id.tv_ai_line_history);
        lineItemList.setVisibility(View.VISIBLE);
        // The item list also swallows its touches, so taps that miss an entry do not reach the
        // views behind it.
        lineItemList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        confirmPanel.setVisibility(View.GONE);
        titleText.setText(contentView.getContext().getString(R.string.x8_ai_fly_route));
        // currentStep is still 0 here, so updateEnabledState applies its both-flags rule to the
        // confirm button. When isSupport is false, all four entries and their labels are disabled,
        // and the confirm button is left as the layout defines it.
        if (isSupport) {
            updateEnabledState(isDeviceOnline, isCapabilitySupport);
        } else {
            straightLineImage.setEnabled(false);
            curvePointImage.setEnabled(false);
            flyPointImage.setEnabled(false);
            lineHistoryImage.setEnabled(false);
            straightLineLabel.setEnabled(false);
            curvePointLabel.setEnabled(false);
            flyPointLabel.setEnabled(false);
            lineHistoryLabel.setEnabled(false);
        }
        // Looks up the same id as confirmTitle1; showConfirmPanel writes the first tip line
        // through this field.
        confirmTitle1Label = rootView.findViewById(R.id.tv_ai_follow_confirm_title1);
        confirmTitle2 = rootView.findViewById(R.id.tv_ai_follow_confirm_title2);
        confirmTitle3 = rootView.findViewById(R.id.tv_ai_follow_confirm_title3);
        confirmTitle4 = rootView.findViewById(R.id.tv_ai_follow_confirm_title4);
        confirmTitle5 = rootView.findViewById(R.id.tv_ai_follow_confirm_title5);
    }

    /**
     * Swaps the list for the panel and fills it. A null title4 or title5 hides that line instead
     * of showing empty text; for example, the history entry passes null for title5, so only four
     * tip lines appear.
     */
    public void showConfirmPanel(String title, String title1, String title2, String title3, String title4, String title5, int imgId) {
        lineItemList.setVisibility(View.GONE);
        confirmPanel.setVisibility(View.VISIBLE);
        titleText.setText(title);
        flagImage.setImageResource(imgId);
        confirmTitle1Label.setText(title1);
        confirmTitle2.setText(title2);
        confirmTitle3.setText(title3);
        if (title4 == null) {
            confirmTitle4.setVisibility(View.GONE);
        } else {
            confirmTitle4.setVisibility(View.VISIBLE);
            confirmTitle4.setText(title4);
        }
        if (title5 == null) {
            confirmTitle5.setVisibility(View.GONE);
        } else {
            confirmTitle5.setVisibility(View.VISIBLE);
            confirmTitle5.setText(title5);
        }
    }

    /**
     * The straight-line and curve entries stay enabled whatever the flags are, while fly point and
     * history need isDeviceOnline. For the confirm button, steps 1 and 4 need only
     * isCapabilitySupport, and every other step needs both flags. For example, offline but capable
     * gives an enabled confirm at step 1 and a disabled one at step 2.
     */
    public void updateEnabledState(boolean isDeviceOnline, boolean isCapabilitySupport) {
        straightLineImage.setEnabled(true);
        curvePointImage.setEnabled(true);
        lineHistoryImage.setEnabled(isDeviceOnline);
        flyPointImage.setEnabled(isDeviceOnline);
        straightLineLabel.setEnabled(true);
        curvePointLabel.setEnabled(true);
        lineHistoryLabel.setEnabled(isDeviceOnline);
        flyPointLabel.setEnabled(isDeviceOnline);
        if (currentStep == 1 | currentStep == 4) {
            if (isCapabilitySupport) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        } else {
            if (isDeviceOnline && isCapabilitySupport) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
      int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            // At step 0 the list is already showing, so return leaves the whole view. Otherwise it
            // resets to the list and scrolls it back to the top for the next visit.
            if (currentStep == 0) {
                listener.hideConfirmContent();
            } else {
                currentStep = 0;
                itemsScrollView.fullScroll(ScrollView.FOCUS_UP);
                lineItemList.setVisibility(View.VISIBLE);
                confirmPanel.setVisibility(View.GONE);
                titleText.setText(contentView.getContext().getString(R.string.x8_ai_fly_route));
            }
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // A checked box stores false, so the panel for that mode is skipped on later clicks;
            // an unchecked box stores true and keeps it.
            if (currentStep == 1) {
                if (confirmCheckBox.isChecked()) {
                    AiCapability.getInstance().setShowLineSettingPointTip(false);
                } else {
                    AiCapability.getInstance().setShowLineSettingPointTip(true);
                }
               // The command index is currentStep - 1, so step 1 sends 0, step 2 sends 1 and step
               // 4 sends 3.
               listener.sendAiCommand(currentStep - 1);
            } else if (currentStep == 2) {
                if (confirmCheckBox.isChecked()) {
                    AiCapability.getInstance().setShowLineVideoTip(false);
                } else {
                    AiCapability.getInstance().setShowLineVideoTip(true);
                }
                listener.sendAiCommand(currentStep - 1);
            } else if (currentStep == 3) {
                if (confirmCheckBox.isChecked()) {
                    AiCapability.getInstance().setShowLineHistoryTip(false);
                } else {
                    AiCapability.getInstance().setShowLineHistoryTip(true);
                }
                // The activity result comes back to the host activity's onActivityResult under
                // request code 1000001. currentStep stays 3 here, so the panel remains until
                // return is pressed.
                Intent intent = new Intent(activity, X8GalbeVanHistoryActivity.class);
                activity.startActivityForResult(intent, 1000001);
            } else if (currentStep == 4) {
                if (confirmCheckBox.isChecked()) {
                    AiCapability.getInstance().setShowLineCurveTip(false);
                } else {
                    AiCapability.getInstance().setShowLineCurveTip(true);
                }
                listener.sendAiCommand(currentStep - 1);
            }
        } else if (id == R.id.img_ai_straight_line_setting_point) {
            currentStep = 1;
            // The intro panel is skipped once the user has opted out of it
            if (!AiCapability.getInstance().isShowLineSettingPointTip()) {
                listener.sendAiCommand(currentStep - 1);
            } else {
                // The first tip line is a format string filled with the result of
                // DistanceFormatter.formatDistance for 1000.
                showConfirmPanel(contentView.getContext().getString(R.string.x8_ai_fly_lines_setting_point_model),
                        String.format(contentView.getContext().getString(R.string.x8_ai_fly_lines_tip11), DistanceFormatter.formatDistance(1000.0F, 0, true)),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_tip12), contentView.getContext().getString(R.string.x8_ai_fly_lines_tip13),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_tip14),
                        contentView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5), R.drawable.x8_img_ai_line_map);
            }
            // Enables confirm without checking the online or capability flags; the button keeps
            // this state until updateEnabledState runs again.
            confirmButton.setEnabled(true);
        } else if  (id == R.id.img_ai_fly_point) {
            // Unlike steps 1 and 4, this branch does not touch the confirm button, so it keeps
            // whatever updateEnabledState last set.
            currentStep = 2;
            if (!AiCapability.getInstance().isShowLineVideoTip()) {
              listener.sendAiCommand(currentStep - 1);
            } else {
                showConfirmPanel(contentView.getContext().getString(R.string.x8_ai_fly_lines_vedio_model), contentView.getContext().getString(R.string.x8_ai_fly_lines_tip21),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_tip12), contentView.getContext().getString(R.string.x8_ai_fly_lines_tip13),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_tip14),
                        contentView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5), R.drawable.x8_img_ai_line_fpv);
            }
        } else if (id == R.id.img_ai_line_history) {
            currentStep = 3;
            if (AiCapability.getInstance().isShowLineHistoryTip()) {
                showConfirmPanel(contentView.getContext().getString(R.string.x8_ai_fly_line_history), contentView.getContext().getString(R.string.x8_ai_fly_lines_tip31),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_tip32), contentView.getContext().getString(R.string.x8_ai_fly_lines_tip33),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_tip34), null, R.drawable.x8_img_ai_line_history);
            } else {
                Intent intent = new Intent(activity, X8GalbeVanHistoryActivity.class);
                activity.startActivityForResult(intent, 1000001);
                // No panel was shown, so currentStep goes back to 0; a return click while the list
                // is showing then hides the view instead of trying to close a panel.
                currentStep = 0;
            }
        } else if (id == R.id.img_ai_curve_setting_point) {
            // Uses command index 3, sent either at once or after confirm, and then enables confirm
            // in the same way as step 1.
            currentStep = 4;
            if (!AiCapability.getInstance().isShowLineCurveTip()) {
                listener.sendAiCommand(currentStep - 1);
            } else {
                showConfirmPanel(contentView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_model),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip1),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip2),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip3),
                        contentView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip4),
                        contentView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5), R.drawable.x8_img_ai_line_curve_map);
            }
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Must be called before the first entry click, or before return is clicked at step 0, since
     * both paths call into the listener.
     */
    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }
}
