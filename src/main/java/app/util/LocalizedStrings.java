/*
 * Picks the zh_CN or zh_TW text when the current language code matches ignoring case; any other
 * language gets the en_US text.
 */
package app.util;

import app.locale.LanguageManager;

import com.briritor.network.entity.FwContenti18N;

public class LocalizedStrings {
    public static String getLocalizedText(FwContenti18N fwContenti18N) {
        return "zh_CN".equalsIgnoreCase(LanguageManager.getInstance().getLanguageModel().getCountryLanguage()) ? fwContenti18N.getZh_CN() : "zh_TW".equalsIgnoreCase(LanguageManager.getInstance().getLanguageModel().getCountryLanguage()) ? fwContenti18N.getZh_TW() : fwContenti18N.getEn_US();
    }
}
