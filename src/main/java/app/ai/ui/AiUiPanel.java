/*
 * Manages an AI confirmation area inside a ChildrenToggleView: it looks up the layout, a blank
 * area and the content container, and closes the area when the blank area is tapped. Closing
 * slides the content sideways and, once the slide ends, hides the layout and removes the
 * container's children. The activity, callbacks and mission controller are only stored here.
 */
package app.ai.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s.R;

import app.midaro.mission.FlightFacade;
import app.base2.ActionCallback;
import app.base2.ChildrenToggleView;
import view.delegates.ChartViewDelegate;
import view.delegates.ViewDelegate;

public class AiUiPanel extends ChildrenToggleView implements View.OnClickListener {

    private View aiLayout, contentBlankView;
    private ChartViewDelegate aiModel;
    private Activity activity;
    private ActionCallback actionCallback;
    private FlightFacade missionController;
    private ViewDelegate aiState;

    public AiUiPanel(View view) {
        super(view);
    }

    @Override
    public void initViews() {
        // contentBlankView is assigned in bindView, so bindView must have run before this.
        contentBlankView.setOnClickListener(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void bindView(View view) {
        aiLayout = view.findViewById(R.id.x8_main_ai_follow_confirm_main_layout);
        contentBlankView = view.findViewById(R.id.x8_main_ai_follow_confirm_main_layout_content_blank);
        // target is inherited; hideAiUi later casts it to ViewGroup, so this id must resolve to a
        // ViewGroup.
        target = view.findViewById(R.id.x8_main_ai_follow_confirm_main_layout_content);
        aiModel = new ChartViewDelegate();
        aiState = aiModel;
    }

    public void hideAiUi() {
        contentBlankView.setVisibility(View.GONE);
        // 这里表示已经打开过
        if (contentReady) {
            Log.i("zdy", "closeAiUi...........");
            // Cleared before the animation starts, so a second call during the 300 ms slide finds
            // it false and only hides the blank area again.
            contentReady = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX",
                    new float[]{0.0F, pageIndex});
            animator.setDuration(300L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs only after the slide has ended; INVISIBLE keeps the layout's space,
                    // unlike the GONE used for the blank area.
                    aiLayout.setVisibility(View.INVISIBLE);
                    ((ViewGroup) target).removeAllViews();
                }
            });
        }
    }

    public void setControllers(ActionCallback callback, FlightFacade helper) {
        this.actionCallback = callback;
        this.missionController = helper;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.x8_main_ai_follow_confirm_main_layout_content_blank) {
            hideAiUi();
        }
    }
}
