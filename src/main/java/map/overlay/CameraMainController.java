package map.overlay;

import com.amap.api.maps.model.LatLng;

/**
 * Where the AMap overlays read the aircraft and home positions from (in the map's GCJ-02
 * coordinates); null until known.
 */
public interface CameraMainController {

    LatLng getDroneLatLng();

    LatLng getHomeLatLng();
}
