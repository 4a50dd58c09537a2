package callback;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.midaro.mission.MissionFacade;

/**
 * Switches the drone's mission mode on once per connection. step 0 means off, 1 means the command
 * is to be sent, 2 means it is in flight and 3 means confirmed; a failure drops back to 1, so the
 * next setActive(true) sends it again.
 */
public class MissionCallbackHelper {
    private final MissionFacade client;
    private int lastFlag = 0;
    private int step = 0;

    public MissionCallbackHelper(MissionFacade client) {
        this.client = client;
    }

    private void advanceStep() {
        if (step == 1) {
            step = 2;
            client.sendModeCommand(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    step = cmdResult.getSuccess() ? 3 : 1;
                }
            }, 1);
        }
    }

    public void setActive(boolean active) {
        if (active) {
            // step resets to 1 only on a change from inactive to active.
            if (lastFlag != 1) {
                lastFlag = 1;
                step = 1;
            }
            advanceStep();
        } else {
            lastFlag = 0;
            step = 0;
        }
    }
}
