package app.route;

import android.content.Context;

public class Router {

    /**
     * resolve a route url to a specific class instance.
     *
     * @param context context instance
     * @param url route url
     * @param <V> return a class instance
     * @return Instance of v
     */
    public static <V> V resolve(Context context, String url) {
        // Delegates to the shared registry and throws RouteNotFoundException when no registered
        // scheme prefixes the url.
        return RouteRegistry.getInstance().open(context, url);
    }

    /**
     * configure a route url
     * @param url route url
     * @param clazz the class to register on this route url
     * @param <T> class type
     * @return RouteRegistry
     */
    public static <T> RouteRegistry configure(String url, Class<T> clazz) {
        // The url must begin with a registered scheme, or RouteNotFoundException is thrown.
        return RouteRegistry.getInstance().configure(url, clazz);
    }
}
