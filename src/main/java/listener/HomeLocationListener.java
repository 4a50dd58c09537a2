package listener;

import app.model3.AckAutoHomeInfo;

/**
 * The home point report.
 */
public interface HomeLocationListener {
    void onMyLocationChanged(AckAutoHomeInfo homeInfo);
}
