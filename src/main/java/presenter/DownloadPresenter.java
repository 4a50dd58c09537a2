/*
 * Registers itself with the static download service as soon as it is built and relays each state,
 * progress and name to its listener by posting onto a main-looper Handler. release unregisters it
 * and clears the listener, so a post already queued before release finds null and does nothing.
 * Until release is called, the service keeps a reference to the presenter.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import com.briritor.network.DownFwService;

import listener.DownStateListener;

/**
 * Passes the download service's reports to a screen on the main thread until release.
 */
public class DownloadPresenter implements DownStateListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownStateListener listener;

    public DownloadPresenter(DownStateListener listener) {
        this.listener = listener;
        DownFwService.addDownStateListener(this);
    }

    @Override
    public void onDownStateChanged(final DownFwService.DownState state, final int progress, final String downName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownStateChanged(state, progress, downName);
                }
            }
        });
    }

    public void release() {
        DownFwService.removeDownStateListener(this);
        listener = null;
    }
}
