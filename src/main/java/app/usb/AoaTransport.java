package app.usb;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

import aoa.AoaConnection;
import aoa.ConnectionListener;

import app.connection.PacketListener;
import app.connection.Transport;
import app.dispatch.PacketDispatcher;
import app.events.EventHub;
import app.events.SessionManager;

import channel.Handler2;
import channel.Receiver;
import channel.Sender;

/**
 * The link over the remote controller's USB accessory: opens it, runs an AoaConnection on it and
 * makes that connection the session's sink until closed.
 */
public class AoaTransport implements Transport {

    private final AoaConnection connection;

    public AoaTransport(Context context, UsbAccessory accessory, ConnectionListener listener) {
        connection = new AoaConnection(context, accessory, new Router(), listener);
        connection.start();
        // The connection detaches itself on close only when the accessory opened.
        if (connection.isAccessoryOpened()) {
            SessionManager.getInstance().attach(connection);
        }
    }

    @Override
    public void close() {
        connection.stop();
    }

    /**
     * Takes the link's payloads by container code: FmLink4 frames to the dispatcher, video to
     * EventHub's raw listener, baseband frames to its frame listener, media-file data to its data
     * listeners.
     */
    public static class Router implements PacketListener {

        private final PacketDispatcher dispatcher = new PacketDispatcher();

        @Override
        public void onPacket(byte[] payload, int code) {
            switch (code) {
                case 0:
                    dispatcher.receive(payload);
                    break;
                case 2:
                    EventHub.getInstance().dispatchRaw(payload);
                    break;
                case 6:
                case 4377:
                    EventHub.getInstance().dispatchFrame(payload);
                    break;
                case 7:
                    EventHub.getInstance().dispatchData(payload);
                    break;
                default:
                    break;
            }
        }

        /**
         * Nothing on the receiving side sends back on the link.
         */
        @Override
        public void attachSender(Sender sender) {
        }

        @Override
        public void attachReceiver(Receiver receiver) {
            dispatcher.setListener(receiver);
        }

        @Override
        public void attachHandler(Handler2 handler) {
            dispatcher.setCallback(handler);
        }
    }
}
