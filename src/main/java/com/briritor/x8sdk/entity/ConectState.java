/*
 * Holds two connection flags that other code sets and answers from them. isConnected and
 * isRcConnected read the drone and relay flags unchanged, and isFlying adds the drone manager's
 * navigation state.
 */
package com.briritor.x8sdk.entity;

import app.aircraft.DroneManager;

/**
 * Whether the aircraft and the relay answer, as ConnectionMonitor last found.
 */
public class ConectState {

    private boolean connectDrone;
    private boolean connectRelay;

    public boolean isConnectDrone() {
        return connectDrone;
    }

    public void setConnectDrone(boolean connectDrone) {
        this.connectDrone = connectDrone;
    }

    public boolean isConnectRelay() {
        return connectRelay;
    }

    public void setConnectRelay(boolean connectRelay) {
        this.connectRelay = connectRelay;
    }

    public boolean isConnected() {
        return connectDrone;
    }

    public boolean isRcConnected() {
        return connectRelay;
    }

    /**
     * The && stops early, so while the drone flag is false the drone manager is never asked and
     * the result is false.
     */
    public boolean isFlying() {
        return connectDrone && DroneManager.getInstance().getFlightState().getNavigation().isInFlight();
    }
}
