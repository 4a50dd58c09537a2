/*
 * Runs a slide-in panel of AI flight modes for the drone. A tap on a mode opens that mode's
 * confirm view, built by a bridge object inside mConfirmContent. When the mode's setting is off,
 * the tap goes straight to a host callback or a drone command instead. bindView must run first: it
 * finds the frame views and creates one bridge per mode, and ensureItemsInflated later inflates
 * the item list from a ViewStub. mCurAiCategory is the shared state: the enter methods set it, and
 * setModeEnabled, resetModeView and onFlightDataUpdate read it to choose which bridge gets
 * updates. refreshButtonStates and disableAiButtons set which items are enabled from the
 * DroneManager flight state, and hideConfirmPanel resets the category, slides the panel out and
 * reports to the host.
 */
package app.midaro.panel;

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

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import app.midaro.flymode.AiMissionType;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.mode.AerialPhotoBridge;
import app.midaro.mode.AutoPhotoBridge;
import app.midaro.mode.FixedWingBridge;
import app.midaro.mode.FollowBridge;
import app.midaro.mode.GravitationBridge;
import app.midaro.mode.HeadingLockBridge;
import app.midaro.mode.LandingBridge;
import app.midaro.mode.GalbeVanMenuBridge;
import app.midaro.mode.PointToPointBridge;
import app.midaro.mode.ReturnHomeBridge;
import app.midaro.mode.SarBridge;
import app.midaro.mode.ScrewBridge;
import app.midaro.mode.SurroundBridge;
import app.midaro.mode.FlagBridge;
import app.midaro.mode.ConfigBridge;
import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.CameraControlCallback;
import app.flow.GroupedControlView;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;
import settings.SettingsManager;

/**
 * Panel of AI flight items with one confirm view at a time in mConfirmContent. mCurAiCategory
 * names the open one, and ALL_ITEMS means the item list is showing.
 * <p>
 * What each mode hands to the host's CameraControlCallback once confirmed (or at once when its tip
 * is turned off): surround onFocus, point to point onSwitch, spiral onCapture, search and rescue
 * onRecordStop, follow onExposure(follow mode), auto photo onMode(photo mode), waypoint route
 * onZoom(route type), a saved route onFrame(2, id, type, execute type);
 * aerial photography, fixed wing, heading lock and tripod send their command here and report
 * onRecordStart when the drone accepts it. Gravitation calls the host's onGravitationRequested.
 * onStateChanged follows every close.
 */
public class MidaRoPanel extends GroupedControlView implements View.OnClickListener {
    /**
     * Outer panel container: showPanel makes it VISIBLE, and the end of the slide-out animation in
     * hideConfirmPanel makes it INVISIBLE.
     */
    private View topPage;
    private X8sMainActivity mX8sMainActivity;
    /**
     * Starts as ALL_ITEMS, so the first ensureItemsInflated call inflates and shows the item list.
     */
    private AiMissionType mCurAiCategory = AiMissionType.ALL_ITEMS;
    private CameraControlCallback mMidaRoUiBehavior;

    /**
     * The part of the panel that slides: its translationX moves between its own measured width
     * (minValue) and 0.
     */
    private View mChildContentRl;
    private ScrollView mAiItemScrollView;
    /**
     * A ViewStub can be inflated only once, so ensureItemsInflated inflates it only while
     * mAiItemsLayout is still null.
     */
    private ViewStub mSectionsStub;
    /**
     * This and the other item views below stay null until ensureItemsInflated inflates the stub.
     * refreshButtonStates checks mAiItemsLayout for null first, but disableAiButtons and the enter
     * methods expect these views to be set already.
     */
    private ImageView mTakeOffImg;
    private TextView mTakeOfffTv;
    private ImageView mReturnHomeImg;
    private TextView mReturnHomeTv;
    private ImageView mPointToPointImg;
    private TextView mPointToPointTv;
    private ImageView mAutoPhotoImg;
    private TextView mAutoPhotoTv;
    private ImageView mSurroundToPointImg;
    private TextView mSurroundToPointTv;
    private ImageView mFollowMeImg;
    private TextView mFollowMeTv;
    /**
     * Has no matching text view, and its click branch in onClick does nothing.
     */
    private ImageView mFollowPointImg;
    private ImageView mTripodImg;
    private TextView mTripodTv;
    private ImageView mSarImg;
    private TextView mSarTv;
    private ImageView mFixedWingImg;
    private TextView mFixedWingTv;
    private ImageView mHeadingLockImg;
    private TextView mHeadingLockTv;
    private ImageView mScrewImg;
    private TextView mScrewTv;
    private ImageView mGravitationImg;
    private TextView mGravitationTv;
    private ImageView mAerialPhotoImg;
    private TextView mAerialPhotoTv;
    private ImageView mRouteImg;
    private TextView mRouteTv;
    private View mAiItemsLayout;
    /**
     * Holds at most one attached confirm view at a time. resetConfirmView casts it to ViewGroup to
     * clear it.
     */
    private View mConfirmContent;
    /**
     * Blank area beside the content. A click on it closes the panel with fromBlankArea set to
     * true.
     */
    private View mChildLeftView;

    /**
     * All bridges are created in bindView. Each one attaches its own view into mConfirmContent and
     * gets this panel through applyConfig or bindData.
     */
    private PointToPointBridge pointToPointMode;

