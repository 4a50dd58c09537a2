package app.maps;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;

/**
 * Sets the map SDK up once for the whole app, before any map view is built.
 */
public class X8MapManager {

    private static final X8MapManager INSTANCE = new X8MapManager();

    public static X8MapManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        MapsInitializer.initialize(context);
    }
}
