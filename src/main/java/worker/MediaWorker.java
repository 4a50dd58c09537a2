package worker;

import channel.Handler2;
import channel.Sender;

/**
 * Keeps the media download requests in flight, with the timeouts of FmLinkWorker. The link is
 * ready for the next media or upload request when none is in flight.
 */
public class MediaWorker extends FmLinkWorker {

    public <L extends Sender & Handler2> MediaWorker(L link) {
        super(link);
    }

    public boolean isMediaReady(int key) {
        return !hasPending();
    }

    public boolean isUploadReady(int key) {
        return !hasPending();
    }
}