    private SurroundBridge surroundMode;
    /**
     * Backs the AI_LINE_CONFIRM category, which a route tap opens through enterLineMode.
     */
    private GalbeVanMenuBridge lineMode;
    private AutoPhotoBridge autoPhotoMode;
    private FollowBridge followMode;
    private FlagBridge takeOffMode;
    private LandingBridge landingMode;
    private ReturnHomeBridge returnMode;
    private HeadingLockBridge headingLockMode;
    private FixedWingBridge fixedWingMode;
    private AerialPhotoBridge aerialMode;
    private SarBridge sarMode;
    private ConfigBridge tripodMode;
    private ScrewBridge screwMode;
    private GravitationBridge gravitationMode;

    /**
     * Set through onTaskStateChanged. During a trip with vehicle type 2, true turns off both the
     * take-off/landing item and the AI items in refreshButtonStates.
     */
    private boolean routeEnabled;
    /**
     * Set by setControllers. onTwoBtnClick checks it for null, but the other command methods call
     * it directly.
     */
    FlightFacade flightController;

    private ControlCommands commandSender;

    /**
     * Decides what a tap on the route item does: true opens the line confirm view, false sends a
     * zoom of 4 and closes the panel.
     */
    private boolean pendingRoute;

    /**
     * The root is handed to GroupedControlView. Views and bridges are filled in by bindView, and
     * listeners by initViews and ensureItemsInflated.
     */
    public MidaRoPanel(View root) {
        super(root);

    }

    /**
     * When the tripod setting is off, no confirm view opens. requestAutoPhoto sends queryDelay(1),
     * and onAutoPhotoAck then closes the panel and reports onRecordStart if the drone accepted.
     */
    private void enterTripodMode() {
        boolean tripodEnabled = SettingsManager.getInstance().isTripodEnabled();
        if (!tripodEnabled) {
            requestAutoPhoto();
            return;
        }
        // The item list is made INVISIBLE rather than GONE, and the confirm view is attached into
        // mConfirmContent. mCurAiCategory, set last, is what later routes flag and flight data
        // updates to this view.
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        tripodMode.attach(mX8sMainActivity, mConfirmContent);
        tripodMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_TTIPOD;
    }

    /**
     * When the screw setting is off, onAutoPhotoSelected sends onCapture to the host and closes
     * the panel at once.
     */
    public void enterScrewMode() {
        if (SettingsManager.getInstance().isScrewEnabled()) {
            mAiItemsLayout.setVisibility(View.INVISIBLE);
            mConfirmContent.setVisibility(View.VISIBLE);
            screwMode.attach(mX8sMainActivity, mConfirmContent);
            screwMode.applyConfig(this);
            this.mCurAiCategory = AiMissionType.AI_SCREW;
        } else {
            onAutoPhotoSelected();
        }


    }

