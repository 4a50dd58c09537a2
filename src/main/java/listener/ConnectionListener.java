package listener;

import app.aircraft.RcMatchState;
import app.model3.AutoFcRelayInfo;
import app.model3.AutoRelayHeart;

/**
 * The relay link's reports: its heartbeat, relay data and pairing state.
 */
public interface ConnectionListener {
    void onRelayHeart(AutoRelayHeart relayHeart);

    void onRelayData(AutoFcRelayInfo relayData);

    void onStatusValue(int value);

    void onPairState(RcMatchState pairState);
}
