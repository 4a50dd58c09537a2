/*
 * Shows an overlay for a running take-off, landing or return-home action, chosen by actionType,
 * and lets the user cancel it or see it finish. showView inflates the layout and calls
 * showRunningState, which moves state from IDLE to RUNING and fills in the title and small icon.
 * cancelTask sends the matching cancel command through the FlightFacade, and its async callback
 * sets state to WAIT_EXIT or back to RUNING. The action ends through onResultCode, which leads to
 * notifyCompletion, or through notifyFailed when focus is lost while not IDLE. Both hide the view,
 * which resets state to IDLE, and report a message and result to actionCallback.
 */
package ai.mission;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.widget.X8ToastUtil;

import app.base2.ItemSelectListener;
import app.base2.SyncedOverlay;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.map2.MapInitializer;
import state.MidaRoState;

// Action types: 2 take off, 3 landing, 7 return home, 8 return home after disconnect, 9 return home on low power
    public class TakeLandReturnPanel extends SyncedOverlay implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener {

        /**
         * Gets onCancel when the running state starts and onItemSelected(message, result) when the
         * action ends; it may be null, since every call checks it first.
         */
        private ItemSelectListener actionCallback;

        /**
         * True between showView and hideView; onWindowFocusChanged reacts to focus loss only while
         * this is set.
         */
        protected boolean attached;
        private Activity activity;
        private ImageView followBackImage;
        private ImageView flagSmallImage;
        /**
         * Copied from MapInitializer.cacheMode once, when the object is built, so later changes to
         * cacheMode do not reach this field.
         */
        protected int mode = MapInitializer.cacheMode;

        /**
         * Picks the title, icon, messages and cancel command; any value other than 2, 3, 7, 8 or 9
         * leaves strings empty and sends no cancel.
         */
        private int actionType;
        private TextView statusText;

        private View flagSmallLayout;

        private ConfirmDialog exitDialog;

        /**
         * Goes IDLE to RUNING in showRunningState, to STOP while a cancel is pending, then to
         * WAIT_EXIT on success or back to RUNING on failure, and returns to IDLE in hideView.
         */
        MidaRoState state = MidaRoState.IDLE;

        /**
         * Must be set through setFlightController before cancelTask runs, because cancelTask uses
         * it without a null check.
         */
        private FlightFacade flightController;

        public TakeLandReturnPanel(Activity activity, View rootView, int actionType) {
            super(rootView);
            this.activity = activity;
            this.actionType = actionType;
        }

        @Override
        public void hideView() {
            // Resetting to IDLE lets a later showView start the running state again, and stops
            // onWindowFocusChanged from reporting a failure after the panel is hidden.
            attached = false;
            state = MidaRoState.IDLE;
            super.hideView();
        }

        @Override
        public void onWindowFocusChanged(boolean isVisble) {
            // Any state other than IDLE (RUNING, STOP or WAIT_EXIT) counts as a failure when focus
            // is lost while attached.
            if (attached && !isVisble) {
                if (state != MidaRoState.IDLE) {
                    notifyFailed();
                }
            }
        }

        @Override
        public void showView() {
            attached = true;

            LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
            // With attachToRoot true, inflate returns rootView itself, so the findViewById lookups
            // below search the whole root view.
            contentView = inflater.inflate(R.layout.x8_ai_takeoff_landing_return_excute_layout, (ViewGroup) rootView, true);

            followBackImage = (ImageView) contentView.findViewById(R.id.img_ai_follow_back);
            statusText = (TextView) contentView.findViewById(R.id.tv_take_land_return);

            flagSmallLayout = contentView.findViewById(R.id.rl_flag_small);
            flagSmallImage = (ImageView) contentView.findViewById(R.id.img_ai_flag_small);

            // The flag layout and both images start hidden, but their click listeners are still
            // set, so they respond only once they become visible.
            flagSmallLayout.setVisibility(View.GONE);

            followBackImage.setVisibility(View.GONE);
            flagSmallImage.setVisibility(View.GONE);

            followBackImage.setOnClickListener(this);
            flagSmallLayout.setOnClickListener(this);

            // Must run after the views are looked up, because it writes to statusText and
            // flagSmallImage.
            showRunningState();
            super.showView();
        }

        @Override
        public void onPause() {
            // A cancel is sent only from RUNING; in STOP or WAIT_EXIT a cancel is already pending
            // or done, so nothing is sent again.
            if (state == MidaRoState.RUNING) {
                cancelTask();
            }
        }


        public void notifyCompletion(boolean success) {
            // Hiding first resets state to IDLE before the callback runs.
            hideView();

            boolean result = false;
            String content = "";

            // For the five known types the result is true whatever success says; only an unknown
            // type passes success through, with empty text. For example, onResultCode(0) with
            // actionType 3 still reports true with the land-complete message.
            if (actionType == 2) {
                result = true;
                content = rootView.getContext().getString(R.string.x8_ai_fly_take_off_complete);
            } else if (actionType == 3) {
                result = true;
                content = rootView.getContext().getString(R.string.x8_ai_fly_land_complete);
            } else if (actionType == 7) {
                result = true;
                content = rootView.getContext().getString(R.string.x8_ai_fly_return_home_complete);
            } else if (actionType == 8) {
                result = true;
                content = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home_complete);
            } else if (actionType == 9) {
                result = true;
                content = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home_complete);
            } else {
                result = success;
            }

            if (actionCallback != null) {
                actionCallback.onItemSelected(content, result);
            }
        }

        public void notifyFailed() {
            // The AI mode on the drone controller is reset before the panel hides and reports.
            DroneManager.getInstance().getController().resetAiMode();

            hideView();
            String content = "";
            // Uses the same per-type messages as notifyCompletion, but the result sent is always
            // false.
            if (actionType == 2) {
                content = rootView.getContext().getString(R.string.x8_ai_fly_take_off_complete);
            } else if (actionType == 3) {
                content = rootView.getContext().getString(R.string.x8_ai_fly_land_complete);
            } else if (actionType == 7) {
                content = rootView.getContext().getString(R.string.x8_ai_fly_return_home_complete);
            } else if (actionType == 8) {
                content = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home_complete);
            } else if (actionType == 9) {
                content = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home_complete);
            }

            if (actionCallback != null) {
                actionCallback.onItemSelected(content, false);
            }
        }


        /**
         * Take-off and landing share one exit text and the three return types share another; this
         * panel is passed as the dialog's listener.
         */
        public void showExitConfirm() {
            String title = "";
            String content = "";
            if (actionType == 2) {
                title = rootView.getContext().getString(R.string.x8_ai_fly_take_off);
                content = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
            } else if (actionType == 3) {
                title = rootView.getContext().getString(R.string.x8_ai_fly_land_off);
                content = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
            } else if (actionType == 7) {
                title = rootView.getContext().getString(R.string.x8_ai_fly_return_home);
                content = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
            } else if (actionType == 8) {
                title = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
                content = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
            } else if (actionType == 9) {
                title = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
                content = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
            }
            // A new dialog is built on every call and replaces the one held in exitDialog.
            exitDialog = new ConfirmDialog(rootView.getContext(), title, content, this);
            exitDialog.show();
        }

        public void showRunningState() {
            // The IDLE guard means repeated calls while running neither signal onCancel again nor
            // reset the texts.
            if (state == MidaRoState.IDLE) {
                state = MidaRoState.RUNING;
                if (actionCallback != null) {
                    actionCallback.onCancel();
                }
                String title = "";
                // An unknown type keeps resId at 0, and setBackgroundResource(0) removes the
                // icon's background.
                int resId = 0;
                if (actionType == 2) {
                    title = rootView.getContext().getString(R.string.x8_ai_fly_take_off);
                    resId = R.drawable.x8_img_take_off_small;
                } else if (actionType == 3) {
                    title = rootView.getContext().getString(R.string.x8_ai_fly_land_off);
                    resId = R.drawable.x8_img_landing_small;
                } else if (actionType == 7) {
                    title = rootView.getContext().getString(R.string.x8_ai_fly_return_home);
                    resId = R.drawable.x8_img_return_small;
                } else if (actionType == 8) {
                    title = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
                    resId = R.drawable.x8_img_return_small;
                } else if (actionType == 9) {
                    title = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
                    resId = R.drawable.x8_img_return_small;
                }
                statusText.setText(title);
                flagSmallImage.setBackgroundResource(resId);
            }
        }

        @Override
        public void initViews() {

        }

        public void cancelTask() {
            // STOP is set before the command is sent, so a second onPause does not send the cancel
            // again while the reply is pending.
            state = MidaRoState.STOP;
            if (actionType == 2) {
                flightController.cancelTakeOff(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object obj) {
                        if (result.isSuccess()) {
                            state = MidaRoState.WAIT_EXIT;
                        } else {
                            state = MidaRoState.RUNING;
                        }
                    }
                });
            } else if (actionType == 3) {
                flightController.cancelLanding(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object obj) {
                        if (result.isSuccess()) {
                            state = MidaRoState.WAIT_EXIT;
                        } else {
                            state = MidaRoState.RUNING;
                        }
                    }
                });
            } else if (actionType == 7) {
                flightController.cancelReturnHome(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object obj) {
                        if (result.isSuccess()) {
                            state = MidaRoState.WAIT_EXIT;
                        } else {
                            state = MidaRoState.RUNING;
                            int code = result.getErrorCode();

                            // Only the return-home type (7) turns this error code into a toast;
                            // every failure still puts the state back to RUNING.
                            if (code == 50) {
                                String content = getResString(R.string.x8_ai_fly_return_home_error);
                                X8ToastUtil.showToast(rootView.getContext(), content, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            } else if (actionType == 8) {
                // The disconnect return (8) and low-power return (9) use the same cancelReturnHome
                // command but show no toast on failure.
                flightController.cancelReturnHome(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object obj) {
                        if (result.isSuccess()) {
                            state = MidaRoState.WAIT_EXIT;
                        } else {
                            state = MidaRoState.RUNING;
                        }
                    }
                });
            } else if (actionType == 9) {
                flightController.cancelReturnHome(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object obj) {
                        if (result.isSuccess()) {
                            state = MidaRoState.WAIT_EXIT;
                        } else {
                            state = MidaRoState.RUNING;
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The back image opens the confirm dialog only in RUNING; clicks during STOP or
            // WAIT_EXIT are ignored.
            if (id == R.id.img_ai_follow_back) {
                if (state == MidaRoState.RUNING) {
                    showExitConfirm();
                }
            } else if (id == R.id.rl_flag_small) {
                // Tapping the flag area toggles the status text between visible and gone.
                if (statusText.getVisibility() == View.VISIBLE) {
                    statusText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        }


        @Override
        public void onRelease() {

        }

        @Override
        public void bindView(View contentView) {

        }

        public void onResultCode(int code) {
            // A code of 1 means success, but notifyCompletion uses that flag only for unknown
            // action types.
            notifyCompletion(code == 1);
        }

        public void setFlightController(FlightFacade flightController) {
            this.flightController = flightController;
        }

        public void setActionCallback(ItemSelectListener actionCallback) {
            this.actionCallback = actionCallback;
        }

    }
