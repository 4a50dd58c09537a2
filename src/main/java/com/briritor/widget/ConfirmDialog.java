/*
 * Builds a one-button confirmation dialog entirely in its constructor. It sets an optional title
 * and a message, labels the button with the only text, and shows or removes a checkbox depending
 * on enableCheckBox. A button tap dismisses the dialog and hands the checkbox state to the
 * listener.
 */
package com.briritor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.feimi.common.R;

public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(@NonNull Context context, @Nullable String title, @NonNull String message, @NonNull String only, boolean enableCheckBox, @NonNull OnConfirmListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8_dialog_confirm);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_not_again);
        // GONE rather than INVISIBLE, so a hidden checkbox takes no layout space.
        if (enableCheckBox){
            checkBox.setVisibility(View.VISIBLE);
        }else {
            checkBox.setVisibility(View.GONE);
        }
        // A null title leaves the layout's own title text in place.
        if (title != null)
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        Button btn = (Button) findViewById(R.id.tv_sure);
        btn.setText(only);
        // A removed checkbox still has a checked state, and that state is what gets reported.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onConfirm(checkBox.isChecked());
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm(boolean isChecked);
    }
}
