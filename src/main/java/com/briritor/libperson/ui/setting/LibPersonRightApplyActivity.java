/*
 * Collects an email address for a user-rights request and sends it through an email-verification
 * presenter. A text watcher re-validates the trimmed input after every edit and enables the send
 * button only while it passes. A click shows a loading indicator and hands the email, the saved
 * language's country and the lowercased channel name to the presenter. The presenter answers
 * through the EmailView callbacks, which show the message and close the indicator. findViews
 * creates the presenter, so initData must run before any click.
 */
package com.briritor.libperson.ui.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.locale.AppConfig;
import app.presenter.EmailVerifyPresenter;
import app.util.AccountValidator;
import app.util.FontUtils;
import app.util.LocaleUtils;
import app.util.StatusBarUtil;
import app.util.ToastUtil;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;
import com.briritor.widget.NetworkLoadManage;

import view.EmailView;

public class LibPersonRightApplyActivity extends BasePersonActivity implements EmailView {

    private EditText emailInput;
    private Button applyButton;
    /**
     * Built in findViews with this activity passed as both arguments, so its results come back
     * through showEmailError and showEmailSent.
     */
    private EmailVerifyPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.libperson_activity_right_apply;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }

    @Override
    public void initData() {
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Runs after each change, so deleting text or adding a character can disable the
            // button again. Surrounding spaces are trimmed before validation.
            @Override
            public void afterTextChanged(Editable editable) {
                if (AccountValidator.isValid(emailInput.getText().toString().trim())) {
                    setApplyEnabled(true);
                } else {
                    setApplyEnabled(false);
                }
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator stays up until one of the EmailView callbacks dismisses it.
                NetworkLoadManage.show(LibPersonRightApplyActivity.this);
               // Sends the same trimmed text that enabled the button.
               presenter.sendEmailVerification(emailInput.getText().toString().trim(), LocaleUtils.getSavedLanguage().getInternalCoutry(), AppConfig.appChannel.name().toLowerCase());
            }
        });
    }


    private void findViews() {
        presenter  = new EmailVerifyPresenter(this, this);
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_user_right));
        TextView tvInfoLabel =  findViewById(R.id.libperson_tv_apply_hint);
        FontUtils.applyFont(getAssets(), tvInfoLabel);
        emailInput = findViewById(R.id.libperson_et_email);
        applyButton = findViewById(R.id.libperson_btn_apply_send);
        // The field starts empty, so the button stays disabled until the first edit that passes
        // validation.
        setApplyEnabled(false);
    }

    /**
     * Every enable or disable of the send button goes through here, from both setup and the text
     * watcher.
     */
    private void setApplyEnabled(boolean enabled) {
        if(enabled){
            applyButton.setEnabled(true);
        }else{
            applyButton.setEnabled(false);
        }
    }

    /**
     * Both callbacks, the error and the sent hint, show the message as a long toast and close the
     * loading indicator opened on click.
     */
    @Override
    public void showEmailError(String message) {
        ToastUtil.showToast(LibPersonRightApplyActivity.this,message, Toast.LENGTH_LONG);
        NetworkLoadManage.dismiss();
    }

    @Override
    public void showEmailSent(String message) {
        ToastUtil.showToast(LibPersonRightApplyActivity.this,message, Toast.LENGTH_LONG);
        NetworkLoadManage.dismiss();
    }
}
