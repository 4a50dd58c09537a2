/*
 * Maps DynamicNFZ objects to and from rows of the DYNAMIC_NFZ SQLite table for greenDAO's
 * AbstractDao. The static createTable and dropTable methods manage the schema. The framework then
 * calls bindValues to fill reused insert and update statements, and readKey and readEntity to
 * rebuild objects from cursor rows. Column order is shared by Properties, the CREATE TABLE text,
 * bindValues (1-based) and readEntity (0-based plus offset), so all four must change together.
 * After an insert, updateKeyAfterInsert copies the generated row id back into the object.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DYNAMIC_NFZ".
 */
public class DynamicNFZDao extends AbstractDao<DynamicNFZ, Long> {

    /**
     * The same table name is repeated as a literal in the SQL of createTable and dropTable, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "DYNAMIC_NFZ";

    /**
     * Properties of entity DynamicNFZ.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 12 match the cursor positions read in readEntity. Id is the only
         * primary-key property and maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceType = new Property(1, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property EncryptValue = new Property(2, String.class, "encryptValue", false, "ENCRYPT_VALUE");
        /**
         * Primitive Java types here (long, double, int) go with NOT NULL columns; only id and the
         * String properties can be null.
         */
        public final static Property StartDate = new Property(3, long.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(4, long.class, "endDate", false, "END_DATE");
        public final static Property InsertDate = new Property(5, long.class, "insertDate", false, "INSERT_DATE");
        public final static Property Latitude = new Property(6, double.class, "latitude", false, "LATITUDE");
        public final static Property Logitude = new Property(7, double.class, "logitude", false, "LOGITUDE");
        public final static Property NoFlyType = new Property(8, String.class, "noFlyType", false, "NO_FLY_TYPE");
        public final static Property LimitHeight = new Property(9, int.class, "limitHeight", false, "LIMIT_HEIGHT");
        public final static Property ForbiddenRadius = new Property(10, int.class, "forbiddenRadius", false, "FORBIDDEN_RADIUS");
        public final static Property LimitRadius = new Property(11, int.class, "limitRadius", false, "LIMIT_RADIUS");
        public final static Property WarinRadius = new Property(12, int.class, "warinRadius", false, "WARIN_RADIUS");
    }


