/*
 * Presents a tab selection with cancel and confirm buttons. Confirm copies the tab host's selected
 * index into selectedIndex and then calls onConfirm, so the listener can read getSelectedIndex
 * during the callback. Cancel only notifies the listener and dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.widget.impl.NoDoubleClickListener;

public class PlaybackSyncDialog extends BaseDialog {
    private X8TabHost tabHost;
    private int selectedIndex;
    public PlaybackSyncDialog(@NonNull Context context, @NonNull final SyncListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_playback_double_dialog_custom);
        tabHost = findViewById(R.id.x8_tabhost_playback_syn);
        TextView cancelBnt = (TextView) findViewById(R.id.btn_left);
        final TextView ensureBnt = (TextView) findViewById(R.id.btn_right);
        cancelBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        // The confirm handler is a NoDoubleClickListener built with 500, and its work goes in
        // onNoDoubleClick.
        ensureBnt.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                if (null != listener) {
                    // The index is captured only when a listener exists, and it is captured before
                    // onConfirm runs.
                    selectedIndex = tabHost.getSelectIndex();
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }
    public  interface SyncListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Returns 0 until confirm has been pressed with a listener present. After that it returns the
     * index captured at that moment.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
