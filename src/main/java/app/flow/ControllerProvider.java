/*
 * Supplies the AiFlightMode instance through getController.
 */
package app.flow;

import app.midaro.flymode.AiFlightMode;

public interface ControllerProvider {
    AiFlightMode getController();
}