    public DynamicNFZDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao together with the config.
     */
    public DynamicNFZDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts with CREATE TABLE IF NOT EXISTS
        // "DYNAMIC_NFZ", so calling it again on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns the key when id is left
        // unbound. The three TEXT columns are the only nullable ones besides it.
        db.execSQL("CREATE TABLE " + constraint + "\"DYNAMIC_NFZ\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_TYPE\" TEXT," + // 1: deviceType
                "\"ENCRYPT_VALUE\" TEXT," + // 2: encryptValue
                "\"START_DATE\" INTEGER NOT NULL ," + // 3: startDate
                "\"END_DATE\" INTEGER NOT NULL ," + // 4: endDate
                "\"INSERT_DATE\" INTEGER NOT NULL ," + // 5: insertDate
                "\"LATITUDE\" REAL NOT NULL ," + // 6: latitude
                "\"LOGITUDE\" REAL NOT NULL ," + // 7: logitude
                "\"NO_FLY_TYPE\" TEXT," + // 8: noFlyType
                "\"LIMIT_HEIGHT\" INTEGER NOT NULL ," + // 9: limitHeight
                "\"FORBIDDEN_RADIUS\" INTEGER NOT NULL ," + // 10: forbiddenRadius
                "\"LIMIT_RADIUS\" INTEGER NOT NULL ," + // 11: limitRadius
                "\"WARIN_RADIUS\" INTEGER NOT NULL );"); // 12: warinRadius
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // For example, ifExists false gives DROP TABLE "DYNAMIC_NFZ", which fails if the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DYNAMIC_NFZ\"";
        db.execSQL(sql);
    }
    
    @Override
    protected final void bindValues(DatabaseStatement stmt, DynamicNFZ entity) {
        // The statement is reused across entities and null fields skip their bind. Without
        // clearing, a previous entity's value would stay in that slot instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so the column receives NULL and the key is generated on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(2, deviceType);
        }
 
        String encryptValue = entity.getEncryptValue();
        if (encryptValue != null) {
            stmt.bindString(3, encryptValue);
        }
        // Statement parameters are 1-based, so the property with ordinal n binds at n+1. For
        // example, startDate (ordinal 3) goes to parameter 4.
        stmt.bindLong(4, entity.getStartDate());
        stmt.bindLong(5, entity.getEndDate());
        stmt.bindLong(6, entity.getInsertDate());
        stmt.bindDouble(7, entity.getLatitude());
        stmt.bindDouble(8, entity.getLogitude());
 
        String noFlyType = entity.getNoFlyType();
        if (noFlyType != null) {
            stmt.bindString(9, noFlyType);
        }
        // These int fields are widened to long for bindLong, which matches the INTEGER columns.
        stmt.bindLong(10, entity.getLimitHeight());
        stmt.bindLong(11, entity.getForbiddenRadius());
        stmt.bindLong(12, entity.getLimitRadius());
        stmt.bindLong(13, entity.getWarinRadius());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DynamicNFZ entity) {
        // Holds the same binding logic as the DatabaseStatement overload, for a raw Android
        // SQLiteStatement. Edits to one must be mirrored in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(2, deviceType);
        }
 
        String encryptValue = entity.getEncryptValue();
        if (encryptValue != null) {
            stmt.bindString(3, encryptValue);
        }
        stmt.bindLong(4, entity.getStartDate());
        stmt.bindLong(5, entity.getEndDate());
        stmt.bindLong(6, entity.getInsertDate());
        stmt.bindDouble(7, entity.getLatitude());
        stmt.bindDouble(8, entity.getLogitude());
 
        String noFlyType = entity.getNoFlyType();
        if (noFlyType != null) {
            stmt.bindString(9, noFlyType);
        }
        stmt.bindLong(10, entity.getLimitHeight());
        stmt.bindLong(11, entity.getForbiddenRadius());
        stmt.bindLong(12, entity.getLimitRadius());
        stmt.bindLong(13, entity.getWarinRadius());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor row. With offset 5,
        // for example, the id is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DynamicNFZ readEntity(Cursor cursor, int offset) {
        // The arguments must follow the order of DynamicNFZ's 13-argument constructor. Only
        // nullable columns are checked with isNull before they are read.
        DynamicNFZ entity = new DynamicNFZ(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // encryptValue
            cursor.getLong(offset + 3), // startDate
            cursor.getLong(offset + 4), // endDate
            cursor.getLong(offset + 5), // insertDate
            cursor.getDouble(offset + 6), // latitude
            cursor.getDouble(offset + 7), // logitude
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // noFlyType
            cursor.getInt(offset + 9), // limitHeight
            cursor.getInt(offset + 10), // forbiddenRadius
            cursor.getInt(offset + 11), // limitRadius
            cursor.getInt(offset + 12) // warinRadius
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DynamicNFZ entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEncryptValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartDate(cursor.getLong(offset + 3));
        entity.setEndDate(cursor.getLong(offset + 4));
        entity.setInsertDate(cursor.getLong(offset + 5));
        entity.setLatitude(cursor.getDouble(offset + 6));
        entity.setLogitude(cursor.getDouble(offset + 7));
        entity.setNoFlyType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLimitHeight(cursor.getInt(offset + 9));
        entity.setForbiddenRadius(cursor.getInt(offset + 10));
        entity.setLimitRadius(cursor.getInt(offset + 11));
        entity.setWarinRadius(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DynamicNFZ entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the SQLite row id of the insert is the key itself. It
        // is stored in the entity and also returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DynamicNFZ entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DynamicNFZ entity) {
        // Needs a non-null entity. It reports whether an id is present, for example after
        // updateKeyAfterInsert has set it.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the framework run update statements for these entities.
        return true;
    }
    
}
