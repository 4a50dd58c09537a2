/*
 * Extends BaseMapView with map clearing, map type, marker and info display, an auto-centering flag
 * that is on by default, and a completion listener that subclasses may call.
 */
package app.flight.map;

import android.content.Context;

import app.base2.MarkerData;
import app.base2.SnapshotListener;

public abstract class MapPresenterBase extends BaseMapView {
    public interface OnCompleteListener  { void onComplete(); }

    /**
     * Stays null until setOnCompleteListener is called.
     */
    protected   OnCompleteListener completeListener;
    protected boolean autoCenter = true;
    protected MapPresenterBase(Context c) {  super(c); }

    public void setAutoCenter(boolean auto) { autoCenter = auto; }

    public void setOnCompleteListener(OnCompleteListener listener) { completeListener = listener; }

    public abstract void clearMap();

    public abstract void setMapType3(int type);
    public abstract void showMarker(MarkerData data, boolean clickable);
   public abstract  void showInfo(SnapshotListener l);
}
