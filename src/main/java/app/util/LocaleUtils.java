/*
 * Maps a requested Locale onto one of LanguageConfig's supported languages and falls back to the
 * default language when none matches. The result is applied either to the application's resources
 * or to a wrapped Context. A locale counts as supported only when both its language and country
 * equal a supported model's. getSavedLanguage returns the stored choice, or else the best match
 * for the system locale.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;

import app.locale.LanguageManager;

import com.briritor.kernel.language.LanguageConfig;
import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.Locale;

public class LocaleUtils {

    public static Context wrapWithCurrentLocale(Context context) {
        // Uses whatever language LanguageManager currently holds, so a language change shows only
        // in contexts wrapped afterwards.
        return wrapWithLocale(context, LanguageManager.getInstance().getLanguageModel().getLocale());
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void setAppLocale(Context context, Locale locale) {
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Resolving first ensures that only a supported locale, or the default, is ever applied.
        locale = resolveLocale(locale);
        configuration.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            appContext.createConfigurationContext(configuration);
            Locale.setDefault(locale);
        }
        // This call changes the application's resources in place, and it runs on every API level.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public static LanguageModel getSavedLanguage() {
        // Returns null when nothing was stored under this key, which triggers the system-locale
        // fallback.
        LanguageModel languageModel = (LanguageModel) SPStoreManager.getInstance().getObject("select_languagetype", LanguageModel.class);
        if (languageModel == null) {
            languageModel = findLanguageModel(Locale.getDefault());
        }
        return languageModel;
    }

    public static LanguageModel findLanguageModel(Locale locale) {
        LanguageModel languageModel = null;
        // For example, Locale("zh","TW") matches only a model with language "zh" and country "TW".
        // The loop does not stop at a match, so if two models match, the last one wins.
        for (int i = 0; i < LanguageConfig.supportedLanguages.length; i++) {
            LanguageModel candidate = LanguageConfig.supportedLanguages[i];
            if (candidate.getLanguageCode().equals(locale.getLanguage()) && candidate.getCountry().equals(locale.getCountry())) {
                languageModel = candidate;
            }
        }
        if (languageModel == null) {
            languageModel = LanguageConfig.defaultLanguage;
        }
        return languageModel;
    }

    public static Locale resolveLocale(Locale locale) {
        Locale resolvedLocale;
        if (isSupportedLocale(locale)) {
            // isSupportedLocale uses the same test as findLanguageModel, so this branch always
            // gets a real match rather than the default.
            resolvedLocale = findLanguageModel(locale).getLocale();
        } else {
            resolvedLocale = LanguageConfig.defaultLanguage.getLocale();
        }
        return resolvedLocale;
    }

    private static boolean isSupportedLocale(Locale locale) {
        boolean result = false;
        for (int i = 0; i < LanguageConfig.supportedLanguages.length; i++) {
            LanguageModel candidate = LanguageConfig.supportedLanguages[i];
            if (candidate.getLanguageCode().equals(locale.getLanguage()) && candidate.getCountry().equals(locale.getCountry())) {
                result = true;
            }

        }
        return result;
    }


    /**
     * isChineseRegion does not read this array; it compares only against the CN and TW country
     * codes.
     */
    public static final String[] CHINESE_REGION_CODES = {"CN", "TW", "HK"};

    public static boolean isChineseRegion() {
        LanguageModel languageModel = LanguageManager.getInstance().getLanguageModel();
        // Reads the current model's country, so a model with country HK returns false here.
        return languageModel.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry()) || languageModel.getCountry().equals(Locale.TAIWAN.getCountry());
    }

    /**
     * 按解析后的语言创建本地化上下文
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocalizedContext(Context context, Locale locale) {
        Resources resources = context.getResources();
        locale = resolveLocale(locale);
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches set the locale; N and above also install a one-entry LocaleList so it
            // takes precedence.
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(locale);
        }
        // The caller gets a new Context with the localized resources; the passed context itself is
        // not switched.
        return context.createConfigurationContext(configuration);

    }

    /**
     * 包装上下文，根据指定地区应用本地化设置
     */
    public static Context wrapWithLocale(Context context, Locale locale) {
        return createLocalizedContext(context, locale);
    }
}
