/*
 * Callback for media controls: play, pause, stop, next, previous and path selection.
 */
package app.base2;

public interface MediaActionListener {
    void onPause();

    void onNext();

    void onPlay();

    void onStop();

    void onPathSelected(String mediaPath);

    void onPrevious();
}
