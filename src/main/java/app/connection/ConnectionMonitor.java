/*
 * Runs a polling thread that, about once per second, works out whether the drone and the relay are
 * connected from DroneManager's cached states. It then publishes both flags through
 * notifyConnectState. In direct-link mode both flags come from the drone's state alone. Otherwise
 * the relay is judged from its own state, and the remote controller's timeout sets the signal
 * level and link status. The loop ends only after stopMonitoring clears running and the thread
 * next checks the flag.
 */
package app.connection;

import com.briritor.x8sdk.entity.ConectState;

import app.model3.AckVersion;

import app.aircraft.DroneManager;

import app.state.LinkState;

public class ConnectionMonitor extends Thread {
    public boolean running = true;
    boolean droneConnected;
    boolean relayConnected;
    /**
     * The same ConectState instance is filled and handed to notifyConnectState on every cycle, so
     * receivers see it change in place.
     */
    ConectState state = new ConectState();

    /**
     * Interrupting as well as clearing the flag cuts the one-second sleep short, so the thread
     * exits promptly instead of finishing its wait.
     */
    public void stopMonitoring() {
        this.running = false;
        this.interrupt();
    }

    @Override
    public void run() {
        super.run();
        while (true) {
            if (running) {
                // With a direct link the relay state is never read; the relay flag simply mirrors
                // the drone flag.
                if (LinkState.directLink) {
                    if (DroneManager.getInstance().getDroneState().isTimedOut()) {
                        droneConnected = false;
                        relayConnected = false;
                    } else {
                        AckVersion version = DroneManager.getInstance().getDroneState().getHomeSnapshot();
                        if (version != null) {
                            // Only a positive soft version counts as connected: a version of 3
                            // gives true, while 0 or -1 gives false.
                            droneConnected = version.getSoftVersion() <= 0 ? false : true;
                            relayConnected = version.getSoftVersion() <= 0 ? false : true;
                        } else {
                            droneConnected = false;
                            relayConnected = false;
                        }
                    }

                } else {
                    if (DroneManager.getInstance().getDroneState().isTimedOut()) {
                        droneConnected = false;
                    } else {
                        AckVersion version = DroneManager.getInstance().getDroneState().getHomeSnapshot();
                        if (version != null) {
                            droneConnected = version.getSoftVersion() <= 0 ? false : true;
                        } else {
                            droneConnected = false;
                        }
                    }
                    // The relay's AckVersion comes from getBatteryStatus, and the same rule
                    // applies: a positive soft version means connected, while a stale state or
                    // null means disconnected.
                    if (DroneManager.getInstance().getRelayState().isStale()) {
                        relayConnected = false;
                    } else {
                        AckVersion version = DroneManager.getInstance().getRelayState().getBatteryStatus();
                        if (version == null) {
                            relayConnected = false;
                        } else {
                            relayConnected = version.getSoftVersion() <= 0 ? false : true;
                        }
                    }

                    // Remote health is set only outside direct-link mode: a timeout writes -1 to
                    // both the signal level and the link status, and anything else writes 1.
                    if (DroneManager.getInstance().getRemoteState().isTimedOut()) {
                        DroneManager.getInstance().getRemoteState().setSignalLevel(-1);
                        DroneManager.getInstance().setLinkStatus(-1);
                    } else {
                        DroneManager.getInstance().getRemoteState().setSignalLevel(1);
                        DroneManager.getInstance().setLinkStatus(1);
                    }
                }

                // Flags are published every cycle, even when they have not changed.
                state.setConnectRelay(relayConnected);
                state.setConnectDrone(droneConnected);
                DroneManager.getInstance().notifyConnectState(state);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }

        }
    }
}
