package listener;

import app.model3.AutoFcRelayInfo;
import app.model3.AutoRelayHeart;
import app.model3.AutoRelayInfo;

/**
 * The relay link's reports: its heartbeat, relay data and pairing state.
 */
public interface ConnectionListener {
    void onRelayHeart(AutoRelayHeart relayHeart);

    void onRelayData(AutoRelayInfo relayData);

    void onStatusValue(int value);

    void onPairState(AutoFcRelayInfo pairState);
}
