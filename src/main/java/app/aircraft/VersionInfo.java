/*
 * Holds the last AckVersion each module answered with. Setters store the answers and getters read
 * them back. Two setters do more than store. Setting the flight controller version also updates
 * the flight controller manager's ready flag. Setting the repeater vehicle version also overwrites
 * the relay version. Because of that, calls must come in the right order: a later setRelayVersion
 * replaces the value that setRepeaterVehicleVersion copied in, and the reverse also holds.
 */
package app.aircraft;

import app.model3.AckVersion;

/**
 * The version each module answered with; null until it answers. The relay version is the one
 * that stands for the link beyond the remote controller.
 */
public class VersionInfo {

    private AckVersion fcVersion;
    private AckVersion rcVersion;
    private AckVersion cameraVersion;
    private AckVersion cvVersion;
    private AckVersion escVersion;
    private AckVersion batteryVersion;
    private AckVersion nfzVersion;
    private AckVersion ultrasonicVersion;
    private AckVersion repeaterRcVersion;
    private AckVersion repeaterVehicleVersion;
    private AckVersion relayVersion;

    public AckVersion getFcVersion() {
        return fcVersion;
    }

    /**
     * The flight controller's reports are taken once it has told its version.
     */
    public void setFcVersion(AckVersion fcVersion) {
        this.fcVersion = fcVersion;
        // Readiness always follows the stored value. A non-null version marks the manager ready,
        // and null marks it not ready, so clearing this field also clears readiness.
        DroneManager.getInstance().getFcManager().setReady(fcVersion != null);
    }

    public AckVersion getRcVersion() {
        return rcVersion;
    }

    public void setRcVersion(AckVersion rcVersion) {
        this.rcVersion = rcVersion;
    }

    public AckVersion getCameraVersion() {
        return cameraVersion;
    }

    public void setCameraVersion(AckVersion cameraVersion) {
        this.cameraVersion = cameraVersion;
    }

    public AckVersion getCvVersion() {
        return cvVersion;
    }

    public void setCvVersion(AckVersion cvVersion) {
        this.cvVersion = cvVersion;
    }

    public AckVersion getEscVersion() {
        return escVersion;
    }

    public void setEscVersion(AckVersion escVersion) {
        this.escVersion = escVersion;
    }

    /**
     * Reads the same battery field as getBatteryVersion, so both getters always return the same
     * object.
     */
    public AckVersion getAckVersion() {
        return batteryVersion;
    }

    public AckVersion getBatteryVersion() {
        return batteryVersion;
    }

    public void setBatteryVersion(AckVersion batteryVersion) {
        this.batteryVersion = batteryVersion;
    }

    public AckVersion getNfzVersion() {
        return nfzVersion;
    }

    public void setNfzVersion(AckVersion nfzVersion) {
        this.nfzVersion = nfzVersion;
    }

    public AckVersion getUltrasonicVersion() {
        return ultrasonicVersion;
    }

    public void setUltrasonicVersion(AckVersion ultrasonicVersion) {
        this.ultrasonicVersion = ultrasonicVersion;
    }

    public AckVersion getRepeaterRcVersion() {
        return repeaterRcVersion;
    }

    public void setRepeaterRcVersion(AckVersion repeaterRcVersion) {
        this.repeaterRcVersion = repeaterRcVersion;
    }

    public AckVersion getRepeaterVehicleVersion() {
        return repeaterVehicleVersion;
    }

    public void setRepeaterVehicleVersion(AckVersion repeaterVehicleVersion) {
        this.repeaterVehicleVersion = repeaterVehicleVersion;
        // The relay field takes the same reference, so passing null clears both the repeater
        // vehicle and relay versions.
        setRelayVersion(repeaterVehicleVersion);
    }

    public AckVersion getRelayVersion() {
        return relayVersion;
    }

    /**
     * The value set here stays until the next call to this method or to setRepeaterVehicleVersion,
     * whichever comes last.
     */
    public void setRelayVersion(AckVersion relayVersion) {
        this.relayVersion = relayVersion;
    }
}
