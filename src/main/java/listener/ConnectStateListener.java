package listener;

import com.briritor.x8sdk.entity.ConectState;

/**
 * Told the drone's and the relay's link state each time the connection monitor checks them.
 */
public interface ConnectStateListener {

    void onConnectStateChanged(ConectState state);
}
