package routerhandler;

import android.content.Context;

import routerexception.RouteNotFoundException;

import java.util.HashMap;

/**
 * Serves the routes of one scheme: configure binds a url to a class, handle resolves a configured
 * url to what the caller starts.
 *
 * @param <T> kind of class bound to a url
 * @param <V> what a url resolves to
 */
public abstract class RouteHandler<T, V> {

    private final String kind;

    private final HashMap<String, Class<? extends T>> routes = new HashMap<>();

    protected RouteHandler(String kind) {
        this.kind = kind;
    }

    /**
     * Configuring a url again replaces its earlier class.
     */
    public void configure(String url, Class<? extends T> clazz) {
        routes.put(url, clazz);
    }

    public abstract V handle(Context context, String url);

    /**
     * The class configured for url, or RouteNotFoundException when there is none.
     */
    protected Class<? extends T> find(String url) {
        Class<? extends T> clazz = routes.get(url);
        if (clazz == null) {
            throw new RouteNotFoundException(kind, url);
        }
        return clazz;
    }
}
