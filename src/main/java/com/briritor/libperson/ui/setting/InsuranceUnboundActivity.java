/*
 * Shows the code passed in under "insurance_code_key" and offers a bind button that forwards the
 * same code to InsuranceBoundActivity. It then finishes itself, so going back from the binding
 * screen skips this page.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.FontUtils;
import app.util.StatusBarUtil;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

public class InsuranceUnboundActivity extends BasePersonActivity {
    private String insuranceCode;
    private Button  boundButton;

    private void findViews(){
        // The extra is set by the query screen from the code it sent; if it is absent,
        // insuranceCode is null and the label stays blank.
        insuranceCode=getIntent().getStringExtra("insurance_code_key");
        TitleView titleView=(TitleView)findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_insurance));
        TextView codeLabel=(TextView)  findViewById(R.id.insurance_code_label);
        codeLabel.setText(insuranceCode);
        TextView codeTitleLabel=(TextView) findViewById(R.id.insurance_code_title_label);
        codeTitleLabel.setText(getString(R.string.libperson_insurance_cede,""));

        boundButton=(Button)findViewById(R.id.bound_button);
        FontUtils.applyFont(getAssets(),titleView,codeLabel,codeTitleLabel,codeLabel,boundButton);
    }

    @Override
    public void bindListeners() {
        boundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InsuranceUnboundActivity.this, InsuranceBoundActivity.class);
                intent.putExtra("insurance_code_key",insuranceCode);
                startActivity(intent);
                // Finishing after the start removes this page from the back stack.
                InsuranceUnboundActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_unbound;
    }

    @Override
    public void initPage() {
        findViews();
    }

    @Override
    protected void applyStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }
}
