/*
 * Slides a panel of intelligent-flight items in from the side and lets the user pick one, which
 * swaps the item list for that item's confirm delegate inside one shared container. The mode field
 * records which confirm is on screen, and status updates, enable flags and dismiss requests are
 * routed by it. hideAiUi resets mode to ALL_ITEMS while it slides the panel out. Item views are
 * inflated from a stub the first time the list is shown, so methods that touch them assume
 * showAiItems has already run. bindView must come before any show call because it finds the
 * containers and creates the delegates, and bindActivity and setCommandHandlers supply the
 * callback and command objects that the actions use.
 */
package app.model2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.aimode.MidaRoMode;
import app.base2.ChildrenToggleView;
import app.base2.PlaybackController;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.capability.AiCapability;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;

import view.delegates.MeterViewDelegate;
import view.delegates.OverlayViewDelegate;
import view.delegates.PanelViewDelegate;
import view.delegates.PreviewViewDelegate;
import view.delegates.PrimaryViewDelegate;
import view.delegates.ScrollViewDelegate;
import view.delegates.SecondaryViewDelegate;
import view.delegates.SliderViewDelegate;
import view.delegates.StubViewDelegate;
import view.delegates.ToggleViewDelegate;
import view.delegates.TouchViewDelegate;
import view.delegates.CursorViewDelegate;
import view.delegates.FrameViewDelegate;
import view.delegates.GestureViewDelegate;
import view.delegates.ZoomViewDelegate;

/**
 * The panel is the click listener for the item images and for the blank area around the content,
 * and onClick dispatches on the view id.
 */
public class MidaRoPanel extends ChildrenToggleView implements View.OnClickListener {
    /**
     * These icons and the labels below are assigned only in showAiItems when the stub is inflated,
     * so they hold null until the list has been shown once.
     */
    private ImageView takeLandOffImage, returnHomeImage, pointToPointImage, routeImage, autoPhotoImage, followImage,
            followToHotspotImage, surroundImage, gravitationImage, tripodImage, aerialPhotoImage, fixedWingImage,
            headingLockImage, screwImage, sarImage;
    private TextView takeLandOffText, returnHomeText, routeText, followText, surroundText, pointToPointText,
            autoPhotoText, screwText, gravitationText, sarText, aerialPhotoText, tripodText, headingLockText,
            fixedWingText;
    /**
     * midaRoRoot is the whole overlay and midaRoContent is the part whose translationX is
     * animated. blankView is the surrounding area, and clicking it closes the panel.
     */
    private View midaRoRoot, midaRoContent, blankView;
    private MeterViewDelegate pointToPointConfirm;
    private ViewStub itemsStub;
    private View itemsView;

    /**
     * Every confirm delegate is attached into this one container, and hideConfirmContent removes
     * all of its children, so only one confirm is shown at a time.
     */
    private View confirmContent; // confirm container
    private PanelViewDelegate surroundPointConfirm;
    private ToggleViewDelegate lineConfirm;
    private SecondaryViewDelegate autoPhotoConfirm;
    private GestureViewDelegate followConfirm;
    private FrameViewDelegate takeOffConfirm;
    private PreviewViewDelegate landingConfirm;
    private SliderViewDelegate returnConfirm;
    private X8sMainActivity activity;
    private ControlCommands controlCommands;
    private PrimaryViewDelegate aerialPhotoConfirm;
    private TouchViewDelegate fixedWingConfirm;
    private OverlayViewDelegate headingLockConfirm;
    private CursorViewDelegate tripodConfirm;
    private ScrollView itemsScroll;
    private ZoomViewDelegate screwConfirm;
    private ScrollViewDelegate sarConfirm;
    private StubViewDelegate gravitationConfirm;

    /**
     * ALL_ITEMS means the item list is showing; any other value names the confirm that is
     * currently attached. It picks the branch in onFlightStatusChanged, onConfirmDismissed and
     * updateConfirmControllers.
     */
    private MidaRoMode mode = MidaRoMode.ALL_ITEMS;

    FlightFacade flightFacade;

    /**
     * Set through setHeadingLockFlag. While it is true, vehicle type 2 in flight no longer enables
     * the landing button or the AI items in updateItemStates.
     */
    private boolean headingLockFlag;

    /**
     * Receives the outcome of finished actions and is used without a null check, so bindActivity
     * must run before any action or hideAiUi call.
     */
    private PlaybackController callback;

    /**
     * Set to true by showAiItems while isRemoteEnabled holds, and a route click then opens the
     * line confirm instead of calling sendAiCommand(4). resetAiItems and a disabled remote clear
     * it.
     */
    private boolean pendingShow;

    public MidaRoPanel(View rootView) {
        super(rootView);
    }

