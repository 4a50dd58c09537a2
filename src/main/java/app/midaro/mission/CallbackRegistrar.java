/*
 * Holds one shared registrar that, once bound to the command facades, sends a batch of
 * flight-controller queries through ControlCommands. It writes the successful replies into the
 * FcState held by DroneManager. bind must come before registerAll; until the facade and the
 * control commands are both set, registerAll sends nothing. Five kinds of reply change state: the
 * low-power value, the height, speed and distance limits, and the sport-mode flag. The other
 * callbacks leave FcState as it is.
 */
package app.midaro.mission;

import app.model3.AckFcParamFlags;
import app.model3.AckFloatValue;
import app.model3.AckGetFcParam;
import app.model3.AckGetLowPowerOpt;
import app.model3.AckGetPilotMode;
import app.model3.AckGetSensitivity;
import app.model3.AckIntValue;
import app.model3.AckGetLostAction;
import app.model3.AckLevelValue;
import home.AutoSetHomeState;

import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

public class CallbackRegistrar {
    /**
     * Created once when the class loads; the private constructor keeps it the only instance.
     */
    private static final CallbackRegistrar instance = new CallbackRegistrar();
    /**
     * These three are set only by bind; registerAll reads the first two.
     */
    private FlightFacade stateListener;
    private ControlCommands controlListener;
    private DroneCommands telemetryListener;

    private CallbackRegistrar() {

    }

    public static CallbackRegistrar getInstance() {
        return instance;
    }

    /**
     * Each call builds new callbacks and sends the whole batch again, so repeated calls repeat
     * every query.
     */
    public void registerAll() {
        // If either field is still null, for example before bind, the method returns quietly
        // without sending anything.
        if (this.stateListener != null && this.controlListener != null) {
            // In ControlCommands, addHeartbeatListener and the queryPosition call below forward to
            // the same sender method, so that request goes out twice.
            this.controlListener.addHeartbeatListener(new ResultCallback2<AckFloatValue>() {
                public void onResult(CmdResult result, AckFloatValue response) {

                }
            });
            this.controlListener.queryPosition(new ResultCallback2<AckFloatValue>() {
                public void onResult(CmdResult result, AckFloatValue response) {

                }

            });
            this.controlListener.queryBrakeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                public void onResult(CmdResult result, AckGetSensitivity response) {


                }

            });
            this.controlListener.queryAttitudeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                public void onResult(CmdResult result, AckGetSensitivity response) {

                }

            });
            this.controlListener.queryAltitude(new ResultCallback2<AckLevelValue>() {
                public void onResult(CmdResult result, AckLevelValue response) {
                }
            });
            this.controlListener.queryVideo(new ResultCallback2<AckGetLowPowerOpt>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetLowPowerOpt ackGetLowPowerOpt) {
                    // Writes only on success; a failed reply keeps the earlier low-power value.
                    if (cmdResult.getSuccess()) {
                        DroneManager.getInstance().getFcState().setLowPower(ackGetLowPowerOpt.getLowPowerValue());
                    }
                }

            });
            this.controlListener.queryRemote(new ResultCallback2<AckGetFcParam>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetFcParam callback) {
                    if (cmdResult.getSuccess()) {
                        // One parameter reply type carries several limits, and the index tells
                        // which one. Here 5 is the height limit, the same index
                        // ControlCommands.setHeightLimit writes.
                        if (callback.getParamIndex() == 5) {
                            DroneManager.getInstance().getFcState().setHeightLimit(callback.getParamData());
                        }

                    }
                }
            });

            this.controlListener.addBatteryStatusListener(new ResultCallback2<AckGetFcParam>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetFcParam callback) {
                    if (cmdResult.getSuccess()) {
                        // Index 3 is the speed limit; a reply with any other index is ignored.
                        if (callback.getParamIndex() == 3) {
                            DroneManager.getInstance().getFcState().setSpeedLimit(callback.getParamData());
                        }
                    }
                }

            });

            this.controlListener.addTelemetryListener(new ResultCallback2<AckGetFcParam>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetFcParam callback) {
                    if (cmdResult.getSuccess()) {
                        // Index 7 is the distance limit.
                        if (callback.getParamIndex() == 7) {
                            DroneManager.getInstance().getFcState().setDistanceLimit(callback.getParamData());
                        }
                    }
                }
            });
            this.controlListener.addEventListener(new ResultCallback2<AckFcParamFlags>() {
                @Override
                public void onResult(CmdResult cmdResult, AckFcParamFlags callback) {


                    if (cmdResult.getSuccess()) {
                        // Bit 7 decides sport mode: 1 turns it on, and any other value, such as 0,
                        // turns it off.
                        if (callback.getBit7() == 1) {
                            DroneManager.getInstance().getFcState().setSportMode(true);
                        } else {
                            DroneManager.getInstance().getFcState().setSportMode(false);
                        }
                    }
                }
            });
            // A raw callback type, so the response arrives typed as Object.
            this.controlListener.queryHeading(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object callback) {


                }

            });
            this.controlListener.addVideoListener(new ResultCallback2<AckGetLostAction>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetLostAction callback) {
                    cmdResult.getSuccess();
                }
            });
            this.controlListener.queryHeading(new ResultCallback2<AckIntValue>() {
                @Override
                public void onResult(CmdResult cmdResult, AckIntValue callback) {
                    cmdResult.getSuccess();
                }
            });
            this.controlListener.queryAttitude(new ResultCallback2<AutoSetHomeState>() {
                @Override
                public void onResult(CmdResult cmdResult, AutoSetHomeState callback) {
                    cmdResult.getSuccess();
                }


            });
            this.controlListener.queryYawTrip(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity response) {

                }

            });
            this.controlListener.queryStickExp(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity response) {

                }

            });
            this.controlListener.queryAltitude(new ResultCallback2<AckLevelValue>() {
                @Override
                public void onResult(CmdResult result, AckLevelValue response) {
                    result.getSuccess();
                }
            });


        }

    }

    /**
     * Replaces any earlier facades. Passing null for the first two makes later registerAll calls
     * do nothing.
     */
    public void bind(FlightFacade facade, ControlCommands controlCommands, DroneCommands droneCommands) {
        this.stateListener = facade;
        this.controlListener = controlCommands;
        this.telemetryListener = droneCommands;

    }
}
