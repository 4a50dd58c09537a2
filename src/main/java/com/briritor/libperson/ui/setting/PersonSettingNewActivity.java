/*
 * Settings screen whose rows each open another screen: local activities for language, feedback and
 * the rights request, router-resolved ones for service and insurance, and a web view for the
 * agreement and privacy pages. A local broadcast on the language-change action recreates the
 * activity. The receiver is registered in initListeners and unregistered in onDestroy.
 */
package com.briritor.libperson.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import app.route.Router;
import app.util.StatusBarUtil;

import com.briritor.host.ComonStaticURL;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.ui.web.UserProtocolWebViewActivity;
import com.briritor.libperson.widget.TitleView;

/**
 * The person settings: language, server region, insurance, feedback, the data-rights request and
 * the agreement pages. A language change redraws the page in the new language.
 */
public class PersonSettingNewActivity extends BasePersonActivity {

    /**
     * Held in a field so that onDestroy can unregister the same receiver object; recreate rebuilds
     * the activity so its views reload their resources.
     */
    private final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.libperson_activity_setting;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void initViews() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getString(R.string.person_setting_title));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_setting_language).setOnClickListener(v -> openActivity(new Intent(this, LanguageSettingActivity.class)));
        // Routes are looked up by string, and the result is cast to Intent before opening.
        findViewById(R.id.tv_setting_service).setOnClickListener(v -> openActivity((Intent) Router.resolve(this, "activity://person.service")));
        findViewById(R.id.tv_setting_insurance).setOnClickListener(v -> openActivity((Intent) Router.resolve(this, "activity://person.insurance")));
        findViewById(R.id.tv_setting_feedback).setOnClickListener(v -> openActivity(new Intent(this, FeedbackActivity.class)));
        findViewById(R.id.tv_setting_right).setOnClickListener(v -> openActivity(new Intent(this, LibPersonRightApplyActivity.class)));
        findViewById(R.id.tv_setting_agreement).setOnClickListener(v -> openWebPage(ComonStaticURL.getPolicyUrl(), getString(R.string.person_setting_user_agreement)));
        findViewById(R.id.tv_setting_privacy).setOnClickListener(v -> openWebPage(ComonStaticURL.getPrivacyUrl(), getString(R.string.person_setting_user_privacy)));
        // Registered through LocalBroadcastManager, so only broadcasts with this action sent
        // inside the app's process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(languageReceiver, new IntentFilter("com.briritor.app.changelanguge"));
    }

    private void openWebPage(String url, String title) {
        Intent intent = new Intent(this, UserProtocolWebViewActivity.class);
        // The URL and title travel as extras under web_url and web_title.
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        openActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so a language broadcast can no longer recreate an
        // activity that is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageReceiver);
        super.onDestroy();
    }
}