    /**
     * subordinate and fromBlankArea are only passed on to the host's onStateChanged. The category
     * goes back to ALL_ITEMS right away, but mConfirmContent is cleared only when the slide-out
     * animation ends.
     */
    private void hideConfirmPanel(boolean subordinate, boolean fromBlankArea) {
        this.mCurAiCategory = AiMissionType.ALL_ITEMS;
        mChildLeftView.setVisibility(View.GONE);
        // visibleFlag, shared with showPanel, stops a second close from running another animation.
        // When the panel is already hidden, only the category reset and the host call happen.
        if (visibleFlag) {
            visibleFlag = false;
            // Slides from 0 to minValue, the content width that showPanel measured, which moves
            // the content off by its own width over 300 ms.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(mChildContentRl, "translationX", 0f, minValue);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs after the slide, so the confirm view stays visible while the panel
                    // moves out. Scrolling to the top means the next open starts at the first
                    // item.
                    topPage.setVisibility(View.INVISIBLE);
                    mAiItemScrollView.fullScroll(ScrollView.FOCUS_UP);
                    resetConfirmView();
                }
            });
        }
        // Called at once and in every case, before the animation finishes and even when
        // visibleFlag was already false.
        mMidaRoUiBehavior.onStateChanged(subordinate, fromBlankArea);
    }

    /**
     * Unlike the other modes, the return bridge receives commandSender through bindData, so
     * setControllers must run before this. While AI_RETURN is open, onFlightDataUpdate forwards
     * flight state to it.
     */
    public void enterReturnMode() {
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        returnMode.attach(mX8sMainActivity, mConfirmContent);
        returnMode.bindData(this, commandSender);
        mCurAiCategory = AiMissionType.AI_RETURN;
    }

    /**
     * When the point setting is off, onFollowMeCancelOrResume sends onSwitch to the host and
     * closes the panel.
     */
    public void enterPointMode() {
        boolean pointEnabled = SettingsManager.getInstance().isPointEnabled();
        if (!pointEnabled) {
            onFollowMeCancelOrResume();
            return;
        }
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        pointToPointMode.attach(mX8sMainActivity, mConfirmContent);
        pointToPointMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_POINT2POINT_CONFIRM;
    }

    /**
     * When the surround setting is off, onSurroundToPointSelected sends onFocus and closes the
     * panel.
     */
    public void enterSurroundMode() {
        if (SettingsManager.getInstance().isSurroundEnabled()) {
            mAiItemsLayout.setVisibility(View.INVISIBLE);
            mConfirmContent.setVisibility(View.VISIBLE);
            surroundMode.attach(mX8sMainActivity, mConfirmContent);
            surroundMode.applyConfig(this);
            this.mCurAiCategory = AiMissionType.AI_SURROUNDPOINT_CONFIRM;
        } else {
            onSurroundToPointSelected();
        }
    }

    /**
     * Unlike the modes above, this one has no setting check and always opens its confirm view.
     * Enter landing, take-off, follow, heading lock and gravitation work the same way.
     */
    public void enterAutoPhotoMode() {
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        autoPhotoMode.attach(mX8sMainActivity, mConfirmContent);
        autoPhotoMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_AUTO_PHOTO_CONFIRM;
    }

    public void enterLandingMode() {
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        landingMode.attach(mX8sMainActivity, mConfirmContent);
        landingMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_LANDING;
    }

    public void enterTakeOffMode() {
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        takeOffMode.attach(mX8sMainActivity, mConfirmContent);
        takeOffMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_TAKE_OFF;
    }

    public void enterFollowMode() {
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        followMode.attach(mX8sMainActivity, mConfirmContent);
        followMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_FOLLOW_CONFIRM;
    }

    /**
     * Closes the panel only on success. On failure the route confirm view stays open for another
     * try.
     */
    private void onRouteAck(CmdResult result, Object payload) {
        if (result.getSuccess()) {
            hideConfirmPanel(true, false);
        }
    }

    /**
     * Closes the panel whatever the result, but reports onRecordStart only when the drone
     * accepted. registerRouteCallback also routes its result here.
     */
    private void onTakeOffAck(CmdResult result, Object payload) {
        hideConfirmPanel(true, false);
        if (result.getSuccess()) {
            mMidaRoUiBehavior.onRecordStart();
        }
    }

    /**
     * On failure this returns without closing, so the confirm view stays open. On success it
     * closes and reports onRecordStart.
     */
    private void onPointAck(CmdResult result, Object payload) {
        if (!result.getSuccess()) {
            return;
        }
        hideConfirmPanel(true, false);
        mMidaRoUiBehavior.onRecordStart();
    }

    /**
     * Same pattern as onTakeOffAck: it always closes and reports onRecordStart only on success.
     */
    private void onAutoPhotoAck(CmdResult result, Object payload) {
        hideConfirmPanel(true, false);
        if (result.getSuccess()) {
            mMidaRoUiBehavior.onRecordStart();
        }
    }

    /**
     * Same pattern as onTakeOffAck, for the queryTrace result.
     */
    private void onFollowAck(CmdResult result, Object payload) {
        hideConfirmPanel(true, false);
        if (result.getSuccess()) {
            mMidaRoUiBehavior.onRecordStart();
        }
    }

    /**
     * removeAllViews drops whatever confirm view was attached, and each enter method attaches
     * again. mConfirmContent must be a ViewGroup or the cast throws.
     */
    public void resetConfirmView() {
        // Puts the panel back in list mode. GONE hides the confirm area, the list becomes visible
        // again, and the category returns to ALL_ITEMS so ensureItemsInflated will show the list.
        mConfirmContent.setVisibility(View.GONE);
        ((ViewGroup) mConfirmContent).removeAllViews();
        mAiItemsLayout.setVisibility(View.VISIBLE);
        mCurAiCategory = AiMissionType.ALL_ITEMS;
    }

    /**
     * Two separate blocks run, one for a started trip and one for tracking ready. When both flags
     * are true, the tracking block runs second and its settings win. Nothing happens until the
     * item views have been inflated.
     */
    public void refreshButtonStates(AutoFcHeart heart, boolean gpsState) {
        FlightState status = DroneManager.getInstance().getFlightState();
        boolean isStarted = status.isTripStarted();
        boolean trackFlag = true;
        if (isStarted && mAiItemsLayout != null) {
            mTakeOfffTv.setText(R.string.x8_ai_fly_land_off);
            mTakeOffImg.setBackgroundResource(R.drawable.x8_btn_ai_landing);
            mReturnHomeImg.setEnabled(true);
            mReturnHomeTv.setEnabled(true);
            boolean takeOffEnabled;
            boolean itemsEnabled;
            // In pilot mode, only the landing item is enabled. Outside pilot mode, the choice
            // depends on the vehicle type, as below.
            if (!DroneManager.getInstance().getFlightState().isPilotMode()) {
                int vehicleType = DroneManager.getInstance().getFlightState().getVehicleType();
                // Type 1, and any type other than 2 or 3, leaves both takeOffEnabled and
                // itemsEnabled false.
                if (vehicleType != 1) {
                    // Type 3 only allows landing; type 2 also enables the AI items unless routeEnabled is set.
                    if (vehicleType == 3) {
                        takeOffEnabled = true;
                        itemsEnabled = false;
                    } else if (vehicleType == 2 && !routeEnabled) {
                        takeOffEnabled = true;
                        itemsEnabled = true;
                    } else {
                        takeOffEnabled = false;
                        itemsEnabled = false;
                    }
                } else {
                    takeOffEnabled = false;
                    itemsEnabled = false;
                }
            } else {
                takeOffEnabled = true;
                itemsEnabled = false;
            }

            mTakeOffImg.setEnabled(takeOffEnabled);
            mPointToPointImg.setEnabled(itemsEnabled);
            // The route and search and rescue items stay enabled during a trip whatever the type.
            mRouteImg.setEnabled(true);
            mAutoPhotoImg.setEnabled(itemsEnabled);
            mFollowMeImg.setEnabled(itemsEnabled);
            mFollowPointImg.setEnabled(itemsEnabled);
            mSurroundToPointImg.setEnabled(itemsEnabled);
            mGravitationImg.setEnabled(itemsEnabled);
            mTripodImg.setEnabled(itemsEnabled);
            mAerialPhotoImg.setEnabled(itemsEnabled);
            mFixedWingImg.setEnabled(itemsEnabled);
            mHeadingLockImg.setEnabled(itemsEnabled);
            mScrewImg.setEnabled(itemsEnabled);
            mSarImg.setEnabled(true);
            mTakeOfffTv.setEnabled(takeOffEnabled);
            mRouteTv.setEnabled(true);
            mFollowMeTv.setEnabled(itemsEnabled);
            mSurroundToPointTv.setEnabled(itemsEnabled);
            mPointToPointTv.setEnabled(itemsEnabled);
            mAutoPhotoTv.setEnabled(itemsEnabled);
            mScrewTv.setEnabled(itemsEnabled);
            mGravitationTv.setEnabled(itemsEnabled);
            mSarTv.setEnabled(true);
            mAerialPhotoTv.setEnabled(itemsEnabled);
            mTripodTv.setEnabled(itemsEnabled);
            mHeadingLockTv.setEnabled(itemsEnabled);
            mFixedWingTv.setEnabled(itemsEnabled);
            // Passes the same itemsEnabled value to whichever confirm bridge is currently open.
            setModeEnabled(itemsEnabled, gpsState);
        }
        // Labels the item for take-off. With a sensor error it may enable take-off by vehicle type
        // and clear any open confirm view. Without one, take-off stays disabled.
        if (status.isTrackingReady() && mAiItemsLayout != null) {
            if (status.hasSensorError()) {
                mTakeOfffTv.setText(R.string.x8_ai_fly_take_off);
                mTakeOffImg.setBackgroundResource(R.drawable.x8_btn_ai_takeoff_selector);
                int flyMode = DroneManager.getInstance().getFlightState().getVehicleType();
                boolean isTakeoff;
                // isTakeoff is true only for vehicle types 2 and 3. For example, type 1 matches
                // the first test and type 5 matches the second, so both give false.
                if (flyMode == 1 || flyMode != 3 && flyMode != 2) {
                    isTakeoff = false;
                } else {
                    isTakeoff = true;
                }
                mTakeOffImg.setEnabled(isTakeoff);
                mTakeOfffTv.setEnabled(isTakeoff);
                // With invoke true, an open line confirm view is kept and only its flags are
                // cleared. The other listed categories close.
                resetModeView(true);
            } else {
                mTakeOfffTv.setEnabled(false);
                mTakeOffImg.setEnabled(false);
            }
            setModeEnabled(false, gpsState);
            mReturnHomeImg.setEnabled(false);
            mReturnHomeTv.setEnabled(false);
            int flyMode = DroneManager.getInstance().getFlightState().getVehicleType();
            // trackFlag stays true only for vehicle type 2. For example, type 3 matches flyMode ==
            // 3 and type 4 matches flyMode != 2, so both disable route and search and rescue.
            if (flyMode == 1 || flyMode == 3 || flyMode != 2) {
                trackFlag = false;
            }
            mRouteImg.setEnabled(trackFlag);
            mPointToPointImg.setEnabled(false);
            mAutoPhotoImg.setEnabled(false);
            mFollowMeImg.setEnabled(false);
            mFollowPointImg.setEnabled(false);
            mSurroundToPointImg.setEnabled(false);
            mGravitationImg.setEnabled(false);
            mTripodImg.setEnabled(false);
            mAerialPhotoImg.setEnabled(false);
            mFixedWingImg.setEnabled(false);
            mHeadingLockImg.setEnabled(false);
            mScrewImg.setEnabled(false);
            mSarImg.setEnabled(trackFlag);
            mRouteTv.setEnabled(trackFlag);
            mFollowMeTv.setEnabled(false);
            mSurroundToPointTv.setEnabled(false);
            mPointToPointTv.setEnabled(false);
            mAutoPhotoTv.setEnabled(false);
            mScrewTv.setEnabled(false);
            mGravitationTv.setEnabled(false);
            mSarTv.setEnabled(trackFlag);
            mAerialPhotoTv.setEnabled(false);
            mTripodTv.setEnabled(false);
            mHeadingLockTv.setEnabled(false);
            mFixedWingTv.setEnabled(false);
        }
    }

    /**
     * Only 10 categories have a bridge here. Heading lock, tripod, screw, search and rescue,
     * aerial and ALL_ITEMS fall to the default case and get no flags.
     */
    public void setModeEnabled(boolean enabled, boolean gpsState) {
        switch (this.mCurAiCategory) {
            case AI_LINE_CONFIRM:
                lineMode.setFlags(enabled, gpsState);
                break;
            case AI_TAKE_OFF:
                takeOffMode.setFlags(enabled, gpsState);
                break;
            case AI_LANDING:
                landingMode.setFlags(enabled, gpsState);
                break;
            case AI_RETURN:
                returnMode.setFlags(enabled, gpsState);
                break;
            case AI_FOLLOW_CONFIRM:
                followMode.setFlags(enabled, gpsState);
                break;
            case AI_POINT2POINT_CONFIRM:
                pointToPointMode.setFlags(enabled, gpsState);
                break;
            case AI_SURROUNDPOINT_CONFIRM:
                surroundMode.setFlags(enabled, gpsState);
                break;
            case AI_AUTO_PHOTO_CONFIRM:
                autoPhotoMode.setFlags(enabled, gpsState);
                break;
            case AI_FLY_GRAVITATION:
                gravitationMode.setFlags(enabled, gpsState);
                break;
            case AI_FIXEDWING:
                fixedWingMode.setFlags(enabled, gpsState);
                break;
            default:
                break;
        }
    }

    /**
     * Calls onReset on the host before closing. The close is not subordinate.
     */
    public void onScrewSelected() {
        mMidaRoUiBehavior.onReset();
        hideConfirmPanel(false, false);
    }

    public void onGravitationConfirmed() {
        mX8sMainActivity.onGravitationRequested();
        hideConfirmPanel(false, false);
    }

    /**
     * Passes the three values on with a leading 2, then closes the panel.
     */
    public void startTask(long now, int primary, int secondary) {
        mMidaRoUiBehavior.onFrame(2, now, primary, secondary);
        hideConfirmPanel(false, false);
    }

    /**
     * Also reached from the route tap with level 4 when pendingRoute is false.
     */
    public void onPointToPointSelected(int level) {
        mMidaRoUiBehavior.onZoom(level);
        hideConfirmPanel(false, false);
    }

    public void onFollowMeCancelOrResume() {
        mMidaRoUiBehavior.onSwitch();
        hideConfirmPanel(false, false);
    }

    /**
     * Overload with no level that sends onRecordStop and closes as subordinate. enterSarMode calls
     * it when the search and rescue setting is off.
     */
    public void onPointToPointSelected() {
        mMidaRoUiBehavior.onRecordStop();
        hideConfirmPanel(true, false);
    }

    public void onAutoPhotoSelected() {
        mMidaRoUiBehavior.onCapture();
        hideConfirmPanel(false, false);
    }

    public void onSurroundToPointSelected() {
        mMidaRoUiBehavior.onFocus();
        hideConfirmPanel(false, false);
    }

    /**
     * Sends a different command depending on whether a trip has started. The panel closes only
     * when the drone accepts it. When flightController is null, nothing is sent.
     */
    public void onTwoBtnClick() {
        if (flightController != null) {
            if (DroneManager.getInstance().getFlightState().isTripStarted()) {
                flightController.sendFormat96(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        if (result.getSuccess()) {
                            hideConfirmPanel(true, false);
                        }
                    }
                });
            } else {
                flightController.sendModeD(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        if (result.getSuccess()) {
                            hideConfirmPanel(true, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * When the aerial setting is off, onRouteSelected sends queryLevel(1), and its result goes
     * through onTakeOffAck.
     */
    public void enterAerialMode() {
        boolean aerialEnabled = SettingsManager.getInstance().isAerialEnabled();
        if (!aerialEnabled) {
            onRouteSelected();
            return;
        }
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        aerialMode.attach(mX8sMainActivity, mConfirmContent);
        aerialMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_AERIALPHOTOGRAPH;
    }

    /**
     * When the fixed wing setting is off, onPointSelected sends queryLimits, and its result goes
     * through onPointAck.
     */
    public void enterFixedWingMode() {
        boolean fixedWingEnabled = SettingsManager.getInstance().isFixedWingEnabled();
        if (!fixedWingEnabled) {
            onPointSelected();
            return;
        }
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        fixedWingMode.attach(mX8sMainActivity, mConfirmContent);
        fixedWingMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_FIXEDWING;
    }

    public void enterHeadingLockMode() {
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        headingLockMode.attach(mX8sMainActivity, mConfirmContent);
        headingLockMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_HEADINGLOCK;
    }

    public void enterGravitationMode() {
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        gravitationMode.attach(mX8sMainActivity, mConfirmContent);
        gravitationMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_FLY_GRAVITATION;
    }

    /**
     * When the search and rescue setting is off, this closes at once through the no-argument
     * onPointToPointSelected.
     */
    public void enterSarMode() {
        boolean sarEnabled = SettingsManager.getInstance().isSarEnabled();
        if (!sarEnabled) {
            onPointToPointSelected();
            return;
        }
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        sarMode.attach(mX8sMainActivity, mConfirmContent);
        sarMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_SAR;
    }

    /**
     * The same item acts as landing once a trip has started, to match the label that
     * refreshButtonStates sets.
     */
    public void toggleTakeOffOrLanding() {
        boolean isStarted = DroneManager.getInstance().getFlightState().isTripStarted();
        if (isStarted) {
            enterLandingMode();
        } else {
            enterTakeOffMode();
        }
    }

    /**
     * Turns off every item except route, and resets the take-off background. resetModeView(false)
     * also closes an open confirm view for the categories it lists, including line mode.
     */
    public void disableAiButtons() {
        mTakeOffImg.setEnabled(false);
        mTakeOffImg.setBackgroundResource(R.drawable.x8_btn_ai_takeoff_selector);
        mReturnHomeImg.setEnabled(false);
        mPointToPointImg.setEnabled(false);
        mRouteImg.setEnabled(true);
        mAutoPhotoImg.setEnabled(false);
        mFollowMeImg.setEnabled(false);
        mFollowPointImg.setEnabled(false);
        mSurroundToPointImg.setEnabled(false);
        mGravitationImg.setEnabled(false);
        mTripodImg.setEnabled(false);
        mAerialPhotoImg.setEnabled(false);
        mFixedWingImg.setEnabled(false);
        mHeadingLockImg.setEnabled(false);
        mScrewImg.setEnabled(false);
        mSarImg.setEnabled(false);
        mTakeOfffTv.setEnabled(false);
        mReturnHomeTv.setEnabled(false);
        mRouteTv.setEnabled(true);
        mFollowMeTv.setEnabled(false);
        mSurroundToPointTv.setEnabled(false);
        mPointToPointTv.setEnabled(false);
        mAutoPhotoTv.setEnabled(false);
        mScrewTv.setEnabled(false);
        mGravitationTv.setEnabled(false);
        mSarTv.setEnabled(false);
        mAerialPhotoTv.setEnabled(false);
        mTripodTv.setEnabled(false);
        mHeadingLockTv.setEnabled(false);
        mFixedWingTv.setEnabled(false);
        resetModeView(false);
    }

    /**
     * Must run before any command method. Those methods use flightController and commandSender
     * without their own setup.
     */
    public void setControllers(FlightFacade controller, ControlCommands commandSender) {
        this.flightController = controller;
        this.commandSender = commandSender;
    }

    /**
     * Handles the item images and the blank area. Items are matched by view id, and each id opens
     * a mode or, for the blank area, closes the panel.
     */
    @Override
    public void onClick(View view) {
        final int i = view.getId();
        if (i == R.id.img_ai_take_land_off) {
            toggleTakeOffOrLanding();
        } else if (i == R.id.img_ai_return_home) {
            enterReturnMode();
        } else if (i == R.id.img_ai_point_to_point) {
            enterPointMode();
        } else if (i == R.id.img_ai_rout) {
            // pendingRoute is set by ensureItemsInflated when pagesFlag is on, and cleared by
            // resetAiState. When it is false, the tap skips the line confirm view, sends the
            // zoom callback with level 4 and closes the panel.
            if (pendingRoute) {
                enterLineMode();
            } else {
                onPointToPointSelected(4);
            }
        } else if (i == R.id.img_ai_auto_photo) {
            enterAutoPhotoMode();
        } else if (i == R.id.img_ai_follow) {
            enterFollowMode();
        } else if (i == R.id.img_ai_follow_to_hostpot) {
            // Follow-to-hotspot has no action here.
        } else if (i == R.id.img_ai_surround_to_point) {
            enterSurroundMode();
        } else if (i == R.id.x8_rl_main_ai_fly_blank) {
            // fromBlankArea is true only on this path, so the host can tell a tap outside the
            // content from a close after a command.
            hideConfirmPanel(true, true);
        } else if (i == R.id.img_ai_tripod) {
            enterTripodMode();
        } else if (i == R.id.img_ai_aerial_photograph) {
            enterAerialMode();
        } else if (i == R.id.img_ai_fixed_wing) {
            enterFixedWingMode();
        } else if (i == R.id.img_ai_heading_lock) {
            enterHeadingLockMode();
        } else if (i == R.id.img_ai_screw) {
            enterScrewMode();
        } else if (i == R.id.img_ai_sar) {
            enterSarMode();
        } else if (i == R.id.img_ai_fly_gravitation) {
            enterGravitationMode();
        }
    }

    /**
     * Must run before any path that reaches hideConfirmPanel or a host callback, since these use
     * mMidaRoUiBehavior without a null check.
     */
    public void attach(X8sMainActivity activity, CameraControlCallback callback) {
        this.mMidaRoUiBehavior = callback;
        this.mX8sMainActivity = activity;
    }

    /**
     * Even when the panel is already open, this reloads settings, shows the frame and refreshes
     * item states. Only the slide-in animation is guarded by visibleFlag.
     */
    public void showPanel() {
        loadSettings();
        topPage.setVisibility(View.VISIBLE);
        mChildLeftView.setVisibility(View.VISIBLE);
        ensureItemsInflated();
        if (!visibleFlag) {
            Log.i("midaro", "showAiUi...........");
            visibleFlag = true;
            // A minValue of 0 means the content width has not been measured yet. The content is
            // hidden with alpha 0 and the widths are read in a posted Runnable once layout has
            // happened; otherwise the slide would start from 0 and not move.
            if (minValue == 0) {
                mChildContentRl.setAlpha(0);
                mChildContentRl.post(new Runnable() {
                    @Override
                    public void run() {
                        mChildContentRl.setAlpha(1);
                        maxValue = topPage.getWidth();
                        minValue = mChildContentRl.getWidth();
                        mChildContentRl.getHeight();
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mChildContentRl, "translationX", minValue, 0f);
                        animator.setDuration(300);
                        animator.start();
                    }
                });
            } else {
                // Widths from an earlier open are reused, so the slide starts at once.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mChildContentRl, "translationX", minValue, 0f);
                animator.setDuration(300);
                animator.start();
            }

        }
    }

    /**
     * invoke only matters for line mode: true clears its flags and keeps the view, false removes
     * it. The other listed categories are always cleared, and unlisted ones such as tripod or
     * heading lock are left open.
     */
    public void resetModeView(boolean invoke) {
        switch (mCurAiCategory) {
            case AI_LINE_CONFIRM:
                if (invoke) {
                    if (lineMode != null) {
                        lineMode.setFlags(false, false);
                    }
                } else {
                    resetConfirmView();
                }
                break;
            case AI_LANDING:
                resetConfirmView();
                break;
            case AI_RETURN:
                resetConfirmView();
                break;
            case AI_FOLLOW_CONFIRM:
                resetConfirmView();
                break;
            case AI_POINT2POINT_CONFIRM:
                resetConfirmView();
                break;
            case AI_SURROUNDPOINT_CONFIRM:
                resetConfirmView();
                break;
            case AI_AUTO_PHOTO_CONFIRM:
                resetConfirmView();
                break;
            case AI_FLY_GRAVITATION:
                resetConfirmView();
                break;
            default:
                break;
        }
    }

    /**
     * Only the return, heading lock and fixed wing views receive flight state. For any other
     * category, the update is dropped.
     */
    public void onFlightDataUpdate(AutoFcSportState state) {
        if (mCurAiCategory == AiMissionType.AI_RETURN) {
            returnMode.setEvent(state);
        } else if (mCurAiCategory == AiMissionType.AI_HEADINGLOCK) {
            headingLockMode.setEvent(state);
        } else if (mCurAiCategory == AiMissionType.AI_FIXEDWING) {
            fixedWingMode.setEvent(state);
        }
    }

    /**
     * Clears pendingRoute so a route tap goes through the zoom path. Buttons are disabled only
     * when the list exists and the panel is showing.
     */
    public void resetAiState() {
        pendingRoute = false;
        if (mAiItemsLayout != null && visibleFlag) {
            disableAiButtons();
        }
    }

    /**
     * Inflates and shows the list only while no confirm view is open. The enable pass below runs
     * every time.
     */
    public void ensureItemsInflated() {
        if (mCurAiCategory == AiMissionType.ALL_ITEMS) {
            // The null check keeps the stub from being inflated twice; a second inflate of a
            // ViewStub throws IllegalStateException.
            if (mAiItemsLayout == null) {
                View view = mSectionsStub.inflate();
                mAiItemsLayout = view.findViewById(R.id.x8_rl_main_ai_fly_items);
                mTakeOffImg = view.findViewById(R.id.img_ai_take_land_off);
                mAiItemScrollView = view.findViewById(R.id.sv_ai_items);
                mReturnHomeImg = view.findViewById(R.id.img_ai_return_home);
                mPointToPointImg = view.findViewById(R.id.img_ai_point_to_point);
                mRouteImg = view.findViewById(R.id.img_ai_rout);
                mAutoPhotoImg = view.findViewById(R.id.img_ai_auto_photo);
                mFollowMeImg = view.findViewById(R.id.img_ai_follow);
                mFollowPointImg = view.findViewById(R.id.img_ai_follow_to_hostpot);
                mSurroundToPointImg = view.findViewById(R.id.img_ai_surround_to_point);
                mTripodImg = view.findViewById(R.id.img_ai_tripod);
                mAerialPhotoImg = view.findViewById(R.id.img_ai_aerial_photograph);
                mFixedWingImg = view.findViewById(R.id.img_ai_fixed_wing);
                mHeadingLockImg = view.findViewById(R.id.img_ai_heading_lock);
                mScrewImg = view.findViewById(R.id.img_ai_screw);
                mGravitationImg = view.findViewById(R.id.img_ai_fly_gravitation);
                mSarImg = view.findViewById(R.id.img_ai_sar);
                mTakeOfffTv = view.findViewById(R.id.tv_ai_take_land_off);
                mReturnHomeTv = view.findViewById(R.id.tv_ai_return_home);
                mRouteTv = view.findViewById(R.id.tv_ai_rout);
                mFollowMeTv = view.findViewById(R.id.tv_ai_follow);
                mSurroundToPointTv = view.findViewById(R.id.tv_ai_surround_to_point);
                mPointToPointTv = view.findViewById(R.id.tv_ai_point_to_point);
                mAutoPhotoTv = view.findViewById(R.id.tv_ai_auto_photo);
                mScrewTv = view.findViewById(R.id.tv_ai_screw);
                mGravitationTv = view.findViewById(R.id.tv_ai_fly_gravitation);
                mSarTv = view.findViewById(R.id.tv_ai_sar);
                mAerialPhotoTv = view.findViewById(R.id.tv_ai_aerial_photograph);
                mTripodTv = view.findViewById(R.id.tv_ai_tripod);
                mHeadingLockTv = view.findViewById(R.id.tv_ai_heading_lock);
                mFixedWingTv = view.findViewById(R.id.tv_ai_fixed_wing);
                // Only the images get click listeners, so taps on the text labels do nothing here.
                mTakeOffImg.setOnClickListener(this);
                mReturnHomeImg.setOnClickListener(this);
                mPointToPointImg.setOnClickListener(this);
                mAutoPhotoImg.setOnClickListener(this);
                mRouteImg.setOnClickListener(this);
                mFollowMeImg.setOnClickListener(this);
                mFollowPointImg.setOnClickListener(this);
                mSurroundToPointImg.setOnClickListener(this);
                mGravitationImg.setOnClickListener(this);
                mTripodImg.setOnClickListener(this);
                mAerialPhotoImg.setOnClickListener(this);
                mFixedWingImg.setOnClickListener(this);
                mHeadingLockImg.setOnClickListener(this);
                mScrewImg.setOnClickListener(this);
                mSarImg.setOnClickListener(this);
            }
            mAiItemsLayout.setVisibility(View.VISIBLE);
        }

        // pagesFlag and gpsFlag come from GroupedControlView. When pagesFlag is on, route taps
        // open the line view and the buttons follow the flight state; otherwise every item except
        // route is disabled.
        if (pagesFlag) {
            pendingRoute = true;
            refreshButtonStates((AutoFcHeart) null, gpsFlag);
        } else {
            pendingRoute = false;
            disableAiButtons();
        }
    }

    /**
     * Runs before initViews and the enter methods. It finds the frame views and creates one fresh
     * bridge per mode, so any earlier bridge state is dropped.
     */
    @Override
    public void bindView(View view) {
        topPage = view.findViewById(R.id.x8_rl_main_ai_fly);
        mChildLeftView = view.findViewById(R.id.x8_rl_main_ai_fly_blank);
        mChildContentRl = view.findViewById(R.id.rl_main_ai_fly_content);
        mSectionsStub = view.findViewById(R.id.stub_ai_fly_items);
        mConfirmContent = view.findViewById(R.id.x8_main_ai_confirm_content);
        pointToPointMode = new PointToPointBridge();
        surroundMode = new SurroundBridge();
        lineMode = new GalbeVanMenuBridge();
        autoPhotoMode = new AutoPhotoBridge();
        followMode = new FollowBridge();
        takeOffMode = new FlagBridge();
        landingMode = new LandingBridge();
        returnMode = new ReturnHomeBridge();
        aerialMode = new AerialPhotoBridge();
        fixedWingMode = new FixedWingBridge();
        headingLockMode = new HeadingLockBridge();
        tripodMode = new ConfigBridge();
        screwMode = new ScrewBridge();
        sarMode = new SarBridge();
        gravitationMode = new GravitationBridge();
    }

    /**
     * Sends queryLevel with 1 and routes the result to onTakeOffAck: the panel closes whatever the
     * result, and onRecordStart is reported only on success.
     */
    private void registerRouteCallback() {
        commandSender.queryLevel(1, (result, data) -> onTakeOffAck(result, data));
    }

    /**
     * index reaches only the host's onMode, and only on success. sendCode80 takes just the
     * callback, and a failure leaves the panel open.
     */
    private void sendRouteIndex(final int index) {
        flightController.sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.getSuccess()) {
                    mMidaRoUiBehavior.onMode(index);
                    hideConfirmPanel(false, false);
                }
            }
        });
    }

    /**
     * queryLimits result goes to onPointAck, which closes only on success.
     */
    private void registerPointAck() {
        commandSender.queryLimits((result, data) -> onPointAck(result, data));
    }

    /**
     * queryTrace result goes to onFollowAck, which always closes.
     */
    private void registerFollowAck() {
        commandSender.queryTrace((result, data) -> onFollowAck(result, data));
    }

    /**
     * queryDelay(1) result goes to onAutoPhotoAck, which always closes.
     */
    private void registerAutoPhotoAck() {
        commandSender.queryDelay(1, (result, data) -> onAutoPhotoAck(result, data));
    }

    /**
     * Overload with an index, sent through sendRouteIndex. The no-argument onRouteSelected sends
     * queryLevel instead.
     */
    public void onRouteSelected(int index) {
        sendRouteIndex(index);
    }

    public void onPointSelected() {
        registerPointAck();
    }

    /**
     * Only the blank area gets its listener here. The item listeners are added later, after the
     * stub is inflated.
     */
    @Override
    public void initViews() {
        mChildLeftView.setOnClickListener(this);
    }

    /**
     * Delegates to sendSpeed, so speed reaches the host only once the drone accepts the command.
     */
    public void onSpeedSelected(int speed) {
        sendSpeed(speed);
    }

    public void onFollowSelected() {
        registerFollowAck();
    }

    /**
     * sendModeE result goes to onRouteAck, which keeps the confirm view open on failure.
     */
    public void requestRoute() {
        flightController.sendModeE((result, data) -> onRouteAck(result, data));
    }

    public void requestAutoPhoto() {
        registerAutoPhotoAck();
    }

    /**
     * Only stores the flag. It takes effect on the next refreshButtonStates call.
     */
    public void onTaskStateChanged(boolean enabled) {
        this.routeEnabled = enabled;
    }

    /**
     * Same pattern as sendRouteIndex: speed goes to onExposure only after a successful sendCode80,
     * and then the panel closes.
     */
    public void sendSpeed(final int speed) {
        flightController.sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object input) {
                if (result.getSuccess()) {
                    mMidaRoUiBehavior.onExposure(speed);
                    hideConfirmPanel(false, false);
                }
            }
        });
    }

    /**
     * Reached from a route tap when pendingRoute is true. resetModeView(true) keeps this view open
     * and clears its flags, while setModeEnabled updates the flags.
     */
    public void enterLineMode() {
        mAiItemsLayout.setVisibility(View.INVISIBLE);
        mConfirmContent.setVisibility(View.VISIBLE);
        lineMode.attach(mX8sMainActivity, mConfirmContent);
        lineMode.applyConfig(this);
        this.mCurAiCategory = AiMissionType.AI_LINE_CONFIRM;
    }

    /**
     * Sends queryLevel(1) through registerRouteCallback, so the ack follows onTakeOffAck rules.
     */
    public void onRouteSelected() {
        registerRouteCallback();
    }
}
