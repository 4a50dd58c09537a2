/*
 * Turns incoming link bytes into decoded reply objects and routes them to the rest of the app.
 * receive feeds each byte to one PacketParser, and every completed CommandFrame goes first through
 * routeMessage and then to a MessageListener. routeMessage needs both a Receiver and a Handler2 to
 * be set. It lets the Receiver filter vision frames, then picks one dispatch method by the target
 * module id. Each dispatch method matches message type and command id, decodes the frame into a
 * fresh object and usually hands it to deliver, which stamps the sequence and reader and posts it
 * to the EventHub singleton. Some branches also, or only, push values into DroneManager
 * sub-managers, AppConfig, X8AppSettingLog, EventDispatcher or DevicePoller.
 */
package app.dispatch;

import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.aircraft.DroneManager;
import app.drone.command.BaseCommandBuilder;
import app.locale.AppConfig;
import app.connection.MessageListener;
import control.ControlFlags;
import app.events.EventHub;
import home.AutoSetHomeState;
import channel.Handler2;
import channel.Receiver;
import app.message.MessageBase;
import app.model3.AckAiGetGravitationParam;
import app.model3.AckAiScrewParam;
import app.model3.AckAttitude;
import app.model3.AckAutoHomeInfo;
import app.model3.AckAutoNavigationState;
import app.model3.AckBareReply;
import app.model3.AckBrightness;
import app.model3.AckByteStatus;
import app.model3.AckByteValue;
import app.model3.AckByteValueDefault;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckCameraFpvInfo;
import app.model3.AckCameraMotionLevel;
import app.model3.AckCameraParameterIndex;
import app.model3.AckCheckIMUException;
import app.model3.AckCheckState;
import app.model3.AckChirpState;
import app.model3.AckCloudCaliState2;
import app.model3.AckDeviceSN;
import app.model3.AckDualValue;
import app.model3.AckEmptyReply;
import app.model3.AckFC0x80;
import app.model3.AckFC0x82;
import app.model3.AckFCx038;
import app.model3.AckFcParamFlags;
import app.model3.AckFiveKeyDefine;
import app.model3.AckFlagValue;
import app.model3.AckFlagsWithTimeout;
import app.model3.AckFloatValue;
import app.model3.AckFlyLimit;
import app.model3.AckForwarder;
import app.model3.AckFrequencyPoint;
import app.model3.AckGeoPosition;
import app.model3.AckGetGalbeVanPoint;
import app.model3.AckGetAiSurroundPoint;
import app.model3.AckGetAircraftCaliState;
import app.model3.AckGetApMode;
import app.model3.AckGetAttitudeParam;
import app.model3.AckGetFcParam;
import app.model3.AckGetFormatStorageState;
import app.model3.AckGetFpvMode;
import app.model3.AckGetGimbalCaliState;
import app.model3.AckGetGimbalGain;
import app.model3.AckGetGimbalSensorInfo;
import app.model3.AckGetHorizontalAdjust;
import app.model3.AckGetIMUInfo;
import app.model3.AckGetLoudspeakerModel;
import app.model3.AckGetLowPowerOpt;
import app.model3.AckGetOpticFlow;
import app.model3.AckGetPilotMode;
import app.model3.AckGetPitchSpeed;
import app.model3.AckGetRcMode;
import app.model3.AckGetSensitivity;
import app.model3.AckGetSignalQuality;
import app.model3.AckGetStatusBytes;
import app.model3.AckHeaderOnly;
import app.model3.AckIndexedValue;
import app.model3.AckIntValue;
import app.model3.AckUbloxAssistPacket;
import app.model3.AckGetLostAction;
import app.model3.AckLevelValue;
import app.model3.AckMediaFileRequestDownload;
import app.model3.AckMediaFileRequestSend;
import app.model3.AckModeInfo;
import app.model3.AckNightLampState;
import app.model3.AckNoFlyNormal;
import app.model3.AckNoPayloadFive;
import app.model3.AckNoPayloadFour;
import app.model3.AckNoPayloadOne;
import app.model3.AckNoPayloadThree;
import app.model3.AckNoPayloadTwo;
import app.model3.AckPanoramaPhotographType;
import app.model3.AckPositionTenths;
import app.model3.AckRcCalibrationState;
import app.model3.AckRcState;
import app.model3.AckRcUpgradeData;
import app.model3.AckSetFcParam;
import app.model3.AckShortValue;
import app.model3.AckMediaFileStopDownload;
import app.model3.AckSimpleA;
import app.model3.AckSimpleB;
import app.model3.AckSimpleC;
import app.model3.AckSimpleD;
import app.model3.AckSingleByte;
import app.model3.AckSingleInt;
import app.model3.AckStateByte;
import app.model3.AckSwitchState;
import app.model3.AckTFCardCap;
import app.model3.AckTwoInts;
import app.model3.AckUnsignedByte;
import app.model3.AckUnsignedByte2;
import app.model3.AckUpdateCurrentProgress;
import app.model3.AckUpdateRequest;
import app.model3.AckUpdateRequestPutFile;
import app.model3.AckUpdateSystemStatus;
import app.model3.AckVcSetRectF;
import app.model3.AckVersion;
import app.model3.AckVoiceState;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcBattery;
import app.model3.AutoFcErrCode;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;
import app.model3.AutoGimbalState;
import app.model3.AutoNotifyFwFile;
import app.model3.AutoRelayHeart;
import app.model3.ReqAudioFrame;
import protocol.frame.CommandFrame;
import packet.PacketParser;
import playback.PlaybackPanel;
import rc.RcStickData;
import dispatch.DevicePoller;
import dispatch.EventDispatcher;
import app.util.LogUtils;

/**
 * Turns the raw byte stream into CommandFrame objects and routes each one by target module,
 * message type and command id to the matching decoder. Every dispatch method takes the command id
 * first and the message type second, and passes them to deliver in the opposite order, type first. A
 * frame that no branch matches is dropped without notice.
 */
public class PacketDispatcher {
    /**
     * One parser instance serves every call to receive, so any partial-frame state it keeps
     * carries from one byte array to the next. receive masks each byte to 0..255 before handing it
     * over and treats a non-null result as a finished frame ready for routing.
     */
    private PacketParser parser = new PacketParser();
    /**
     * Set through setListener. While it is null, routeMessage drops every frame before any
     * dispatch. Once set, its sendFmLink result decides whether a vision frame with a non-zero
     * device id goes on to dispatchVision. For the other modules that result only decides whether
     * playbackPanel is told the device id.
     */
    private Receiver listener;
    /**
     * Set through setCallback. routeMessage only checks that it is non-null, so routing starts
     * only after both this field and listener are set, in either order.
     */
    private Handler2 callback;
    /**
     * Receives every frame the parser completes, after routeMessage has returned. This includes
     * frames routeMessage dropped because a handler was unset, because the listener filtered them,
     * or because no branch matched them.
     */
    private MessageListener packetPool = new MessageListener();
    /**
     * Given the target device id of a non-vision frame each time the listener's sendFmLink returns
     * true for that frame.
     */
    private PlaybackPanel playbackPanel = new PlaybackPanel();

    /**
     * Called with true after the first six flight-controller type 12 cases and with false after
     * the repeater RC heartbeat (type 14, command 5). Each call builds a fresh AckSwitchState and
     * passes it the incoming frame and the flag.
     */
    private void sendReply(CommandFrame frame, boolean b) {
        new AckSwitchState().setState(frame, b);
    }

    /**
     * For the battery module only the version reply is recognised: type 16 with command 177 is
     * parsed by AckVersion.parseVersion and delivered. Any other type or command from this module
     * is ignored without a trace.
     */
    private void dispatchBattery(int cmd, int type, CommandFrame commandFrame) {
        if (type == 16 && cmd == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(type, cmd, version, commandFrame);
        }
    }

