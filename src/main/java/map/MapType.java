package map;

/**
 * The map provider the app draws with: Google Maps, or AMap (Gaode) where Google is not served.
 */
public enum MapType {
    GoogleMap,
    AMap
}
