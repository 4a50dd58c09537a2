package com.briritor.kernel.store.sqlite.helper.core;

import com.briritor.kernel.store.sqlite.dao.DaoMaster;
import com.briritor.kernel.store.sqlite.dao.DaoSession;

import org.greenrobot.greendao.async.AsyncSession;

import app.locale.AppContextHolder;

/**
 * Opens the app's database once, on first use, with the context the start saved in
 * AppContextHolder, and hands out its one session and one async session.
 */
public class DbCore {
    private static final String DB_NAME = "x8s21.db";
    private static DaoSession daoSession;
    private static AsyncSession asyncSession;

    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            UpgradeOpenHelper helper = new UpgradeOpenHelper(AppContextHolder.getAppContext(), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    /** Its operations run one after another on greenDAO's executor thread. */
    public static synchronized AsyncSession getAsyncSession() {
        if (asyncSession == null) {
            asyncSession = getDaoSession().startAsyncSession();
        }
        return asyncSession;
    }
}
