/*
 * Turns wheel events into camera EV or ISO steps, or into pausing a running SAR task. onAckCheck
 * picks the target: SAR if the flight task manager has one, otherwise EV or ISO depending on the
 * camera image mode. Each step reads the value currently shown on the bottom bar, finds it in the
 * matching list, moves one position and sends the new value. The bar text and the setting store
 * are updated only when the command's callback reports success.
 */
package app.midaro.panel;

import android.content.Context;

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.midaro.mission.DroneCommands;
import app.ai.flight.FlightTaskManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.drone.command.CameraCommands;
import app.flow.StringPairCallback;
import app.model3.AckCheckState;

import java.util.Arrays;
import java.util.List;

/**
 * 相机参数调整器，封装ISO/EV调整、滚轮事件处理逻辑
 */
public class CameraParamAdjuster {
    DroneCommands cameraCommander;
    FlightTaskManager modeController;
    Context context;
    private List<String> evValues;
    private List<String> isoValues;
    /**
     * Both indexes are recomputed from the bar text at the start of every step, so they carry no
     * position from one event to the next.
     */
    int evIndex;
    int isoIndex;
    StringPairCallback settingStore;
    BottomParameterBar cameraView;

    public CameraParamAdjuster(DroneCommands cameraCommands, FlightTaskManager modeController, Context context, BottomParameterBar cameraView, StringPairCallback settingStore) {
        this.cameraCommander = cameraCommands;
        this.modeController = modeController;
        this.context = context;
        evValues = Arrays.asList(CameraCommands.EV_LABELS);
        isoValues = Arrays.asList(context.getResources().getStringArray(R.array.x8_iso_options));
        this.cameraView = cameraView;
        this.settingStore=settingStore;
    }

    // 私有工具方法：调整EV参数
    private void adjustEv(boolean isUp) {
        String now = cameraView.getEvText().trim();
        evIndex = indexOfIgnoreCase(evValues, now);
        if (evIndex == -1) return; // 找不到当前值，直接返回
        // Up moves toward the start of the list and down toward the end. For example, text at
        // index 5 with isUp gives 4, and text at index 0 gives -1, which the next line pulls back
        // to 0. The cap of 18 and the size check keep a step down from the last entry on that
        // entry.
        evIndex = isUp ? evIndex - 1 : evIndex + 1;
        if (evIndex <= 0) evIndex = 0;
        if(evIndex>=18) evIndex=18;
        if (evIndex == evValues.size()) evIndex = evValues.size() - 1;
        final int sentEvIndex = evIndex;
        // The byte sent is the position of the chosen label in EV_LABELS_ALT, looked up
        // case-insensitively, rather than evIndex itself.
        cameraCommander.setMotor((byte) CameraCommands.indexOfIgnoreCase(CameraCommands.EV_LABELS_ALT, evValues.get(evIndex)), new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                // The index sent is stored and shown, whatever a newer adjustment made meanwhile.
                if(result.success){
                    settingStore.onSecondString(evValues.get(sentEvIndex));
                    cameraView.updateEvTextAlt(sentEvIndex);
                }

            }
        });
        // The shared parameter cache takes the new value at once, before the command is
        // acknowledged.
        X8CameraParamsValue.getInstance().getCurParamsJson().setCurrentValue(evValues.get(evIndex));
    }


    // 私有工具方法：调整ISO参数
    private void adjustIso(boolean isUp) {
        String now = cameraView.getIsoText().trim();
        isoIndex = indexOfIgnoreCase(isoValues,now);

        if (isoIndex == -1) return;
        isoIndex = isUp ? isoIndex - 1 : isoIndex + 1;
        if (isoIndex <= 0) isoIndex = 0;

        if (isoIndex == isoValues.size()) isoIndex = isoValues.size() - 1;
        final int sentIsoIndex = isoIndex;
        // Unlike EV, ISO sends its list index directly as the byte.
        cameraCommander.setRate((byte) (isoIndex), new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                if(result.success){
                    settingStore.onFirstString(isoValues.get(sentIsoIndex));
                    cameraView.updateIsoText(sentIsoIndex);
                }


            }
        });

        X8CameraParamsValue.getInstance().getCurParamsJson().setCurrentValue(isoValues.get(isoIndex));
    }

    // 工具方法：忽略大小写查找下标，找不到返回-1
    public int indexOfIgnoreCase(List<String> list, String target) {
        // Returns the first match, so duplicates resolve to the lowest index; a null target throws
        // NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            if (target.equalsIgnoreCase(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    // 滚轮事件处理
    public void onAckCheck(AckCheckState event) {
        if (event == null) return;

        if (modeController.hasSar()) {

            // With a SAR task present, the wheel only sets its pause state from the event's active
            // flag, and no camera value changes.
            modeController.setSarPaused(event.isActive());
        } else if (isParamAdjustable()) {

            adjustEv(event.isActive());
        } else {

            adjustIso(event.isActive());
        }
    }

    // 当前相机参数模式不为1时返回true（调整EV），否则调整ISO
    public boolean isParamAdjustable() {
        boolean result = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageMode() != 1;

        return result;
    }


}
