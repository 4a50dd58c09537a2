/*
 * Forwards two progress commands, unchanged, to a MissionApiImpl owned by this instance. init sets
 * that object's context by casting the delegate back to the type the constructor gave it.
 */
package app.midaro.mission;

import android.content.Context;

import app.callback2.ResultCallback2;
import app.playback.controller.MissionApiImpl;
import app.playback.view.ProgressCommands;

public class MissionFacade implements ProgressCommands {

    ProgressCommands delegate;

    public MissionFacade() {
        delegate = new MissionApiImpl();
    }

    @Override
    public void sendModeCommand(ResultCallback2 callback, int active) {
        delegate.sendModeCommand(callback, active);
    }

    /**
     * The callback comes first, then five ints in the order type, completed, speed, remaining,
     * seconds.
     */
    @Override
    public void requestVcRect(ResultCallback2 callback, int type, int completed, int speed, int remaining, int seconds) {
        delegate.requestVcRect(callback,type,completed,speed,remaining,seconds);
    }

    public void init(Context context) {
        MissionApiImpl delegate = (MissionApiImpl) this.delegate;
        delegate.setContext(context);
    }
}
