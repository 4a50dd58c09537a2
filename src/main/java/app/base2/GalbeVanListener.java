/*
 * Callback for a list of X8GalbeVanPointInfo points: adding, removing and updating by id and
 * index, clearing, bulk loading with ids, and reporting the count.
 */
package app.base2;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import java.util.HashSet;

public interface GalbeVanListener {

    void onPointAdded(X8GalbeVanPointInfo info);

    int getPointCount();

    void onClear();

    void onPointRemoved(long id, int index, int totalLength);

    void onPointUpdated(long id, int index, int totalLength);

    void onPointsLoaded(int totalLength, HashSet<Long> ids);
}
