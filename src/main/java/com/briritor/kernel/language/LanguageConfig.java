/*
 * Holds a fixed table of selectable languages, each built from a display name, a Locale and a
 * short code. It also holds a separate English default and a per-instance tag, label and selected
 * flag that callers set.
 */
package com.briritor.kernel.language;

import java.util.Locale;

public class LanguageConfig {
    /**
     * The short code need not match the Locale's language: Brazilian Portuguese uses "br", while
     * Indonesian keeps "in".
     */
    public static final LanguageModel[] supportedLanguages = new LanguageModel[]{
            new LanguageModel("简体中文",Locale.SIMPLIFIED_CHINESE,"cn"),
            new LanguageModel("English",Locale.US,"en"),
            new LanguageModel("한국어",Locale.KOREA,"ko"),
            new LanguageModel("Español",new Locale("es","ES"),"es"),
            new LanguageModel("Indonesian",new Locale("in","ID"),"in"),
            new LanguageModel("P\u0443\u0441\u0441\u043a\u0438\u0439",new Locale("ru","RU"),"ru"),
            new LanguageModel("Português(Brasil)",new Locale("pt","BR"),"br"),
            new LanguageModel("Français",Locale.FRANCE,"fr")
    };
    /**
     * This is a distinct object from the array's English entry, so an == check against array
     * entries never matches it.
     */
    public static final LanguageModel defaultLanguage = new LanguageModel("English",Locale.US,"en");
    private String tag;
    private String label;
    private boolean selected;

    public String getTag() {
        return tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
