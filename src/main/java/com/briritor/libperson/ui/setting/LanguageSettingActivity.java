/*
 * Lists the languages in LanguageConfig.supportedLanguages and marks the one that matches the
 * saved choice, or the device locale when nothing is saved. Tapping a different row applies that
 * locale, stores it under "select_languagetype" and shows a blocking loading dialog. Two seconds
 * later the handler sends the local broadcast "com.briritor.app.changelanguge" and closes the
 * page. onDestroy dismisses the dialog and drops any pending message so nothing fires after the
 * page is gone.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.locale.LanguageManager;
import app.util.LocaleUtils;
import app.util.StatusBarUtil;

import com.briritor.kernel.language.LanguageConfig;
import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;
import com.briritor.widget.NetworkDialog;

import adapter.LanguageListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingActivity extends BasePersonActivity implements AdapterView.OnItemClickListener {

    private TitleView titleView;
    private ListView languageList;
    private List<LanguageConfig> languageItems;
    private LanguageListAdapter languageAdapter;
    private LanguageModel selectedLanguage;
    /**
     * This stays -1 when no supported language matches the saved or default one, so every row
     * can then be chosen.
     */
    int selectedIndex = -1;
    NetworkDialog loadingDialog;
    /**
     * Runs on the main looper; message 0 is posted by switchLanguage with a 2000 ms delay.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    // The dialog is created in findViews, so this check only skips the broadcast
                    // if that setup never ran.
                    if (loadingDialog != null) {
                        Intent intent = new Intent("com.briritor.app.changelanguge");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        closeAfterSwitch();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.title_view);
        languageList = (ListView) findViewById(R.id.lv_l_setting_setting);
        // The top margin adds the inherited statusBarHeight and topOffset so the title sits below
        // the status bar.
        RelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.PercentRelativeLayoutParams) titleView.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight + topOffset, 0, 0);
        titleView.setLayoutParams(layoutParams);
        titleView.setTvTitle(getString(R.string.language_setting_title));
        loadingDialog = new NetworkDialog(context, com.briritor.sdk.R.style.network_load_progress_dialog, true);
        // Neither touch nor back can dismiss the dialog, so it stays up for the whole wait.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    @Override
    public void bindListeners() {
        // A stored LanguageModel takes priority; the device default locale is used only when
        // nothing has been saved.
        selectedLanguage=SPStoreManager.getInstance().getObject("select_languagetype",LanguageModel.class);
        if(selectedLanguage==null){
            selectedLanguage = LocaleUtils.findLanguageModel(Locale.getDefault());
        }
        languageItems = new ArrayList<>();
        for (int i = 0; i < LanguageConfig.supportedLanguages.length; i++) {
            LanguageConfig languageConfig = new LanguageConfig();
            LanguageModel languageModel = LanguageConfig.supportedLanguages[i];

            // Each row gets the language name as its tag and the language code as its label.
            languageConfig.setTag(languageModel.getLanguageName());
            languageConfig.setLabel(languageModel.getLanguageCode());
            // A row matches only when both language code and country are equal; if more than one
            // matched, selectedIndex would hold the last.
            if (languageModel.getLanguageCode().equals(selectedLanguage.getLanguageCode()) &&
                    languageModel.getCountry().equals(selectedLanguage.getCountry()) ) {
                languageConfig.setSelected(true);
                selectedIndex = i;
            }
            languageItems.add(languageConfig);
        }
        // Rows are added in array order, so a list position is also an index into
        // supportedLanguages.
        languageAdapter = new LanguageListAdapter(languageItems, this);
        languageList.setAdapter(languageAdapter);
        languageList.setOnItemClickListener(this);
    }

    @Override
    public void initPage() {
        findViews();
        initStatus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_language_setting;
    }

    /**
     * Carries the API level requirement of switchLanguage.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switchLanguage(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A null token removes every pending callback and message, including a delayed
        // language-switch message.
        handler.removeCallbacksAndMessages(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void switchLanguage(int position) {
        //如果切换的是当前语言，不进行任何操作
        if (position == selectedIndex) {
            return;
        }
        // Set before the wait begins, so another tap on the same row during the delay returns at
        // once.
        selectedIndex = position;
        loadingDialog.show();
        // Uses the list position directly as the array index, relying on the order built in
        // bindListeners.
        selectedLanguage = LanguageConfig.supportedLanguages[position];
        // The locale is applied, handed to LanguageManager and saved before the delay, so the
        // change holds even though the page closes only later.
        LocaleUtils.setAppLocale(context, selectedLanguage.getLocale());
        LanguageManager.getInstance().setLanguageModel(selectedLanguage);
        SPStoreManager.getInstance().saveObject("select_languagetype", selectedLanguage);
        handler.sendEmptyMessageDelayed(0, 2000);
    }


    private void initStatus() {

    }

    private void closeAfterSwitch() {
        finish();
    }


    @Override
    protected void applyStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }


}