    /**
     * Stops the playback callback and closes the panel with hideAll true, which is passed on to
     * setControlsVisible. showSarConfirm also lands here when SAR is not supported.
     */
    public void finishAiAction() {
        callback.stop();
        hideAiUi(true, false);
    }

    /**
     * Resumes playback and closes the panel without the hide-all flag. showScrewConfirm uses it
     * when the screw feature is not supported.
     */
    public void cancelAiAction() {
        callback.play();
        hideAiUi(false, false);
    }

    /**
     * Moves the callback to its next step and closes the panel. showSurroundPointConfirm falls
     * back to it when surround-point is not supported.
     */
    public void recoveryNext() {
        callback.next();
        hideAiUi(false, false);
    }

    /**
     * Toggles the trip: if the flight state reports a started trip, it asks the facade to stop it,
     * and otherwise to start it. The panel closes only when the result reports success, so a
     * failed command leaves it open. Nothing happens until setCommandHandlers has supplied a
     * facade.
     */
    public void refreshAfterCheck() {
        if (flightFacade != null) {
            if (DroneManager.getInstance().getFlightState().isTripStarted()) {
                flightFacade.stopTrip(new ResultCallback2(){
                    @Override
                    public void onResult(CmdResult result, Object value){
                        if (result.getSuccess()){
                            hideAiUi(true,false);
                        }
                    }
                });
            } else {

                flightFacade.startTrip(new ResultCallback2(){
                    @Override
                    public void onResult(CmdResult result, Object value){
                        if (result.getSuccess()){
                            hideAiUi(true,false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Every show...Confirm method follows the same order: hide the list, show the container,
     * attach the delegate, let it bind to this panel, and only then set mode so later updates
     * reach that delegate. Without aerial-photo support, the photo task is started instead.
     */
    public void showAerialPhotoConfirm() {
        if (AiCapability.getInstance().isAerialPhotoSupported()) {
            // 4 is View.INVISIBLE, so the item list is hidden but keeps its layout space while the
            // confirm container is shown.
            itemsView.setVisibility(4);
            confirmContent.setVisibility(View.VISIBLE);
            aerialPhotoConfirm.attach(activity, confirmContent);
            aerialPhotoConfirm.update(this);
            mode = MidaRoMode.AI_AERIALPHOTOGRAPH;
        }else{
            startPhotoFlow();
        }
    }

    /**
     * Without fixed-wing support, the landing task runs instead of showing a confirm.
     */
    public void showFixedWingConfirm() {
        if (AiCapability.getInstance().isFixedWingSupported()) {
            itemsView.setVisibility(4);
            confirmContent.setVisibility(View.VISIBLE);
            fixedWingConfirm.attach(activity, confirmContent);
            fixedWingConfirm.dispatch(this);
            mode = MidaRoMode.AI_FIXEDWING;
        }else{
            startLandingFlow();
        }
    }

    /**
     * This confirm has no capability check, and the same holds for heading lock, auto photo,
     * landing, line, return and take-off.
     */
    public void showFollowConfirm() {
        itemsView.setVisibility(4);
        confirmContent.setVisibility(View.VISIBLE);
        followConfirm.attach(activity, confirmContent);
        followConfirm.dispatch(this);
        mode = MidaRoMode.AI_FOLLOW_CONFIRM;
    }

    public void showHeadingLockConfirm() {
        itemsView.setVisibility(4);
        confirmContent.setVisibility(View.VISIBLE);
        headingLockConfirm.attach(activity, confirmContent);
        headingLockConfirm.update(this);
        mode = MidaRoMode.AI_HEADINGLOCK;
    }

    public void showSarConfirm() {
        if (AiCapability.getInstance().isSarSupported()) {
            itemsView.setVisibility(4);
            confirmContent.setVisibility(View.VISIBLE);
            sarConfirm.attach(activity, confirmContent);
            sarConfirm.update(this);
            mode = MidaRoMode.AI_SAR;
        }else {
            finishAiAction();
        }
    }

    public void showScrewConfirm() {
        if (AiCapability.getInstance().isScrewSupported()) {
            itemsView.setVisibility(4);
            confirmContent.setVisibility(View.VISIBLE);
            screwConfirm.attach(activity, confirmContent);
            screwConfirm.update(this);
            mode = MidaRoMode.AI_SCREW;
        }else {
            cancelAiAction();
        }
    }

    /**
     * Without tripod support, the orbit task is started through startOrbitFlow.
     */
    public void showTripodConfirm() {
        if (AiCapability.getInstance().isTripodSupported()) {
            itemsView.setVisibility(4);
            confirmContent.setVisibility(View.VISIBLE);
            tripodConfirm.attach(activity, confirmContent);
            tripodConfirm.update(this);
            mode = MidaRoMode.AI_TTIPOD;
        }else {
            startOrbitFlow();
        }
    }

    public void showAutoPhotoConfirm() {
        itemsView.setVisibility(4);
        confirmContent.setVisibility(View.VISIBLE);
        autoPhotoConfirm.attach(activity, confirmContent);
        autoPhotoConfirm.dispatch(this);
        mode = MidaRoMode.AI_AUTO_PHOTO_CONFIRM;
    }

    public void showLandingConfirm() {
        itemsView.setVisibility(4);
        confirmContent.setVisibility(View.VISIBLE);
        landingConfirm.attach(activity, confirmContent);
        landingConfirm.dispatch(this);
        mode = MidaRoMode.AI_LANDING;
    }

    public void showLineConfirm() {
        itemsView.setVisibility(4);
        confirmContent.setVisibility(View.VISIBLE);
        lineConfirm.attach(activity, confirmContent);
        lineConfirm.dispatch(this);
        mode = MidaRoMode.AI_LINE_CONFIRM;
    }

    /**
     * Without point-to-point support, the callback steps back through recoveryPrevious and the
     * panel closes.
     */
    public void showPointToPointConfirm() {
        if (AiCapability.getInstance().isPointToPointSupported()) {
            itemsView.setVisibility(4);
            confirmContent.setVisibility(View.VISIBLE);
            pointToPointConfirm.attach(activity, confirmContent);
            pointToPointConfirm.dispatch(this);
            mode = MidaRoMode.AI_POINT2POINT_CONFIRM;
        }else{
            recoveryPrevious();
        }
    }

    public void showReturnConfirm() {
        itemsView.setVisibility(4);
        confirmContent.setVisibility(View.VISIBLE);
        returnConfirm.attach(activity, confirmContent);
        // The return confirm is the only one that also receives controlCommands, so
        // setCommandHandlers must have run before this.
        returnConfirm.dispatch(this, controlCommands);
        mode = MidaRoMode.AI_RETURN;
    }

    public void showSurroundPointConfirm() {
        if (AiCapability.getInstance().isSurroundPointSupported()) {
            itemsView.setVisibility(4);
            confirmContent.setVisibility(View.VISIBLE);
            surroundPointConfirm.attach(activity, confirmContent);
            surroundPointConfirm.dispatch(this);
            mode = MidaRoMode.AI_SURROUNDPOINT_CONFIRM;
        }else{
            recoveryNext();
        }
    }


    /**
     * The confirm is chosen from the live flight state: a started trip offers landing, and
     * otherwise take-off. The same flag picks the land or take-off icon in updateItemStates.
     */
    public void onTakeOffOrLandClick() {
        if (DroneManager.getInstance().getFlightState().isTripStarted()) {
            showLandingConfirm();
        } else {
            showTakeOffConfirm();
        }
    }

    public void showTakeOffConfirm() {
        itemsView.setVisibility(4);
        confirmContent.setVisibility(View.VISIBLE);
        takeOffConfirm.attach(activity, confirmContent);
        takeOffConfirm.dispatch(this);
        mode = MidaRoMode.AI_TAKE_OFF;
    }

    /**
     * Turns the item icons and labels off and resets the take-off/land button to its take-off
     * background. It ends with onConfirmDismissed(false), so an open confirm of the kinds listed
     * there is removed and the list is shown again. The item views must be inflated, which is why
     * resetAiItems checks itemsView first.
     */
    public void disableAllButtons() {
        takeLandOffImage.setEnabled(false);
        takeLandOffImage.setBackgroundResource(R.drawable.x8_btn_ai_takeoff_selector);
        returnHomeImage.setEnabled(false);
        pointToPointImage.setEnabled(false);
        routeImage.setEnabled(true);
        autoPhotoImage.setEnabled(false);
        followImage.setEnabled(false);
        followToHotspotImage.setEnabled(false);
        surroundImage.setEnabled(false);
        gravitationImage.setEnabled(false);
        tripodImage.setEnabled(false);
        aerialPhotoImage.setEnabled(false);
        fixedWingImage.setEnabled(false);
        headingLockImage.setEnabled(false);
        screwImage.setEnabled(false);
        sarImage.setEnabled(false);
        takeLandOffText.setEnabled(false);
        returnHomeText.setEnabled(false);
        routeText.setEnabled(true);
        followText.setEnabled(false);
        surroundText.setEnabled(false);
        pointToPointText.setEnabled(false);
        autoPhotoText.setEnabled(false);
        screwText.setEnabled(false);
        gravitationText.setEnabled(false);
        sarText.setEnabled(false);
        aerialPhotoText.setEnabled(false);
        tripodText.setEnabled(false);
        headingLockText.setEnabled(false);
        fixedWingText.setEnabled(false);
        onConfirmDismissed(false);
    }

    /**
     * Either argument may be null. Only refreshAfterCheck checks the facade; the other command
     * methods use these objects directly.
     */
    public void setCommandHandlers(FlightFacade flightFacade, ControlCommands controlCommands) {
        this.flightFacade = flightFacade;
        this.controlCommands = controlCommands;
    }

    public void bindActivity(X8sMainActivity main, PlaybackController callback) {
        this.callback = callback;
        activity = main;
    }

    /**
     * Refreshes state, shows the overlay and the items. The slide-in runs only when the inherited
     * contentReady flag is false, and the flag is set before animating, so a second call while the
     * panel is open does not replay it.
     */
    public void showAiUi() {
        refreshState();
        midaRoRoot.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);
        showAiItems();
        if (!contentReady) {
            Log.i("MidaRo", "showAiUi...........");
            contentReady = true;
            // On the first show pageIndex is still 0, so the content is hidden with alpha 0 and
            // measured in a posted Runnable after layout. For example, with a 400 px wide content
            // it then slides from translationX 400 to 0 over 300 ms.
            if (pageIndex == 0) {
                // width is unknown until the content has been laid out
                midaRoContent.setAlpha(0);
                midaRoContent.post(new Runnable() {
                    @Override
                    public void run() {
                        midaRoContent.setAlpha(1);
                        // Stores the root width in itemCount and the content width in pageIndex.
                        // Later shows and hideAiUi reuse pageIndex as the slide distance.
                        itemCount = midaRoRoot.getWidth();
                        pageIndex = midaRoContent.getWidth();
                        midaRoContent.getHeight();
                        ObjectAnimator animator = ObjectAnimator.ofFloat(midaRoContent, "translationX", pageIndex, 0);
                        animator.setDuration(300);
                        animator.start();
                    }
                });
            } else {
                // Later shows reuse the width measured the first time and animate at once.
                ObjectAnimator animator = ObjectAnimator.ofFloat(midaRoContent, "translationX", pageIndex, 0);
                animator.setDuration(300);
                animator.start();
            }
        }
    }

    /**
     * Status is forwarded only to the confirm that consumes it, which is return, heading lock or
     * fixed wing. In any other mode the status is dropped.
     */
    public void onFlightStatusChanged(AutoFcSportState status){
        if (mode == MidaRoMode.AI_RETURN) {
            returnConfirm.handle(status);
        } else if (mode == MidaRoMode.AI_HEADINGLOCK) {
            headingLockConfirm.dispatch(status);
        } else if (mode == MidaRoMode.AI_FIXEDWING) {
            fixedWingConfirm.ignore(status);
        }
    }

    /**
     * Resets mode to ALL_ITEMS and hides the blank area at once, but the overlay becomes invisible
     * only when the 300 ms slide back to translationX pageIndex ends. hideAll and touchedOutside
     * go to the callback whether or not a slide ran.
     */
    public void hideAiUi(boolean hideAll, boolean touchedOutside) {
        mode = MidaRoMode.ALL_ITEMS;
        blankView.setVisibility(View.GONE);
        if (contentReady) {
            contentReady = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(midaRoContent, "translationX", 0, pageIndex);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation1) {
                    super.onAnimationEnd(animation1);
                    // Runs after the slide: it scrolls the list back to the top and clears the
                    // confirm container, so the next show opens on the item list.
                    midaRoRoot.setVisibility(View.INVISIBLE);
                    itemsScroll.fullScroll(View.FOCUS_UP);
                    hideConfirmContent();
                }
            });
        }

        callback.setControlsVisible(hideAll, touchedOutside);
    }

    /**
     * Closes the open confirm for the listed modes. For the line confirm with hideAll true, the
     * container stays and the delegate's flags are set to false instead. Take-off, heading lock,
     * fixed wing, aerial photo, tripod, screw and SAR confirms are left as they are. Because
     * hideConfirmContent sets mode to ALL_ITEMS, a second call does nothing.
     */
    public void onConfirmDismissed(boolean hideAll) {
        switch (mode) {
            case AI_LINE_CONFIRM:
                if (hideAll) {
                    if (lineConfirm != null) {
                        lineConfirm.updateFlags(false, false);
                    }
                } else {
                    hideConfirmContent();
                }
                break;
            case AI_LANDING:
                hideConfirmContent();
                break;
            case AI_RETURN:
                hideConfirmContent();
                break;
            case AI_FOLLOW_CONFIRM:
                hideConfirmContent();
                break;
            case AI_POINT2POINT_CONFIRM:
                hideConfirmContent();
                break;
            case AI_SURROUNDPOINT_CONFIRM:
                hideConfirmContent();
                break;
            case AI_AUTO_PHOTO_CONFIRM:
                hideConfirmContent();
                break;
            case AI_FLY_GRAVITATION:
                hideConfirmContent();
                break;
            default:
                break;
        }

    }

    /**
     * Clears pendingShow, and disables the buttons only when the list is inflated and contentReady
     * is true.
     */
    public void resetAiItems(){
        pendingShow = false;
        if (itemsView != null && contentReady){
            disableAllButtons();
        }
    }

    /**
     * The list is built and made visible only in ALL_ITEMS mode, so it stays hidden while a
     * confirm is open. Button states are refreshed in both cases.
     */
    public void showAiItems() {
        if (mode == MidaRoMode.ALL_ITEMS) {
            // The stub is inflated once. ViewStub.inflate replaces the stub in its parent and
            // cannot be repeated, so a non-null itemsView marks that inflation is done.
            if (itemsView == null) {
                View inflate = itemsStub.inflate();
                itemsView = inflate.findViewById(R.id.x8_rl_main_ai_fly_items);
                takeLandOffImage = (ImageView) inflate.findViewById(R.id.img_ai_take_land_off);
                itemsScroll = inflate.findViewById(R.id.sv_ai_items);
                returnHomeImage = (ImageView) inflate.findViewById(R.id.img_ai_return_home);
                pointToPointImage = (ImageView) inflate.findViewById(R.id.img_ai_point_to_point);
                routeImage = (ImageView) inflate.findViewById(R.id.img_ai_rout);
                autoPhotoImage = (ImageView) inflate.findViewById(R.id.img_ai_auto_photo);
                followImage = (ImageView) inflate.findViewById(R.id.img_ai_follow);
                followToHotspotImage = (ImageView) inflate.findViewById(R.id.img_ai_follow_to_hostpot);
                surroundImage = (ImageView) inflate.findViewById(R.id.img_ai_surround_to_point);
                tripodImage = (ImageView) inflate.findViewById(R.id.img_ai_tripod);
                aerialPhotoImage = (ImageView) inflate.findViewById(R.id.img_ai_aerial_photograph);
                fixedWingImage = (ImageView) inflate.findViewById(R.id.img_ai_fixed_wing);
                headingLockImage = (ImageView) inflate.findViewById(R.id.img_ai_heading_lock);
                screwImage = (ImageView) inflate.findViewById(R.id.img_ai_screw);
                gravitationImage = (ImageView) inflate.findViewById(R.id.img_ai_fly_gravitation);
                sarImage = (ImageView) inflate.findViewById(R.id.img_ai_sar);
                takeLandOffText = (TextView) inflate.findViewById(R.id.tv_ai_take_land_off);
                returnHomeText = (TextView) inflate.findViewById(R.id.tv_ai_return_home);
                routeText = (TextView) inflate.findViewById(R.id.tv_ai_rout);
                followText = (TextView) inflate.findViewById(R.id.tv_ai_follow);
                surroundText = (TextView) inflate.findViewById(R.id.tv_ai_surround_to_point);
                pointToPointText = (TextView) inflate.findViewById(R.id.tv_ai_point_to_point);
                autoPhotoText = (TextView) inflate.findViewById(R.id.tv_ai_auto_photo);
                screwText = (TextView) inflate.findViewById(R.id.tv_ai_screw);
                gravitationText = (TextView) inflate.findViewById(R.id.tv_ai_fly_gravitation);
                sarText = (TextView) inflate.findViewById(R.id.tv_ai_sar);
                aerialPhotoText = (TextView) inflate.findViewById(R.id.tv_ai_aerial_photograph);
                tripodText = (TextView) inflate.findViewById(R.id.tv_ai_tripod);
                headingLockText = (TextView) inflate.findViewById(R.id.tv_ai_heading_lock);
                fixedWingText = (TextView) inflate.findViewById(R.id.tv_ai_fixed_wing);

                // Only the images get the listener; the text labels do not respond to clicks.
                takeLandOffImage.setOnClickListener(this);
                returnHomeImage.setOnClickListener(this);
                pointToPointImage.setOnClickListener(this);
                autoPhotoImage.setOnClickListener(this);
                routeImage.setOnClickListener(this);
                followImage.setOnClickListener(this);
                followToHotspotImage.setOnClickListener(this);
                surroundImage.setOnClickListener(this);
                gravitationImage.setOnClickListener(this);
                tripodImage.setOnClickListener(this);
                aerialPhotoImage.setOnClickListener(this);
                fixedWingImage.setOnClickListener(this);
                headingLockImage.setOnClickListener(this);
                screwImage.setOnClickListener(this);
                sarImage.setOnClickListener(this);
            }
            itemsView.setVisibility(View.VISIBLE);
        }
        // With the remote enabled, states are computed from the flight state with a null
        // heartbeat; otherwise every item is disabled.
        if (isRemoteEnabled) {
            pendingShow = true;
            updateItemStates(null, isDeviceConnected);
        } else {
            pendingShow = false;
            disableAllButtons();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each item id to its confirm or action. The blank view id closes the panel with both
        // flags true, and the follow-to-hotspot id does nothing.
        int id = v.getId();
        if (id == R.id.img_ai_take_land_off) {
            onTakeOffOrLandClick();
        } else if (id == R.id.img_ai_return_home) {
            showReturnConfirm();
        } else if (id == R.id.img_ai_point_to_point) {
            showPointToPointConfirm();
        } else if (id == R.id.img_ai_rout) {
            // With pendingShow set, the line confirm opens. Otherwise 4 goes through
            // sendAiCommand, which passes it to callback.setSpeed and closes the panel.
            if (pendingShow){
                showLineConfirm();
            }else{
                sendAiCommand(4);
            }
        } else if (id == R.id.img_ai_auto_photo) {
            showAutoPhotoConfirm();
        } else if (id == R.id.img_ai_follow) {
            showFollowConfirm();
        } else if (id == R.id.img_ai_follow_to_hostpot) {
            // no action for follow-to-hotspot
        } else if (id == R.id.img_ai_surround_to_point) {
            showSurroundPointConfirm();
        } else if (id == R.id.x8_rl_main_ai_fly_blank) {
            hideAiUi(true, true);
        } else if (id == R.id.img_ai_tripod) {
            showTripodConfirm();
        } else if (id == R.id.img_ai_aerial_photograph) {
            showAerialPhotoConfirm();
        } else if (id == R.id.img_ai_fixed_wing) {
            showFixedWingConfirm();
        } else if (id == R.id.img_ai_heading_lock) {
            showHeadingLockConfirm();
        } else if (id == R.id.img_ai_screw) {
            showScrewConfirm();
        } else if (id == R.id.img_ai_sar) {
            showSarConfirm();
        }
    }

    /**
     * Removes the delegate's views from the container, shows the list again and resets mode.
     * itemsView must already be inflated.
     */
    public void hideConfirmContent() {
        confirmContent.setVisibility(View.GONE);
        ((ViewGroup) confirmContent).removeAllViews();
        itemsView.setVisibility(View.VISIBLE);
        mode = MidaRoMode.ALL_ITEMS;
    }

    /**
     * Makes two separate checks, each guarded by itemsView being inflated. If a started trip and
     * tracking-ready both hold in one call, the tracking block runs last and its values win.
     */
    public void updateItemStates(AutoFcHeart heartBeat,boolean isConnected){

        FlightState state = DroneManager.getInstance().getFlightState();
        boolean started = state.isTripStarted();
        boolean enabled = true;
        if(started && itemsView!=null){
            takeLandOffText.setText(R.string.x8_ai_fly_land_off);
            takeLandOffImage.setBackgroundResource(R.drawable.x8_btn_ai_landing);
            returnHomeImage.setEnabled(true);
            returnHomeText.setEnabled(true);
            // landing button and the remaining AI items depend on pilot mode and vehicle type
            boolean canLand;
            boolean canUseItems;
            // Cases: in pilot mode, landing is allowed and the items are off. Otherwise, vehicle
            // type 3 allows landing only, type 2 allows both unless headingLockFlag is set, and
            // type 1 or any other type allows neither.
            if (!DroneManager.getInstance().getFlightState().isPilotMode()) {
                int type = DroneManager.getInstance().getFlightState().getVehicleType();
                if (type != 1) {
                    if (type == 3) {
                        canLand = true;
                        canUseItems = false;
                    } else if (type == 2 && !headingLockFlag) {
                        canLand = true;
                        canUseItems = true;
                    } else {
                        canLand = false;
                        canUseItems = false;
                    }
                } else {
                    canLand = false;
                    canUseItems = false;
                }
            }else {
                canLand = true;
                canUseItems = false;
            }
            // Route and SAR are enabled here whatever canLand and canUseItems are.
            takeLandOffImage.setEnabled(canLand);
            pointToPointImage.setEnabled(canUseItems);
            routeImage.setEnabled(true);
            autoPhotoImage.setEnabled(canUseItems);
            followImage.setEnabled(canUseItems);
            followToHotspotImage.setEnabled(canUseItems);
            surroundImage.setEnabled(canUseItems);
            gravitationImage.setEnabled(canUseItems);

            tripodImage.setEnabled(canUseItems);
            aerialPhotoImage.setEnabled(canUseItems);
            fixedWingImage.setEnabled(canUseItems);
            headingLockImage.setEnabled(canUseItems);
            screwImage.setEnabled(canUseItems);
            sarImage.setEnabled(true);

            takeLandOffText.setEnabled(canLand);
            routeText.setEnabled(true);
            followText.setEnabled(canUseItems);
            surroundText.setEnabled(canUseItems);
            pointToPointText.setEnabled(canUseItems);
            autoPhotoText.setEnabled(canUseItems);
            screwText.setEnabled(canUseItems);
            gravitationText.setEnabled(canUseItems);
            sarText.setEnabled(true);
            aerialPhotoText.setEnabled(canUseItems);
            tripodText.setEnabled(canUseItems);
            headingLockText.setEnabled(canUseItems);
            fixedWingText.setEnabled(canUseItems);
            // The open confirm gets the same availability flag together with the connection state.
            updateConfirmControllers(canUseItems, isConnected);
        }
        if(state.isTrackingReady()&& itemsView!=null){
            // With a sensor error, the button is reset to take-off and enabled for type 2 or 3 but
            // not type 1 or others, and onConfirmDismissed(true) closes most open confirms.
            // Without the error, take-off stays disabled.
            if(state.hasSensorError()){
                takeLandOffText.setText(R.string.x8_ai_fly_take_off);
                takeLandOffImage.setBackgroundResource(R.drawable.x8_btn_ai_takeoff_selector);
                boolean leagl =false;
                int type = DroneManager.getInstance().getFlightState().getVehicleType();
                if (type == 1) {
                    leagl = false;
                } else if (type == 3) {
                    leagl = true;
                } else if (type == 2) {
                    leagl = true;
                }

                takeLandOffImage.setEnabled(leagl);
                takeLandOffText.setEnabled(leagl);
                onConfirmDismissed(true);
            }else{
                takeLandOffText.setEnabled(false);
                takeLandOffImage.setEnabled(false);
            }
            // The open confirm is told that its actions are unavailable, and return home is
            // disabled.
            updateConfirmControllers(false,isConnected);
            returnHomeImage.setEnabled(false);
            returnHomeText.setEnabled(false);

            // Only type 2 enables route and SAR here. Types 1, 3 and unknown types turn them off,
            // and every other item is off.
            int type = DroneManager.getInstance().getFlightState().getVehicleType();
            if (type == 1) {
                enabled = false;
            } else if (type == 3) {
                enabled = false;
            } else if (type == 2) {
                enabled = true;
            } else {
                enabled = false;
            }
            routeImage.setEnabled(enabled);
            pointToPointImage.setEnabled(false);
            autoPhotoImage.setEnabled(false);
            followImage.setEnabled(false);
            followToHotspotImage.setEnabled(false);
            surroundImage.setEnabled(false);
            gravitationImage.setEnabled(false);

            tripodImage.setEnabled(false);
            aerialPhotoImage.setEnabled(false);
            fixedWingImage.setEnabled(false);
            headingLockImage.setEnabled(false);
            screwImage.setEnabled(false);
            sarImage.setEnabled(enabled);


            routeText.setEnabled(enabled);
            followText.setEnabled(false);
            surroundText.setEnabled(false);
            pointToPointText.setEnabled(false);
            autoPhotoText.setEnabled(false);
            screwText.setEnabled(false);
            gravitationText.setEnabled(false);
            sarText.setEnabled(enabled);
            aerialPhotoText.setEnabled(false);
            tripodText.setEnabled(false);
            headingLockText.setEnabled(false);
            fixedWingText.setEnabled(false);


        }
    }

    /**
     * Passes availability and connection to the confirm named by mode. Heading lock, tripod,
     * screw, SAR and aerial photo have no case and receive nothing.
     */
    public void updateConfirmControllers(boolean enabled, boolean connected) {
        switch (mode) {
            case AI_LINE_CONFIRM:
                lineConfirm.updateFlags(enabled, connected);
                break;
            case AI_TAKE_OFF:
                takeOffConfirm.updateFlags(enabled, connected);
                break;
            case AI_LANDING:
                landingConfirm.updateFlags(enabled, connected);
                break;
            case AI_RETURN:
                returnConfirm.updateFlags(enabled, connected);
                break;
            case AI_FOLLOW_CONFIRM:
                followConfirm.updateFlags(enabled, connected);
                break;
            case AI_POINT2POINT_CONFIRM:
                pointToPointConfirm.updateFlags(enabled, connected);
                break;
            case AI_SURROUNDPOINT_CONFIRM:
                surroundPointConfirm.updateFlags(enabled, connected);
                break;
            case AI_AUTO_PHOTO_CONFIRM:
                autoPhotoConfirm.updateFlags(enabled, connected);
                break;
            case AI_FLY_GRAVITATION:
                gravitationConfirm.updateFlags(enabled, connected);
                break;
            case AI_FIXEDWING:
                fixedWingConfirm.updateFlags(enabled, connected);
                break;
            default:
                break;

        }
    }

    /**
     * Passes the waypoint start index, current size and total size to callback.onDataUpdated with
     * 2 as the first argument, then closes the panel without the hide-all flag.
     */
    public void sendWaypointParams(long startIndex,int curSize, int msgsSize) {
        callback.onDataUpdated(2,startIndex, curSize, msgsSize);
        hideAiUi(false, false);

    }

    /**
     * The value goes to callback.setSpeed, and the panel then closes.
     */
    public void sendAiCommand(int progress) {
        callback.setSpeed(progress);
        hideAiUi(false, false);
    }

    /**
     * Looks up the containers and creates one new delegate per confirm. A repeated call replaces
     * the delegates and drops whatever they held.
     */
    @Override
    public void bindView(View rootView) {
        midaRoRoot = rootView.findViewById(R.id.x8_rl_main_ai_fly);
        blankView = rootView.findViewById(R.id.x8_rl_main_ai_fly_blank);
        midaRoContent = rootView.findViewById(R.id.rl_main_ai_fly_content);
        itemsStub = rootView.findViewById(R.id.stub_ai_fly_items);
        confirmContent = rootView.findViewById(R.id.x8_main_ai_confirm_content);
        pointToPointConfirm = new MeterViewDelegate();
        surroundPointConfirm = new PanelViewDelegate();
        lineConfirm = new ToggleViewDelegate();
        autoPhotoConfirm = new SecondaryViewDelegate();
        followConfirm = new GestureViewDelegate();
        takeOffConfirm = new FrameViewDelegate();
        landingConfirm = new PreviewViewDelegate();
        returnConfirm = new SliderViewDelegate();
        aerialPhotoConfirm = new PrimaryViewDelegate();
        fixedWingConfirm = new TouchViewDelegate();
        headingLockConfirm = new OverlayViewDelegate();
        tripodConfirm = new CursorViewDelegate();
        screwConfirm = new ZoomViewDelegate();
        sarConfirm = new ScrollViewDelegate();
        gravitationConfirm = new StubViewDelegate();
    }

    /**
     * Steps the callback back and closes the panel without the hide-all flag.
     */
    public void recoveryPrevious() {
        callback.previous();
        hideAiUi(false, false);
    }

    /**
     * Runs the facade command. On success the given number goes to callback.setVolume and the
     * panel closes; on failure the panel stays open. flightFacade must be set.
     */
    private void startFixedCommand(final int command){
        flightFacade.executeCommand(new ResultCallback2(){

            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.getSuccess()) {
                    callback.setVolume(command);
                    hideAiUi(false,false);
                }
            }
        });
    }

    /**
     * Like the other ...Flow methods, this only forwards to its task method.
     */
    public void startOrbitFlow() {
        startOrbitTask();
    }

    @Override
    public void initViews() {
        // Only the blank area is wired here; the item images get their listener when the stub is
        // inflated.
        blankView.setOnClickListener(this);
    }

    /**
     * Queries with argument 1 through controlCommands. On success it closes with hideAll true and
     * pauses the callback. The landing, SAR and orbit tasks follow the same pattern and differ
     * only in the query they send.
     */
    public void startPhotoTask() {
        controlCommands.queryLevel(1, new ResultCallback2(){

            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.getSuccess()) {
                    hideAiUi(true,false);
                    callback.pause();
                }
            }
        });
    }

    /**
     * Takes effect on the next updateItemStates call; it refreshes no buttons by itself.
     */
    public void setHeadingLockFlag(boolean flag){
        this.headingLockFlag = flag;
    }

    /**
     * Same flow as startFixedCommand, but on success the number is passed to callback.seekTo.
     */
    public void confirmRouteAction(final int command){
        flightFacade.executeCommand(new ResultCallback2(){

            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.getSuccess()) {
                    callback.seekTo(command);
                    hideAiUi(false,false);
                }
            }
        });
    }

    /**
     * Sends queryLimits; success closes the panel with hideAll true and pauses playback.
     */
    public void startLandingTask() {
        controlCommands.queryLimits(new ResultCallback2(){

            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.getSuccess()) {
                    hideAiUi(true,false);
                    callback.pause();
                }
            }
        });
    }

    /**
     * Sends queryTrace; success closes the panel with hideAll true and pauses playback.
     */
    public void startSarTask() {
        controlCommands.queryTrace(new ResultCallback2(){

            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.getSuccess()) {
                    hideAiUi(true,false);
                    callback.pause();
                }
            }
        });
    }

    /**
     * Sends queryDelay with 1; success closes the panel with hideAll true and pauses playback.
     */
    public void startOrbitTask() {
        controlCommands.queryDelay(1, new ResultCallback2(){

            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.getSuccess()) {
                    hideAiUi(true,false);
                    callback.pause();
                }
            }
        });
    }

    public void startPhotoFlow() {
        startPhotoTask();
    }

    public void sendFixedCommand(int command) {
        startFixedCommand(command);
    }

    public void startLandingFlow() {
        startLandingTask();
    }

    public void sendRouteCommand(int command) {
        confirmRouteAction(command);
    }

    public void startSarFlow() {
        startSarTask();
    }

    /**
     * Asks the facade to refresh status and closes the panel with hideAll true only on success.
     * flightFacade must be set.
     */
    public void refreshAfterTask(){
        flightFacade.refreshStatus(new ResultCallback2(){

            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.getSuccess()){
                    hideAiUi(true,false);
                }
            }
        });

    }
}
