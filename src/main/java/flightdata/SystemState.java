package flightdata;

/**
 * The link quality in a flight log: the flight controller's signal report (group 12, message 3):
 * first byte the satellite count, seventh the down-link and eighth the up-link signal (percent).
 */
public class SystemState {
    private int satellites;
    private int downSignal;
    private int upSignal;

    public SystemState(byte[] message) {
        satellites = message[4] & 0xFF;
        downSignal = message[10] & 0xFF;
        upSignal = message[11] & 0xFF;
    }

    public int getSatellites() {
        return satellites;
    }

    public int getDownSignal() {
        return downSignal;
    }

    public int getUpSignal() {
        return upSignal;
    }
}
