package listener;

import com.briritor.network.DownFwService;

/**
 * Told of each change of the firmware download: the state, the overall progress (0..100) and the
 * name of the firmware being fetched.
 */
public interface DownStateListener {
    void onDownStateChanged(DownFwService.DownState state, int progress, String downName);
}
