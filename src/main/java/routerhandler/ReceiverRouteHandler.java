package routerhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * receiver:// urls resolve to an explicit Intent for the configured BroadcastReceiver.
 */
public class ReceiverRouteHandler extends RouteHandler<BroadcastReceiver, Intent> {

    public ReceiverRouteHandler() {
        super("receiver");
    }

    @Override
    public Intent handle(Context context, String url) {
        return new Intent(context, find(url));
    }
}
