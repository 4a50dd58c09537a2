/*
 * Lets the user change either the device or the email bound to an existing insurance, which is
 * described by the InsuranceInfo in the "insurance_info_key" extra. The static
 * InsurancePresenter.enabled flag, set on the info screen, selects the mode. When it is true the
 * second field takes a new device serial; when it is false the second field takes a new email. The
 * flag also picks the title, the hints and the presenter call. The first field proves ownership by
 * matching the stored email or drone serial. A successful update returns refreshed info and opens
 * InsuranceInfoActivity; Back and the title icon open it too.
 */
package com.briritor.libperson.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.presenter.InsurancePresenter;
import app.util.FontUtils;
import app.util.StatusBarUtil;
import view.InsuranceCallback;

import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.libperson.widget.TitleView;

/**
 * 会员中心-保险激活数据更新
 */
public class InsuranceBoundUpdateActivity extends BasePersonActivity {

    /**
     * This starts as the extra passed in and is replaced by the info returned after a successful
     * update, so leaving the screen by any route shows the newest data held.
     */
    private InsuranceInfo insuranceInfo;

    private TitleView titleView;
    private TextView emailErrorLabel;
    private TextView snErrorLabel;
    private EditText snEdit;
    private EditText newEdit;
    private Button submitButton;
    private boolean submitEnabled;
    private PercentLinearLayout snErrorContainer;
    private PercentLinearLayout emailErrorContainer;
    private ImageButton snDeleteButton;
    private ImageButton newDeleteButton;
    private TextView hintTwoLabel;

    private InsuranceCallback insuranceBindListener = new InsuranceCallback() {

        @Override
        public void showInsuranceInfo(InsuranceInfo info) {
            // The returned info is stored before navigating because navigateToInfo reads the field
            // rather than taking an argument. Null results are ignored.
            if (info != null) {
                insuranceInfo = info;
                navigateToInfo();
            }
        }

        @Override
        public void showInsuranceError(String errorMessage) {
            // In both modes, update errors are shown under the second field's error area.
            emailErrorContainer.setVisibility(View.VISIBLE);
            emailErrorLabel.setText(errorMessage);
        }
    };

    private void setupViews() {
        insuranceInfo = (InsuranceInfo) getIntent().getSerializableExtra("insurance_info_key");

        titleView = findViewById(R.id.title_view);

        // The flag is read during initViews, so it must already be set when this activity is
        // created. It is a static field shared with the presenter class and the info screen.
        if (InsurancePresenter.enabled) {
            titleView.setTvTitle(getResources().getString(R.string.libperson_insurance_bound_update_title));
        } else {
            titleView.setTvTitle(getResources().getString(R.string.libperson_insurance_bound_update_title2));
        }

        TextView insuranceCodeTitleLabel = findViewById(R.id.insurance_code_title_label);
        // insuranceInfo is dereferenced here without a check, so launching this screen without the
        // extra fails at this point.
        insuranceCodeTitleLabel.setText(getString(R.string.libperson_insurance_cede, insuranceInfo.getInsuranceSn()));

        TextView hintOneLabel = findViewById(R.id.bound_update_hint_one_label);
        hintTwoLabel = findViewById(R.id.bound_update_hint_two_label);

        snEdit = findViewById(R.id.sn_edit_label);
        newEdit = findViewById(R.id.new_edit_label);
        emailErrorLabel = findViewById(R.id.email_error_label);
        snErrorLabel = findViewById(R.id.sn_error_label);
        submitButton = findViewById(R.id.submit_button);

        snErrorContainer = findViewById(R.id.sn_error_container);
        emailErrorContainer = findViewById(R.id.email_error_container);
        snDeleteButton = findViewById(R.id.sn_delete_button);
        newDeleteButton = findViewById(R.id.new_delete_button);

        FontUtils.applyFont(getAssets(), titleView, insuranceCodeTitleLabel, hintOneLabel, hintTwoLabel, snEdit, newEdit, emailErrorLabel, snErrorLabel, submitButton);
    }

    /**
     * The hint gets an 11dp size across its whole text (the true argument selects dip units), so
     * the hint stays small whatever size the typed text uses. The spanned text is copied into an
     * immutable SpannedString before it is set.
     */
    private void setHintText(EditText editText, String text) {
        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString span = new SpannedString(ss);
        editText.setHint(span);
    }

