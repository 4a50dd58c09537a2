package com.briritor.kernel.language;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Locale;

/**
 * One language the app offers: the name shown in the list, its Locale and the short tag sent to
 * the server. Kept as JSON under "select_languagetype".
 */
public class LanguageModel {
    private final String languageName;
    private final Locale locale;
    private final String internalCoutry;

    @JSONCreator
    public LanguageModel(@JSONField(name = "languageName") String languageName, @JSONField(name = "locale") Locale locale,
                         @JSONField(name = "internalCoutry") String internalCoutry) {
        this.languageName = languageName;
        this.locale = locale;
        this.internalCoutry = internalCoutry;
    }

    public String getLanguageName() {
        return languageName;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getInternalCoutry() {
        return internalCoutry;
    }

    @JSONField(serialize = false)
    public String getLanguageCode() {
        return locale.getLanguage();
    }

    @JSONField(serialize = false)
    public String getCountry() {
        return locale.getCountry();
    }

    /**
     * "zh_CN", "en_US" and so on.
     */
    @JSONField(serialize = false)
    public String getCountryLanguage() {
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
