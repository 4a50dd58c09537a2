/*
 * Maps URL scheme prefixes to route handlers and sends each route URL to the handler whose prefix
 * it starts with. One lazily created registry starts with activity, service and receiver handlers.
 * register adds or replaces a handler, configure binds a class to a URL on the matching handler,
 * and open asks that handler for a result. Both configure and open throw RouteNotFoundException
 * when no prefix matches.
 */
package app.route;

import android.content.Context;

import routerexception.RouteNotFoundException;

import routerhandler.ActivityRouteHandler;
import routerhandler.ReceiverRouteHandler;
import routerhandler.RouteHandler;
import routerhandler.ServiceRouteHandler;

import java.util.HashMap;
import java.util.Set;

public class RouteRegistry {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built registry to
     * other threads.
     */
    private static volatile RouteRegistry instance;

    static RouteRegistry getInstance() {
        if (instance == null) {
            synchronized (RouteRegistry.class) {
                if (instance == null) {
                    instance = new RouteRegistry();
                }
            }
        }
        return instance;
    }

    private RouteRegistry() {
        registerDefaultHandlers();
    }

    /**
     * This initializer runs before the constructor body, so registerDefaultHandlers finds the map
     * already created.
     */
    private HashMap<String, RouteHandler> handlers = new HashMap<>();

    /**
     * If two registered prefixes both match the URL, which one wins depends on HashMap iteration
     * order.
     */
    private <T, V> RouteHandler<T, V> findHandler(String url) {
        Set<String> schemes = handlers.keySet();
        RouteHandler handler = null;
        for(String scheme: schemes) {
            if(url.startsWith(scheme)) {
                handler = handlers.get(scheme);
                break;
            }
        }
        return handler;
    }

    private void registerDefaultHandlers() {
        register("activity://", new ActivityRouteHandler());
        register("service://", new ServiceRouteHandler());
        register("receiver://", new ReceiverRouteHandler());
    }

    final <V> V open(Context context, String url) {
        RouteHandler handler = findHandler(url);
        if(handler == null) {
            throw new RouteNotFoundException("unknown", url);
        }
        return (V) handler.handle(context, url);
    }

    public final <T> RouteRegistry configure(String url, Class<T> clazz) {
        RouteHandler handler = findHandler(url);
        if(handler == null) {
            throw new RouteNotFoundException("unknown", url);
        }
        handler.configure(url, clazz);
        return this;
    }

    public final RouteRegistry register(String scheme, RouteHandler handler) {
        handlers.put(scheme, handler);
        return this;
    }
}
