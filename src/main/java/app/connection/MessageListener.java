/*
 * Base listener whose onMessage does nothing; subclasses override it to receive frames.
 */
package app.connection;

import protocol.frame.CommandFrame;

public class MessageListener {
    public void onMessage(CommandFrame commandFrame) {

    }

}
