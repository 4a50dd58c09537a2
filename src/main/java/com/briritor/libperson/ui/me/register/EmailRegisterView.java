/*
 * Builds the phone sign-up form as a FrameLayout. It inflates its layout into itself, wires
 * watchers and listeners, and hands user actions to a RegisterPresenter, whose results come back
 * through the RegisterView callbacks. Each text edit recomputes one validity flag, and register is
 * enabled only while email, password, code and the agreement checkbox all pass. The get-code
 * button follows email validity but is held disabled while a countdown reported through
 * onCountdownTick runs. Success goes to the listener set by setOnRegisterSuccessListener, and
 * failures are shown in the error hint.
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

public class EmailRegisterView extends FrameLayout implements RegisterView {

    private EditText emailInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private TextView getCodeButton;
    private TextView errorHint;
    private Button registerButton;

    /**
     * One flag per condition, each starting false; updateRegisterButton enables register only when
     * all four are true.
     */
    private boolean emailValid;
    private boolean passwordValid;
    private boolean codeValid;
    private boolean agreementChecked;
    /**
     * False while a code countdown is running; updateCodeButton then keeps get-code disabled
     * whatever the email's validity.
     */
    private boolean codeButtonEnabled = true;

    private RegisterPresenter presenter;
    private EmailRegisterSuccessListener successListener;

    /**
     * One listener shared by all three inputs; it hides the keyboard on send, done or Enter.
     */
    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> onEditorAction(v, actionId, event);

    /**
     * Called from both onRegisterSuccess and onEmailRegisterResult when the result is a success.
     */
    public interface EmailRegisterSuccessListener {
        void onSuccess();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns
     * notification off.
     */
    public void setOnRegisterSuccessListener(EmailRegisterSuccessListener listener) {
        this.successListener = listener;
    }

    /**
     * Both constructors end in initViews, so a view built in code or inflated from XML is wired
     * the same way.
     */
    public EmailRegisterView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public EmailRegisterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The presenter gets this view as its RegisterView, so its results arrive through the
        // overridden callbacks below.
        presenter = new RegisterPresenter(this, context);

        // Passing this as root attaches the layout to this FrameLayout and returns this view, so
        // the lookups below search the inflated children.
        View root = View.inflate(context, R.layout.libperson_register_by_email, this);

        emailInput = root.findViewById(R.id.edt_email);
        passwordInput = root.findViewById(R.id.edt_password);
        verifyCodeInput = root.findViewById(R.id.edt_verify_code);
        getCodeButton = root.findViewById(R.id.tv_get_verify_code);
        errorHint = root.findViewById(R.id.tv_error_hint);
        registerButton = root.findViewById(R.id.btn_register);

        // Each input gets its own watcher instance, and the watcher tells the fields apart by view
        // id.
        emailInput.addTextChangedListener(new EmailInputWatcher(emailInput));
        passwordInput.addTextChangedListener(new EmailInputWatcher(passwordInput));
        verifyCodeInput.addTextChangedListener(new EmailInputWatcher(verifyCodeInput));

        emailInput.setOnEditorActionListener(editorActionListener);
        passwordInput.setOnEditorActionListener(editorActionListener);
        verifyCodeInput.setOnEditorActionListener(editorActionListener);

        CheckBox privacyCheckbox = root.findViewById(R.id.cb_privacy);
        privacyCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementChecked(buttonView, isChecked));

        root.findViewById(R.id.iv_show_password).setOnClickListener(v -> onTogglePassword(v));
        registerButton.setOnClickListener(v -> onRegisterClick(context, v));
        // Get-code starts disabled; the email watcher enables it once the address passes the
        // check.
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(v -> onGetCodeClick(v));

        TextView privacyText = root.findViewById(R.id.tv_privacy_policy);
        // LinkMovementMethod lets the ClickableSpans in the agreement text receive taps; without
        // it the links would only be colored.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(buildAgreementText(context));
    }

    private void onAgreementChecked(CompoundButton buttonView, boolean isChecked) {
        // Every change re-evaluates register, so unticking the box disables it at once.
        agreementChecked = isChecked;
        updateRegisterButton();
    }

    private void onTogglePassword(View view) {
        // The icon's selected state is the only record of the mode: selected shows the password as
        // plain text, unselected masks it.
        boolean selected = !view.isSelected();
        view.setSelected(selected);
        if (selected) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Values are trimmed here, as the login screen trims the password; the watcher measures the
     * trimmed password too.
     */
    private void onRegisterClick(Context context, View view) {
        AppUtil.hideKeyboard(context);
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String code = verifyCodeInput.getText().toString().trim();
        // The same trimmed password is passed as both the second and the third argument.
        presenter.registerByEmail(email, password, password, code);
    }

    private void onGetCodeClick(View view) {
        // The trimmed address is the same form the email watcher validated.
        String email = emailInput.getText().toString().trim();
        // account type 1: email
        presenter.getVerifyCode(email, 1);
    }

    /**
     * Returning false leaves the action unconsumed, so the framework's default handling still runs
     * after the keyboard is hidden.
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
     * The input it was built for decides which flag afterTextChanged updates.
     */
    private class EmailInputWatcher implements TextWatcher {
        private final EditText input;

        public EmailInputWatcher(EditText input) {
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
            if (input.getId() == R.id.edt_email) {
                // Email validity also drives get-code, so a code is requested only for an address
                // that passed the check.
                emailValid = AccountValidator.isValidEmail(s.toString().trim());
                updateCodeButton(emailValid);
                updateRegisterButton();
            } else if (input.getId() == R.id.edt_password) {
                // Counts the trimmed characters, as sent. The range is 8 to 16 inclusive, so 7 or
                // 17 disables register.
                passwordValid = s.toString().trim().length() >= 8 && s.toString().trim().length() <= 16;
                updateRegisterButton();
            } else if (input.getId() == R.id.edt_verify_code) {
                // The code is measured untrimmed at exactly 6 characters, so 5 or 7 disables
                // register and spaces count toward the length.
                codeValid = s.length() == 6;
                updateRegisterButton();
            }
            // Any edit to any of the three fields clears the error text; its visibility is left as
            // it was.
            errorHint.setText("");
        }
    }

    private void updateCodeButton(boolean enabled) {
        // During a countdown the button stays disabled even when a valid email is typed, e.g.
        // editing the address with 30s left keeps it off.
        if (!codeButtonEnabled) {
            getCodeButton.setEnabled(false);
            return;
        }
        getCodeButton.setEnabled(enabled);
    }

    private void updateRegisterButton() {
        // All four must hold; a valid email, a 10-character password and a 6-character code with
        // the box unticked still leave register disabled.
        registerButton.setEnabled(passwordValid && emailValid && codeValid && agreementChecked);
    }

    @Override
    public void onRegisterSuccess() {
        if (successListener != null) {
            successListener.onSuccess();
        }
    }

    @Override
    public void onCountdownTick(boolean finished, int remainingSeconds) {
        // Finished restores the flag and the normal label; otherwise the label shows the seconds
        // left, e.g. 42 becomes "42s", and the cleared flag stops the email watcher from
        // re-enabling the button.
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
    }

    @Override
    public void onEmailRegisterResult(boolean success, String message) {
        // On failure a null message leaves the hint untouched; otherwise the hint is made visible
        // and filled.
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
    public void onCodeSent(boolean success, String message) {
        // On success the button is disabled and the hint cleared; onCountdownTick with finished is
        // what turns the button back on.
        if (success) {
            getCodeButton.setEnabled(false);
            errorHint.setText("");
        } else {
            errorHint.setVisibility(View.VISIBLE);
            errorHint.setText(message);
        }
    }

    /**
     * Joins five string parts: parts 1, 3 and 5 get the agreement color, parts 2 and 4 become
     * links. Offsets are running sums of lengths; with lengths 3, 4, 2, 5 and 1 the text is 15
     * long, colors cover 0-3, 7-9 and 14-15, and links cover 3-7 and 9-14. The last part uses the
     * email-specific string.
     */
    private SpannableString buildAgreementText(Context context) {
        String part1 = context.getString(R.string.register_select_service1);
        String part2 = context.getString(R.string.register_select_service2);
        String part3 = context.getString(R.string.register_select_service3);
        String part4 = context.getString(R.string.register_select_service4);
        String part5 = context.getString(R.string.register_select_service_email5);
        SpannableString spannable = new SpannableString(part1 + part2 + part3 + part4 + part5);
        // A resource id, turned into a color value by getColor inside each span.
        int agreementColor = R.color.register_agreement;
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColor)), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColor)), part1.length() + part2.length(), part1.length() + part2.length() + part3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColor)), part1.length() + part2.length() + part3.length() + part4.length(), part1.length() + part2.length() + part3.length() + part4.length() + part5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The link color and the removed underline override what the super call set.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Part 2 opens the policy URL under the user agreement title.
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
                // Part 4 opens the privacy URL under the privacy title.
                openAgreement(ComonStaticURL.getPrivacyUrl(), context.getString(R.string.person_setting_user_privacy));
            }
        }, part1.length() + part2.length() + part3.length(), part1.length() + part2.length() + part3.length() + part4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Starts the web view activity with the page and title in the web_url and web_title extras;
     * being public, it can also be called from outside.
     */
    public void openAgreement(String url, String title) {
        Intent intent = new Intent(getContext(), UserProtocolWebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        getContext().startActivity(intent);
    }
}
