/*
 * Sets up the greenDAO schema. createAllTables creates five tables, while the constructor
 * registers DAO configs for only three of them, and those three are what newSession hands to each
 * DaoSession. The OpenHelper base builds the full schema when the database file is new.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /** Versions 1 to 3 are migrated by UpgradeOpenHelper. */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DataStaticInfoDao.createTable(db, ifNotExists);
        DynamicNFZDao.createTable(db, ifNotExists);
        MediaDownloadInfoDao.createTable(db, ifNotExists);
        X8GalbeVanPointInfoDao.createTable(db, ifNotExists);
        X8GalbeVanPointLatlngInfoDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class becomes an entry in daoConfigMap. DaoSession looks up exactly
        // these three, and looking up a class not registered here yields null.
        registerDaoClass(DynamicNFZDao.class);
        registerDaoClass(X8GalbeVanPointInfoDao.class);
        registerDaoClass(X8GalbeVanPointLatlngInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so the same row read twice in one session
        // gives the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // SCHEMA_VERSION is passed to the open helper, which compares it with the version
            // stored in the file to choose between create and upgrade.
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // There is no IF NOT EXISTS guard because onCreate runs only for a new database, where
            // none of the tables exist yet.
            createAllTables(db, false);
        }
    }

}
