/*
 * Singleton that forwards error-code lists and status values to every registered ErrCodeObserver
 * on the Android main thread. It uses a Handler bound to the main Looper. Message 0 carries a
 * List<ErrCodeEntity> in obj, and message 1 carries a status int in arg1.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briritor.x8sdk.entity.ErrCodeEntity;

import java.util.ArrayList;
import java.util.List;

import observer.ErrCodeObserver;

public class EventDispatcher {
    private static EventDispatcher INSTANCE = new EventDispatcher();
    List<ErrCodeObserver> listeners = new ArrayList<>();
    List<ErrCodeEntity> errCodes = new ArrayList<>();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A null obj or an empty listener list drops the message.
                    if (msg.obj != null && listeners.size()>0) {
                        for (ErrCodeObserver errCodeObserver : listeners) {
                            errCodeObserver.onErrCodes((List<ErrCodeEntity>) msg.obj);
                        }
                    }
                    break;
                case 1:
                    if (listeners.size() > 0) {
                        for (ErrCodeObserver errCodeObserver : listeners) {
                            errCodeObserver.onStatus(msg.arg1);
                        }
                    }
                    break;
            }
        }
    };

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void postStatus(int status) {
        // Observers get onStatus on the main thread whichever thread calls this.
        handler.obtainMessage(1, status, 0).sendToTarget();
    }

}
