package routerhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * activity:// urls resolve to an explicit Intent for the configured Activity.
 */
public class ActivityRouteHandler extends RouteHandler<Activity, Intent> {

    public ActivityRouteHandler() {
        super("activity");
    }

    @Override
    public Intent handle(Context context, String url) {
        return new Intent(context, find(url));
    }
}
