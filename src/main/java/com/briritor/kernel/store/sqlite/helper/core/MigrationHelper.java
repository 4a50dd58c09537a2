package com.briritor.kernel.store.sqlite.helper.core;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of the given DAOs' tables across a schema change: each table is copied aside,
 * dropped and created anew, and the columns the old and new tables share are copied back.
 */
public class MigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";
    private static MigrationHelper instance;

    public static synchronized MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
            if (tableExists(db, table)) {
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + table + TEMP_SUFFIX + "\"");
            }
            callStatic(daoClass, "createTable", db, false);
            if (tableExists(db, table + TEMP_SUFFIX)) {
                List<String> kept = columns(db, table + TEMP_SUFFIX);
                kept.retainAll(columns(db, table));
                if (!kept.isEmpty()) {
                    String cols = "\"" + TextUtils.join("\",\"", kept) + "\"";
                    db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols
                            + " FROM \"" + table + TEMP_SUFFIX + "\"");
                }
                db.execSQL("DROP TABLE \"" + table + TEMP_SUFFIX + "\"");
            }
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> columns(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            List<String> names = new ArrayList<>();
            for (String name : cursor.getColumnNames()) {
                names.add(name);
            }
            return names;
        } finally {
            cursor.close();
        }
    }

    private static void callStatic(Class<?> daoClass, String method, Database db, boolean flag) {
        try {
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(daoClass.getName() + "." + method, e);
        }
    }
}
