/*
 * Steps one camera setting up or down each time a parameter-change event arrives, and sends the
 * new value to the drone. onParamChanged picks the path: an active mission takes the step itself;
 * otherwise the camera image mode selects either the isoValues list (stepIso) or the wbNames list
 * (stepWb). Each step reads the value currently shown in paramView, finds it in its list, moves
 * and clamps the index, and sends a command. The params JSON is updated at once, while valueSink
 * and paramView are told only after a successful acknowledgement.
 */
package app.model2;

import android.content.Context;

import com.briritor.app.x8s.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.midaro.mission.DroneCommands;
import app.base2.FileListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.drone.command.CameraCommands;
import app.model3.AckCheckState;
import ai.mission.AiMissionManager;

import java.util.Arrays;
import java.util.List;

public class IsoController {

    /**
     * Labels taken from CameraCommands.EV_LABELS; their index is what paramView.updateEvPreset
     * receives.
     */
    private List<String> isoValues;
    /**
     * Labels loaded from the x8_iso_options string array; the index into this list is sent as the
     * setRate byte.
     */
    private List<String> wbNames;

    Context context;
    DroneCommands commander;
    AiMissionManager cameraState;

    int wbIndex;
    int isoIndex;
    ParamView paramView;
    FileListener valueSink;

    public IsoController(DroneCommands commander, AiMissionManager cameraState, Context context, ParamView paramView, FileListener valueSink) {
        this.commander = commander;
        this.cameraState = cameraState;
        this.context = context;
        isoValues = Arrays.asList(CameraCommands.EV_LABELS);
        wbNames = Arrays.asList(context.getResources().getStringArray(R.array.x8_iso_options));
        this.paramView = paramView;
        this.valueSink = valueSink;
    }

    private void stepIso(boolean forward) {
        // The step starts from the text on screen, not from the last stored isoIndex, so it always
        // follows what the user sees; an unmatched label leaves the setting unchanged.
        isoIndex = indexOf(isoValues, paramView.getEvText().trim());
        if (isoIndex == -1) {
            return;
        }
        // Step the index and clamp it to the list bounds
        if (forward) {
            isoIndex--;
        } else {
            isoIndex++;
        }
        // "Forward" moves toward index 0, and the result is kept within 0..18. For example, at
        // index 0 a forward step gives -1, which becomes 0 and re-sends the same value.
        if (isoIndex <= 0) {
            isoIndex = 0;
        }
        if (isoIndex >= 18) {
            isoIndex = 18;
        }

        // Covers the case where the list has fewer than 19 entries, so the index never runs past
        // the last element.
        if (isoIndex == isoValues.size()) {
            isoIndex = isoValues.size() - 1;
        }

        // Send the new value; store it once the camera acknowledges
        final int sentIsoIndex = isoIndex;
        // The byte sent is the position of the chosen label in EV_LABELS_ALT, found
        // case-insensitively, not isoIndex itself.
        commander.setMotor((byte) CameraCommands.indexOfIgnoreCase(CameraCommands.EV_LABELS_ALT, isoValues.get(isoIndex)), new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object returnData) {
                if (result.success) {
                    // This uses the index captured when the command was sent, so a later step
                    // made before the ack does not change which value gets stored.
                    valueSink.onFileRemoved(isoValues.get(sentIsoIndex));
                    paramView.updateEvPreset(sentIsoIndex);
                }
            }
        });
        // This runs straight after the send, before any reply, so the stored current value changes
        // even if the command later fails.
        X8CameraParamsValue.getInstance().getCurParamsJson().setCurrentValue(isoValues.get(isoIndex));
    }

    private void stepWb(boolean forward) {
        wbIndex = indexOf(wbNames, paramView.getIsoText().trim());
        if (wbIndex == -1) {
            return;
        }
        // Step the index and clamp it to the list bounds
        if (forward) {
            wbIndex--;
        } else {
            wbIndex++;
        }
        if (wbIndex <= 0) {
            wbIndex = 0;
        }
        if (wbIndex == wbNames.size()) {
            wbIndex = wbNames.size() - 1;
        }

        // Send ISO command with callback
        final int sentWbIndex = wbIndex;
        // Unlike stepIso, the list index itself is the byte sent.
        commander.setRate((byte) wbIndex, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object returnData) {
                if (result.success) {
                    valueSink.onFileSelected(wbNames.get(sentWbIndex));
                    paramView.updateIso(sentWbIndex);
                }
            }
        });
        // As in stepIso, this is set before the acknowledgement arrives.
        X8CameraParamsValue.getInstance().getCurParamsJson().setCurrentValue(wbNames.get(wbIndex));
    }

    /**
     * A null state is ignored; otherwise exactly one of the three paths runs, with isActive() as
     * the step direction.
     */
    public void onParamChanged(AckCheckState state) {
        if (state == null) {
            return;
        }
        if (cameraState.isInMission()) {
            cameraState.handleParamStep(state.isActive());
            return;
        }
        if (isIsoAdjustable()) {
            stepIso(state.isActive());
            return;
        }
        stepWb(state.isActive());
    }


    /**
     * Linear search for the first case-insensitive match, or -1 if there is none; target must not
     * be null because equalsIgnoreCase is called on it.
     */
    public int indexOf(List<String> list, String target) {
        for (int i = 0; i < list.size(); i++) {
            if (target.equalsIgnoreCase(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean isIsoAdjustable() {
        // Any camera image mode other than 1 routes steps to stepIso; mode 1 routes them to
        // stepWb.
        boolean isIsoAdjustable = (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageMode() != 1);
        return isIsoAdjustable;
    }
}
