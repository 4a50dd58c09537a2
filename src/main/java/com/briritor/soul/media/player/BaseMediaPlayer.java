/*
 * Stores at most one listener per player event and gives subclasses final notify methods that pass
 * each event to its listener, with this player as the source. A subclass calls the matching notify
 * method when its engine reports an event. Each setter overwrites the stored listener, so a later
 * registration replaces the earlier one. When no listener is set, a notify call does nothing, and
 * notifyInfo and notifyError return false as if the event went unhandled.
 */
package com.briritor.soul.media.player;

/**
 * Some base features of a Media Player. Has utility methods for notifying
 * listeners.
 */
public abstract class BaseMediaPlayer implements PlayerCore {

    /**
     * A null field means no one is told about that event; the setters accept null to unregister.
     */
    private SeekCompleteListener seekCompleteListener;
    private BufferingUpdateListener bufferingUpdateListener;
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private VideoSizeChangedListener videoSizeChangedListener;
    private InfoListener infoListener;
    private ErrorListener errorListener;

    protected final void notifyBufferingUpdate(int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifyPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    /**
     * Returns the listener's own answer on whether it handled the info, or false when none is
     * registered.
     */
    protected final boolean notifyInfo(int what, int extra) {
        if (infoListener != null) {
            return infoListener.onInfo(this, what, extra);
        }
        return false;
    }

    /**
     * Follows the same rule as notifyInfo: with no listener it returns false, so the caller treats
     * the error as unhandled.
     */
    protected final boolean notifyError(int what, int extra) {
        if (errorListener != null) {
            return errorListener.onError(this, what, extra);
        }
        return false;
    }

    protected final void notifySeekComplete() {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    protected final void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /**
     * Passes the sample aspect ratio unchanged as a numerator and denominator; for example, sarNum
     * 1 and sarDen 1 mean square pixels.
     */
    protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /**
     * Clears all seven listeners together; until new ones are set, every notify call is a no-op.
     */
    public void resetListeners() {
        seekCompleteListener = null;
        bufferingUpdateListener = null;
        preparedListener = null;
        completionListener = null;
        videoSizeChangedListener = null;
        infoListener = null;
        errorListener = null;
    }

    @Override
    public final void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(SeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public final void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public final void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public final void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }
}
