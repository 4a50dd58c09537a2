/*
 * setState records the given flag and forwards the frame's data together with that flag to the
 * AppConfig singleton.
 */
package app.model3;

import protocol.frame.CommandFrame;
import app.locale.AppConfig;

public class AckSwitchState extends X8BaseMessage {

    private boolean enabled;

    public AckSwitchState() {
    }

    public void setState(CommandFrame cf, boolean state) {
        this.enabled = state;
        AppConfig.getInstance().handleState(cf.getData(), state);
    }

}
