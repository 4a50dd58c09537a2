/*
 * Provides a debug panel that inflates its layout into the given root and sends the numbers typed
 * into its fields to the aircraft. The relay button reads bandwidth, channel and power. It builds
 * a command for each field that is filled in and sends it through the SessionManager singleton.
 * The camera-rate button passes a retry count to the DroneCommands singleton and only logs the
 * reply. The restart button sends a repeater state query. A back tap goes to the registered
 * OnBackListener, if there is one.
 */
package app.control.panels;

import app.drone.command.RepeaterCommands;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.util.LogUtils;

import com.briritor.app.x8s21.R;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.midaro.mission.DroneCommands;
import app.events.SessionManager;
import app.flow.GroupedControlView;

/**
 * Debug panel for relay and camera settings. bindView must run before initViews, because every
 * view here is looked up from container.
 */
public class DebugParamsController extends GroupedControlView {
    /**
     * inflate is given a non-null root here, so it attaches the layout and returns that root.
     * container is therefore rootView itself, and lookups search the whole root.
     */
    private View container;

    private EditText bandwidthInput;
    private EditText channelInput;
    private EditText rateInput;
    private EditText cameraRateInput;
    private OnBackListener backListener;

    public DebugParamsController(View view) {
        super(view);
    }

    private void onBackClick(View v) {
        if (backListener != null) {
            backListener.onBack();
        }
    }


    private void setCameraRate() {
        // An empty field sends nothing. Text that is not a number makes parseInt throw before any
        // command is built.
        String retry = cameraRateInput.getText().toString().trim();
        if (!TextUtils.isEmpty(retry)){
            int count = Integer.parseInt(retry);

            // The reply is only logged. Its success flag and data do not change the panel.
            DroneCommands.getInstance().setRetry(count, new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    LogUtils.logVerbose("DebugParamsController","setCameraRate " + result.success +"返回："+data);
                }
            });
        }
    }

    /**
     * A single factory builds every relay command this panel sends.
     */
    private final RepeaterCommands commandFactory = new RepeaterCommands();

    /**
     * 改变数传带宽信道
     */
    private void setBandwidthAndChannel() {
        String bandwidth = bandwidthInput.getText().toString().trim();
        String channel = channelInput.getText().toString().trim();
        String rate = rateInput.getText().toString().trim();



        // Each field is handled on its own, and empty fields are skipped. Filled fields are sent
        // in this order: bandwidth, then channel, then power.
        if (!TextUtils.isEmpty(bandwidth)) {
            // The cast keeps only the low 8 bits, so typing 300 sends 44 and typing 128 sends
            // -128.
            byte bandwidtn = (byte)Integer.parseInt(bandwidth);
            LogUtils.logVerbose("DebugParamsController", "bandwidth=" + bandwidtn);
            // The bandwidth byte is passed to setRepeaterEnabled, and the channel byte further
            // down is passed to setRepeaterBand.
            SessionManager.getInstance().
                    sendCommand(commandFactory.setRepeaterEnabled(bandwidtn));
        }

        if (!TextUtils.isEmpty(channel)) {
            byte channels = (byte)Integer.parseInt(channel);
            LogUtils.logVerbose("DebugParamsController", "channel=" + channels);
            SessionManager.getInstance().
                    sendCommand(commandFactory.setRepeaterBand(channels));
        }
        if (!TextUtils.isEmpty(rate)) {
            // Unlike the other two fields, the power value stays a full int when it is passed to
            // setRepeaterPower.
            int rates = Integer.parseInt(rate);
            LogUtils.logVerbose("DebugParamsController", "bandwidth=" + rates);
            SessionManager.getInstance().
                    sendCommand(commandFactory.setRepeaterPower(rates));
        }
    }

    @Override
    public void initViews() {
        // This needs container, so bindView must have run before this.
        container.findViewById(R.id.img_return).setOnClickListener(v -> onBackClick(v));

        // The three buttons and the return image are looked up from container, so initViews fails
        // if bindView has not assigned it yet.
        container.findViewById(R.id.btn_set_relay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBandwidthAndChannel();
            }
        });

        container.findViewById(R.id.btn_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restart();
            }
        });

        container.findViewById(R.id.btn_set_camera_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCameraRate();
            }
        });
    }

    private void restart() {
        // Restart sends only a repeater state query built by the shared factory.
        SessionManager.getInstance().sendCommand(commandFactory.queryRepeaterState());
    }

    public void setOnBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    public interface OnBackListener {
        void onBack();
    }

    @Override
    public void bindView(View rootView) {
        container = LayoutInflater.from(context).inflate(
                R.layout.x8s21_main_general_debug_setting, (ViewGroup) rootView);
        // 数传带宽
        bandwidthInput = container.findViewById(R.id.edt_band_width);
        // 数传信道
        channelInput = container.findViewById(R.id.edt_channel);
        // 数传功率
        rateInput = container.findViewById(R.id.edt_rate);
        // 回传帧率
        cameraRateInput = container.findViewById(R.id.edt_camera_rate);

    }
}
