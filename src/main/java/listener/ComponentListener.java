package listener;

import app.aircraft.RcMatchState;
import app.model3.AutoFcRelayInfo;
import app.model3.AutoRelayHeart;
import app.model3.AutoVcTracking;

/**
 * Told of the relay, remote-controller pairing and visual tracking reports.
 */
public interface ComponentListener {
    void onRelayData(AutoFcRelayInfo relayData);

    void onRelayHeart(AutoRelayHeart relayHeart);

    void onPairState(RcMatchState pairState);

    void onTrackResult(AutoVcTracking trackResult);
}
