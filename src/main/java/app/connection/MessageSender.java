package app.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.message.MessageBase;

/**
 * Hands a reply (what 0) or a failure (what 1) to the Connection in msg.obj on the main thread,
 * with arg1 the group, arg2 the message id and the payload under "target".
 */
public class MessageSender {

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Connection connection = (Connection) msg.obj;
            Object target = msg.getData().getSerializable("target");
            if (msg.what == 0) {
                connection.deliverPending(msg.arg1, msg.arg2, (MessageBase) target);
            } else {
                connection.deliverIncoming(msg.arg1, msg.arg2, (CommandResult) target);
            }
        }
    };

    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }
}
