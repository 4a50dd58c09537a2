// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): keeps overlays as objects, plain Web-Mercator, draws plain shapes.
package com.amap.api.maps;

import android.content.Context;

/** The texture-backed variant of the map view; drawn the same way here. */
public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }
}
