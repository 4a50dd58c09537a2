/*
 * Opens the greenDAO database and handles schema version upgrades. When the stored version is 1, 2
 * or 3, it passes the tables of five DAO classes to MigrationHelper in one call. Any other old
 * version leaves the schema as it is.
 */
package com.briritor.kernel.store.sqlite.helper.core;

import android.content.Context;

import com.briritor.kernel.store.sqlite.dao.DaoMaster;
import com.briritor.kernel.store.sqlite.dao.DataStaticInfoDao;
import com.briritor.kernel.store.sqlite.dao.DynamicNFZDao;
import com.briritor.kernel.store.sqlite.dao.MediaDownloadInfoDao;
import com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointInfoDao;
import com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointLatlngInfoDao;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库的升级
 * 继承DaoMaster.OpenHelper并重写onUpgrade（）方法，
 * 调用MigrationHelper实现数据库版本升级。
 */

public class UpgradeOpenHelper extends DaoMaster.OpenHelper {
    public UpgradeOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Cases 1 to 3 fall through to the same migration, so any of these versions is upgraded in
        // a single step. newVersion is never read.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                MigrationHelper.getInstance().migrate(db,
                        DataStaticInfoDao.class,
                        DynamicNFZDao.class,
                        MediaDownloadInfoDao.class,
                        X8GalbeVanPointInfoDao.class,
                        X8GalbeVanPointLatlngInfoDao.class);
        }
    }
}
