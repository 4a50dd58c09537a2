/*
 * Login screen that sends the trimmed account and password to LoginPresenter, by phone or by email
 * depending on emailMode, and shows the presenter's answers. The title's right text toggles the
 * mode, swapping which input is visible and what the text offers. onLoginComplete marks the main
 * page as requested and opens it through the router.
 */
package com.briritor.libperson.ui.me.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.locale.AppConfig;
import app.presenter.LoginPresenter;
import app.route.Router;
import app.util.AppUtil;
import app.util.FontUtils;
import app.util.StatusBarUtil;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

import view.LoginView;

/**
 * Login screen, by phone or by email with a password; emailMode records which account field is
 * visible. Results arrive from the presenter through the LoginView callbacks.
 */
public class LoginActivity extends BasePersonActivity implements LoginView {

    private TitleView titleView;
    private EditText phoneInput;
    private EditText emailInput;
    private EditText passwordInput;
    private TextView errorHint;
    private TextView loginErrorHint;
    private Button loginButton;
    /**
     * Starts false, matching the email label that initData puts on the right title text.
     */
    private boolean emailMode;

    private LoginPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        // The presenter is created with this view before the views are looked up; its callbacks
        // write to the hint views found just below.
        presenter = new LoginPresenter(this);
        titleView = findViewById(R.id.title_view);
        titleView.setTvTitle("");
        titleView.setTvRightVisible(View.VISIBLE);
        // The right title text names the mode a tap switches to, as on the register screen.
        titleView.setTvRightText(getString(R.string.login_email_title));
        phoneInput = findViewById(R.id.edt_phone);
        emailInput = findViewById(R.id.edt_email);
        passwordInput = findViewById(R.id.edt_password);
        errorHint = findViewById(R.id.tv_error_hint);
        loginErrorHint = findViewById(R.id.tv_login_error_hint);
        loginButton = findViewById(R.id.btn_login);
        // Applies the asset font to every view under the decor view, the inputs included.
        FontUtils.applyFontToTree(getAssets(), getWindow().getDecorView());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtil.setStatusBarLightMode(this);
    }

    @Override
    public void initListeners() {
        titleView.setTvRightListener(v -> toggleLoginMode(v));
        loginButton.setOnClickListener(v -> onLoginClick(v));
    }

    private void onLoginClick(View view) {
        // The password is read the same way in both modes; only the account field follows
        // emailMode.
        AppUtil.hideKeyboard(context);
        String password = passwordInput.getText().toString().trim();
        if (emailMode) {
            presenter.loginByEmail(emailInput.getText().toString().trim(), password);
        } else {
            presenter.loginByPhone(phoneInput.getText().toString().trim(), password);
        }
    }

    private void toggleLoginMode(View view) {
        AppUtil.hideKeyboard(context);
        emailMode = !emailMode;
        // With emailMode now true the label offers phone login, and it offers email login again
        // once emailMode is false.
        titleView.setTvRightText(getString(emailMode ? R.string.login_iphone_title : R.string.login_email_title));
        emailInput.setVisibility(emailMode ? View.VISIBLE : View.GONE);
        phoneInput.setVisibility(emailMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPhoneLoginResult(boolean success, String message) {
        // Both result callbacks show the presenter's message in errorHint whatever success is;
        // only setLoginErrorHint drives loginErrorHint.
        errorHint.setText(message);
    }

    @Override
    public void onEmailLoginResult(boolean success, String message) {
        errorHint.setText(message);
    }

    @Override
    public void setLoginErrorHint(boolean visible) {
        loginErrorHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoginComplete() {
        // Set before the main route opens, so the flag is already in place when that screen
        // starts.
        AppConfig.mainPageRequested = true;
        openActivity((Intent) Router.resolve(this, "activity://app.main"));
    }
}
