/*
 * Calls listener.onInit about once a second on the main handler. Message 1 calls the listener and
 * posts itself again 1000 ms later, until stopTimer removes all pending messages. Calling
 * startTimer twice without stopping starts two chains, so the listener then runs twice a second.
 */
package app.mediaview;

import android.os.Handler;
import android.os.Message;

import app.callback3.InitListener;
import app.handler.HandlerProvider;

public class PlaybackTimer implements Handler.Callback {

    private InitListener listener;
    private Handler handler;

    public PlaybackTimer(InitListener listener) {
        this.listener = listener;
        handler = HandlerProvider.getInstance().mainHandler(this);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            if (listener != null) {
                listener.onInit();
            }
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        return true;
    }

    public void stopTimer() {
        // A null token removes every callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void startTimer() {
        handler.sendEmptyMessage(1);
    }
}
