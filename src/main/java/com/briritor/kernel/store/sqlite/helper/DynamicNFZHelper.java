/*
 * Stores and reads dynamic no-fly-zone records in the local greenDAO database through a single
 * shared helper. The DAO and async session are fetched once from DbCore in the constructor and
 * reused by every method. Batch inserts copy each network entity into a DynamicNFZ row inside one
 * background transaction, while reading and deleting run directly on the calling thread.
 */
package com.briritor.kernel.store.sqlite.helper;

import com.briritor.kernel.store.sqlite.dao.DynamicNFZDao;
import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;
import com.briritor.network.entity.DynamicNFZEntity;

import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;

/**
 * 动态禁飞本地保存类
 */
public class DynamicNFZHelper {

    /**
     * volatile is needed for the double-checked locking below, so another thread cannot see a
     * reference to a half-built helper.
     */
    private static volatile DynamicNFZHelper dynamicNFZHelper;
    private DynamicNFZDao dynamicNFZDao;
    private AsyncSession asyncSession;

    public static DynamicNFZHelper getInstance() {
        if (dynamicNFZHelper == null) {
            synchronized (DynamicNFZHelper.class) {
                // Checked again under the lock so that two threads that both passed the first
                // check create only one helper.
                if (dynamicNFZHelper == null) {
                    dynamicNFZHelper = new DynamicNFZHelper();
                }
            }
        }
        return dynamicNFZHelper;
    }

    public DynamicNFZHelper() {
        dynamicNFZDao = DbCore.getDaoSession().getDynamicNFZDao();
        asyncSession = DbCore.getAsyncSession();
    }

    /**
     * 异步插入数据
     */
    public void insertDataAll(final List<DynamicNFZEntity> dynamicNFZEntityList) {
        // A null or empty list returns at once, so no empty transaction is queued.
        if (dynamicNFZEntityList == null || dynamicNFZEntityList.isEmpty()) return;
        // runInTx queues the work on the async session, so this method returns before any row is
        // written, and all rows of the batch are committed or rolled back together.
        asyncSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // The list is read only when the task runs, so callers must not change it after
                // this call.
                for (DynamicNFZEntity d : dynamicNFZEntityList) {
                    DynamicNFZ dynamicNFZ = new DynamicNFZ();
                    dynamicNFZ.setDeviceType(d.getDeviceType());
                    dynamicNFZ.setEncryptValue(d.getEncryptValue());
                    dynamicNFZ.setStartDate(d.getStartDate());
                    dynamicNFZ.setEndDate(d.getEndDate());
                    dynamicNFZ.setInsertDate(d.getInsertDate());
                    dynamicNFZ.setLatitude(d.getLatitude());
                    dynamicNFZ.setLogitude(d.getLogitude());
                    dynamicNFZ.setNoFlyType(d.getNoFlyType());
                    dynamicNFZ.setLimitHeight(d.getLimitHeight());
                    dynamicNFZ.setForbiddenRadius(d.getForbiddenRadius());
                    dynamicNFZ.setLimitRadius(d.getLimitRadius());
                    dynamicNFZ.setWarinRadius(d.getWarinRadius());
                    insertData(dynamicNFZ);
                }
            }
        });

    }

    /**
     * Runs synchronously and returns every stored row; rows from a batch that is still queued may
     * be missing.
     */
    public List<DynamicNFZ> queryData() {
        return dynamicNFZDao.queryBuilder().list();
    }

    private boolean insertData(DynamicNFZ dynamicNFZ) {
        // The DAO insert returns the new row id, and -1 is mapped to false; insertDataAll does not
        // check this result.
        return (dynamicNFZDao.insert(dynamicNFZ) != -1);
    }

    /**
     * 删除所有数据
     */
    public void deleteAllData() {
        // Runs directly rather than through the async session, so it can run before earlier queued
        // inserts.
        dynamicNFZDao.deleteAll();
    }
}
