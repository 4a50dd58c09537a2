package routerhandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * service:// urls resolve to an explicit Intent for the configured Service.
 */
public class ServiceRouteHandler extends RouteHandler<Service, Intent> {

    public ServiceRouteHandler() {
        super("service");
    }

    @Override
    public Intent handle(Context context, String url) {
        return new Intent(context, find(url));
    }
}