    /**
     * The type blocks below are separate ifs rather than else-ifs. Since type holds a single value,
     * at most one of them runs for a frame.
     */
    private void dispatchCamera(int cmd, int type, CommandFrame commandFrame) {
        // Type 16 commands 1, 2, 3, 5 and 6 each get their own decoder through parseBody, while
        // 177 uses parseVersion like the other modules' version replies. Command 4 and every
        // unlisted id fall out of the switch with nothing delivered. The same table appears again
        // in dispatchRepeaterRc, so a change here may need to be repeated there.
        if (type == 16) {
            switch (cmd) {
                case 1:
                    AckUpdateSystemStatus systemStatus = new AckUpdateSystemStatus();
                    systemStatus.parseBody(commandFrame);
                    deliver(type, cmd, systemStatus, commandFrame);
                    break;
                case 2:
                    AckUpdateRequest updateRequest = new AckUpdateRequest();
                    updateRequest.parseBody(commandFrame);
                    deliver(type, cmd, updateRequest, commandFrame);
                    break;
                case 3:
                    AckUpdateRequestPutFile putFile = new AckUpdateRequestPutFile();
                    putFile.parseBody(commandFrame);
                    deliver(type, cmd, putFile, commandFrame);
                    break;
                case 5:
                    AutoNotifyFwFile fwFile = new AutoNotifyFwFile();
                    fwFile.parseBody(commandFrame);
                    deliver(type, cmd, fwFile, commandFrame);
                    break;
                case 6:
                    AckUpdateCurrentProgress currentProgress = new AckUpdateCurrentProgress();
                    currentProgress.parseBody(commandFrame);
                    deliver(type, cmd, currentProgress, commandFrame);
                    break;
                case 177:
                    AckVersion version = new AckVersion();
                    version.parseVersion(commandFrame);
                    deliver(type, cmd, version, commandFrame);
                    break;
            }
        }
        // Type 2 is the largest camera group, written as one else-if chain. Several ids share a
        // decoder: AckSimpleB covers nine ids, and AckCameraParameterIndex covers the nineteen-id
        // list plus 26, 28 and 30. An id must appear in only one branch, because the chain stops
        // at the first match and a later branch would never see it.
        if (type == 2) {
            if (cmd == 4) {
                AckBareReply bareReply = new AckBareReply();
                bareReply.parseBody(commandFrame);
                deliver(type, cmd, bareReply, commandFrame);
            } else if (cmd == 2) {
                AckNoPayloadThree payloadThree = new AckNoPayloadThree();
                payloadThree.decode(commandFrame);
                deliver(type, cmd, payloadThree, commandFrame);
            } else if (cmd == 3) {
                AckNoPayloadFive payloadFive = new AckNoPayloadFive();
                payloadFive.decode(commandFrame);
                deliver(type, cmd, payloadFive, commandFrame);
            } else if (cmd == 11) {
                AckSimpleD simpleD = new AckSimpleD();
                simpleD.decode(commandFrame);
                deliver(type, cmd, simpleD, commandFrame);
            } else if (cmd == 10) {
                AckSimpleC simpleC = new AckSimpleC();
                simpleC.decode(commandFrame);
                deliver(type, cmd, simpleC, commandFrame);
            } else if (cmd == 12) {
                AckSimpleA simpleA = new AckSimpleA();
                simpleA.decode(commandFrame);
                deliver(type, cmd, simpleA, commandFrame);
            } else if (cmd == 21) {
                // Besides the normal delivery, the decoded camera state is stored as the camera
                // manager's controller and the manager is marked updated. deliver runs first, so
                // EventHub completion is raised before the camera manager holds this frame's
                // state.
                AutoCameraStateADV cameraStateADV = new AutoCameraStateADV();
                cameraStateADV.decode(commandFrame);
                deliver(type, cmd, cameraStateADV, commandFrame);
                DroneManager.getInstance().getCameraManager().setController(cameraStateADV);
                DroneManager.getInstance().getCameraManager().markUpdated();
            } else if (cmd == 8) {
                AckTFCardCap tfCardCap = new AckTFCardCap();
                tfCardCap.parseBody(commandFrame);
                deliver(type, cmd, tfCardCap, commandFrame);
            } else if (cmd == 49 || cmd == 9 || cmd == 51 || cmd == 6 || cmd == 56 || cmd == 114 || cmd == 116 || cmd == 131 || cmd == 112) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(type, cmd, simpleB, commandFrame);
            } else if (cmd == 23 || cmd == 65 || cmd == 99 || cmd == 25 || cmd == 29 || cmd == 27 || cmd == 85 || cmd == 87 || cmd == 67 || cmd == 101 || cmd == 103 || cmd == 89 || cmd == 91 || cmd == 77 || cmd == 71 || cmd == 105 || cmd == 75 || cmd == 52 || cmd == 109) {
                AckCameraParameterIndex cameraParameterIndex = new AckCameraParameterIndex();
                cameraParameterIndex.decode(commandFrame);
                deliver(type, cmd, cameraParameterIndex, commandFrame);
            } else if (cmd == 26 || cmd == 28 || cmd == 30) {
                AckCameraParameterIndex cameraParameterIndex2 = new AckCameraParameterIndex();
                cameraParameterIndex2.decode(commandFrame);
                deliver(type, cmd, cameraParameterIndex2, commandFrame);
            } else if (cmd == 64) {
                // Command 64 is the only camera id that uses parseCameraParameters. Its result is
                // delivered like the others, with no manager update.
                AckCameraCurrentParameters cameraCurrentParameters = new AckCameraCurrentParameters();
                cameraCurrentParameters.parseCameraParameters(commandFrame);
                deliver(type, cmd, cameraCurrentParameters, commandFrame);
            } else if (cmd == 90 || cmd == 92) {
                AckByteValueDefault byteValueDefault = new AckByteValueDefault();
                byteValueDefault.decode(commandFrame);
                deliver(type, cmd, byteValueDefault, commandFrame);
            } else if (cmd == 78) {
                AckByteStatus byteStatus = new AckByteStatus();
                byteStatus.decode(commandFrame);
                deliver(type, cmd, byteStatus, commandFrame);
            } else if (cmd == 24) {
                AckSingleInt singleInt = new AckSingleInt();
                singleInt.decode(commandFrame);
                deliver(type, cmd, singleInt, commandFrame);
            } else if (cmd == 108) {
                AckStateByte stateByte = new AckStateByte();
                stateByte.parseStateByte(commandFrame);
                deliver(type, cmd, stateByte, commandFrame);
            } else if (cmd == 106) {
                AckSingleByte singleByte = new AckSingleByte();
                singleByte.parseSingleByte(commandFrame);
                deliver(type, cmd, singleByte, commandFrame);
            } else if (cmd == 72) {
                AckGetStatusBytes statusBytes = new AckGetStatusBytes();
                statusBytes.decode(commandFrame);
                deliver(type, cmd, statusBytes, commandFrame);
            } else if (cmd == 115) {
                AckCameraFpvInfo cameraFpvInfo = new AckCameraFpvInfo();
                cameraFpvInfo.parseFpvInfo(commandFrame);
                deliver(type, cmd, cameraFpvInfo, commandFrame);
            } else if (cmd == 110) {
                AckCameraMotionLevel cameraMotionLevel = new AckCameraMotionLevel();
                cameraMotionLevel.decode(commandFrame);
                deliver(type, cmd, cameraMotionLevel, commandFrame);
            }
        }
        // Type 7 uses the media-file decoders for commands 1 to 4, each with its own parse method,
        // and AckSimpleB for 6, 8 and 9. Commands 5 and 7, and any id above 9, are dropped.
        if (type == 7) {
            if (cmd == 1) {
                AckMediaFileRequestDownload mediaFileRequestDownload = new AckMediaFileRequestDownload();
                mediaFileRequestDownload.parseMediaFileRequestDownload(commandFrame);
                deliver(type, cmd, mediaFileRequestDownload, commandFrame);
            } else if (cmd == 2) {
                AckMediaFileRequestSend mediaFileRequestSend = new AckMediaFileRequestSend();
                mediaFileRequestSend.parseFileId(commandFrame);
                deliver(type, cmd, mediaFileRequestSend, commandFrame);
            } else if (cmd == 3) {
                AckMediaFileStopDownload mediaFileStopDownload = new AckMediaFileStopDownload();
                mediaFileStopDownload.parseShortValue(commandFrame);
                deliver(type, cmd, mediaFileStopDownload, commandFrame);
            } else if (cmd == 4) {
                AckIndexedValue indexedValue = new AckIndexedValue();
                indexedValue.parseIndexedValue(commandFrame);
                deliver(type, cmd, indexedValue, commandFrame);
            } else if (cmd == 6 || cmd == 8 || cmd == 9) {
                AckSimpleB simpleB2 = new AckSimpleB();
                simpleB2.decode(commandFrame);
                deliver(type, cmd, simpleB2, commandFrame);
            }
        }
        // Type 20 is the last block in the method, so its returns only end the method early.
        // Commands 48, 49, 51, 32, 34 and 36 become AckSimpleB; 33 and 35 have their own parsers;
        // 52 is tested inside default. Any other type 20 id leaves without delivery.
        if (type == 20) {
            if (cmd == 48 || cmd == 49 || cmd == 51) {
                AckSimpleB simpleB3 = new AckSimpleB();
                simpleB3.decode(commandFrame);
                deliver(type, cmd, simpleB3, commandFrame);
                return;
            }
            switch (cmd) {
                case 32:
                case 34:
                case 36:
                    AckSimpleB simpleB4 = new AckSimpleB();
                    simpleB4.decode(commandFrame);
                    deliver(type, cmd, simpleB4, commandFrame);
                    return;
                case 33:
                    AckVoiceState voiceState = new AckVoiceState();
                    voiceState.parseVoiceState(commandFrame);
                    deliver(type, cmd, voiceState, commandFrame);
                    return;
                case 35:
                    ReqAudioFrame audioFrame = new ReqAudioFrame();
                    audioFrame.parseAudioFrame(commandFrame);
                    deliver(type, cmd, audioFrame, commandFrame);
                    return;
                default:
                    if (cmd == 52) {
                        AckGetLoudspeakerModel loudspeakerModel = new AckGetLoudspeakerModel();
                        loudspeakerModel.decode(commandFrame);
                        deliver(type, cmd, loudspeakerModel, commandFrame);
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Like the battery module, the ESC module only recognises the version reply, type 16 command
     * 177. Everything else from it is dropped.
     */
    private void dispatchEsc(int cmd, int type, CommandFrame commandFrame) {
        if (type == 16 && cmd == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(type, cmd, version, commandFrame);
        }
    }

    /**
     * Type 11 command 2 and type 16 are handled whatever the controller's readiness. Every other
     * type is looked at only while FcManager reports isReady, so earlier telemetry of those types
     * is dropped here, although packetPool still receives it in receive.
     */
    private void dispatchFlightController(int cmd, int type, CommandFrame commandFrame) {
        // Same handling as the RC module's type 11 command 2: decode, deliver, then persist. Bit 1
        // of the flags gates saveFlightInfo. For example, flags 6 (binary 110) shifts to 3 and
        // masks to 1, so it saves; flags 5 (binary 101) shifts to 2 and masks to 0, so it skips.
        // saveSettings receives the raw frame data every time.
        if (type == 11 && cmd == 2) {
            RcStickData rcStickData = new RcStickData();
            rcStickData.parse(commandFrame);
            deliver(type, cmd, rcStickData, commandFrame);
            if (((rcStickData.getFlags() >> 1) & 1) == 1) {
                AppConfig.getInstance().saveFlightInfo(commandFrame.getData());
            }
            AppConfig.getInstance().saveSettings(commandFrame.getData());
        }
        if (type == 16) {
            if (cmd == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(type, cmd, version, commandFrame);
                // Only when ControlFlags.enabled is set does the controller's version reply also
                // become the relay and RC versions. In that case an AutoRelayHeart built here with
                // a fixed status is pushed into the camera and config managers, the same two calls
                // dispatchRepeaterRc makes with a received heartbeat.
                if (ControlFlags.enabled) {
                    DroneManager.getInstance().getVersionManager().setRelayVersion(version);
                    DroneManager.getInstance().getVersionManager().setRcVersion(version);
                    AutoRelayHeart heart = new AutoRelayHeart();
                    heart.setStatus((short) 2045);
                    DroneManager.getInstance().getCameraManager().setRawMode(heart.getStatus());
                    DroneManager.getInstance().getConfigManager().setPowerInfo(heart);
                }
            } else if (cmd == 178) {
                AckDeviceSN deviceSN = new AckDeviceSN();
                deviceSN.parseBody(commandFrame);
                deliver(type, cmd, deviceSN, commandFrame);
            }
        }
        if (DroneManager.getInstance().getFcManager().isReady()) {
            // Every type 12 case returns, so a type 12 frame never reaches the type 13, 4 or 3
            // checks below. Cases 1 to 6 deliver, update managers and then call sendReply with
            // true; command 7 only delivers; any other id returns silently.
            if (type == 12) {
                switch (cmd) {
                    case 1:
                        AutoFcHeart fcHeart = new AutoFcHeart();
                        fcHeart.decode(commandFrame);
                        deliver(type, cmd, fcHeart, commandFrame);
                        // One decoded heartbeat feeds four setters: the navigation state, the
                        // vehicle type from getCtrlType, the flight mode from getCtrlModel, and
                        // the alarm manager's pair of take-off capabilities from getTakeOffCap and
                        // getAutoTakeOffCap.
                        DroneManager.getInstance().getFcManager().setNavigation(fcHeart);
                        DroneManager.getInstance().getFcManager().setVehicleType(fcHeart.getCtrlType());
                        DroneManager.getInstance().getFcManager().setFlightMode(fcHeart.getCtrlModel());
                        DroneManager.getInstance().getAlarmManager().setCodeAB(fcHeart.getTakeOffCap(), fcHeart.getAutoTakeOffCap());
                        sendReply(commandFrame, true);
                        return;
                    case 2:
                        AutoFcSportState fcSportState = new AutoFcSportState();
                        fcSportState.decode(commandFrame);
                        deliver(type, cmd, fcSportState, commandFrame);
                        // The decoded state is stored whole with setRemoteState, and four of its
                        // fields are also passed to setHome in the order longitude, latitude,
                        // height, heading.
                        DroneManager.getInstance().getFcManager().setRemoteState(fcSportState);
                        DroneManager.getInstance().getFcManager().setHome(fcSportState.getLongitude(), fcSportState.getLatitude(), fcSportState.getHeight(), fcSportState.getHeading());
                        sendReply(commandFrame, true);
                        return;
                    case 3:
                        AckGetSignalQuality signalQuality = new AckGetSignalQuality();
                        signalQuality.decode(commandFrame);
                        deliver(type, cmd, signalQuality, commandFrame);
                        DroneManager.getInstance().getFcManager().setSensorState(signalQuality);
                        sendReply(commandFrame, true);
                        return;
                    case 4:
                        AutoFcErrCode errCode = new AutoFcErrCode();
                        errCode.decode(commandFrame);
                        deliver(type, cmd, errCode, commandFrame);
                        DroneManager.getInstance().getAlarmManager().update(errCode);
                        sendReply(commandFrame, true);
                        return;
                    case 5:
                        AutoFcBattery autoFcBattery = new AutoFcBattery();
                        autoFcBattery.decode(commandFrame);
                        deliver(type, cmd, autoFcBattery, commandFrame);
                        DroneManager.getInstance().getFcManager().setMissionState(autoFcBattery);
                        // refreshStatus is called only after setMissionState has stored this
                        // frame's decoded object, and the reply is sent last.
                        DroneManager.getInstance().refreshStatus();
                        sendReply(commandFrame, true);
                        return;
                    case 6:
                        AckAutoHomeInfo autoHomeInfo = new AckAutoHomeInfo();
                        autoHomeInfo.parseBody(commandFrame);
                        deliver(type, cmd, autoHomeInfo, commandFrame);
                        DroneManager.getInstance().getFcManager().setTrackingState(autoHomeInfo);
                        sendReply(commandFrame, true);
                        return;
                    case 7:
                        AckGetIMUInfo imuInfo = new AckGetIMUInfo();
                        imuInfo.decode(commandFrame);
                        deliver(type, cmd, imuInfo, commandFrame);
                        return;
                    default:
                        return;
                }
            }
            // Type 13 handling sits on the else side of this test. There, command 5 and command 7
            // go to AckSimpleB, command 6 to the aircraft calibration state and command 8 to the
            // IMU exception decoder. Other type 13 commands are dropped.
            if (type != 13) {
                // Type 8 only recognises command 4, decoded as a header-only reply.
                if (type == 8) {
                    if (cmd == 4) {
                        AckHeaderOnly headerOnly = new AckHeaderOnly();
                        headerOnly.parseBody(commandFrame);
                        deliver(type, cmd, headerOnly, commandFrame);
                    }
                } else if (type == 10) {
                    // Every type 10 frame, whatever its command, is handed to a fresh
                    // AckForwarder's handle. It is not delivered to EventHub here.
                    new AckForwarder().handle(commandFrame);
                } else if (type == 1) {
                    // The test is inverted: command 12 takes the else side and goes to AckSimpleB,
                    // command 21 gets the storage-format state decoder, and any other type 1
                    // command is dropped.
                    if (cmd != 12) {
                        if (cmd == 21) {
                            AckGetFormatStorageState formatStorageState = new AckGetFormatStorageState();
                            formatStorageState.decode(commandFrame);
                            deliver(type, cmd, formatStorageState, commandFrame);
                        }
                    } else {
                        AckSimpleB simpleB = new AckSimpleB();
                        simpleB.decode(commandFrame);
                        deliver(type, cmd, simpleB, commandFrame);
                    }
                } else if (type == 21) {
                    // Same inverted pattern: commands 128 and 129 go to AckSimpleB, 130 goes to
                    // AckUbloxAssistPacket through parseIntValue, and everything else is dropped.
                    if (cmd != 128 && cmd != 129) {
                        if (cmd == 130) {
                            AckUbloxAssistPacket ubloxAssistPacket = new AckUbloxAssistPacket();
                            ubloxAssistPacket.parseIntValue(commandFrame);
                            deliver(type, cmd, ubloxAssistPacket, commandFrame);
                        }
                    } else {
                        AckSimpleB simpleB2 = new AckSimpleB();
                        simpleB2.decode(commandFrame);
                        deliver(type, cmd, simpleB2, commandFrame);
                    }
                }
            } else if (cmd != 5) {
                if (cmd != 6) {
                    if (cmd == 8) {
                        AckCheckIMUException checkIMUException = new AckCheckIMUException();
                        checkIMUException.decode(commandFrame);
                        deliver(type, cmd, checkIMUException, commandFrame);
                    } else if (cmd == 7) {
                        AckSimpleB simpleB13 = new AckSimpleB();
                        simpleB13.decode(commandFrame);
                        deliver(type, cmd, simpleB13, commandFrame);
                    }
                } else {
                    AckGetAircraftCaliState aircraftCaliState = new AckGetAircraftCaliState();
                    aircraftCaliState.decode(commandFrame);
                    deliver(type, cmd, aircraftCaliState, commandFrame);
                }
            } else {
                AckSimpleB simpleB3 = new AckSimpleB();
                simpleB3.decode(commandFrame);
                deliver(type, cmd, simpleB3, commandFrame);
            }
            // This test and the type 3 test below follow the chain above with no early return.
            // Because type holds one value, each acts only for its own type, which the chain above
            // ignores.
            if (type == 4) {
                switch (cmd) {
                    case 2:
                        AckGetPilotMode pilotMode = new AckGetPilotMode();
                        pilotMode.parseBody(commandFrame);
                        deliver(type, cmd, pilotMode, commandFrame);
                        // The pilot mode is pushed to FcManager after deliver has already notified
                        // EventHub.
                        DroneManager.getInstance().getFcManager().setPilotMode(pilotMode.getPilotMode());
                        break;
                    case 4:
                        AckFcParamFlags fcParamFlags = new AckFcParamFlags();
                        fcParamFlags.parseBody(commandFrame);
                        deliver(type, cmd, fcParamFlags, commandFrame);
                        break;
                    case 5:
                        AckSetFcParam setFcParam = new AckSetFcParam();
                        setFcParam.decode(commandFrame);
                        deliver(type, cmd, setFcParam, commandFrame);
                        break;
                    case 6:
                        AckGetFcParam getFcParam = new AckGetFcParam();
                        getFcParam.decode(commandFrame);
                        deliver(type, cmd, getFcParam, commandFrame);
                        break;
                    case 8:
                        AckNoPayloadTwo payloadTwo = new AckNoPayloadTwo();
                        payloadTwo.decode(commandFrame);
                        deliver(type, cmd, payloadTwo, commandFrame);
                        break;
                    case 9:
                        AckFloatValue floatValue = new AckFloatValue();
                        floatValue.parseBody(commandFrame);
                        deliver(type, cmd, floatValue, commandFrame);
                        DroneManager.getInstance().getFcManager().setSensitivity(floatValue.getValue());
                        break;
                    case 11:
                        AckLevelValue levelValue = new AckLevelValue();
                        levelValue.parseBody(commandFrame);
                        deliver(type, cmd, levelValue, commandFrame);
                        DroneManager.getInstance().getFcManager().setLowPower(levelValue.getLevel());
                        break;
                    case 12:
                        AckNoPayloadOne payloadOne = new AckNoPayloadOne();
                        payloadOne.decode(commandFrame);
                        deliver(type, cmd, payloadOne, commandFrame);
                        break;
                    case 13:
                        AckGetLostAction lostAction = new AckGetLostAction();
                        lostAction.decode(commandFrame);
                        deliver(type, cmd, lostAction, commandFrame);
                        // The decoded value is also written to the static
                        // X8AppSettingLog.lostAction field, which is shared state outside this
                        // class.
                        X8AppSettingLog.lostAction = lostAction.getValue();
                        break;
                    case 15:
                        AckGetOpticFlow opticFlow = new AckGetOpticFlow();
                        opticFlow.parseBody(commandFrame);
                        deliver(type, cmd, opticFlow, commandFrame);
                        break;
                    case 19:
                        AckGetApMode apMode = new AckGetApMode();
                        apMode.decode(commandFrame);
                        // Here DroneManager stores the RC info before deliver runs, the reverse of
                        // most cases in this switch.
                        DroneManager.getInstance().setRcInfo(apMode);
                        deliver(type, cmd, apMode, commandFrame);
                        break;
                    case 21:
                        AckBrightness brightness = new AckBrightness();
                        brightness.parseBody(commandFrame);
                        deliver(type, cmd, brightness, commandFrame);
                        break;
                    case 23:
                        AckGetLowPowerOpt lowPowerOpt = new AckGetLowPowerOpt();
                        lowPowerOpt.parseBody(commandFrame);
                        deliver(type, cmd, lowPowerOpt, commandFrame);
                        // The raw frame data, not the decoded object, is what AppConfig saves as
                        // device info.
                        AppConfig.getInstance().saveDeviceInfo(commandFrame.getData());
                        break;
                    case 26:
                        // Commands 26, 34, 36 and 38 all decode with AckGetSensitivity. They
                        // differ only in which X8AppSettingLog setter gets the four percentages,
                        // passed as pitch, roll, getThroPercent, yaw. Command 36 also feeds the
                        // roll percent to setDataRate, and 38 feeds the yaw percent to
                        // setInterval.
                        AckGetSensitivity sensitivity = new AckGetSensitivity();
                        sensitivity.parseBody(commandFrame);
                        deliver(type, cmd, sensitivity, commandFrame);
                        X8AppSettingLog.setExp(sensitivity.getPitchPercent(), sensitivity.getRollPercent(), sensitivity.getThroPercent(), sensitivity.getYawPercent());
                        break;
                    case 34:
                        AckGetSensitivity sensitivity2 = new AckGetSensitivity();
                        sensitivity2.parseBody(commandFrame);
                        deliver(type, cmd, sensitivity2, commandFrame);
                        X8AppSettingLog.setYawTrip(sensitivity2.getPitchPercent(), sensitivity2.getRollPercent(), sensitivity2.getThroPercent(), sensitivity2.getYawPercent());
                        break;
                    case 36:
                        AckGetSensitivity sensitivity3 = new AckGetSensitivity();
                        sensitivity3.parseBody(commandFrame);
                        deliver(type, cmd, sensitivity3, commandFrame);
                        X8AppSettingLog.setFb(sensitivity3.getPitchPercent(), sensitivity3.getRollPercent(), sensitivity3.getThroPercent(), sensitivity3.getYawPercent());
                        DroneManager.getInstance().getFcManager().setDataRate(sensitivity3.getRollPercent());
                        break;
                    case 38:
                        AckGetSensitivity sensitivity4 = new AckGetSensitivity();
                        sensitivity4.parseBody(commandFrame);
                        deliver(type, cmd, sensitivity4, commandFrame);
                        X8AppSettingLog.setFs(sensitivity4.getPitchPercent(), sensitivity4.getRollPercent(), sensitivity4.getThroPercent(), sensitivity4.getYawPercent());
                        DroneManager.getInstance().getFcManager().setInterval(sensitivity4.getYawPercent());
                        break;
                    case 40:
                        AutoSetHomeState setHomeState = new AutoSetHomeState();
                        setHomeState.parseBody(commandFrame);
                        deliver(type, cmd, setHomeState, commandFrame);
                        // noChangeFollowRP gets true only when the decoded state is exactly 1. Any
                        // other value, such as 0 or 2, passes false.
                        X8AppSettingLog.noChangeFollowRP(setHomeState.getState() == 1);
                        break;
                    case 49:
                        AckTwoInts twoInts = new AckTwoInts();
                        // The two-int reply is stored in FcManager but never passed to deliver, so
                        // no EventHub completion is raised for type 4 command 49.
                        twoInts.decode(commandFrame);
                        DroneManager.getInstance().getFcManager().setRcInfo(twoInts);
                        break;
                    case 51:
                        AckSimpleB simpleB4 = new AckSimpleB();
                        simpleB4.decode(commandFrame);
                        deliver(type, cmd, simpleB4, commandFrame);
                        // Commands 51 and 52 set the accurate-landing mode to the constants 1 and
                        // 0, whatever AckSimpleB decoded. Command 53 passes the decoded integer
                        // through instead.
                        DroneManager.getInstance().getFcManager().setAccurateLandingMode(1);
                        break;
                    case 52:
                        AckSimpleB simpleB5 = new AckSimpleB();
                        simpleB5.decode(commandFrame);
                        deliver(type, cmd, simpleB5, commandFrame);
                        DroneManager.getInstance().getFcManager().setAccurateLandingMode(0);
                        break;
                    case 53:
                        AckIntValue intValue = new AckIntValue();
                        intValue.parseBody(commandFrame);
                        deliver(type, cmd, intValue, commandFrame);
                        DroneManager.getInstance().getFcManager().setAccurateLandingMode(intValue.getValue());
                        break;
                    case 56:
                        AckFCx038 ackFCx038 = new AckFCx038();
                        ackFCx038.parseBody(commandFrame);
                        deliver(type, cmd, ackFCx038, commandFrame);
                        break;
                    case 58:
                        AckNightLampState nightLampState = new AckNightLampState();
                        nightLampState.parseLampState(commandFrame);
                        deliver(type, cmd, nightLampState, commandFrame);
                        break;
                    case 60:
                        AckChirpState chirpState = new AckChirpState();
                        chirpState.decode(commandFrame);
                        deliver(type, cmd, chirpState, commandFrame);
                        break;
                    // These twenty-five ids share AckSimpleB. An id missing from both this list
                    // and the named cases falls to default and is dropped.
                    case 1:
                    case 3:
                    case 10:
                    case 14:
                    case 18:
                    case 24:
                    case 25:
                    case 33:
                    case 35:
                    case 37:
                    case 39:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 50:
                    case 54:
                    case 55:
                    case 57:
                    case 59:
                    case 137:
                        AckSimpleB simpleB6 = new AckSimpleB();
                        simpleB6.decode(commandFrame);
                        deliver(type, cmd, simpleB6, commandFrame);
                        break;
                    default:
                        break;
                }
            }
            // Type 3 replies are handled only while FcManager is ready, like the other types in
            // this block.
            if (type == 3) {
                switch (cmd) {
                    case 1:
                        AckAutoNavigationState navigationState = new AckAutoNavigationState();
                        navigationState.parseBody(commandFrame);
                        // The navigation status reaches FcManager before deliver runs, so the
                        // manager already holds it when EventHub is notified.
                        DroneManager.getInstance().getFcManager().updateNavigationStatus(navigationState);
                        deliver(type, cmd, navigationState, commandFrame);
                        break;
                    case 16:
                        AckEmptyReply emptyReply = new AckEmptyReply();
                        emptyReply.parseBody(commandFrame);
                        deliver(type, cmd, emptyReply, commandFrame);
                        // Commands 16 and 21 decode the same empty reply, but only 16 clears the
                        // AppConfig flag, and it does so after delivery.
                        AppConfig.getInstance().setFlag(false);
                        break;
                    case 21:
                        AckEmptyReply emptyReply2 = new AckEmptyReply();
                        emptyReply2.parseBody(commandFrame);
                        deliver(type, cmd, emptyReply2, commandFrame);
                        break;
                    case 38:
                        AckGetGalbeVanPoint galbeVanPoint = new AckGetGalbeVanPoint();
                        galbeVanPoint.parseGalbeVanPoint(commandFrame);
                        deliver(type, cmd, galbeVanPoint, commandFrame);
                        break;
                    case 39:
                        AckModeInfo modeInfo = new AckModeInfo();
                        modeInfo.parseModeInfo(commandFrame);
                        deliver(type, cmd, modeInfo, commandFrame);
                        break;
                    case 53:
                        AckAiScrewParam aiScrewParam = new AckAiScrewParam();
                        aiScrewParam.parseBody(commandFrame);
                        deliver(type, cmd, aiScrewParam, commandFrame);
                        break;
                    case 69:
                        AckGetAiSurroundPoint surroundPoint = new AckGetAiSurroundPoint();
                        surroundPoint.parseSurroundPoint(commandFrame);
                        deliver(type, cmd, surroundPoint, commandFrame);
                        break;
                    case 71:
                    case 73:
                        // Commands 71 and 73 share AckDualValue through parseDualValue.
                        AckDualValue dualValue = new AckDualValue();
                        dualValue.parseDualValue(commandFrame);
                        deliver(type, cmd, dualValue, commandFrame);
                        break;
                    case 74:
                        // Commands 74, 87, 106 and 108 bypass deliver. Their decoded values go
                        // only to FcManager, EventDispatcher or DroneManager, so EventHub gets no
                        // completion from here for those ids.
                        AckFlyLimit flyLimit = new AckFlyLimit();
                        flyLimit.decode(commandFrame);
                        DroneManager.getInstance().getFcManager().setHomeInfo(flyLimit);
                        break;
                    case 86:
                        AckByteValue byteValue = new AckByteValue();
                        byteValue.parseByteValue(commandFrame);
                        deliver(type, cmd, byteValue, commandFrame);
                        break;
                    case 87:
                        AckUnsignedByte2 unsignedByte2 = new AckUnsignedByte2();
                        unsignedByte2.decode(commandFrame);
                        // Only the decoded unsigned value is posted, not the reply object, and it
                        // goes through EventDispatcher rather than EventHub.
                        EventDispatcher.getInstance().postStatus(unsignedByte2.getValue());
                        break;
                    case 89:
                        AckShortValue shortValue = new AckShortValue();
                        shortValue.parseBody(commandFrame);
                        deliver(type, cmd, shortValue, commandFrame);
                        break;
                    case 104:
                        AckGeoPosition geoPosition = new AckGeoPosition();
                        geoPosition.parseGeoPosition(commandFrame);
                        deliver(type, cmd, geoPosition, commandFrame);
                        break;
                    case 106:
                        AckPanoramaPhotographType photographType = new AckPanoramaPhotographType();
                        photographType.decode(commandFrame);
                        DroneManager.getInstance().updatePanorama(photographType);
                        break;
                    case 108:
                        AckFlagsWithTimeout withTimeout = new AckFlagsWithTimeout();
                        withTimeout.parseBody(commandFrame);
                        // Only the boolean from isFlagSet is kept. The rest of the decoded object
                        // is discarded after this call.
                        DroneManager.getInstance().getFcManager().setLandingFlag(withTimeout.isFlagSet());
                        break;
                    case 117:
                        AckAiGetGravitationParam gravitationParam = new AckAiGetGravitationParam();
                        gravitationParam.parseBody(commandFrame);
                        deliver(type, cmd, gravitationParam, commandFrame);
                        break;
                    // Every id in this list becomes a generic AckSimpleB reply delivered with type
                    // 3. An unlisted type 3 id falls to default and is dropped.
                    case 19:
                    case 24:
                    case 26:
                    case 29:
                    case 32:
                    case 35:
                    case 36:
                    case 37:
                    case 48:
                    case 51:
                    case 52:
                    case 56:
                    case 59:
                    case 60:
                    case 64:
                    case 67:
                    case 68:
                    case 70:
                    case 72:
                    case 80:
                    case 83:
                    case 84:
                    case 85:
                    case 88:
                    case 90:
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 105:
                    case 111:
                    case 112:
                    case 113:
                    case 114:
                    case 115:
                    case 116:
                        AckSimpleB simpleB7 = new AckSimpleB();
                        simpleB7.decode(commandFrame);
                        deliver(type, cmd, simpleB7, commandFrame);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The frame's sequence and response are copied onto the message before it is posted. With no
     * extra object on the frame, onTargetComplete gets type, command and message. With an extra,
     * sendTargetComplete also receives it. Callers pass type and command already masked to 0..255
     * by routeMessage, in type-then-command order.
     */
    private void deliver(int type, int cmd, MessageBase messageBase, CommandFrame commandFrame) {
        messageBase.setSequence(commandFrame.getSequence());
        messageBase.setReader(commandFrame.getResponse());
        if (commandFrame.getExtra() == null) {
            EventHub.getInstance().onTargetComplete(type, cmd, messageBase);
        } else {
            EventHub.getInstance().sendTargetComplete(type, cmd, messageBase, commandFrame.getExtra());
        }
    }

    /**
     * The three separate type 14 blocks could each run for the same frame, but their command sets
     * do not overlap, so at most one acts. Whatever the type or command, the method ends by
     * marking the config manager updated again, on top of the mark routeMessage already made.
     */
    private void dispatchRepeaterRc(int cmd, int type, CommandFrame commandFrame) {
        if (type == 14) {
            switch (cmd) {
                case 4:
                    // Command 4 only hands the raw frame to the param cache. Nothing is decoded
                    // here and nothing reaches EventHub.
                    DroneManager.getInstance().getParamCache().handleFrame(commandFrame);
                    break;
                case 5:
                    // The heartbeat is delivered first. It then sets the camera manager's raw mode
                    // and the config manager's power info, sends a false reply, sets
                    // DevicePoller's shared pollState to -1, passes the channel to the alarm
                    // manager as code E, and finally gives the raw frame to the param cache as
                    // command 4 does.
                    AutoRelayHeart relayHeart = new AutoRelayHeart();
                    relayHeart.parseBody(commandFrame);
                    deliver(type, cmd, relayHeart, commandFrame);
                    DroneManager.getInstance().getCameraManager().setRawMode(relayHeart.getStatus());
                    DroneManager.getInstance().getConfigManager().setPowerInfo(relayHeart);
                    sendReply(commandFrame, false);
                    DevicePoller.getInstance().pollState = -1;
                    DroneManager.getInstance().getAlarmManager().setCodeE(relayHeart.getChannel());
                    DroneManager.getInstance().getParamCache().handleFrame(commandFrame);
                    break;
                case 16:
                    AckSimpleB simpleB = new AckSimpleB();
                    simpleB.decode(commandFrame);
                    // Command 16 is decoded only to be logged under the tag "Band"; it is not
                    // delivered.
                    LogUtils.logVerbose("Band", "设置带宽返回：" + simpleB);
                    break;
            }
        }
        // Same type 16 table as the camera module: decoders for commands 1, 2, 3, 5 and 6, and the
        // version reply 177.
        if (type == 16) {
            if (cmd == 1) {
                AckUpdateSystemStatus systemStatus = new AckUpdateSystemStatus();
                systemStatus.parseBody(commandFrame);
                deliver(type, cmd, systemStatus, commandFrame);
            } else if (cmd == 2) {
                AckUpdateRequest updateRequest = new AckUpdateRequest();
                updateRequest.parseBody(commandFrame);
                deliver(type, cmd, updateRequest, commandFrame);
            } else if (cmd == 3) {
                AckUpdateRequestPutFile putFile = new AckUpdateRequestPutFile();
                putFile.parseBody(commandFrame);
                deliver(type, cmd, putFile, commandFrame);
            } else if (cmd == 5) {
                AutoNotifyFwFile fwFile = new AutoNotifyFwFile();
                fwFile.parseBody(commandFrame);
                deliver(type, cmd, fwFile, commandFrame);
            } else if (cmd == 6) {
                AckUpdateCurrentProgress currentProgress = new AckUpdateCurrentProgress();
                currentProgress.parseBody(commandFrame);
                deliver(type, cmd, currentProgress, commandFrame);
            } else if (cmd == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(type, cmd, version, commandFrame);
            }
        }
        if (type == 14) {
            if (cmd == 10 || cmd == 15) {
                AckSimpleB simpleB2 = new AckSimpleB();
                simpleB2.decode(commandFrame);
                deliver(type, cmd, simpleB2, commandFrame);
            }
        }
        if (type == 14) {
            if (cmd == 11) {
                AckSimpleB simpleB3 = new AckSimpleB();
                simpleB3.decode(commandFrame);
                deliver(type, cmd, simpleB3, commandFrame);
            } else if (cmd == 12) {
                AckGetFpvMode fpvMode = new AckGetFpvMode();
                fpvMode.decode(commandFrame);
                deliver(type, cmd, fpvMode, commandFrame);
            } else if (cmd == 37) {
                AckFrequencyPoint frequencyPoint = new AckFrequencyPoint();
                frequencyPoint.parseFrequencyPoints(commandFrame);
                deliver(type, cmd, frequencyPoint, commandFrame);
            }
        }
        DroneManager.getInstance().getConfigManager().markUpdated();
    }

    private void dispatchRepeaterVehicle(int cmd, int type, CommandFrame commandFrame) {
        // Type 16 returns right away whether or not the command is 177, so type 16 never reaches
        // the type 14 test.
        if (type == 16) {
            if (cmd == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(type, cmd, version, commandFrame);
                return;
            }
            return;
        }
        if (type == 14) {
            // Command 4 goes as a raw frame to the repeater settings. Commands 48 to 50 are
            // decoded only to be logged under "DebugParams". None of these type 14 replies reach
            // EventHub.
            if (cmd == 4) {
                DroneManager.getInstance().getRepeaterSettings().handleFrame(commandFrame);
            } else if (cmd == 48 || cmd == 49 || cmd == 50) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                LogUtils.logVerbose("DebugParams", "中继参数设置：" + simpleB);
            }
        }
    }

    /**
     * Type 16 and type 14 form one if/else-if pair, and type 11 is a separate test. Because type
     * holds one value, only one of them can act on a frame.
     */
    private void dispatchRc(int cmd, int type, CommandFrame commandFrame) {
        if (type == 16) {
            if (cmd == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(type, cmd, version, commandFrame);
            } else if (cmd == 198) {
                AckRcUpgradeData upgradeData = new AckRcUpgradeData();
                upgradeData.decode(commandFrame);
                deliver(type, cmd, upgradeData, commandFrame);
            } else if (cmd == 195 || cmd == 197 || cmd == 199 || cmd == 200 || cmd == 201) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(type, cmd, simpleB, commandFrame);
            }
        } else if (type == 14 && cmd == 2) {
            // The match result goes straight to the remote-id manager without deliver.
            AckFlagValue flagValue = new AckFlagValue();
            flagValue.parseBody(commandFrame);
            DroneManager.getInstance().getRemoteIdManager().setMatchResult(flagValue);
        }
        if (type == 11) {
            // Identical to the flight controller's type 11 command 2 path, including the bit 1
            // check that gates saveFlightInfo and the unconditional saveSettings.
            if (cmd == 2) {
                RcStickData rcStickData = new RcStickData();
                rcStickData.parse(commandFrame);
                deliver(type, cmd, rcStickData, commandFrame);
                if (((rcStickData.getFlags() >> 1) & 1) == 1) {
                    AppConfig.getInstance().saveFlightInfo(commandFrame.getData());
                }
                AppConfig.getInstance().saveSettings(commandFrame.getData());
            } else if (cmd == 4) {
                // Only the RC error state is kept, as the alarm manager's code D. The reply is not
                // delivered.
                AckRcState ackRcState = new AckRcState();
                ackRcState.parseBody(commandFrame);
                DroneManager.getInstance().getAlarmManager().setCodeD(ackRcState.getRcErrorState());
            } else if (cmd == 14 || cmd == 15) {
                AckRcCalibrationState calibrationState = new AckRcCalibrationState();
                calibrationState.decode(commandFrame);
                deliver(type, cmd, calibrationState, commandFrame);
            } else if (cmd == 19) {
                // The check state goes only to DroneManager.onRemoteEvent, not through deliver.
                AckCheckState checkState = new AckCheckState();
                checkState.decode(commandFrame);
                DroneManager.getInstance().onRemoteEvent(checkState);
            } else if (cmd == 16) {
                AckFiveKeyDefine fiveKeyDefine = new AckFiveKeyDefine();
                fiveKeyDefine.parseBody(commandFrame);
                deliver(type, cmd, fiveKeyDefine, commandFrame);
            } else if (cmd == 17) {
                AckSimpleB simpleB2 = new AckSimpleB();
                simpleB2.decode(commandFrame);
                deliver(type, cmd, simpleB2, commandFrame);
            } else if (cmd == 18) {
                AckGetRcMode rcMode = new AckGetRcMode();
                rcMode.parseBody(commandFrame);
                deliver(type, cmd, rcMode, commandFrame);
                // After delivery the raw frame data is saved as RC info.
                AppConfig.getInstance().saveRcInfo(commandFrame.getData());
            }
        }
    }

    /**
     * The ultrasonic module recognises only the version reply, type 16 command 177.
     */
    private void dispatchUltrasonic(int cmd, int type, CommandFrame commandFrame) {
        if (type == 16 && cmd == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(type, cmd, version, commandFrame);
        }
    }

    /**
     * Vision frames get here only when routeMessage's filter lets them through: always when the
     * device id is 0, otherwise only when sendFmLink returns true.
     */
    private void dispatchVision(int cmd, int type, CommandFrame commandFrame) {
        if (type == 15) {
            if (cmd == 3) {
                AckVcSetRectF setRectF = new AckVcSetRectF();
                setRectF.parseRect(commandFrame);
                deliver(type, cmd, setRectF, commandFrame);
            } else if (cmd == 16) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(type, cmd, simpleB, commandFrame);
            }
        }
        if (type == 16 && cmd == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(type, cmd, version, commandFrame);
        }
    }

    public void receive(byte[] data) {
        // Null or empty input returns at once, before the parser is touched.
        if (data == null || data.length <= 0) {
            return;
        }
        for (byte b : data) {
            // The mask makes the parser see 0..255 instead of Java's signed -128..127; for
            // example, a byte 0xB1 arrives as 177 rather than -79.
            CommandFrame frame = this.parser.parse(b & 255);
            if (frame != null) {
                // Routing runs before packetPool, and packetPool gets the frame even when routing
                // dropped it.
                routeMessage(frame);
                this.packetPool.onMessage(frame);
            }
        }
    }

    /**
     * Setting this back to null stops routing of later frames, while packetPool still receives
     * them.
     */
    public void setCallback(Handler2 handler2) {
        this.callback = handler2;
    }

    /**
     * Setting this back to null also stops routing. Vision filtering and playbackPanel updates
     * then stop too, because routeMessage returns before using the listener.
     */
    public void setListener(Receiver receiver) {
        this.listener = receiver;
    }

    private void routeMessage(CommandFrame frame) {
        // A frame dropped here does not mark the config manager updated, since that call comes
        // after this check.
        if (listener == null || callback == null) {
            return;
        }
        // Every frame that passes the handler check marks the config manager updated, whether or
        // not a dispatch branch later matches it.
        DroneManager.getInstance().getConfigManager().markUpdated();
        // Masking keeps command and type in 0..255, so ids such as 177 or 198 compare correctly
        // even if the header holds them as signed bytes.
        int cmd = frame.getHeader().getCmd() & 255;
        int type = frame.getHeader().getType() & 255;
        boolean flag = true;
        // Only vision frames with a device id can be dropped by the listener's filter.
        if (frame.getTarget().getModuleId() != BaseCommandBuilder.ModuleType.MODULE_CV.ordinal()) {
            // For non-vision modules the listener's answer does not stop dispatch. A true result
            // only reports the device id to playbackPanel.
            if (listener.sendFmLink(type, cmd, frame.getTarget().getDeviceId(), frame)) {
                playbackPanel.onTarget(frame.getTarget().getDeviceId());
            }
        } else if (frame.getTarget().getDeviceId() != 0) {
            flag = listener.sendFmLink(type, cmd, frame.getTarget().getDeviceId(), frame);
        }
        if (!flag) {
            return;
        }
        // Module ids are compared with ModuleType ordinals, so reordering that enum would change
        // which dispatch method each frame reaches. A module id matching none of these ordinals is
        // dropped.
        if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_CAMERA.ordinal()) {
            dispatchCamera(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_REPEATER_RC.ordinal()) {
            dispatchRepeaterRc(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_REPEATER_VEHICLE.ordinal()) {
            dispatchRepeaterVehicle(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_FC.ordinal()) {
            // The check time is marked for every flight-controller frame, including ones that
            // dispatchFlightController drops because FcManager is not ready.
            DroneManager.getInstance().getFcManager().markCheckTime();
            dispatchFlightController(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_NFZ.ordinal()) {
            dispatchNfz(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_CV.ordinal()) {
            dispatchVision(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_ESC.ordinal()) {
            dispatchEsc(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_GIMBAL.ordinal()) {
            dispatchGimbal(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_BATTERY.ordinal()) {
            dispatchBattery(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_RC.ordinal()) {
            dispatchRc(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_ULTRASONIC.ordinal()) {
            dispatchUltrasonic(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_REMOTE_ID.ordinal()) {
            dispatchRemoteId(cmd, type, frame);
        }
    }

    private void dispatchRemoteId(int cmd, int type, CommandFrame commandFrame) {
        // Every remote-id frame logs its data length before any type or command test, even frames
        // that are then ignored.
        LogUtils.logDebug("FmLink", "fromRemoteId : " + commandFrame.getData().length);
        if (type == 16 && cmd == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(type, cmd, version, commandFrame);
        }
    }

    private void dispatchNfz(int cmd, int type, CommandFrame commandFrame) {
        // Type 17 and type 16 are separate tests. Commands 128, 129 and 130 each decode and
        // deliver, and commands 1 and 2 both decode AckNoFlyNormal. Only command 1 also updates
        // the no-fly-zone manager and saves the raw data to AppConfig.
        if (type == 17) {
            if (cmd == 128) {
                AckFC0x80 ackFC0x80 = new AckFC0x80();
                ackFC0x80.parseBody(commandFrame);
                deliver(type, cmd, ackFC0x80, commandFrame);
            } else if (cmd == 129) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(type, cmd, simpleB, commandFrame);
            } else if (cmd == 130) {
                AckFC0x82 ackFC0x82 = new AckFC0x82();
                ackFC0x82.parseBody(commandFrame);
                deliver(type, cmd, ackFC0x82, commandFrame);
            } else if (cmd == 1) {
                AckNoFlyNormal noFlyNormal = new AckNoFlyNormal();
                noFlyNormal.decode(commandFrame);
                deliver(type, cmd, noFlyNormal, commandFrame);
                DroneManager.getInstance().getNfzManager().setReceiver(noFlyNormal);
                AppConfig.getInstance().saveNfzInfo(commandFrame.getData());
            } else if (cmd == 2) {
                AckNoFlyNormal noFlyNormal2 = new AckNoFlyNormal();
                noFlyNormal2.decode(commandFrame);
                deliver(type, cmd, noFlyNormal2, commandFrame);
            } else if (cmd == 3) {
                // Command 3 keeps only the unsigned value, as the alarm manager's code C, and is
                // not delivered.
                AckUnsignedByte unsignedByte = new AckUnsignedByte();
                unsignedByte.parseBody(commandFrame);
                DroneManager.getInstance().getAlarmManager().setCodeC(unsignedByte.getValue());
            }
        }
        if (type == 16 && cmd == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(type, cmd, version, commandFrame);
        }
    }

    private void dispatchGimbal(int cmd, int type, CommandFrame commandFrame) {
        // Type 16 and type 9 form one if/else-if pair, so only one runs. Type 16 handles only 177.
        if (type == 16) {
            if (cmd == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(type, cmd, version, commandFrame);
            }
        } else if (type == 9) {
            // The gimbal state feeds the RC manager directly and never reaches EventHub, unlike
            // the other type 9 replies.
            if (cmd == 1) {
                AutoGimbalState gimbalState = new AutoGimbalState();
                gimbalState.decode(commandFrame);
                DroneManager.getInstance().getRcManager().update(gimbalState);
            } else if (cmd == 6 || cmd == 47) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(type, cmd, simpleB, commandFrame);
            } else if (cmd == 96) {
                AckGetGimbalSensorInfo gimbalSensorInfo = new AckGetGimbalSensorInfo();
                gimbalSensorInfo.decode(commandFrame);
                deliver(type, cmd, gimbalSensorInfo, commandFrame);
            } else if (cmd == 50) {
                AckSimpleB simpleB2 = new AckSimpleB();
                simpleB2.decode(commandFrame);
                deliver(type, cmd, simpleB2, commandFrame);
            } else if (cmd == 51) {
                AckGetGimbalCaliState caliState = new AckGetGimbalCaliState();
                caliState.decode(commandFrame);
                deliver(type, cmd, caliState, commandFrame);
            } else if (cmd == 105) {
                AckGetAttitudeParam attitudeParam = new AckGetAttitudeParam();
                attitudeParam.decode(commandFrame);
                deliver(type, cmd, attitudeParam, commandFrame);
            } else if (cmd == 106) {
                AckAttitude attitude = new AckAttitude();
                attitude.parseBody(commandFrame);
                deliver(type, cmd, attitude, commandFrame);
            } else if (cmd == 40 || cmd == 42) {
                // Generic AckSimpleB handling covers several separate branches in this chain: 6
                // and 47, 50, 40 and 42, and 28 and 30. Each is delivered the same way.
                AckSimpleB simpleB3 = new AckSimpleB();
                simpleB3.decode(commandFrame);
                deliver(type, cmd, simpleB3, commandFrame);
            } else {
                // This nested block continues the chain for commands 41, 43, 44, 45, 29, 31, 28
                // and 30. Any type 9 command not matched by now is dropped.
                if (cmd == 41) {
                    AckGetPitchSpeed pitchSpeed = new AckGetPitchSpeed();
                    pitchSpeed.parseBody(commandFrame);
                    deliver(type, cmd, pitchSpeed, commandFrame);
                } else if (cmd == 43) {
                    AckGetHorizontalAdjust horizontalAdjust = new AckGetHorizontalAdjust();
                    horizontalAdjust.decode(commandFrame);
                    deliver(type, cmd, horizontalAdjust, commandFrame);
                } else if (cmd == 44) {
                    AckNoPayloadFour payloadFour = new AckNoPayloadFour();
                    payloadFour.decode(commandFrame);
                    deliver(type, cmd, payloadFour, commandFrame);
                } else if (cmd == 45) {
                    AckCloudCaliState2 cloudCaliState2 = new AckCloudCaliState2();
                    cloudCaliState2.decode(commandFrame);
                    deliver(type, cmd, cloudCaliState2, commandFrame);
                } else if (cmd == 29) {
                    AckPositionTenths positionTenths = new AckPositionTenths();
                    positionTenths.parseBody(commandFrame);
                    deliver(type, cmd, positionTenths, commandFrame);
                } else if (cmd == 31) {
                    AckGetGimbalGain gimbalGain = new AckGetGimbalGain();
                    gimbalGain.decode(commandFrame);
                    deliver(type, cmd, gimbalGain, commandFrame);
                } else if (cmd == 28 || cmd == 30) {
                    AckSimpleB simpleB4 = new AckSimpleB();
                    simpleB4.decode(commandFrame);
                    deliver(type, cmd, simpleB4, commandFrame);
                }
            }
        }
    }
}
