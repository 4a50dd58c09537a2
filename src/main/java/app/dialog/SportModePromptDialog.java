/*
 * Shows a prompt whose sure button dismisses it. Its checkbox stores the checked state under
 * "do_not_tips_sport_mode_again" on every change. The layout is set in onCreate, not in the
 * constructor, so the views exist only once the dialog has been created.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.shared.SPStoreManager;

public class SportModePromptDialog extends BaseDialog {

    public SportModePromptDialog(@NonNull Context context) {

        super(context, R.style.fimisdk_custom_dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8s21_dialog_sport_prompt);

        findViewById(R.id.btn_sure).setOnClickListener(this::onSureClicked);

        CheckBox checkBox = findViewById(R.id.cb_not_again);
        // Each toggle is saved at once, whether or not the sure button is pressed.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onNotAgainChanged(buttonView, isChecked);
        });
    }


    private void onSureClicked(View view) {

        dismiss();
    }


    private static void onNotAgainChanged(CompoundButton buttonView, boolean isChecked) {

        SPStoreManager.getInstance().saveBoolean("do_not_tips_sport_mode_again", isChecked);
    }

}
