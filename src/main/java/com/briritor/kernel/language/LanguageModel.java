package com.briritor.kernel.language;

import java.io.Serializable;
import java.util.Locale;

/**
 * One language the app offers: its name as shown in the list, its Locale and a short tag.
 */
public class LanguageModel implements Serializable {
    private String languageName;
    private Locale locale;
    private String tag;

    public LanguageModel(String languageName, Locale locale, String tag) {
        this.languageName = languageName;
        this.locale = locale;
        this.tag = tag;
    }

    public String getLanguageName() {
        return languageName;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getLanguageCode() {
        return locale.getLanguage();
    }

    public String getCountry() {
        return locale.getCountry();
    }

    /**
     * Language and country joined by an underscore, e.g. zh_CN.
     */
    public String getCountryLanguage() {
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
