package app.connection;

import channel.Handler2;
import channel.Receiver;
import channel.Sender;

/**
 * Takes the payloads of the link's containers, by container code, and the link's roles.
 */
public interface PacketListener {

    void onPacket(byte[] payload, int code);

    void attachSender(Sender sender);

    void attachReceiver(Receiver receiver);

    void attachHandler(Handler2 handler);
}
