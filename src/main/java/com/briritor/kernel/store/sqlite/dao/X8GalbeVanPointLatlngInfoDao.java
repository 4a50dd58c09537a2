/*
 * Maps X8_GALBE_VAN_POINT_LATLNG_INFO rows, twenty-one columns keyed by an autoincrement _id, to
 * X8GalbeVanPointLatlngInfo objects for greenDAO. Apart from the id, every field is a primitive
 * stored in a NOT NULL column and bound on every write, so only the id is ever left NULL. The
 * Properties ordinals, createTable's column order, the 1-based bind indices and the cursor offsets
 * share one order and must change together. DaoSession creates this DAO with the session
 * constructor.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "X8_GALBE_VAN_POINT_LATLNG_INFO".
 */
public class X8GalbeVanPointLatlngInfoDao extends AbstractDao<X8GalbeVanPointLatlngInfo, Long> {

    public static final String TABLENAME = "X8_GALBE_VAN_POINT_LATLNG_INFO";

    /**
     * Properties of entity X8GalbeVanPointLatlngInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * For each property, ordinal n is createTable's column n, cursor column offset + n and
         * bind index n + 1. Roration, for example, is ordinal 20, bound at 21 and read at offset +
         * 20.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * LINE_ID is a plain long column, and createTable declares no foreign key constraint on
         * it.
         */
        public final static Property LineId = new Property(1, long.class, "lineId", false, "LINE_ID");
        public final static Property MapType = new Property(2, int.class, "mapType", false, "MAP_TYPE");
        public final static Property Number = new Property(3, int.class, "number", false, "NUMBER");
        public final static Property Totalnumber = new Property(4, int.class, "totalnumber", false, "TOTALNUMBER");
        /**
         * Longitude and latitude, and their POI counterparts, are doubles stored as REAL and bound
         * with bindDouble without loss.
         */
        public final static Property Longitude = new Property(5, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(6, double.class, "latitude", false, "LATITUDE");
        public final static Property Altitude = new Property(7, int.class, "altitude", false, "ALTITUDE");
        /**
         * Yaw is the only float. It is widened to double when bound and narrowed back with
         * getFloat when read.
         */
        public final static Property Yaw = new Property(8, float.class, "yaw", false, "YAW");
        public final static Property GimbalPitch = new Property(9, int.class, "gimbalPitch", false, "GIMBAL_PITCH");
        public final static Property Speed = new Property(10, int.class, "speed", false, "SPEED");
        public final static Property YawMode = new Property(11, int.class, "yawMode", false, "YAW_MODE");
        public final static Property GimbalMode = new Property(12, int.class, "gimbalMode", false, "GIMBAL_MODE");
        public final static Property TrajectoryMode = new Property(13, int.class, "trajectoryMode", false, "TRAJECTORY_MODE");
        public final static Property MissionFinishAction = new Property(14, int.class, "missionFinishAction", false, "MISSION_FINISH_ACTION");
        /**
         * Field rCLostAction maps to column R_CLOST_ACTION and is reached through getrCLostAction
         * and setrCLostAction, so a rename must keep all of these in step.
         */
        public final static Property RCLostAction = new Property(15, int.class, "rCLostAction", false, "R_CLOST_ACTION");
        public final static Property LongitudePOI = new Property(16, double.class, "longitudePOI", false, "LONGITUDE_POI");
        public final static Property LatitudePOI = new Property(17, double.class, "latitudePOI", false, "LATITUDE_POI");
        public final static Property AltitudePOI = new Property(18, int.class, "altitudePOI", false, "ALTITUDE_POI");
        public final static Property PointActionCmd = new Property(19, int.class, "pointActionCmd", false, "POINT_ACTION_CMD");
        public final static Property Roration = new Property(20, int.class, "roration", false, "RORATION");
    }


    /**
     * This constructor takes no session. DaoSession uses the two-argument constructor instead.
     */
    public X8GalbeVanPointLatlngInfoDao(DaoConfig config) {
        super(config);
    }

    public X8GalbeVanPointLatlngInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, IF NOT EXISTS is added so a second call does not fail.
        // DaoMaster's OpenHelper passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is NOT NULL, which matches bindValues binding every primitive
        // field unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"X8_GALBE_VAN_POINT_LATLNG_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LINE_ID\" INTEGER NOT NULL ," + // 1: lineId
                "\"MAP_TYPE\" INTEGER NOT NULL ," + // 2: mapType
                "\"NUMBER\" INTEGER NOT NULL ," + // 3: number
                "\"TOTALNUMBER\" INTEGER NOT NULL ," + // 4: totalnumber
                "\"LONGITUDE\" REAL NOT NULL ," + // 5: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 6: latitude
                "\"ALTITUDE\" INTEGER NOT NULL ," + // 7: altitude
                "\"YAW\" REAL NOT NULL ," + // 8: yaw
                "\"GIMBAL_PITCH\" INTEGER NOT NULL ," + // 9: gimbalPitch
                "\"SPEED\" INTEGER NOT NULL ," + // 10: speed
                "\"YAW_MODE\" INTEGER NOT NULL ," + // 11: yawMode
                "\"GIMBAL_MODE\" INTEGER NOT NULL ," + // 12: gimbalMode
                "\"TRAJECTORY_MODE\" INTEGER NOT NULL ," + // 13: trajectoryMode
                "\"MISSION_FINISH_ACTION\" INTEGER NOT NULL ," + // 14: missionFinishAction
                "\"R_CLOST_ACTION\" INTEGER NOT NULL ," + // 15: rCLostAction
                "\"LONGITUDE_POI\" REAL NOT NULL ," + // 16: longitudePOI
                "\"LATITUDE_POI\" REAL NOT NULL ," + // 17: latitudePOI
                "\"ALTITUDE_POI\" INTEGER NOT NULL ," + // 18: altitudePOI
                "\"POINT_ACTION_CMD\" INTEGER NOT NULL ," + // 19: pointActionCmd
                "\"RORATION\" INTEGER NOT NULL );"); // 20: roration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"X8_GALBE_VAN_POINT_LATLNG_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, X8GalbeVanPointLatlngInfo entity) {
        // Bindings are cleared because the statement is reused. Only the id can be skipped below,
        // and clearing makes a null id bind as NULL so SQLite assigns a new key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // From here on the indices run from 2 to 21 in column order with no null checks, since
        // every remaining field is a primitive.
        stmt.bindLong(2, entity.getLineId());
        stmt.bindLong(3, entity.getMapType());
        stmt.bindLong(4, entity.getNumber());
        stmt.bindLong(5, entity.getTotalnumber());
        // Doubles go through bindDouble. Altitude is an int and goes through bindLong.
        stmt.bindDouble(6, entity.getLongitude());
        stmt.bindDouble(7, entity.getLatitude());
        stmt.bindLong(8, entity.getAltitude());
        // Yaw is a float widened to double for binding.
        stmt.bindDouble(9, entity.getYaw());
        stmt.bindLong(10, entity.getGimbalPitch());
        stmt.bindLong(11, entity.getSpeed());
        stmt.bindLong(12, entity.getYawMode());
        stmt.bindLong(13, entity.getGimbalMode());
        stmt.bindLong(14, entity.getTrajectoryMode());
        stmt.bindLong(15, entity.getMissionFinishAction());
        // Index 16 is ordinal 15, the R_CLOST_ACTION column.
        stmt.bindLong(16, entity.getrCLostAction());
        stmt.bindDouble(17, entity.getLongitudePOI());
        stmt.bindDouble(18, entity.getLatitudePOI());
        stmt.bindLong(19, entity.getAltitudePOI());
        stmt.bindLong(20, entity.getPointActionCmd());
        // Index 21 is the last column bind. Update statements bind the key after it, at index 22.
        stmt.bindLong(21, entity.getRoration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, X8GalbeVanPointLatlngInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLineId());
        stmt.bindLong(3, entity.getMapType());
        stmt.bindLong(4, entity.getNumber());
        stmt.bindLong(5, entity.getTotalnumber());
        stmt.bindDouble(6, entity.getLongitude());
        stmt.bindDouble(7, entity.getLatitude());
        stmt.bindLong(8, entity.getAltitude());
        stmt.bindDouble(9, entity.getYaw());
        stmt.bindLong(10, entity.getGimbalPitch());
        stmt.bindLong(11, entity.getSpeed());
        stmt.bindLong(12, entity.getYawMode());
        stmt.bindLong(13, entity.getGimbalMode());
        stmt.bindLong(14, entity.getTrajectoryMode());
        stmt.bindLong(15, entity.getMissionFinishAction());
        stmt.bindLong(16, entity.getrCLostAction());
        stmt.bindDouble(17, entity.getLongitudePOI());
        stmt.bindDouble(18, entity.getLatitudePOI());
        stmt.bindLong(19, entity.getAltitudePOI());
        stmt.bindLong(20, entity.getPointActionCmd());
        stmt.bindLong(21, entity.getRoration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks this entity's first column in the cursor. With offset 0, the id is column 0
        // and Roration is column 20.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public X8GalbeVanPointLatlngInfo readEntity(Cursor cursor, int offset) {
        X8GalbeVanPointLatlngInfo entity = new X8GalbeVanPointLatlngInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, X8GalbeVanPointLatlngInfo entity, int offset) {
        // Only the id is checked with isNull, since the schema allows NULL nowhere else.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLineId(cursor.getLong(offset + 1));
        entity.setMapType(cursor.getInt(offset + 2));
        entity.setNumber(cursor.getInt(offset + 3));
        entity.setTotalnumber(cursor.getInt(offset + 4));
        // Coordinates come back as doubles with getDouble, matching the REAL columns.
        entity.setLongitude(cursor.getDouble(offset + 5));
        entity.setLatitude(cursor.getDouble(offset + 6));
        entity.setAltitude(cursor.getInt(offset + 7));
        entity.setYaw(cursor.getFloat(offset + 8));
        entity.setGimbalPitch(cursor.getInt(offset + 9));
        entity.setSpeed(cursor.getInt(offset + 10));
        entity.setYawMode(cursor.getInt(offset + 11));
        entity.setGimbalMode(cursor.getInt(offset + 12));
        entity.setTrajectoryMode(cursor.getInt(offset + 13));
        entity.setMissionFinishAction(cursor.getInt(offset + 14));
        // offset + 15 holds R_CLOST_ACTION, which is set through setrCLostAction.
        entity.setrCLostAction(cursor.getInt(offset + 15));
        entity.setLongitudePOI(cursor.getDouble(offset + 16));
        entity.setLatitudePOI(cursor.getDouble(offset + 17));
        entity.setAltitudePOI(cursor.getInt(offset + 18));
        entity.setPointActionCmd(cursor.getInt(offset + 19));
        // This is the last column, at offset + 20, so the cursor must hold 21 columns from offset
        // on.
        entity.setRoration(cursor.getInt(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(X8GalbeVanPointLatlngInfo entity, long rowId) {
        // Copies the SQLite row id into the entity after insert, so later updates and deletes
        // reach that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(X8GalbeVanPointLatlngInfo entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(X8GalbeVanPointLatlngInfo entity) {
        // Throws NullPointerException for a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on existing rows. bindValues supplies the columns, and
        // the key follows them.
        return true;
    }
    
}
