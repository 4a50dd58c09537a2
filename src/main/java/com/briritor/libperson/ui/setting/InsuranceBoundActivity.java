/*
 * Activates the insurance code passed in the launching Intent under "insurance_code_key" by
 * pairing it with a device serial number and an email. initViews binds the views and must run
 * before initListeners, which dereferences them and creates the InsurancePresenter. The submit
 * click checks the email locally, then sends serial, code and email to the presenter. The
 * presenter answers through two callbacks: one shows a serial error when activation fails, and the
 * other either opens InsuranceInfoActivity with the returned info or shows an email error. Text
 * watchers keep submit enabled only while both trimmed fields are non-empty, and they clear stale
 * errors on every edit.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.presenter.InsurancePresenter;
import app.util.FontUtils;
import app.util.StatusBarUtil;
import view.InsuranceCallback;
import view.InsuranceView;

import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.libperson.widget.TitleView;

/**
 * 会员中心-保险激活
 */
public class InsuranceBoundActivity extends BasePersonActivity {

    private TextView emailErrorLabel;
    private TextView snErrorLabel;
    private EditText snEdit;
    private EditText emailEdit;
    private Button submitButton;
    private String insuranceCode;
    private boolean submitEnabled;
    private PercentLinearLayout snErrorContainer;
    private PercentLinearLayout emailErrorContainer;
    private ImageButton snDeleteButton;
    private ImageButton emailDeleteButton;

    /**
     * Receives the activation result. On failure the presenter's message is shown under the serial
     * field. A success result changes nothing here; moving on is left to showInsuranceInfo.
     */
    private InsuranceView insuranceCheckListener = new InsuranceView() {
        @Override
        public void onActivateResult(boolean isSuccess, String message) {
            if (!isSuccess) {
                snErrorContainer.setVisibility(View.VISIBLE);
                snErrorLabel.setText(message);
            }
        }
    };

    /**
     * Receives the bound insurance details or an error message from the presenter.
     */
    private InsuranceCallback insuranceBindListener = new InsuranceCallback() {

        @Override
        public void showInsuranceInfo(InsuranceInfo info) {
            // A null info is ignored. Otherwise the info screen is opened with the info as the
            // "insurance_info_key" extra, and this activity finishes so Back does not return to
            // the filled-in form.
            if (info != null) {
                Intent intent = new Intent(InsuranceBoundActivity.this, InsuranceInfoActivity.class);
                intent.putExtra("insurance_info_key", info);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void showInsuranceError(String errorMessage) {
            // Errors from this path are always shown under the email field, whichever input they
            // concern.
            emailErrorContainer.setVisibility(View.VISIBLE);
            emailErrorLabel.setText(errorMessage);
        }
    };

    private void setupViews() {
        // This is null if the launcher omitted the extra. The value is shown in the heading and
        // passed to activateInsurance unchanged.
        insuranceCode = getIntent().getStringExtra("insurance_code_key");

        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_insurance));

        TextView insuranceCodeTitleLabel = findViewById(R.id.insurance_code_title_label);
        insuranceCodeTitleLabel.setText(getString(R.string.libperson_insurance_cede, insuranceCode));

        snEdit = findViewById(R.id.sn_edit_label);
        emailEdit = findViewById(R.id.email_edit_label);
        emailErrorLabel = findViewById(R.id.email_error_label);
        snErrorLabel = findViewById(R.id.sn_error_label);
        submitButton = findViewById(R.id.submit_button);

        snErrorContainer = findViewById(R.id.sn_error_container);
        emailErrorContainer = findViewById(R.id.email_error_container);
        snDeleteButton = findViewById(R.id.sn_delete_button);
        emailDeleteButton = findViewById(R.id.email_delete_button);

        // The custom typeface is applied only to these views; the error containers and delete
        // buttons are not included.
        FontUtils.applyFont(getAssets(), titleView, insuranceCodeTitleLabel, snEdit, emailEdit, emailErrorLabel, snErrorLabel, submitButton);
    }

    @Override
    public void initListeners() {
        // Both callbacks are set before any click can reach the presenter, because the click
        // handler below may cause either of them to fire.
        final InsurancePresenter presenter = new InsurancePresenter();
        presenter.setResultCallback(insuranceCheckListener);
        presenter.setInfoCallback(insuranceBindListener);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sn = snEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();

                // Only the email is validated here. The serial is sent trimmed but otherwise as
                // typed, and problems with it come back through onActivateResult.
                if (!presenter.isValidEmail(email)) {
                    emailErrorContainer.setVisibility(View.VISIBLE);
                    emailErrorLabel.setText(getString(R.string.libperson_insurance_error_8));
                    return;
                }

                presenter.activateInsurance(InsuranceBoundActivity.this, sn, insuranceCode, email);
            }
        });


        snEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the previous serial error, so a message never stays next to text
                // it no longer describes.
                snErrorContainer.setVisibility(View.GONE);
                // change btn status
                String email = emailEdit.getText().toString().trim();
                String sn = s.toString().trim();
                // Submit needs both fields to be non-empty after trimming. For example, a field
                // holding only "  " keeps the button disabled.
                submitEnabled = (email.length() > 0 && sn.length() > 0);
                submitButton.setEnabled(submitEnabled);

                // The delete button follows the raw, untrimmed length, so whitespace-only input
                // still shows it even though submit stays disabled.
                if (s.toString().length() > 0) {
                    snDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    snDeleteButton.setVisibility(View.GONE);
                    snErrorContainer.setVisibility(View.GONE);

                }
            }
        });

        // This watcher mirrors the serial watcher with the roles swapped: it hides the email
        // error, recomputes the enabled state from both trimmed fields, and toggles the email
        // delete button.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                emailErrorContainer.setVisibility(View.GONE);
                // change btn status
                String sn = snEdit.getText().toString().trim();
                String email = s.toString().trim();
                submitEnabled = (sn.length() > 0 && email.length() > 0);
                submitButton.setEnabled(submitEnabled);

                if (s.toString().length() > 0) {
                    emailDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    emailDeleteButton.setVisibility(View.GONE);
                    emailErrorContainer.setVisibility(View.GONE);
                }
            }
        });

        snDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button and the serial
                // error and disables submit.
                snEdit.setText("");
            }
        });

        emailDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the serial delete button, this goes through the watcher, so submit is
                // disabled as soon as the email field is empty.
                emailEdit.setText("");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_bound;
    }

    @Override
    public void initViews() {
        setupViews();
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }
}
