/*
 * Builds the phone sign-up form, a FrameLayout whose inflated layout, watchers and listeners feed
 * a RegisterPresenter and receive its RegisterView callbacks. Each edit updates one validity flag;
 * register is enabled only when phone, password, a 4-character code and the ticked agreement all
 * hold. Get-code follows phone validity except while a countdown reported through onCountdownTick
 * is running. Phone registration results reach the success listener or the error hint, and email
 * results are ignored.
 */
package com.briritor.libperson.ui.me.register;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.AccountValidator;
import app.util.AppUtil;

import com.briritor.host.ComonStaticURL;
import com.briritor.libperson.R;
import com.briritor.libperson.ui.web.UserProtocolWebViewActivity;

import app.presenter.RegisterPresenter;

import view.RegisterView;

public class PhoneRegisterView extends FrameLayout implements RegisterView {

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private TextView getCodeButton;
    private TextView errorHint;
    private Button registerButton;

    /**
     * One flag per condition, each starting false; register is enabled only when all four are
     * true.
     */
    private boolean phoneValid;
    private boolean passwordValid;
    private boolean codeValid;
    private boolean agreementChecked;
    /**
     * Cleared while a countdown runs, so a valid phone number cannot re-enable get-code until the
     * countdown finishes.
     */
    private boolean codeButtonEnabled = true;

    private RegisterPresenter presenter;
    private PhoneRegisterSuccessListener successListener;

    /**
     * Shared by the three inputs; it hides the keyboard on send, done or Enter.
     */
    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> onEditorAction(v, actionId, event);

    /**
     * Invoked by onRegisterSuccess and by a successful onPhoneRegisterResult.
     */
    public interface PhoneRegisterSuccessListener {
        void onSuccess();
    }

    /**
     * Holds one listener; a later call replaces it, and null stops notification.
     */
    public void setOnRegisterSuccessListener(PhoneRegisterSuccessListener listener) {
        this.successListener = listener;
    }

    /**
     * Both constructors finish in initViews, so code-built and XML-inflated views are wired alike.
     */
    public PhoneRegisterView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public PhoneRegisterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // This view is the presenter's RegisterView, so results come back through the callbacks
        // overridden below.
        presenter = new RegisterPresenter(this, context);

        // Inflating with this as root attaches the children here and returns this view, so the
        // findViewById calls search them.
        View root = View.inflate(context, R.layout.libperson_register_by_phone, this);

        phoneInput = root.findViewById(R.id.edt_phone);
        passwordInput = root.findViewById(R.id.edt_password);
        verifyCodeInput = root.findViewById(R.id.edt_verify_code);
        getCodeButton = root.findViewById(R.id.tv_get_verify_code);
        errorHint = root.findViewById(R.id.tv_error_hint);
        registerButton = root.findViewById(R.id.btn_register);

        // A separate watcher per field, each told apart by the view id of its input.
        phoneInput.addTextChangedListener(new PhoneInputWatcher(phoneInput));
        passwordInput.addTextChangedListener(new PhoneInputWatcher(passwordInput));
        verifyCodeInput.addTextChangedListener(new PhoneInputWatcher(verifyCodeInput));

        phoneInput.setOnEditorActionListener(editorActionListener);
        passwordInput.setOnEditorActionListener(editorActionListener);
        verifyCodeInput.setOnEditorActionListener(editorActionListener);

