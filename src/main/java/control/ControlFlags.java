package control;

public class ControlFlags {

    /**
     * When set, the remote controller's version reply stands for the relay.
     */
    public static boolean enabled;
}
