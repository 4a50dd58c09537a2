/*
 * Listener for a set of X8GalbeVanPointInfo points: selection with a HashSet of Long keys,
 * clearing, adding, and removing or updating with metre and centimetre distances. Implementers
 * also answer a count query.
 */
package app.flow;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import java.util.HashSet;

public interface GalbeVanCallback {
    void onSelection(int state,HashSet<Long> latLngs);
    void onClear();
    void onPointRemoved(long size,int distanceM,int distanceC);
    void onPointAdded(X8GalbeVanPointInfo latLng);

    void onPointUpdated(long size, int distanceMeter, int distanceCentimeter);

    int getCount();
}
