/*
 * Maps X8_GALBE_VAN_POINT_INFO rows, fifteen columns keyed by an autoincrement _id, to
 * X8GalbeVanPointInfo objects for greenDAO. The Properties ordinals, the column order in
 * createTable, the 1-based bind indices in bindValues and the cursor offsets in readEntity all
 * follow one order. Adding or moving a column therefore means changing all four together.
 * DaoSession builds this DAO through the session constructor.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "X8_GALBE_VAN_POINT_INFO".
 */
public class X8GalbeVanPointInfoDao extends AbstractDao<X8GalbeVanPointInfo, Long> {

    public static final String TABLENAME = "X8_GALBE_VAN_POINT_INFO";

    /**
     * Properties of entity X8GalbeVanPointInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is column n in createTable, cursor column offset + n in readEntity, and bind
         * index n + 1. For example, DISTANCE is ordinal 6 and is bound at 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        /**
         * name, locality and breakpoint are the only String columns, and together with the id they
         * are the only ones that may be NULL.
         */
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Speed = new Property(4, int.class, "speed", false, "SPEED");
        public final static Property SaveFlag = new Property(5, int.class, "saveFlag", false, "SAVE_FLAG");
        /**
         * Distance is kept as a float in Java but stored as REAL and bound as a double.
         */
        public final static Property Distance = new Property(6, float.class, "distance", false, "DISTANCE");
        public final static Property IsCurve = new Property(7, int.class, "isCurve", false, "IS_CURVE");
        public final static Property MapType = new Property(8, int.class, "mapType", false, "MAP_TYPE");
        public final static Property RunByMapOrVedio = new Property(9, int.class, "runByMapOrVedio", false, "RUN_BY_MAP_OR_VEDIO");
        public final static Property DisconnectType = new Property(10, int.class, "disconnectType", false, "DISCONNECT_TYPE");
        public final static Property ExcuteEnd = new Property(11, int.class, "excuteEnd", false, "EXCUTE_END");
        public final static Property AutoRecord = new Property(12, int.class, "autoRecord", false, "AUTO_RECORD");
        public final static Property Locality = new Property(13, String.class, "locality", false, "LOCALITY");
        public final static Property Breakpoint = new Property(14, String.class, "breakpoint", false, "BREAKPOINT");
    }


    /**
     * This constructor takes no session. DaoSession uses the two-argument constructor.
     */
    public X8GalbeVanPointInfoDao(DaoConfig config) {
        super(config);
    }

    public X8GalbeVanPointInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, and DaoMaster's OpenHelper passes false on a new
        // database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields map to NOT NULL columns because bindValues always binds them. Only the
        // four nullable fields may be left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"X8_GALBE_VAN_POINT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"NAME\" TEXT," + // 2: name
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"SPEED\" INTEGER NOT NULL ," + // 4: speed
                "\"SAVE_FLAG\" INTEGER NOT NULL ," + // 5: saveFlag
                "\"DISTANCE\" REAL NOT NULL ," + // 6: distance
                "\"IS_CURVE\" INTEGER NOT NULL ," + // 7: isCurve
                "\"MAP_TYPE\" INTEGER NOT NULL ," + // 8: mapType
                "\"RUN_BY_MAP_OR_VEDIO\" INTEGER NOT NULL ," + // 9: runByMapOrVedio
                "\"DISCONNECT_TYPE\" INTEGER NOT NULL ," + // 10: disconnectType
                "\"EXCUTE_END\" INTEGER NOT NULL ," + // 11: excuteEnd
                "\"AUTO_RECORD\" INTEGER NOT NULL ," + // 12: autoRecord
                "\"LOCALITY\" TEXT," + // 13: locality
                "\"BREAKPOINT\" TEXT);"); // 14: breakpoint
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"X8_GALBE_VAN_POINT_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, X8GalbeVanPointInfo entity) {
        // Bindings are cleared first because the statement is reused across rows. Otherwise a
        // field skipped below for being null would keep the previous row's value; with the
        // bindings cleared, it is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Fixed bind indices follow the column order: time is ordinal 1, so its index is 2.
        stmt.bindLong(2, entity.getTime());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getSpeed());
        stmt.bindLong(6, entity.getSaveFlag());
        // The float is widened to double here. Reading uses getFloat, so the round trip returns
        // the same float value.
        stmt.bindDouble(7, entity.getDistance());
        stmt.bindLong(8, entity.getIsCurve());
        stmt.bindLong(9, entity.getMapType());
        stmt.bindLong(10, entity.getRunByMapOrVedio());
        stmt.bindLong(11, entity.getDisconnectType());
        stmt.bindLong(12, entity.getExcuteEnd());
        stmt.bindLong(13, entity.getAutoRecord());
 
        String locality = entity.getLocality();
        if (locality != null) {
            stmt.bindString(14, locality);
        }
 
        String breakpoint = entity.getBreakpoint();
        if (breakpoint != null) {
            stmt.bindString(15, breakpoint);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, X8GalbeVanPointInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getSpeed());
        stmt.bindLong(6, entity.getSaveFlag());
        stmt.bindDouble(7, entity.getDistance());
        stmt.bindLong(8, entity.getIsCurve());
        stmt.bindLong(9, entity.getMapType());
        stmt.bindLong(10, entity.getRunByMapOrVedio());
        stmt.bindLong(11, entity.getDisconnectType());
        stmt.bindLong(12, entity.getExcuteEnd());
        stmt.bindLong(13, entity.getAutoRecord());
 
        String locality = entity.getLocality();
        if (locality != null) {
            stmt.bindString(14, locality);
        }
 
        String breakpoint = entity.getBreakpoint();
        if (breakpoint != null) {
            stmt.bindString(15, breakpoint);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor. With offset 3, for
        // example, the id is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public X8GalbeVanPointInfo readEntity(Cursor cursor, int offset) {
        X8GalbeVanPointInfo entity = new X8GalbeVanPointInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, X8GalbeVanPointInfo entity, int offset) {
        // Only the nullable columns are checked with isNull. NOT NULL columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setSpeed(cursor.getInt(offset + 4));
        entity.setSaveFlag(cursor.getInt(offset + 5));
        // DISTANCE sits at offset + 6, matching ordinal 6 and bind index 7.
        entity.setDistance(cursor.getFloat(offset + 6));
        entity.setIsCurve(cursor.getInt(offset + 7));
        entity.setMapType(cursor.getInt(offset + 8));
        entity.setRunByMapOrVedio(cursor.getInt(offset + 9));
        entity.setDisconnectType(cursor.getInt(offset + 10));
        entity.setExcuteEnd(cursor.getInt(offset + 11));
        entity.setAutoRecord(cursor.getInt(offset + 12));
        entity.setLocality(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // BREAKPOINT is the last column, at offset + 14, so the cursor must have fifteen columns
        // from offset on.
        entity.setBreakpoint(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(X8GalbeVanPointInfo entity, long rowId) {
        // Stores the SQLite row id in the entity after insert, so a later update or delete
        // addresses that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(X8GalbeVanPointInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(X8GalbeVanPointInfo entity) {
        // There is no null check, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() write rows back with these same bindings, keyed by id.
        return true;
    }
    
}
