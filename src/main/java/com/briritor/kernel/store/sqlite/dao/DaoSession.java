/*
 * Builds one session's DAOs for three entity types from the configs registered in DaoMaster. Each
 * config is copied, given the requested identity scope and handed to a new DAO, and that DAO is
 * registered under its entity class. The getters return those DAOs, which the session holds for
 * its whole life.
 */
package com.briritor.kernel.store.sqlite.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dynamicNFZDaoConfig;
    private final DaoConfig x8GalbeVanPointInfoDaoConfig;
    private final DaoConfig x8GalbeVanPointLatlngInfoDaoConfig;

    private final DynamicNFZDao dynamicNFZDao;
    private final X8GalbeVanPointInfoDao x8GalbeVanPointInfoDao;
    private final X8GalbeVanPointLatlngInfoDao x8GalbeVanPointLatlngInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so each session gets its own identity scope and the shared map's
        // config is left unchanged. A class missing from the map makes get return null, and clone
        // then throws NullPointerException.
        dynamicNFZDaoConfig = daoConfigMap.get(DynamicNFZDao.class).clone();
        // This must come before the DAO is built, because AbstractDao takes the identity scope
        // from the config in its constructor.
        dynamicNFZDaoConfig.initIdentityScope(type);

        x8GalbeVanPointInfoDaoConfig = daoConfigMap.get(X8GalbeVanPointInfoDao.class).clone();
        x8GalbeVanPointInfoDaoConfig.initIdentityScope(type);

        x8GalbeVanPointLatlngInfoDaoConfig = daoConfigMap.get(X8GalbeVanPointLatlngInfoDao.class).clone();
        x8GalbeVanPointLatlngInfoDaoConfig.initIdentityScope(type);

        dynamicNFZDao = new DynamicNFZDao(dynamicNFZDaoConfig, this);
        x8GalbeVanPointInfoDao = new X8GalbeVanPointInfoDao(x8GalbeVanPointInfoDaoConfig, this);
        x8GalbeVanPointLatlngInfoDao = new X8GalbeVanPointLatlngInfoDao(x8GalbeVanPointLatlngInfoDaoConfig, this);

        // Maps each entity class to its DAO so that AbstractDaoSession's generic methods, such as
        // insert, or load given an entity class, find the right DAO.
        registerDao(DynamicNFZ.class, dynamicNFZDao);
        registerDao(X8GalbeVanPointInfo.class, x8GalbeVanPointInfoDao);
        registerDao(X8GalbeVanPointLatlngInfo.class, x8GalbeVanPointLatlngInfoDao);
    }

    public DynamicNFZDao getDynamicNFZDao() {
        return dynamicNFZDao;
    }

    public X8GalbeVanPointInfoDao getX8GalbeVanPointInfoDao() {
        return x8GalbeVanPointInfoDao;
    }

    public X8GalbeVanPointLatlngInfoDao getX8GalbeVanPointLatlngInfoDao() {
        return x8GalbeVanPointLatlngInfoDao;
    }

}
