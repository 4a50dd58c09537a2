/*
 * Plays a bundled beep through one MediaPlayer that is created on first use. On completion it
 * replays the sound, up to ten replays in all. isPlaying blocks a second start while the sound
 * runs, and release frees the player so that the next play builds a new one.
 */
package app.overlay;

import android.app.Activity;
import android.media.MediaPlayer;

import com.briritor.app.x8s21.R;

/**
 * 蜂鸣声
 *
 */
public class BeepPlayer {
    private MediaPlayer player;
    private boolean isPlaying;
    /**
     * Counts replays for this instance, and nothing here resets it.
     */
    private int loopCount;

    private Activity activity;

    public BeepPlayer(Activity activity){
        this.activity = activity;
        this.player = null;
    }

    public void play() {
        // The player is created on the first call and reused after that.
        if (player == null)
            player = MediaPlayer.create(activity, R.raw.beep2);
        startPlayback();
    }


    public void release(){
        if (player != null) {
            player.release();
            player = null;
            isPlaying = false;
        }
    }

    public void startPlayback() {
        if (isPlaying || player == null) return;

        // The player is non-null here, because a call without a player returns above.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The flag is cleared before the replay, so it reads false while a replay runs.
                isPlaying = false;
                // loopCount goes from 0 to 9 before each replay, so the first play sounds 11
                // times; later completions replay nothing.
                if (loopCount < 10) {
                    player.seekTo(0);
                    player.start();
                    loopCount++;
                }
            }
        });
        try {
            if (player != null) {
                player.start();
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
