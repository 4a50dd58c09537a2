package routerexception;

/**
 * Thrown when no handler serves a url's scheme ("unknown") or when the url was never configured on
 * the handler of its scheme.
 */
public class RouteNotFoundException extends RuntimeException {

    public RouteNotFoundException(String kind, String url) {
        super(kind + " route not found: " + url);
    }
}
