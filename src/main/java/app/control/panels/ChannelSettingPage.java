/*
 * Drives the channel settings panel: it inflates its layout from a stub, ties the tab and sweep
 * controls to drone commands, and repaints from link data pushed into onData. onData only stores
 * what arrives (sweep energies under a lock on sweepValues) and posts message 1 or 2 to a
 * main-looper handler, so all view changes happen there. Tab changes send FPV-mode, hop-mode or
 * picture-quality commands, and the result callbacks either roll the selection back or confirm it.
 * bindView must run before the other view methods, and the controller and sender setters must run
 * before commands can be sent.
 */
package app.control.panels;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.FrequencySweepView;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FigureQualityManager;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.DataCallback;
import app.callback2.ResultCallback2;
import app.flow.BaseControlView;
import app.model3.AR8020Message;
import app.model3.AckGetFpvMode;
import app.model3.Ar8020LinkDeviceInfo;
import app.model3.AutoCameraStateADV;

import java.util.Arrays;

public class ChannelSettingPage extends BaseControlView implements View.OnClickListener, DataCallback {
    private View channelItemView;
    private X8TabHost transmissionTabs;
    private TextView transmissionTip;
    private X8TabHost channelModeTabs;
    private FrequencySweepView frequencySweepView;
    private TextView frequencyBandText;
    private X8TabHost figureQualityTabs;
    private FigureQualityManager channelController;
    private Ar8020LinkDeviceInfo channelState;
    private ControlCommands commandSender;
    /**
     * Mirrors the hop mode shown by channelModeTabs: true for auto (tab 0), false for manual (tab
     * 1). Manual frequency picks are only queried while it is false.
     */
    private boolean autoMode = true;
    /**
     * Last sweep message from onData. Handler case 1 reads its sequence number as the manual value
     * and skips that step while no message has arrived.
     */
    private AR8020Message frequencyData;
    /**
     * Latest 168 sweep energies, written in onData and copied in handler case 2, both under a lock
     * on this array. onDestroy fills it with -130 before any data arrives.
     */
    private final int[] sweepValues = new int[168];
    /**
     * Bound to the main looper, so both cases update views on the UI thread whichever thread posts
     * the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Band 1 shows 2.4GHz and band 2 shows 5.8GHz, and any other value keeps the old
                // text. Hop mode 1 selects the manual tab 1 and any other value selects the auto
                // tab 0. autoMode follows the tab so that onFrequencyChosen agrees with the view.
                case 1:
                    // Update channel state information
                    if (channelState.getBand() == 1) {
                        frequencyBandText.setText("2.4GHz");
                    } else if (channelState.getBand() == 2) {
                        frequencyBandText.setText("5.8GHz");
                    }
                    if (channelState.getItHopMode() == 1) {
                        channelModeTabs.setSelect(1);
                        frequencySweepView.setAuto(false);
                        autoMode = false;
                    } else {
                        channelModeTabs.setSelect(0);
                        frequencySweepView.setAuto(true);
                        autoMode = true;
                    }
                    if (frequencyData != null) {
                        frequencySweepView.setManualValue(frequencyData.getSequenceNumber());
                    }
                    break;
                case 2:
                    // Update frequency sweep view
                    frequencySweepView.setCurrentValue(channelController.getQuality());
                    // The copy takes eight sweep values per history entry, so 21 entries take all
                    // 168. Copying under the lock gives setData a snapshot that onData cannot
                    // change midway.
                    short[] qualityHistory = channelController.getQualityHistory();
                    if (qualityHistory != null) {
                        int[] tempValues = new int[qualityHistory.length * 8];
                        synchronized (sweepValues) {
                            System.arraycopy(sweepValues, 0, tempValues, 0, tempValues.length);
                        }
                        frequencySweepView.setData(tempValues, qualityHistory);
                    }
                default:
                    break;
            }

        }
    };

    /**
     * The view is passed straight to BaseControlView; the child views are set in bindView.
     */
    ChannelSettingPage(View mView) {
        super(mView);
    }

