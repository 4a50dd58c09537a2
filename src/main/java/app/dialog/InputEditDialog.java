/*
 * Collects a line of text, or a plain acknowledgement, from the user. Tapping the center image
 * switches to editing mode: it reveals the input, the left and right buttons and the middle view,
 * hides the two center controls, and opens the soft keyboard. Every exit button notifies the
 * listener before it dismisses the dialog. keyboardShown records whether showKeyboard ran, so
 * hideKeyboard only toggles the keyboard when this dialog opened it.
 */
package app.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

public class InputEditDialog extends BaseDialog {
    private final EditText messageInput;
    /**
     * Taken from the EditText's context. getSystemService can return null, and both keyboard
     * methods check for that.
     */
    private InputMethodManager inputManager;
    /**
     * True from showKeyboard until a hide, submit or cancel. It guards hideKeyboard, because
     * toggleSoftInput toggles the keyboard rather than forcing it closed.
     */
    private boolean keyboardShown;

    public InputEditDialog(@NonNull Context context, @Nullable String title, @NonNull final InputListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        keyboardShown = false;
        setContentView(R.layout.x8s21_editor_dialog_custom);
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        messageInput = ((EditText) findViewById(R.id.tv_message));
        inputManager = (InputMethodManager) messageInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final TextView leftBnt = (TextView) findViewById(R.id.btn_left);
        final TextView rightBnt = (TextView) findViewById(R.id.btn_right);
        final View middleBnt = findViewById(R.id.img_middle);
        final ImageView centerPic = (ImageView) findViewById(R.id.x8_dialog_editor_name_center_pic);
        final Button centerOkButton = (Button) findViewById(R.id.x8_dialog_editor_name_center_ok);
        centerPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageInput.setVisibility(View.VISIBLE);
                rightBnt.setVisibility(View.VISIBLE);
                leftBnt.setVisibility(View.VISIBLE);
                middleBnt.setVisibility(View.VISIBLE);
                centerPic.setVisibility(View.GONE);
                centerOkButton.setVisibility(View.GONE);
                showKeyboard();
            }
        });
        centerOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // This path ignores the input field and always reports an empty string.
                    listener.onOk("");
                }
                dismiss();
            }
        });
        leftBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onCancel();
                }
                // Cleared before dismissing, so a later hideKeyboard call does not toggle the
                // keyboard open again.
                keyboardShown = false;
                dismiss();
            }
        });
        rightBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    // The submitted text is trimmed of leading and trailing whitespace.
                    listener.onSubmit(messageInput.getText().toString().trim());
                }
                keyboardShown = false;
                dismiss();
            }
        });
    }

    public void hideKeyboard() {
        if (inputManager != null && keyboardShown) {
            inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            keyboardShown = false;
        }
    }

    public void showKeyboard() {
        // The field is made focusable and focused first, because showSoftInput acts on the view
        // that holds focus.
        messageInput.setFocusable(true);
        messageInput.setFocusableInTouchMode(true);
        messageInput.requestFocus();
        if (inputManager != null) {
            inputManager.showSoftInput(messageInput, 0);
            // Set whenever the request is made, whether or not the keyboard actually appears.
            keyboardShown = true;
        }
    }

    public interface InputListener {
        void onSubmit(String text);

        void onCancel();

        void onOk(String text);
    }
}
