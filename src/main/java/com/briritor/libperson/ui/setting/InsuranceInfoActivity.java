/*
 * Shows one insurance from the InsuranceInfo passed under "insurance_info_key": its code, validity
 * date, retained count, and the bound device serial and email, both partly masked with asterisks.
 * Two update rows open InsuranceBoundUpdateActivity and set the static InsurancePresenter.enabled
 * flag to choose device mode (true) or email mode (false). When the retained count is the string
 * "0", both rows are disabled and their icons are hidden. initViews must read the extra before
 * setupViews runs, because every label depends on it.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.presenter.InsurancePresenter;
import app.util.CalendarUtil;
import app.util.FontUtils;
import app.util.StatusBarUtil;

import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.libperson.widget.TitleView;

/**
 * 会员中心-保险信息
 */
public class InsuranceInfoActivity extends BasePersonActivity {

    private InsuranceInfo insuranceInfo;
    private PercentRelativeLayout deviceUpdateButton;
    private PercentRelativeLayout emailUpdateButton;
    private ImageView deviceUpdateIcon;
    private ImageView emailUpdateIcon;

    private void setupViews() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_insurance_info_title));

        TextView insuranceTitleLabel = findViewById(R.id.insurance_title_label);
        TextView insuranceCodeLabel = findViewById(R.id.insurance_code_label);
        insuranceCodeLabel.setText(insuranceInfo.getInsuranceSn());

        TextView validityTitleLabel = findViewById(R.id.validity_title_label);
        TextView validityLabel = findViewById(R.id.validity_label);
        // The retained time is formatted as a date only, with the pattern given here.
        validityLabel.setText(CalendarUtil.formatDate(insuranceInfo.getRetainedTime(), "yyyy-MM-dd"));

        TextView boundNumberTitleLabel = findViewById(R.id.bound_number_title_label);
        TextView boundNumberLabel = findViewById(R.id.bound_number_label);
        // The count is a String, which is why initViews compares it with the literal "0".
        boundNumberLabel.setText(insuranceInfo.getRetainedCount());

        TextView boundDeviceTitleLabel = findViewById(R.id.bound_device_title_label);
        TextView boundDeviceLabel = findViewById(R.id.bound_device_label);
        if (insuranceInfo.getDroneSn() != null) {
            // The serial keeps its first three and last two characters. For example, an
            // 8-character serial masks positions 3 to 5, giving three characters, three asterisks
            // and two characters. A 5-character serial has start equal to end, so nothing is
            // masked.
            boundDeviceLabel.setText(maskText(insuranceInfo.getDroneSn(), 3, insuranceInfo.getDroneSn().length() - 2, 100));
        }
        deviceUpdateButton = findViewById(R.id.device_update_button);
        deviceUpdateIcon = findViewById(R.id.device_update_icon);

        TextView boundEmailTitleLabel = findViewById(R.id.bound_email_title_label);
        TextView boundEmailLabel = findViewById(R.id.bound_email_label);
        // The email keeps its first character and everything from '@' onward, with at most four
        // asterisks between them. An email without '@' leaves the label unset.
        if (insuranceInfo.getEmail().contains("@")) {
            int index = insuranceInfo.getEmail().indexOf("@");
            boundEmailLabel.setText(maskText(insuranceInfo.getEmail(), 1, index, 4));
        }
        emailUpdateButton = findViewById(R.id.email_update_button);
        emailUpdateIcon = findViewById(R.id.email_update_icon);

        FontUtils.applyFont(getAssets(), titleView, insuranceCodeLabel, insuranceTitleLabel, validityTitleLabel, validityLabel,
                boundNumberTitleLabel, boundNumberLabel, boundDeviceTitleLabel, boundDeviceLabel, boundEmailTitleLabel, boundEmailLabel);
    }

    /**
     * Replaces str[start, end) with one asterisk per replaced character, capped at length, so the
     * result can be shorter than the input. Strings under five characters come back unchanged. For
     * example, a 9-character part before '@' has 8 characters from index 1, and they become only 4
     * asterisks.
     */
    private String maskText(String str, int start, int end, int length) {
        if (str.length() < 5) {
            return str;
        }
        StringBuilder stringBuilder = new StringBuilder(str);
        StringBuilder asterisk = new StringBuilder();
        String temp = str.substring(start, end);
        for (int i = 0; i < temp.length(); ++i) {
            if (asterisk.length() < length)
                asterisk.append("*");
        }
        stringBuilder.replace(start, end, asterisk.toString());
        return stringBuilder.toString();
    }

    private void navigateToUpdate() {
        Intent intent = new Intent(this, InsuranceBoundUpdateActivity.class);
        intent.putExtra("insurance_info_key", insuranceInfo);
        startActivity(intent);
        // Finishing here, together with the update screen starting a new info screen when it
        // closes, keeps only one of the two on the back stack.
        finish();
    }

    @Override
    public void initListeners() {
        deviceUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToUpdate();
                // Setting the flag after startActivity still takes effect, because the new
                // activity's initViews runs only after this click handler returns.
                InsurancePresenter.enabled = true;
            }
        });

        emailUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToUpdate();
                InsurancePresenter.enabled = false;
            }
        });
    }

    @Override
    public void initViews() {
        // The extra is read before setupViews because every label there dereferences
        // insuranceInfo.
        insuranceInfo = (InsuranceInfo) getIntent().getSerializableExtra("insurance_info_key");
        setupViews();

        // 禁止更新
        if (insuranceInfo.getRetainedCount().equals("0")) {
            // Disabling the row containers stops their click listeners from firing, so no update
            // screen can be opened.
            deviceUpdateIcon.setVisibility(View.GONE);
            deviceUpdateButton.setEnabled(false);
            emailUpdateIcon.setVisibility(View.GONE);
            emailUpdateButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_info;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }
}
