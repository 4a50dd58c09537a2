/*
 * Remote-controller settings page covering rocker mode, the two AP-mode tabs, calibration and
 * pairing entries, five programmable keys and a parameter reset. Its layout sits in a ViewStub
 * that onReset inflates on the first show; bindView must run before that, because it finds the
 * stub and loads the static fiveKeyOptions array that FiveKeyDefinePage also reads. Five-key
 * choices live in SPStoreManager under five_key_*_key names with default indices 0 to 4. Key
 * buttons send the key number and stored choice to the ProgressListener, and setFiveKeyLabel
 * updates a button once a choice comes back. rcController must be set before either dialog is
 * confirmed.
 */
package app.camera.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.BaseView;
import app.base2.IndexListener;
import app.base2.ProgressListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetRcMode;
import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8TabItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

public class RcSettingsPage extends BaseView implements View.OnClickListener  {

    private View itemView;
    private ViewStub itemStub;
    private Context context;

    private Button calibrationButton,rockerModeButton,rcCodeButton;
    private Button fiveKeyUpButton,fiveKeyDownButton,fiveKeyLeftButton,fiveKeyRightButton,fiveKeyCenterButton;
    private ProgressListener listener;
    /**
     * Two-tab AP selector: tab 1 when the drone's AP mode is 0, otherwise tab 0.
     */
    X8TabItem tabItem;
    private Button resetParamsButton;
    /**
     * Tab shown as selected; re-picking it is ignored, and a cancelled dialog restores it.
     */
    int selectedRocker = 0;
    /**
     * Static, filled by bindView. The indices stored in the preferences point into this array.
     */
    public static String[] fiveKeyOptions;
    /**
     * Handed to the listener by the rocker-mode button; the chosen position goes to
     * setRockerModeLabel.
     */
    IndexListener rockerCallback = new IndexListener() {
        @Override
        public void onIndexSelected(int position) {
            setRockerModeLabel(position);
        }
    };
    private ConfirmDialog resetDialog;
    ControlCommands rcController;

