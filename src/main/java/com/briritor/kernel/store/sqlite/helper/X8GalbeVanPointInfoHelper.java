/*
 * Stores and reads saved routes and their points through the greenDAO session that DbCore opens. A
 * route is inserted together with its points in one transaction, after which each point carries
 * the route's id and map type. Reads select routes by map type, name or id, and points by route id
 * and map type in order. Updates load the row first and do nothing when it is absent, and deletion
 * removes the points before the route.
 */
package com.briritor.kernel.store.sqlite.helper;

import com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointInfoDao;
import com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointLatlngInfoDao;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 航线本地保存类: routes and their points, both stored per map type (1 AMap, 0 others).
 */
public class X8GalbeVanPointInfoHelper {

    /**
     * volatile lets the double-checked lazy creation in getIntance publish a fully built instance
     * to other threads.
     */
    private static volatile X8GalbeVanPointInfoHelper instance;
    private X8GalbeVanPointInfoDao lineDao;
    private X8GalbeVanPointLatlngInfoDao latlngDao;

    public static X8GalbeVanPointInfoHelper getIntance() {
        if (instance == null) {
            synchronized (X8GalbeVanPointInfoHelper.class) {
                if (instance == null) {
                    instance = new X8GalbeVanPointInfoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Fetching the DAOs here opens the database on the first call through DbCore.getDaoSession.
     */
    public X8GalbeVanPointInfoHelper() {
        lineDao = DbCore.getDaoSession().getX8GalbeVanPointInfoDao();
        latlngDao = DbCore.getDaoSession().getX8GalbeVanPointLatlngInfoDao();
    }

    /**
     * Saves the route and its points in one transaction, the points under the route's new id and
     * map type. Returns the new id.
     */
    public long addLineDatas(final X8GalbeVanPointInfo info, final List<X8GalbeVanPointLatlngInfo> points) {
        // callInTxNoException commits the route and its points together, rolls back both if any
        // insert throws, and rethrows the failure as an unchecked DaoException; the caller's
        // points list is changed in place.
        return DbCore.getDaoSession().callInTxNoException(() -> {
            long id = lineDao.insert(info);
            for (X8GalbeVanPointLatlngInfo point : points) {
                point.setLineId(id);
                point.setMapType(info.getMapType());
            }
            // Runs only after every point has its lineId and mapType set, so each point is written
            // under the route it belongs to.
            latlngDao.insertInTx(points);
            return id;
        });
    }

    /** Routes of the map type, newest first. */
    public List<X8GalbeVanPointInfo> getLastItem(int mapType) {
        return lineDao.queryBuilder()
                .where(X8GalbeVanPointInfoDao.Properties.MapType.eq(mapType))
                .orderDesc(X8GalbeVanPointInfoDao.Properties.Time)
                .list();
    }

    /** The newest routes of the map type, at most limit, only the saved ones (favourites) when saved is set. */
    public List<X8GalbeVanPointInfo> getLastItem(int mapType, boolean saved, int limit) {
        QueryBuilder<X8GalbeVanPointInfo> query = lineDao.queryBuilder()
                .where(X8GalbeVanPointInfoDao.Properties.MapType.eq(mapType));
        if (saved) {
            query.where(X8GalbeVanPointInfoDao.Properties.SaveFlag.eq(1));
        }
        // With limit 10 this returns at most the ten rows with the largest times; the saved filter
        // is applied before ordering, so the limit counts only saved routes.
        return query.orderDesc(X8GalbeVanPointInfoDao.Properties.Time).limit(limit).list();
    }

    public List<X8GalbeVanPointInfo> getNameItem(String name) {
        return lineDao.queryBuilder().where(X8GalbeVanPointInfoDao.Properties.Name.eq(name)).list();
    }

    public X8GalbeVanPointInfo getLineInfoById(long id) {
        return lineDao.load(id);
    }

    /** The route's points in their order. */
    public List<X8GalbeVanPointLatlngInfo> getLatlngByLineId(int mapType, long lineId) {
        // Both lineId and mapType must match, so the same route id asked for under another map
        // type yields an empty list.
        return latlngDao.queryBuilder()
                .where(X8GalbeVanPointLatlngInfoDao.Properties.LineId.eq(lineId),
                        X8GalbeVanPointLatlngInfoDao.Properties.MapType.eq(mapType))
                .orderAsc(X8GalbeVanPointLatlngInfoDao.Properties.Number)
                .list();
    }

    public void updatelineBreakPoint(int breakPoint, long lineId) {
        X8GalbeVanPointInfo info = lineDao.load(lineId);
        if (info != null) {
            info.setBreakpoint(String.valueOf(breakPoint));
            lineDao.update(info);
        }
    }

    public void updateLineName(String name, long id) {
        X8GalbeVanPointInfo info = lineDao.load(id);
        if (info != null) {
            info.setName(name);
            lineDao.update(info);
        }
    }

    /** Deletes the route and its points. */
    public void deletelineId(long id) {
        // Points are deleted first and by lineId alone, so points of every map type for the route
        // go; executeDeleteWithoutDetachingEntities leaves point objects already loaded in the
        // session cache.
        latlngDao.queryBuilder().where(X8GalbeVanPointLatlngInfoDao.Properties.LineId.eq(id))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        lineDao.deleteByKey(id);
    }
}
