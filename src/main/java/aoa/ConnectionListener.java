package aoa;

public interface ConnectionListener {

    /**
     * The link failed; code 1 is a read or write error on the accessory.
     */
    void onConnectionLost(int code);
}
