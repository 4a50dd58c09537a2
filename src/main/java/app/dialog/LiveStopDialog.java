/*
 * Shows a dialog with four value text views and a stop button. Pressing stop dismisses the dialog
 * and then calls onStopLive if a listener was given.
 */
package app.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

public class LiveStopDialog extends BaseDialog {
    private TextView fpsView;
    private TextView videoBitrateView;
    private TextView audioBitrateView;
    private TextView netTypeView;
    private Button stopButton;

    public LiveStopDialog(@NonNull Context context, @NonNull final StopListener stopListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_live_stop_dialog_layout);
        // Views can only be looked up after setContentView, so bindViews must come after it.
        bindViews(stopListener);

    }
    /**
     * Stores the value views in fields and wires the stop button. The click handler captures the
     * listener.
     */
    private void bindViews(@NonNull final StopListener stopListener){
        fpsView = (TextView)findViewById(R.id.dialog_fps_value_tv);
        videoBitrateView = (TextView)findViewById(R.id.dialog_video_bt_value_tv);
        audioBitrateView = (TextView)findViewById(R.id.dialog_audio_bt_value_tv);
        netTypeView = (TextView)findViewById(R.id.dialog_net_type_value_tv);
        stopButton = (Button) findViewById(R.id.dialog_stop_live_bnt);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != stopListener) {
                    stopListener.onStopLive();
                }
            }
        });

    }

    /**
     * Callback for the stop button, called after dismiss.
     */
    public interface StopListener {
        void onStopLive();
    }
}
