/*
 * Maps MEDIA_DOWNLOAD_INFO, a table with only an autoincrement _id column, to MediaDownloadInfo.
 * It creates and drops the table, binds the key into statements, reads it back from cursors and
 * writes the assigned row id into new entities. It has only a session-less constructor, and
 * DaoSession does not build it.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.MediaDownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEDIA_DOWNLOAD_INFO".
 * Only its key is known: no code reads or writes its rows; the table is kept for UpgradeOpenHelper's migration.
 */
public class MediaDownloadInfoDao extends AbstractDao<MediaDownloadInfo, Long> {

    public static final String TABLENAME = "MEDIA_DOWNLOAD_INFO";

    /**
     * Properties of entity MediaDownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id is the only property. Ordinal 0 matches cursor offset + 0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    /**
     * DaoMaster creates this table but does not register this DAO class, so no session config
     * exists for it.
     */
    public MediaDownloadInfoDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix is added only when asked, so a repeated call with true does not
        // fail on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_DOWNLOAD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaDownloadInfo entity) {
        // The statement is reused across rows, so bindings are cleared first. A null id is then
        // bound as NULL, and SQLite picks the next autoincrement key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaDownloadInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null Long rather than 0, so a row without a key is not
        // mistaken for key 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MediaDownloadInfo readEntity(Cursor cursor, int offset) {
        MediaDownloadInfo entity = new MediaDownloadInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MediaDownloadInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MediaDownloadInfo entity, long rowId) {
        // After insert the new row id is copied into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MediaDownloadInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaDownloadInfo entity) {
        // There is no null check, so a null entity throws NullPointerException, whereas getKey
        // returns null.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
