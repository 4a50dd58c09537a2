/*
 * Passes the raw payload read from a frame straight to the AppConfig singleton without decoding
 * any fields.
 */
package app.model3;

import protocol.frame.CommandFrame;
import app.locale.AppConfig;

public class AckForwarder extends X8BaseMessage {

    public AckForwarder() {

    }

    public void handle(CommandFrame cf) {
        AppConfig.getInstance().handlePayload(readPayload(cf));
    }

}
