/*
 * Drives one mode command when enabling switches on, tracked by a step counter. step 0 means off,
 * 1 means a command is due, 2 means it was sent and awaits a reply, 3 means it was confirmed; a
 * failed reply returns to 1, so the next setEnabled(true) sends again.
 */
package app.device;

import app.midaro.mission.MissionFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model2.MapVideoSwitcher;

public class MissionStateController {
    public static boolean enabled;
    private int enabledFlag = 0;
    private int lastFlag = 0;
    private int step = 0;
    private MissionFacade client;
    private MapVideoSwitcher callback;

    public MissionStateController(MissionFacade sdkClient, MapVideoSwitcher impl) {
        client = sdkClient;
        callback = impl;
    }

    private void onReady() {
    }

    /**
     * Only step 1 sends, so calls while waiting (2) or done (3) do nothing.
     */
    private void advanceStep() {
        if (step == 1) {
            step = 2;
            client.sendModeCommand(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if (cmdResult.getSuccess()) {
                        step = 3;
                    } else {
                        step = 1;
                    }
                }
            }, 1);
        }
    }

    public void setEnabled(boolean flag) {
        if (flag) {
            enabledFlag = 1;
            // lastFlag detects the off-to-on change; only then is step reset to 1, and later true
            // calls keep the current step.
            if (enabledFlag != lastFlag) {
                lastFlag = 1;
                step = 1;
            }
            advanceStep();
            onReady();
            return;
        } else {
            // Turning off clears all state, so the next enable starts again from step 1.
            lastFlag = 0;
            enabledFlag = 0;
            step = 0;
        }
    }
}