    public RcSettingsPage(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public void setRcController(ControlCommands rcController) {
        this.rcController = rcController;
    }

    /**
     * Passes a new callback to rcController.addListener on every call (each onReset and each
     * successful reset). A null reply is ignored; otherwise its mode sets the rocker label. With
     * no controller set, nothing happens.
     */
    private void syncRockerMode(){
        if(rcController!=null){
            rcController.addListener(new ResultCallback2<AckGetRcMode>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetRcMode data) {
                    if(data==null){
                        return;
                    }
                    setRockerModeLabel(data.getMode());
                }
            });

        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Reads each key's stored index, with defaults 1 to 4 for down to centre; up uses the
     * one-argument getInt. Each button then shows the option name at that index.
     */
    private void refreshFiveKeyLabels() {
        int upKeySelect = SPStoreManager.getInstance().getInt("five_key_up_key");
        if (upKeySelect<=fiveKeyOptions.length) {
            fiveKeyUpButton.setText(fiveKeyOptions[upKeySelect]);
        }
        int downKeySelect = SPStoreManager.getInstance().getInt("five_key_down_key",1);
        if (downKeySelect<=fiveKeyOptions.length) {
            fiveKeyDownButton.setText(fiveKeyOptions[downKeySelect]);
        }
        int leftKeySelect = SPStoreManager.getInstance().getInt("five_key_left_key",2);
        if (leftKeySelect<=fiveKeyOptions.length) {
            fiveKeyLeftButton.setText(fiveKeyOptions[leftKeySelect]);
        }
        int rightKeySelect = SPStoreManager.getInstance().getInt("five_key_right_key",3);
        if (rightKeySelect<=fiveKeyOptions.length) {
            fiveKeyRightButton.setText(fiveKeyOptions[rightKeySelect]);
        }
        int centreKeySelect = SPStoreManager.getInstance().getInt("five_key_centre_key",4);
        if (centreKeySelect<=fiveKeyOptions.length) {
            fiveKeyCenterButton.setText(fiveKeyOptions[centreKeySelect]);
        }
    }

    /**
     * Writes indices 0 to 4 back to the preferences and relabels the buttons; called only after a
     * successful reset.
     */
    private void resetFiveKeyDefaults() {
        SPStoreManager.getInstance().saveInt("five_key_up_key", 0);
        SPStoreManager.getInstance().saveInt("five_key_down_key", 1);
        SPStoreManager.getInstance().saveInt("five_key_left_key", 2);
        SPStoreManager.getInstance().saveInt("five_key_right_key", 3);
        SPStoreManager.getInstance().saveInt("five_key_centre_key", 4);
        refreshFiveKeyLabels();
    }

    @Override
    public void initViews() {
        // initViews is called from onReset after inflation, so before that there is nothing to
        // wire.
        if(itemView==null){
            return;
        }
        tabItem.setOnSelectListener(new X8TabItem.OnSelectListener() {
            @Override
            public void onSelect(int i, String s) {

                // Re-selecting the current tab opens no dialog.
                if(selectedRocker==i){
                    return;
                }
                // tabs 0 and 1 are sent as the swapped value
                int index = i;
                // For example, tab 0 sends 1 and tab 1 sends 0; any other tab sends its own
                // number.
                if(i==0){
                    index=1;
                }else if(i==1){
                    index=0;
                }
                showRockerModeDialog(index);
            }
        });
    }

    @Override
    public void hideView() {
        if(itemView==null){
            return;
        }
        itemView.setVisibility(View.GONE);
        contentReady = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Does nothing until onReset has shown the page.
        if(!contentReady){

            return;
        }
        if(tabItem!=null){
            // Tabs are usable only while the window has focus and the drone is connected.
            boolean b = hasFocus && DroneManager.getInstance().getConnectState().isConnected();
            tabItem.setAlpha(b?1f:0.4f);
            tabItem.setEnabled(b);
        }

        // The rocker button is disabled only when focused and rocker mode is locked; losing focus
        // re-enables it.
        boolean rockerMode =!(hasFocus &&DroneManager.getInstance().getConnectState().isRockerModeLocked());
        if(rockerModeButton!=null){
            rockerModeButton.setAlpha(rockerMode?1f:0.4f);
            rockerModeButton.setEnabled(rockerMode);
        }
        // Overwrites selectedRocker from the drone state on every focus change: AP mode 0 gives
        // tab 1, anything else gives tab 0.
        selectedRocker = DroneManager.getInstance().getApModeState().getApMode()==0?1:0;
        tabItem.setSelect(selectedRocker);

        boolean b = DroneManager.getInstance().getConnectState().isConnected();
        // The reset button follows the same focus and connection rule as the tabs.
        resetParamsButton.setEnabled((hasFocus && b));
        resetParamsButton.setAlpha((hasFocus&& b)?1f:0.4f);
    }

    @Override
    public void onReset() {
        // The first call inflates the stub, finds views, wires clicks, labels the keys and runs
        // initViews. Later calls only show the page.
        if(itemView==null){
            itemView = itemStub.inflate().findViewById(R.id.x8_rl_main_rc_item);
            tabItem = itemView.findViewById(R.id.th_ap_module);
            calibrationButton = itemView.findViewById(R.id.btn_rc_calibration);
            rockerModeButton= itemView.findViewById(R.id.btn_rocker_mode);
            rcCodeButton = itemView.findViewById(R.id.btn_rc_code);
            fiveKeyUpButton = itemView.findViewById(R.id.btn_five_key_up);
            fiveKeyDownButton = itemView.findViewById(R.id.btn_five_key_down);
            fiveKeyLeftButton = itemView.findViewById(R.id.btn_five_key_left);
            fiveKeyRightButton = itemView.findViewById(R.id.btn_five_key_right);
            fiveKeyCenterButton = itemView.findViewById(R.id.btn_five_key_center);
            resetParamsButton = itemView.findViewById(R.id.x8_rc_btn_rest_params);
            calibrationButton.setOnClickListener(this);
            rockerModeButton.setOnClickListener(this);
            rcCodeButton.setOnClickListener(this);
            fiveKeyUpButton.setOnClickListener(this);
            fiveKeyDownButton.setOnClickListener(this);
            fiveKeyLeftButton.setOnClickListener(this);
            fiveKeyRightButton.setOnClickListener(this);
            fiveKeyCenterButton.setOnClickListener(this);
            resetParamsButton.setOnClickListener(this);
            refreshFiveKeyLabels();
            initViews();
        }
        itemView.setVisibility(View.VISIBLE);
        // The rocker mode is re-queried on every show.
        syncRockerMode();
        contentReady = true;
    }

    /**
     * selectIndex is the key number 0 to 4; any other value is ignored. selectedAction indexes
     * fiveKeyOptions.
     */
    public void setFiveKeyLabel(int selectIndex,int selectedAction) {
        switch (selectIndex){
            case 0:
                fiveKeyUpButton.setText(fiveKeyOptions[selectedAction]);
                break;
            case 1:
                fiveKeyDownButton.setText(fiveKeyOptions[selectedAction]);
                break;
            case 2:
                fiveKeyLeftButton.setText(fiveKeyOptions[selectedAction]);
                break;
            case 3:
                fiveKeyRightButton.setText(fiveKeyOptions[selectedAction]);
                break;
            case 4:
                fiveKeyCenterButton.setText(fiveKeyOptions[selectedAction]);
                break;
        }
    }

    /**
     * Cancel puts the tab back to selectedRocker. Confirm sends index as a byte and needs
     * rcController to be set. Only a successful result moves the tab and selectedRocker to the tab
     * that sends index and then queries the rocker mode.
     */
    public void showRockerModeDialog(int index) {
        // A new dialog is built on every call.
        ConfirmDialog dialog = new ConfirmDialog(rootView.getContext(), getResString(R.string.x8_rc_setting_ap_dialog_title), getResString(R.string.x8_rc_setting_ap_dialog_content), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                tabItem.setSelect(selectedRocker);
            }

            @Override
            public void onConfirm() {

                rcController.queryFlag((byte) index, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult cmdResult, Object o) {
                        if (cmdResult.getSuccess()) {
                            int tab = index==0?1:(index==1?0:index);
                            tabItem.setSelect(tab);
                            selectedRocker = tab;
                            rcController.queryRockerMode(new ResultCallback2() {
                                @Override
                                public void onResult(CmdResult cmdResult, Object o) {
                                    cmdResult.getSuccess();
                                }
                            });
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    public void onRockerStateChanged(boolean canChange) {
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if(i==R.id.btn_rocker_mode){
            if(listener==null){
                return;
            }
            listener.setIndexListener(rockerCallback);
        }
        else if(i==R.id.btn_five_key_up){
            if(listener==null){
                return;
            }
            // Key buttons send their key number with the stored index, using the same defaults as
            // refreshFiveKeyLabels.
            listener.onProgressChanged(0, SPStoreManager.getInstance().getInt("five_key_up_key"));
        }
        else if(i==R.id.btn_five_key_down){
            if(listener==null){
                return;
            }
            listener.onProgressChanged(1, SPStoreManager.getInstance().getInt("five_key_down_key",1));
        }
        else if(i==R.id.btn_five_key_left){
            if(listener==null){
                return;
            }
            listener.onProgressChanged(2, SPStoreManager.getInstance().getInt("five_key_left_key",2));
        }
        else if(i==R.id.btn_five_key_right){
            if(listener==null){
                return;
            }
            listener.onProgressChanged(3, SPStoreManager.getInstance().getInt("five_key_right_key",3));
        }
        else if(i==R.id.btn_five_key_center){
            if(listener==null){
                return;
            }
            listener.onProgressChanged(4, SPStoreManager.getInstance().getInt("five_key_centre_key",4));
        }
        else if(i==R.id.btn_rc_code){
            if(listener==null){
                return;
            }
            // Pairing sends onStartTracking and calibration sends onStopTracking; both then close
            // this page.
            listener.onStartTracking();
            closeView();
        }
        else if(i==R.id.btn_rc_calibration){
            if(listener==null){
                return;
            }
            listener.onStopTracking();
            closeView();
        }
        else if(i==R.id.x8_rc_btn_rest_params){
            showResetDialog();
        }
    }

    /**
     * Modes 1, 2 and 3 pick the rocker labels; any other value leaves the text as it was.
     */
    public void setRockerModeLabel(int currentMode) {
        switch (currentMode){
            case 1:
                rockerModeButton.setText(R.string.x8_rc_setting_america_rocker);
                break;
            case 2:
                rockerModeButton.setText(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 3:
                rockerModeButton.setText(R.string.x8_rc_setting_chinese_rocker);
                break;
        }
    }
    public void showResetDialog() {
        // Built once on first use and reused afterwards.
        if (resetDialog == null) {
            resetDialog = new ConfirmDialog(rootView.getContext(), rootView.getContext().getString(R.string.x8_rc_reset_params), rootView.getContext().getString(R.string.x8_rc_reset_params_hint), rootView.getContext().getString(R.string.x8_general_rest), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    resetParams();
                }
            });
        }
        resetDialog.show();
    }

    @Override
    public void bindView(View view) {
        itemStub = view.findViewById(R.id.stub_rc_item);
        // Static, so FiveKeyDefinePage sees the same array after this runs.
        fiveKeyOptions = view.getContext().getResources().getStringArray(R.array.x8_five_key_define_option);
    }

    /**
     * Sends setLightMode with byte 1. On success it restores the five-key defaults, re-queries
     * rocker mode and shows a success toast; on failure it only shows a failure toast.
     */
    private void resetParams() {

        rcController.setLightMode(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if(cmdResult.getSuccess()){
                    resetFiveKeyDefaults();
                    syncRockerMode();
                    X8ToastUtil.showToast(context,context.getString(R.string.x8_rc_reset_params_successd),1);
                }else{
                    X8ToastUtil.showToast(context,context.getString(R.string.x8_rc_reset_params_hint_failed),1);
                }
            }
        },(byte)1);

    }

}