    private void navigateToInfo() {
        // Finishing after the start makes the info and update screens replace each other instead
        // of stacking up on the back stack.
        Intent intent = new Intent(this, InsuranceInfoActivity.class);
        intent.putExtra("insurance_info_key", insuranceInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void initListeners() {
        final InsurancePresenter presenter = new InsurancePresenter();
        // Only the info callback is registered; this screen has no activation-result handler.
        presenter.setInfoCallback(insuranceBindListener);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (insuranceInfo == null) {
                    return;
                }
                String sn = snEdit.getText().toString().trim();
                // The presenter is given the base context rather than the activity itself.
                Context context = InsuranceBoundUpdateActivity.this.getBaseContext();
                // Verification passes when the first field equals the stored email and is also a
                // valid email, or when it equals the stored drone serial exactly. For example,
                // typing the stored serial passes even though it is not an email.
                if ((presenter.isValidEmail(sn) && sn.equals(insuranceInfo.getEmail()))
                        || sn.equals(insuranceInfo.getDroneSn())) {
                    String newSn = newEdit.getText().toString().trim();
                    // Device mode sends the second field as the new serial without any format
                    // check. Email mode sends it only when it is a valid email.
                    if (InsurancePresenter.enabled) {
                        presenter.updateInsuranceDevice(context, newSn, insuranceInfo.getInsuranceSn());
                    } else if (presenter.isValidEmail(newSn)) {
                        presenter.updateInsuranceEmail(context, insuranceInfo.getDroneSn(), insuranceInfo.getInsuranceSn(), newSn);
                    }
                } else {
                    // The wording of this error comes from the same string resource in both modes.
                    snErrorContainer.setVisibility(View.VISIBLE);
                    snErrorLabel.setText(getString(R.string.libperson_insurance_bound_update_hint_1));
                }

                // This check runs after the verification above and independently of it. In email
                // mode an invalid new value therefore shows its error even when verification also
                // failed, and both errors appear at once. Device mode never shows it.
                String newSn = newEdit.getText().toString().trim();
                if (!presenter.isValidEmail(newSn) && !InsurancePresenter.enabled) {
                    emailErrorContainer.setVisibility(View.VISIBLE);
                    emailErrorLabel.setText(getString(R.string.libperson_insurance_error_8));
                }
            }
        });

        newEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This works the same way as the first-field watcher: it hides the second field's
                // error and enables submit only while both trimmed fields are non-empty. It also
                // ties the delete button to the raw text length.
                emailErrorContainer.setVisibility(View.GONE);
                // change btn status
                String sn = snEdit.getText().toString().trim();
                String email = s.toString().trim();
                submitEnabled = (sn.length() > 0 && email.length() > 0);
                submitButton.setEnabled(submitEnabled);

                if (s.toString().length() > 0) {
                    newDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    newDeleteButton.setVisibility(View.GONE);
                    emailErrorContainer.setVisibility(View.GONE);
                }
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
                // Editing the verification field hides its mismatch error, and the submit state is
                // recomputed from both fields.
                snErrorContainer.setVisibility(View.GONE);
                // change btn status
                String email = newEdit.getText().toString().trim();
                String sn = s.toString().trim();
                submitEnabled = (email.length() > 0 && sn.length() > 0);
                submitButton.setEnabled(submitEnabled);

                if (s.toString().length() > 0) {
                    snDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    snDeleteButton.setVisibility(View.GONE);
                    snErrorContainer.setVisibility(View.GONE);

                }
            }
        });

        snDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snEdit.setText("");
            }
        });

        newDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newEdit.setText("");
            }
        });

        // The title's back icon behaves like the Back key: both reopen the info screen with the
        // current insuranceInfo instead of only closing this one.
        titleView.setIvLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToInfo();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_bound_update;
    }

    @Override
    public void initViews() {
        setupViews();
        // The hints are set after setupViews because they need hintTwoLabel and newEdit to be
        // bound. The mode flag chooses the wording for the second field.
        if (InsurancePresenter.enabled) {
            hintTwoLabel.setText(getString(R.string.libperson_insurance_bound_update_hint_two));
            setHintText(newEdit, getString(R.string.libperson_insurance_input_hint_2));
        } else {
            hintTwoLabel.setText(getString(R.string.libperson_insurance_bound_update_hint_three));
            setHintText(newEdit, getString(R.string.libperson_insurance_input_hint_3));
        }
        setHintText(snEdit, getString(R.string.libperson_insurance_input_hint_1));
    }

    @Override
    public void onBackPressed() {
        // The default finish is replaced, so leaving always starts a new info screen, with the
        // refreshed info if an update succeeded.
        navigateToInfo();
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }
}