        CheckBox privacyCheckbox = root.findViewById(R.id.cb_privacy);
        privacyCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementChecked(buttonView, isChecked));

        root.findViewById(R.id.iv_show_password).setOnClickListener(v -> onTogglePassword(v));
        registerButton.setOnClickListener(v -> onRegisterClick(context, v));
        // Disabled until the phone watcher accepts a number.
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(v -> onGetCodeClick(v));

        TextView privacyText = root.findViewById(R.id.tv_privacy_policy);
        // Needed for the ClickableSpans to react to taps rather than only show their color.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(buildAgreementText(context));
    }

    private void onAgreementChecked(CompoundButton buttonView, boolean isChecked) {
        agreementChecked = isChecked;
        // Re-evaluates register on every change, so unticking disables it immediately.
        updateRegisterButton();
    }

    private void onTogglePassword(View view) {
        // The icon's selected state stores the mode: selected shows plain text, unselected masks
        // the password.
        boolean selected = !view.isSelected();
        view.setSelected(selected);
        if (selected) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Trimmed values are sent, and the watcher checks the trimmed password length. Arguments go
     * as phone, code, password, an order unlike the email form's call.
     */
    private void onRegisterClick(Context context, View view) {
        AppUtil.hideKeyboard(context);
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String code = verifyCodeInput.getText().toString().trim();
        // The trimmed values go out with the code before the password.
        presenter.registerByPhone(phone, code, password);
    }

    private void onGetCodeClick(View view) {
        // Trimmed the same way as in the watcher that enabled the button.
        String phone = phoneInput.getText().toString().trim();
        // account type 0: phone
        presenter.getVerifyCode(phone, 0);
    }

    /**
     * Returning false lets the default editor action still run after the keyboard is hidden.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
            AppUtil.hideKeyboard(getContext());
        }
        return false;
    }

    /**
     * The input passed in decides which flag afterTextChanged updates.
     */
    private class PhoneInputWatcher implements TextWatcher {
        private final EditText input;

        public PhoneInputWatcher(EditText input) {
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (input.getId() == R.id.edt_phone) {
                phoneValid = AccountValidator.isValidPhone(s.toString().trim());
                // A phone number that fails the check also disables get-code, unless the countdown
                // already holds it off.
                updateCodeButton(phoneValid);
                updateRegisterButton();
            } else if (input.getId() == R.id.edt_password) {
                // 8 to 16 trimmed characters inclusive, as sent.
                passwordValid = s.toString().trim().length() >= 8 && s.toString().trim().length() <= 16;
                updateRegisterButton();
            } else if (input.getId() == R.id.edt_verify_code) {
                // Exactly 4 untrimmed characters: "123" or "12345" disables register, and a space
                // counts as a character.
                codeValid = s.length() == 4;
                updateRegisterButton();
            }
            // Every edit clears the hint text but keeps its visibility unchanged.
            errorHint.setText("");
        }
    }

    private void updateCodeButton(boolean enabled) {
        // While the countdown flag is cleared the button stays off, e.g. a valid number typed with
        // 20s left does not enable it.
        if (!codeButtonEnabled) {
            getCodeButton.setEnabled(false);
            return;
        }
        getCodeButton.setEnabled(enabled);
    }

    private void updateRegisterButton() {
        // All four must hold; a valid number, 12-character password and 4-character code without
        // the ticked box still leave register disabled.
        registerButton.setEnabled(passwordValid && phoneValid && codeValid && agreementChecked);
    }

    @Override
    public void onRegisterSuccess() {
        if (successListener != null) {
            successListener.onSuccess();
        }
    }

    @Override
    public void onCountdownTick(boolean finished, int remainingSeconds) {
        // When finished, the flag and the normal label come back; otherwise the label is the
        // remaining count, e.g. 15 shows "15s", and the cleared flag blocks the phone watcher.
        if (finished) {
            codeButtonEnabled = true;
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.login_btn_verification);
        } else {
            codeButtonEnabled = false;
            getCodeButton.setEnabled(false);
            getCodeButton.setText(remainingSeconds + "s");
        }
    }

    @Override
    public void onPhoneRegisterResult(boolean success, String message) {
        if (success) {
            if (successListener != null) {
                successListener.onSuccess();
            }
        } else if (message != null) {
            errorHint.setVisibility(View.VISIBLE);
            errorHint.setText(message);
        }
    }

    @Override
    public void onEmailRegisterResult(boolean success, String message) {
    }

    @Override
    public void onCodeSent(boolean success, String message) {
        // Success disables get-code and clears the hint; a finished countdown tick re-enables it.
        if (success) {
            getCodeButton.setEnabled(false);
            errorHint.setText("");
        } else {
            errorHint.setVisibility(View.VISIBLE);
            errorHint.setText(message);
        }
    }

    /**
     * Five parts are joined; parts 1, 3 and 5 are tinted, parts 2 and 4 are links, each span
     * placed by running sums of lengths. With lengths 2, 6, 1, 4 and 3 the text has 16 characters,
     * tints cover 0-2, 8-9 and 13-16, and links cover 2-8 and 9-13. Part 5 is the phone variant of
     * the closing string.
     */
    private SpannableString buildAgreementText(Context context) {
        String part1 = context.getString(R.string.register_select_service1);
        String part2 = context.getString(R.string.register_select_service2);
        String part3 = context.getString(R.string.register_select_service3);
        String part4 = context.getString(R.string.register_select_service4);
        String part5 = context.getString(R.string.register_select_service5);
        SpannableString spannable = new SpannableString(part1 + part2 + part3 + part4 + part5);
        // A color resource id, resolved to a color value by each getColor call.
        int agreementColor = R.color.register_agreement;
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColor)), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColor)), part1.length() + part2.length(), part1.length() + part2.length() + part3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColor)), part1.length() + part2.length() + part3.length() + part4.length(), part1.length() + part2.length() + part3.length() + part4.length() + part5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the link color and underline that the super call applied.
                ds.setColor(getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The second part opens the policy page titled as the user agreement.
                openAgreement(ComonStaticURL.getPolicyUrl(), context.getString(R.string.person_setting_user_agreement));
            }
        }, part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The fourth part opens the privacy page with the privacy title.
                openAgreement(ComonStaticURL.getPrivacyUrl(), context.getString(R.string.person_setting_user_privacy));
            }
        }, part1.length() + part2.length() + part3.length(), part1.length() + part2.length() + part3.length() + part4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Sends url and title to the web view activity as the web_url and web_title extras; it is
     * public, so outside callers can use it too.
     */
    public void openAgreement(String url, String title) {
        Intent intent = new Intent(getContext(), UserProtocolWebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        getContext().startActivity(intent);
    }
}
