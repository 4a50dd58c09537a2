/*
 * Lets the user type an insurance code, checks its format locally, then asks InsurancePresenter
 * for its status and routes the answer through queryCallback. A returned InsuranceInfo opens
 * InsuranceInfoActivity, a null error message opens InsuranceUnboundActivity with the code that
 * was queried, and any other message is shown inline. The last queried code is kept under
 * "history_insurance_code_key" in SPStoreManager and offered as a one-tap suggestion when the edit
 * field is clicked. A text watcher keeps insuranceCode in step with the field and enables the
 * query button only while it holds non-blank text.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.presenter.InsurancePresenter;
import app.util.FontUtils;
import app.util.HostResolver;
import app.util.StatusBarUtil;

import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.libperson.widget.TitleView;
import com.briritor.widget.DialogManager;

import view.InsuranceCallback;

public class InsuranceQueryActivity extends BasePersonActivity {

    private ImageButton  queryButton;
    private EditText insuranceCodeEdit;
    private TextView historyCodeLabel,errorLabel;
    private RelativeLayout historyContainer;
    /**
     * Written only by afterTextChanged, so it is null until the first edit; isValidInsuranceCode
     * treats null as invalid.
     */
    private String insuranceCode;
    /**
     * Snapshot taken when a query is sent, so later edits to the field do not change what the
     * callback forwards.
     */
    private String queriedCode;
    private PercentLinearLayout errorContainer;
    private ImageButton deleteButton;

    // Valid codes are 14 characters, starting with "BX" and ending with "FM"
    private boolean isValidInsuranceCode(String code){
        // Case-sensitive: "BX1234567890FM" has 14 characters and passes, while "bx1234567890fm"
        // fails the prefix check and "BX12FM" fails the length check.
        if(null==code||code.equals("") || code.length()!=14||!code.startsWith("BX")||!code.endsWith("FM")){
            return false;
        }
        return true;
    }

    private InsuranceCallback queryCallback=new InsuranceCallback() {
        @Override
        public void showInsuranceInfo(InsuranceInfo insuranceInfo) {
            // A null result starts nothing and shows no message.
            if(insuranceInfo!=null) {
                Intent intent = new Intent(InsuranceQueryActivity.this, InsuranceInfoActivity.class);
                intent.putExtra("insurance_info_key",insuranceInfo);
                startActivity(intent);
            }
        }

        @Override
        public void showInsuranceError(String errorMsg) {
            // A null message is taken as the unbound case; a non-null one is shown in the error
            // container.
            if(null==errorMsg){
                Intent intent = new Intent(InsuranceQueryActivity.this, InsuranceUnboundActivity.class);
                // The code captured when the query was sent is passed on, not the current text.
                intent.putExtra("insurance_code_key",queriedCode);
                startActivity(intent);
            }else{
                errorContainer.setVisibility(View.VISIBLE);
                errorLabel.setText(errorMsg);
            }
        }
    };

    private View.OnClickListener queryClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the history suggestion first so it never sits over the error message or the
            // next screen.
            historyContainer.setVisibility(View.GONE);
            if(!isValidInsuranceCode(insuranceCode)){
                errorContainer.setVisibility(View.VISIBLE);
                errorLabel.setText(getString(R.string.libperson_insurance_error_10));
                return;
            }
            // A new presenter is made per click, and the callback is set before the request so the
            // answer can be delivered.
            InsurancePresenter presenter=new InsurancePresenter();
            presenter.setInfoCallback(queryCallback);
            queriedCode=insuranceCode;
            presenter.checkInsuranceStatus(InsuranceQueryActivity.this,insuranceCode);
            // Saved whether or not the query succeeds; only one code is kept, so each query
            // overwrites the previous one.
            SPStoreManager.getInstance().saveString("history_insurance_code_key",insuranceCode);
        }
    };

    private void findViews(){
        TitleView titleView=(TitleView)findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_insurance));
        errorLabel=(TextView)findViewById(R.id.insurance_error_label);
        insuranceCodeEdit=(EditText)findViewById(R.id.insurance_edit_label);
        // Applies a 14dp size span over the whole hint so the hint text is sized on its own, apart
        // from the typed text.
        SpannableString hint=new SpannableString(insuranceCodeEdit.getHint());
        hint.setSpan(new AbsoluteSizeSpan(14,true),0,hint.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        insuranceCodeEdit.setHint(new SpannedString(hint));
        queryButton=(ImageButton)findViewById(R.id.query_button);
        historyCodeLabel=(TextView)findViewById(R.id.insurance_code_label);

        historyContainer=(RelativeLayout) findViewById(R.id.history_insurance_code_container);
        errorContainer=(PercentLinearLayout) findViewById(R.id.insurance_query_error_container);
        deleteButton=(ImageButton)findViewById(R.id.insurance_delete_button);
        FontUtils.applyFont(getAssets(),titleView,insuranceCodeEdit,errorLabel,
                historyCodeLabel,queryButton);
    }

    @Override
    public void bindListeners() {
        insuranceCodeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String his=SPStoreManager.getInstance().getString("history_insurance_code_key","");
                // An empty string means no history, which is also what the history delete button
                // stores.
                if(!his.equals("")){
                    historyCodeLabel.setText(his);
                    historyContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        insuranceCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so input made only of spaces counts as empty and leaves the query
                // button disabled at half opacity.
                insuranceCode=editable.toString().trim();
                if(insuranceCode.length()>0){
                    deleteButton.setVisibility(View.VISIBLE);
                    queryButton.setEnabled(true);
                    queryButton.setAlpha(1.0f);
                }
                else {
                    deleteButton.setVisibility(View.GONE);
                    queryButton.setEnabled(false);
                    queryButton.setAlpha(0.5f);
                }
                // Any edit clears a shown error and the history suggestion.
                errorContainer.setVisibility(View.GONE);
                historyContainer.setVisibility(View.GONE);
            }
        });
        historyCodeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText fires afterTextChanged, which updates insuranceCode and the button
                // state; setSelection then puts the cursor after the last character.
                insuranceCodeEdit.setText(historyCodeLabel.getText());
                insuranceCodeEdit.setSelection(historyCodeLabel.getText().length());
                historyContainer.setVisibility(View.GONE);
            }
        });
        // Clears the stored history by writing an empty string rather than removing the key.
        findViewById(R.id.istory_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyContainer.setVisibility(View.GONE);
                SPStoreManager.getInstance().saveString("history_insurance_code_key","");
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watcher then hides this button and disables the query button.
                insuranceCodeEdit.setText("");
            }
        });
        queryButton.setOnClickListener(queryClickListener);
    }

    @Override
    public void initPage() {
        findViews();
        // Checked once when the page opens; the dialog only warns and does not stop a later query.
        if(!HostResolver.isNetworkConnected()){
            DialogManager dialog = new DialogManager(InsuranceQueryActivity.this,
                    getString(R.string.libperson_insurance_network_dialog_title),
                    getString(R.string.libperson_insurance_network_dialog_hint),
                    getString(R.string.libperson_insurance_network_dialog_button));
            dialog.setVerticalScreen(true);
            dialog.setClickOutIsCancle(true);
            dialog.showDialog();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_query;
    }

    @Override
    protected void applyStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }
}
