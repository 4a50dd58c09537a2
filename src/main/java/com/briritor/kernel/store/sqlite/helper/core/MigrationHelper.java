/*
 * Carries table contents across a schema change for the DAO classes passed to migrate, one table
 * at a time. For each table, a leftover temporary copy is dropped, the existing table is renamed
 * to its _TEMP name, and the DAO's static createTable builds the new table. The rows are then
 * copied back with an INSERT … SELECT over the shared columns before the copy is dropped.
 */
package com.briritor.kernel.store.sqlite.helper.core;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of the given DAOs' tables across a schema change: each table is renamed aside,
 * created anew, and the columns the old and new tables share are copied back.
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
            DaoConfig config = new DaoConfig(db, daoClass);
            // Names are wrapped in double quotes so that table or column names that are SQL
            // keywords still parse.
            String table = "\"" + config.tablename + "\"";
            String temp = "\"" + config.tablename + TEMP_SUFFIX + "\"";
            // Clears a _TEMP table left by an earlier run that stopped midway, so the rename below
            // cannot collide with it.
            db.execSQL("DROP TABLE IF EXISTS " + temp);
            boolean existed = tableExists(db, config.tablename);
            if (existed) {
                db.execSQL("ALTER TABLE " + table + " RENAME TO " + temp);
            }
            // createTable gets false, so it issues a plain CREATE TABLE that fails if the table
            // exists; for an existing table, the rename just above has moved it aside.
            callStatic(daoClass, "createTable", db, false);
            if (existed) {
                // Columns the old table lacks are left NULL, or 0 where the new column is NOT NULL.
                List<String> oldColumns = columns(db, temp);
                List<String> into = new ArrayList<>();
                List<String> from = new ArrayList<>();
                for (Property property : config.properties) {
                    String column = "\"" + property.columnName + "\"";
                    if (oldColumns.contains(property.columnName)) {
                        into.add(column);
                        from.add(column);
                    } else if (property.type.isPrimitive()) {
                        into.add(column);
                        from.add("0");
                    }
                }
                db.execSQL("INSERT INTO " + table + " (" + TextUtils.join(",", into) + ") SELECT "
                        + TextUtils.join(",", from) + " FROM " + temp);
                db.execSQL("DROP TABLE " + temp);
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
        // LIMIT 0 returns no rows, but the cursor still reports the table's column names.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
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
            // Reflection errors, and any exception createTable throws (wrapped in
            // InvocationTargetException), surface as an IllegalStateException naming the class and
            // method.
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(daoClass.getName() + "." + method, e);
        }
    }
}
