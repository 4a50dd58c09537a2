// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.amap.api.maps.model;

import android.graphics.Path;

import com.amap.api.maps.Projection;

public abstract class BaseHoleOptions {
    /** Adds the hole's outline to an even-odd path, so filling the path leaves it open. */
    abstract void addTo(Path path, Projection projection);
}
