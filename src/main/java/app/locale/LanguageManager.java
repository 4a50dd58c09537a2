/*
 * Eager singleton holding the current LanguageModel. Builder.setLanguageModel saves the model
 * through SPStoreManager, and applyBuilder copies the builder's model into the manager. The
 * manager's own setLanguageModel changes only the in-memory value.
 */
package app.locale;

import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.store.shared.SPStoreManager;

public class LanguageManager {
    static LanguageManager INSTANCE = new LanguageManager();
    LanguageModel languageModel;

    private LanguageManager() {
        super();
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public LanguageModel getLanguageModel() {
        return languageModel;
    }

    /**
     * Copies the builder's model as it stands, which is null if the builder's setter was never
     * called.
     */
    public void applyBuilder(Builder b) {
        this.languageModel = b.languageModel;
    }

    public void setLanguageModel(LanguageModel languageModel) {
        this.languageModel = languageModel;
    }

    public static class Builder {
        private LanguageModel languageModel;

        /**
         * The save happens on every call here, so a builder persists its choice even if
         * applyBuilder is never called.
         */
        public Builder setLanguageModel(LanguageModel languageModel) {
            this.languageModel = languageModel;
            SPStoreManager.getInstance().saveObject("select_languagetype",languageModel);
            return this;
        }
    }
}
