package listener;

import app.model3.AckAutoHomeInfo;

/**
 * Told of the home point the drone reports.
 */
public interface HomeLocationListener {
    void onMyLocationChanged(AckAutoHomeInfo homeInfo);
}