    /**
     * Listener for the transmission tabs. position is the new tab and index is the previous one,
     * so reselecting the current tab sends nothing. The tip changes at once, and
     * onTransmissionSetResult restores it if the drone refuses.
     */
    private void onTransmissionChanged(int position, String text, int index) {
        if (position == index) {
            return;
        }
        if (position == 0) {
            this.transmissionTip.setText(getStringById(R.string.x8_channel_setting_transmission_fluent_tip));
        } else {
            this.transmissionTip.setText(getStringById(R.string.x8_channel_setting_transmission_quality_tip));
        }
        sendTransmissionMode(position, index);
    }

    /**
     * Tab 0 turns on auto hopping with quality flag 1, and tab 1 selects manual with flag 0. The
     * sweep view and autoMode switch even when no controller is set.
     */
    private void onChannelModeChanged(int position, String text, int index) {
        if (position == index) {
            return;
        }
        if (position == 0) {
            autoMode = true;
            if (channelController != null) {
                channelController.setQualityFlag((byte) 1, this);
            }
        } else {
            autoMode = false;
            if (channelController != null) {
                channelController.setQualityFlag((byte) 0, this);
            }
        }
        frequencySweepView.setAuto(autoMode);
    }

    /**
     * Manual picks only: in auto mode, or when no controller is set, the chosen frequency is
     * ignored.
     */
    private void onFrequencyChosen(int frequency) {
        if (!autoMode && channelController != null) {
            channelController.queryQuality(frequency, this);
        }
    }

    /**
     * Callback for setWindow. Only on success is the tab moved to the new position and saved under
     * figure_quality_key, which onDestroy reads back.
     */
    private void onQualitySaved(int position, CmdResult result, Object data) {
        if (result.getSuccess()) {
            this.figureQualityTabs.setSelect(position);
            SPStoreManager.getInstance().saveInt("figure_quality_key", position);
        }
    }

    private void onFigureQualitySelected(int position, String text, int index) {
        // Keep the previous selection until the drone confirms the change
        figureQualityTabs.setSelect(index);
        // Tab 0 sends quality 1 and any other tab sends 0, always with 1280x720.
        int quality = position == 0 ? 1 : 0;

        DroneCommands.getInstance().setWindow(quality, 1280, 720, (result,data)-> onQualitySaved(position,result,data));
    }

    /**
     * Sets the tip and the tab from the FPV mode read back: 0 gives the fluent tip and any other
     * value gives the quality tip. On failure the view is left as it was.
     */
    private void onTransmissionStateLoaded(CmdResult result, AckGetFpvMode mode) {
        if (result.success) {
            int fpvMode = mode.getMode();
            if (fpvMode == 0) {
                this.transmissionTip.setText(getStringById(R.string.x8_channel_setting_transmission_fluent_tip));
            } else {
                this.transmissionTip.setText(getStringById(R.string.x8_channel_setting_transmission_quality_tip));
            }
            this.transmissionTabs.setSelect(fpvMode);
        }
    }

    /**
     * Acts only on failure: the tab and tip return to previousMode, undoing what
     * onTransmissionChanged showed.
     */
    private void onTransmissionSetResult(int previousMode, CmdResult result, Object ok) {
        if (!result.success) {
            this.transmissionTabs.setSelect(previousMode);
            if (previousMode == 0) {
                this.transmissionTip.setText(getStringById(R.string.x8_channel_setting_transmission_fluent_tip));
            } else {
                this.transmissionTip.setText(getStringById(R.string.x8_channel_setting_transmission_quality_tip));
            }
        }
    }

    /**
     * Does nothing until setCommandSender has supplied a sender. onDestroy calls it to load the
     * current mode into the tabs.
     */
    private void requestTransmissionState() {
        if (this.commandSender != null) {
            this.commandSender.queryFpvMode((ResultCallback2<AckGetFpvMode>) (result,mode)-> onTransmissionStateLoaded(result, mode));
        }
    }

