/*
 * Runs the registration screen, which switches between a phone form and an email form inside one
 * activity. initData looks up the views, then reads the stored service region and opens in email
 * mode outside the China region. A tap on the title bar's right label flips modes. Either form's
 * success callback routes to the main page. initListeners uses fields that findViews assigns, so
 * initData must run first.
 */
package com.briritor.libperson.ui.me.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.locale.AppConfig;
import app.route.Router;
import app.util.AppUtil;
import app.util.FontUtils;
import app.util.StatusBarUtil;

import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

public class RegisterActivity extends BasePersonActivity {

    private ImageView returnButton;
    private TitleView titleView;
    private PhoneRegisterView phoneRegisterView;
    private EmailRegisterView emailRegisterView;
    /**
     * True while the email form is visible. initData may set it at start, and toggleRegisterMode
     * flips it on each tap.
     */
    private boolean emailMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initData() {
        // Must come first: the region check below writes to titleView and both forms, which
        // findViews assigns.
        findViews();
        // When no item is stored (null), the check below is skipped and the screen keeps the phone
        // setup.
        ServiceItem item = SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class);
        // Outside the China region, registration starts in email mode
        if (item != null && item.getIndex() != item.chinaIndex()) {
            emailMode = true;
            titleView.setTvRightText(getString(R.string.login_iphone_title));
            emailRegisterView.setVisibility(View.VISIBLE);
            phoneRegisterView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtil.setStatusBarLightMode(this);
    }

    @Override
    public void initListeners() {
        RegisterActivity activity = this;

        titleView.setTvRightListener(v -> activity.toggleRegisterMode(v));
        returnButton.setOnClickListener(v -> activity.onReturnClicked(v));
        // Both forms share one success path, so a completed registration leads to the same page
        // whichever mode was used.
        phoneRegisterView.setOnRegisterSuccessListener(() -> activity.navigateToMain());
        emailRegisterView.setOnRegisterSuccessListener(() -> activity.navigateToMain());
    }

    private void onReturnClicked(View view) {
        finish();
    }

    private void navigateToMain() {
        // Sets the global flag before the routed main activity opens.
        AppConfig.mainPageRequested = true;
        openActivity((Intent) Router.resolve(this, "activity://app.main"));
    }

    /**
     * The right label always names the mode that is not shown. In email mode it reads the phone
     * title, and after a tap it reads the email title. The keyboard is hidden first so it does not
     * stay open over the form being swapped out.
     */
    private void toggleRegisterMode(View view) {
        AppUtil.hideKeyboard(context);
        emailMode = !emailMode;

        if (emailMode) {
            titleView.setTvRightText(getString(R.string.login_iphone_title));
            emailRegisterView.setVisibility(View.VISIBLE);
            phoneRegisterView.setVisibility(View.GONE);
        } else {
            titleView.setTvRightText(getString(R.string.login_email_title));
            emailRegisterView.setVisibility(View.GONE);
            phoneRegisterView.setVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        returnButton = findViewById(R.id.iv_return);
        titleView = findViewById(R.id.title_view);
        titleView.setTvTitle("");
        titleView.setTvRightVisible(View.VISIBLE);
        titleView.setTvRightText(getString(R.string.login_email_title));
        phoneRegisterView = findViewById(R.id.view_phone);
        emailRegisterView = findViewById(R.id.view_email);
        // Runs after every view is found and applies the font to the whole decor view tree.
        FontUtils.applyFontToTree(getAssets(), getWindow().getDecorView());
    }
}
