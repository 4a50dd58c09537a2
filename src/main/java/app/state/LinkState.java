package app.state;

public class LinkState {

    /**
     * True when the remote controller talks to the aircraft without a relay between them.
     */
    public static boolean directLink;
}