    private void sendTransmissionMode(int newMode, int previousMode) {
        if (this.commandSender != null) {
            this.commandSender.setFpvMode((byte) newMode, ( ok,result)-> onTransmissionSetResult(previousMode, ok, result));
        }
    }

    /**
     * Returns early if bindView has not inflated the layout, because the listeners are attached to
     * its tabs.
     */
    @Override
    public void initViews() {
        if (this.channelItemView == null) {
            return;
        }
        this.transmissionTabs.setOnSelectListener( (position, text, index)-> onTransmissionChanged(position, text, index));
        this.channelModeTabs.setOnSelectListener( (position, text, index)-> onChannelModeChanged(position, text, index));
        this.frequencySweepView.setOnFrequencyChoosedListener((int frequency)-> onFrequencyChosen(frequency));
        this.figureQualityTabs.setOnSelectListener((position, text, index)-> onFigureQualitySelected(position, text, index));
    }

    @Override
    public void onData(Object obj) {
        if (obj instanceof Ar8020LinkDeviceInfo) {
            channelState = ((Ar8020LinkDeviceInfo) obj);
            handler.sendEmptyMessage(1);
        } else if (obj instanceof AR8020Message) {
            synchronized (sweepValues) {
                // Copies the first 168 energies under the lock so that handler case 2 never reads
                // a half-written array.
                for (int i = 0; i < 168; ++i) {
                    frequencyData = (AR8020Message) obj;
                    sweepValues[i] = frequencyData.getSweepEnergy()[i];
                }
            }
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void closeUi() {
        if (this.channelItemView == null) {
            return;
        }
        this.channelItemView.setVisibility(View.GONE);
        this.visibleFlag = false;
        if (this.channelController != null) {
            this.channelController.setCallback(null);
            this.channelController.setQualityMode((byte) 0, null);
            this.channelController.release();
        }
    }

    @Override
    public void onVisibilityChanged(boolean b) {
        this.transmissionTabs.setEnabled(b);

        AutoCameraStateADV autoCameraStateADV = DroneManager.getInstance().getCameraManager().getController();
        if (autoCameraStateADV != null && autoCameraStateADV.getState() == 2) {
            this.figureQualityTabs.setEnabled(false);
        } else {
            this.figureQualityTabs.setEnabled(b);
        }
    }

    @Override
    public void onDestroy() {
        Arrays.fill(sweepValues, -130);
        channelItemView.setVisibility(View.VISIBLE);
        requestTransmissionState();
        this.channelModeTabs.setEnabled(true);
        if (channelController != null) {
            channelController.reset();
            int savedQuality = SPStoreManager.getInstance().getInt("figure_quality_key", 0);
            this.figureQualityTabs.setSelect(savedQuality);
            this.channelController.setCallback(this);
            this.channelController.setQualityMode((byte) 1, null);
            this.channelController.setListener(null);
        }
    }

    @Override
    public void bindView(View mView) {
        ViewStub viewStub = mView.findViewById(R.id.stub_channel_item);
        View inflatedView = viewStub.inflate();
        this.channelItemView = inflatedView.findViewById(R.id.x8_rl_main_channel_item);
        this.transmissionTabs = ((X8TabHost) inflatedView.findViewById(R.id.th_setting_transmission));
        this.transmissionTip = (TextView) inflatedView.findViewById(R.id.tv_setting_transmission);
        this.channelModeTabs = ((X8TabHost) inflatedView.findViewById(R.id.th_setting_channel_mode));
        this.frequencySweepView = ((FrequencySweepView) inflatedView.findViewById(R.id.frequencySweepView));
        this.frequencyBandText = ((TextView) inflatedView.findViewById(R.id.tv_frequency_band));
        this.figureQualityTabs = ((X8TabHost) inflatedView.findViewById(R.id.figureQualityTabHost));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Must be set before onDestroy for sweep data, hop-mode changes and frequency queries to reach
     * the controller.
     */
    void setChannelController(FigureQualityManager channelController) {
        this.channelController = channelController;
    }

    public void setCommandSender(ControlCommands commandSender) {
        this.commandSender = commandSender;
    }
}
