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
 * as i and the message type as i2, and passes them to deliver in the opposite order, type first. A
 * frame that no branch matches is dropped without notice.
 */
public class PacketDispatcher {
    /**
     * Kept between receive calls and fed one byte at a time, so any partial frame state it holds
     * carries over to the next call.
     */
    private PacketParser parser = new PacketParser();
    private Receiver listener;
    private Handler2 callback;
    /**
     * Gets every parsed frame from receive, including frames that routeMessage drops because no
     * listener or callback is set or because the vision filter rejected them.
     */
    private MessageListener packetPool = new MessageListener();
    private PlaybackPanel playbackPanel = new PlaybackPanel();

    /**
     * Answers an automatic report through AckSwitchState. Flight controller reports pass true; the
     * relay heartbeat passes false.
     */
    private void sendReply(CommandFrame frame, boolean b) {
        new AckSwitchState().setState(frame, b);
    }

    /**
     * Battery, ESC, ultrasonic and remote-id frames share one shape: only the version reply (type
     * 16, cmd 177) is decoded, and everything else is ignored.
     */
    private void dispatchBattery(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 16 && i == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(i2, i, version, commandFrame);
        }
    }

    /**
     * The type blocks below are separate ifs rather than else-ifs. Since i2 holds a single value,
     * at most one of them runs for a frame.
     */
    private void dispatchCamera(int i, int i2, CommandFrame commandFrame) {
        // Type 16 carries the firmware update exchange plus the version reply. The repeater on the
        // RC side decodes the same cmd set with the same classes.
        if (i2 == 16) {
            switch (i) {
                case 1:
                    AckUpdateSystemStatus systemStatus = new AckUpdateSystemStatus();
                    systemStatus.parseBody(commandFrame);
                    deliver(i2, i, systemStatus, commandFrame);
                    break;
                case 2:
                    AckUpdateRequest updateRequest = new AckUpdateRequest();
                    updateRequest.parseBody(commandFrame);
                    deliver(i2, i, updateRequest, commandFrame);
                    break;
                case 3:
                    AckUpdateRequestPutFile putFile = new AckUpdateRequestPutFile();
                    putFile.parseBody(commandFrame);
                    deliver(i2, i, putFile, commandFrame);
                    break;
                case 5:
                    AutoNotifyFwFile fwFile = new AutoNotifyFwFile();
                    fwFile.parseBody(commandFrame);
                    deliver(i2, i, fwFile, commandFrame);
                    break;
                case 6:
                    AckUpdateCurrentProgress currentProgress = new AckUpdateCurrentProgress();
                    currentProgress.parseBody(commandFrame);
                    deliver(i2, i, currentProgress, commandFrame);
                    break;
                case 177:
                    AckVersion version = new AckVersion();
                    version.parseVersion(commandFrame);
                    deliver(i2, i, version, commandFrame);
                    break;
            }
        }
        if (i2 == 2) {
            if (i == 4) {
                AckBareReply bareReply = new AckBareReply();
                bareReply.parseBody(commandFrame);
                deliver(i2, i, bareReply, commandFrame);
            } else if (i == 2) {
                AckNoPayloadThree payloadThree = new AckNoPayloadThree();
                payloadThree.decode(commandFrame);
                deliver(i2, i, payloadThree, commandFrame);
            } else if (i == 3) {
                AckNoPayloadFive payloadFive = new AckNoPayloadFive();
                payloadFive.decode(commandFrame);
                deliver(i2, i, payloadFive, commandFrame);
            } else if (i == 11) {
                AckSimpleD simpleD = new AckSimpleD();
                simpleD.decode(commandFrame);
                deliver(i2, i, simpleD, commandFrame);
            } else if (i == 10) {
                AckSimpleC simpleC = new AckSimpleC();
                simpleC.decode(commandFrame);
                deliver(i2, i, simpleC, commandFrame);
            } else if (i == 12) {
                AckSimpleA simpleA = new AckSimpleA();
                simpleA.decode(commandFrame);
                deliver(i2, i, simpleA, commandFrame);
            } else if (i == 21) {
                AutoCameraStateADV cameraStateADV = new AutoCameraStateADV();
                cameraStateADV.decode(commandFrame);
                deliver(i2, i, cameraStateADV, commandFrame);
                // The camera manager is updated and refreshed only after delivery, so listeners
                // see the frame before the shared camera state changes.
                DroneManager.getInstance().getCameraManager().setController(cameraStateADV);
                DroneManager.getInstance().getCameraManager().markUpdated();
            } else if (i == 8) {
                AckTFCardCap tfCardCap = new AckTFCardCap();
                tfCardCap.parseBody(commandFrame);
                deliver(i2, i, tfCardCap, commandFrame);
            } else if (i == 49 || i == 9 || i == 51 || i == 6 || i == 56 || i == 114 || i == 116 || i == 131 || i == 112) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(i2, i, simpleB, commandFrame);
            } else if (i == 23 || i == 65 || i == 99 || i == 25 || i == 29 || i == 27 || i == 85 || i == 87 || i == 67 || i == 101 || i == 103 || i == 89 || i == 91 || i == 77 || i == 71 || i == 105 || i == 75 || i == 52 || i == 109) {
                AckCameraParameterIndex cameraParameterIndex = new AckCameraParameterIndex();
                cameraParameterIndex.decode(commandFrame);
                deliver(i2, i, cameraParameterIndex, commandFrame);
            } else if (i == 26 || i == 28 || i == 30) {
                AckCameraParameterIndex cameraParameterIndex2 = new AckCameraParameterIndex();
                cameraParameterIndex2.decode(commandFrame);
                deliver(i2, i, cameraParameterIndex2, commandFrame);
            } else if (i == 64) {
                AckCameraCurrentParameters cameraCurrentParameters = new AckCameraCurrentParameters();
                cameraCurrentParameters.parseCameraParameters(commandFrame);
                deliver(i2, i, cameraCurrentParameters, commandFrame);
            } else if (i == 90 || i == 92) {
                AckByteValueDefault byteValueDefault = new AckByteValueDefault();
                byteValueDefault.decode(commandFrame);
                deliver(i2, i, byteValueDefault, commandFrame);
            } else if (i == 78) {
                AckByteStatus byteStatus = new AckByteStatus();
                byteStatus.decode(commandFrame);
                deliver(i2, i, byteStatus, commandFrame);
            } else if (i == 24) {
                AckSingleInt singleInt = new AckSingleInt();
                singleInt.decode(commandFrame);
                deliver(i2, i, singleInt, commandFrame);
            } else if (i == 108) {
                AckStateByte stateByte = new AckStateByte();
                stateByte.parseStateByte(commandFrame);
                deliver(i2, i, stateByte, commandFrame);
            } else if (i == 106) {
                AckSingleByte singleByte = new AckSingleByte();
                singleByte.parseSingleByte(commandFrame);
                deliver(i2, i, singleByte, commandFrame);
            } else if (i == 72) {
                AckGetStatusBytes statusBytes = new AckGetStatusBytes();
                statusBytes.decode(commandFrame);
                deliver(i2, i, statusBytes, commandFrame);
            } else if (i == 115) {
                AckCameraFpvInfo cameraFpvInfo = new AckCameraFpvInfo();
                cameraFpvInfo.parseFpvInfo(commandFrame);
                deliver(i2, i, cameraFpvInfo, commandFrame);
            } else if (i == 110) {
                AckCameraMotionLevel cameraMotionLevel = new AckCameraMotionLevel();
                cameraMotionLevel.decode(commandFrame);
                deliver(i2, i, cameraMotionLevel, commandFrame);
            }
        }
        if (i2 == 7) {
            if (i == 1) {
                AckMediaFileRequestDownload mediaFileRequestDownload = new AckMediaFileRequestDownload();
                mediaFileRequestDownload.parseMediaFileRequestDownload(commandFrame);
                deliver(i2, i, mediaFileRequestDownload, commandFrame);
            } else if (i == 2) {
                AckMediaFileRequestSend mediaFileRequestSend = new AckMediaFileRequestSend();
                mediaFileRequestSend.parseFileId(commandFrame);
                deliver(i2, i, mediaFileRequestSend, commandFrame);
            } else if (i == 3) {
                AckMediaFileStopDownload mediaFileStopDownload = new AckMediaFileStopDownload();
                mediaFileStopDownload.parseShortValue(commandFrame);
                deliver(i2, i, mediaFileStopDownload, commandFrame);
            } else if (i == 4) {
                AckIndexedValue indexedValue = new AckIndexedValue();
                indexedValue.parseIndexedValue(commandFrame);
                deliver(i2, i, indexedValue, commandFrame);
            } else if (i == 6 || i == 8 || i == 9) {
                AckSimpleB simpleB2 = new AckSimpleB();
                simpleB2.decode(commandFrame);
                deliver(i2, i, simpleB2, commandFrame);
            }
        }
        if (i2 == 20) {
            // Every path in this type 20 block returns. Cmd 52 is handled in the default case
            // because it is not one of the switch labels.
            if (i == 48 || i == 49 || i == 51) {
                AckSimpleB simpleB3 = new AckSimpleB();
                simpleB3.decode(commandFrame);
                deliver(i2, i, simpleB3, commandFrame);
                return;
            }
            switch (i) {
                case 32:
                case 34:
                case 36:
                    AckSimpleB simpleB4 = new AckSimpleB();
                    simpleB4.decode(commandFrame);
                    deliver(i2, i, simpleB4, commandFrame);
                    return;
                case 33:
                    AckVoiceState voiceState = new AckVoiceState();
                    voiceState.parseVoiceState(commandFrame);
                    deliver(i2, i, voiceState, commandFrame);
                    return;
                case 35:
                    ReqAudioFrame audioFrame = new ReqAudioFrame();
                    audioFrame.parseAudioFrame(commandFrame);
                    deliver(i2, i, audioFrame, commandFrame);
                    return;
                default:
                    if (i == 52) {
                        AckGetLoudspeakerModel loudspeakerModel = new AckGetLoudspeakerModel();
                        loudspeakerModel.decode(commandFrame);
                        deliver(i2, i, loudspeakerModel, commandFrame);
                        return;
                    }
                    return;
            }
        }
    }

    private void dispatchEsc(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 16 && i == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(i2, i, version, commandFrame);
        }
    }

    /**
     * Stick data (type 11) and version or serial replies (type 16) are handled before the
     * readiness check, so they are processed even while the flight-controller manager is not
     * ready. All other types are dropped until isReady returns true.
     */
    private void dispatchFlightController(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 11 && i == 2) {
            RcStickData rcStickData = new RcStickData();
            rcStickData.parse(commandFrame);
            deliver(i2, i, rcStickData, commandFrame);
            // Bit 1 of the flags decides whether the payload is also stored as flight info. For
            // example, flags 0x02 or 0x03 save it and 0x01 does not. The settings copy is saved on
            // every stick frame.
            if (((rcStickData.getFlags() >> 1) & 1) == 1) {
                AppConfig.getInstance().saveFlightInfo(commandFrame.getData());
            }
            AppConfig.getInstance().saveSettings(commandFrame.getData());
        }
        if (i2 == 16) {
            if (i == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(i2, i, version, commandFrame);
                // With the control flag on, a version reply also stores the version. It then
                // pushes a locally built relay heartbeat with a fixed status through the same two
                // calls a real relay heartbeat (repeater RC, type 14 cmd 5) uses.
                if (ControlFlags.enabled) {
                    DroneManager.getInstance().getVersionManager().setRelayVersion(version);
                    DroneManager.getInstance().getVersionManager().setRcVersion(version);
                    AutoRelayHeart heart = new AutoRelayHeart();
                    heart.setStatus((short) 2045);
                    DroneManager.getInstance().getCameraManager().setRawMode(heart.getStatus());
                    DroneManager.getInstance().getConfigManager().setPowerInfo(heart);
                }
            } else if (i == 178) {
                AckDeviceSN deviceSN = new AckDeviceSN();
                deviceSN.parseBody(commandFrame);
                deliver(i2, i, deviceSN, commandFrame);
            }
        }
        if (DroneManager.getInstance().getFcManager().isReady()) {
            // Type 12 holds the periodic reports. Every case returns, so a type 12 frame never
            // reaches the type 13, 4 or 3 handling below. Every report except the IMU info (cmd 7)
            // is acknowledged with sendReply after its state is stored.
            if (i2 == 12) {
                switch (i) {
                    case 1:
                        AutoFcHeart fcHeart = new AutoFcHeart();
                        fcHeart.decode(commandFrame);
                        deliver(i2, i, fcHeart, commandFrame);
                        DroneManager.getInstance().getFcManager().setNavigation(fcHeart);
                        DroneManager.getInstance().getFcManager().setVehicleType(fcHeart.getCtrlType());
                        DroneManager.getInstance().getFcManager().setFlightMode(fcHeart.getCtrlModel());
                        DroneManager.getInstance().getAlarmManager().setCodeAB(fcHeart.getTakeOffCap(), fcHeart.getAutoTakeOffCap());
                        sendReply(commandFrame, true);
                        return;
                    case 2:
                        AutoFcSportState fcSportState = new AutoFcSportState();
                        fcSportState.decode(commandFrame);
                        deliver(i2, i, fcSportState, commandFrame);
                        DroneManager.getInstance().getFcManager().setRemoteState(fcSportState);
                        DroneManager.getInstance().getFcManager().setHome(fcSportState.getLongitude(), fcSportState.getLatitude(), fcSportState.getHeight(), fcSportState.getHeading());
                        sendReply(commandFrame, true);
                        return;
                    case 3:
                        AckGetSignalQuality signalQuality = new AckGetSignalQuality();
                        signalQuality.decode(commandFrame);
                        deliver(i2, i, signalQuality, commandFrame);
                        DroneManager.getInstance().getFcManager().setSensorState(signalQuality);
                        sendReply(commandFrame, true);
                        return;
                    case 4:
                        AutoFcErrCode errCode = new AutoFcErrCode();
                        errCode.decode(commandFrame);
                        deliver(i2, i, errCode, commandFrame);
                        DroneManager.getInstance().getAlarmManager().update(errCode);
                        sendReply(commandFrame, true);
                        return;
                    case 5:
                        AutoFcBattery autoFcBattery = new AutoFcBattery();
                        autoFcBattery.decode(commandFrame);
                        deliver(i2, i, autoFcBattery, commandFrame);
                        DroneManager.getInstance().getFcManager().setMissionState(autoFcBattery);
                        // refreshStatus runs only after the battery report is stored, so it sees
                        // the new values.
                        DroneManager.getInstance().refreshStatus();
                        sendReply(commandFrame, true);
                        return;
                    case 6:
                        AckAutoHomeInfo autoHomeInfo = new AckAutoHomeInfo();
                        autoHomeInfo.parseBody(commandFrame);
                        deliver(i2, i, autoHomeInfo, commandFrame);
                        DroneManager.getInstance().getFcManager().setTrackingState(autoHomeInfo);
                        sendReply(commandFrame, true);
                        return;
                    case 7:
                        AckGetIMUInfo imuInfo = new AckGetIMUInfo();
                        imuInfo.decode(commandFrame);
                        deliver(i2, i, imuInfo, commandFrame);
                        return;
                    default:
                        return;
                }
            }
            // Types other than 13 go through this chain, and type 13 is handled in the trailing
            // else branches. The type 4 and type 3 blocks that follow are separate ifs and are
            // still evaluated afterwards.
            if (i2 != 13) {
                if (i2 == 8) {
                    if (i == 4) {
                        AckHeaderOnly headerOnly = new AckHeaderOnly();
                        headerOnly.parseBody(commandFrame);
                        deliver(i2, i, headerOnly, commandFrame);
                    }
                } else if (i2 == 10) {
                    // Type 10 frames are not decoded or delivered here; AckForwarder takes the
                    // whole frame.
                    new AckForwarder().handle(commandFrame);
                } else if (i2 == 1) {
                    if (i != 12) {
                        if (i == 21) {
                            AckGetFormatStorageState formatStorageState = new AckGetFormatStorageState();
                            formatStorageState.decode(commandFrame);
                            deliver(i2, i, formatStorageState, commandFrame);
                        }
                    } else {
                        AckSimpleB simpleB = new AckSimpleB();
                        simpleB.decode(commandFrame);
                        deliver(i2, i, simpleB, commandFrame);
                    }
                } else if (i2 == 21) {
                    if (i != 128 && i != 129) {
                        if (i == 130) {
                            AckUbloxAssistPacket ubloxAssistPacket = new AckUbloxAssistPacket();
                            ubloxAssistPacket.parseIntValue(commandFrame);
                            deliver(i2, i, ubloxAssistPacket, commandFrame);
                        }
                    } else {
                        AckSimpleB simpleB2 = new AckSimpleB();
                        simpleB2.decode(commandFrame);
                        deliver(i2, i, simpleB2, commandFrame);
                    }
                }
            } else if (i != 5) {
                if (i != 6) {
                    if (i == 8) {
                        AckCheckIMUException checkIMUException = new AckCheckIMUException();
                        checkIMUException.decode(commandFrame);
                        deliver(i2, i, checkIMUException, commandFrame);
                    } else if (i == 7) {
                        AckSimpleB simpleB13 = new AckSimpleB();
                        simpleB13.decode(commandFrame);
                        deliver(i2, i, simpleB13, commandFrame);
                    }
                } else {
                    AckGetAircraftCaliState aircraftCaliState = new AckGetAircraftCaliState();
                    aircraftCaliState.decode(commandFrame);
                    deliver(i2, i, aircraftCaliState, commandFrame);
                }
            } else {
                AckSimpleB simpleB3 = new AckSimpleB();
                simpleB3.decode(commandFrame);
                deliver(i2, i, simpleB3, commandFrame);
            }
            // Several cases here also push the decoded value into FcManager or the static
            // X8AppSettingLog after delivery, so both listeners and shared state see each reply.
            if (i2 == 4) {
                switch (i) {
                    case 2:
                        AckGetPilotMode pilotMode = new AckGetPilotMode();
                        pilotMode.parseBody(commandFrame);
                        deliver(i2, i, pilotMode, commandFrame);
                        DroneManager.getInstance().getFcManager().setPilotMode(pilotMode.getPilotMode());
                        break;
                    case 4:
                        AckFcParamFlags fcParamFlags = new AckFcParamFlags();
                        fcParamFlags.parseBody(commandFrame);
                        deliver(i2, i, fcParamFlags, commandFrame);
                        break;
                    case 5:
                        AckSetFcParam setFcParam = new AckSetFcParam();
                        setFcParam.decode(commandFrame);
                        deliver(i2, i, setFcParam, commandFrame);
                        break;
                    case 6:
                        AckGetFcParam getFcParam = new AckGetFcParam();
                        getFcParam.decode(commandFrame);
                        deliver(i2, i, getFcParam, commandFrame);
                        break;
                    case 8:
                        AckNoPayloadTwo payloadTwo = new AckNoPayloadTwo();
                        payloadTwo.decode(commandFrame);
                        deliver(i2, i, payloadTwo, commandFrame);
                        break;
                    case 9:
                        AckFloatValue floatValue = new AckFloatValue();
                        floatValue.parseBody(commandFrame);
                        deliver(i2, i, floatValue, commandFrame);
                        DroneManager.getInstance().getFcManager().setSensitivity(floatValue.getValue());
                        break;
                    case 11:
                        AckLevelValue levelValue = new AckLevelValue();
                        levelValue.parseBody(commandFrame);
                        deliver(i2, i, levelValue, commandFrame);
                        DroneManager.getInstance().getFcManager().setLowPower(levelValue.getLevel());
                        break;
                    case 12:
                        AckNoPayloadOne payloadOne = new AckNoPayloadOne();
                        payloadOne.decode(commandFrame);
                        deliver(i2, i, payloadOne, commandFrame);
                        break;
                    case 13:
                        AckGetLostAction lostAction = new AckGetLostAction();
                        lostAction.decode(commandFrame);
                        deliver(i2, i, lostAction, commandFrame);
                        // This is a static field, so the value is process-wide and the last reply
                        // received wins.
                        X8AppSettingLog.lostAction = lostAction.getValue();
                        break;
                    case 15:
                        AckGetOpticFlow opticFlow = new AckGetOpticFlow();
                        opticFlow.parseBody(commandFrame);
                        deliver(i2, i, opticFlow, commandFrame);
                        break;
                    case 19:
                        AckGetApMode apMode = new AckGetApMode();
                        apMode.decode(commandFrame);
                        DroneManager.getInstance().setRcInfo(apMode);
                        deliver(i2, i, apMode, commandFrame);
                        break;
                    case 21:
                        AckBrightness brightness = new AckBrightness();
                        brightness.parseBody(commandFrame);
                        deliver(i2, i, brightness, commandFrame);
                        break;
                    case 23:
                        AckGetLowPowerOpt lowPowerOpt = new AckGetLowPowerOpt();
                        lowPowerOpt.parseBody(commandFrame);
                        deliver(i2, i, lowPowerOpt, commandFrame);
                        AppConfig.getInstance().saveDeviceInfo(commandFrame.getData());
                        break;
                    case 26:
                        // Cmds 26, 34, 36 and 38 share one decoder and differ only in which
                        // X8AppSettingLog setter gets the four percentages. Cmd 36 also passes the
                        // roll percent to FcManager, and cmd 38 passes the yaw percent.
                        AckGetSensitivity sensitivity = new AckGetSensitivity();
                        sensitivity.parseBody(commandFrame);
                        deliver(i2, i, sensitivity, commandFrame);
                        X8AppSettingLog.setExp(sensitivity.getPitchPercent(), sensitivity.getRollPercent(), sensitivity.getThroPercent(), sensitivity.getYawPercent());
                        break;
                    case 34:
                        AckGetSensitivity sensitivity2 = new AckGetSensitivity();
                        sensitivity2.parseBody(commandFrame);
                        deliver(i2, i, sensitivity2, commandFrame);
                        X8AppSettingLog.setYawTrip(sensitivity2.getPitchPercent(), sensitivity2.getRollPercent(), sensitivity2.getThroPercent(), sensitivity2.getYawPercent());
                        break;
                    case 36:
                        AckGetSensitivity sensitivity3 = new AckGetSensitivity();
                        sensitivity3.parseBody(commandFrame);
                        deliver(i2, i, sensitivity3, commandFrame);
                        X8AppSettingLog.setFb(sensitivity3.getPitchPercent(), sensitivity3.getRollPercent(), sensitivity3.getThroPercent(), sensitivity3.getYawPercent());
                        DroneManager.getInstance().getFcManager().setDataRate(sensitivity3.getRollPercent());
                        break;
                    case 38:
                        AckGetSensitivity sensitivity4 = new AckGetSensitivity();
                        sensitivity4.parseBody(commandFrame);
                        deliver(i2, i, sensitivity4, commandFrame);
                        X8AppSettingLog.setFs(sensitivity4.getPitchPercent(), sensitivity4.getRollPercent(), sensitivity4.getThroPercent(), sensitivity4.getYawPercent());
                        DroneManager.getInstance().getFcManager().setInterval(sensitivity4.getYawPercent());
                        break;
                    case 40:
                        AutoSetHomeState setHomeState = new AutoSetHomeState();
                        setHomeState.parseBody(commandFrame);
                        deliver(i2, i, setHomeState, commandFrame);
                        // Logs true only for state 1; any other value, including 0, logs false.
                        X8AppSettingLog.noChangeFollowRP(setHomeState.getState() == 1);
                        break;
                    case 49:
                        // Not passed to deliver, so EventHub listeners never see this reply and
                        // only FcManager receives it. Type 3 cmds 1, 74, 87, 106 and 108 below
                        // behave the same way.
                        AckTwoInts twoInts = new AckTwoInts();
                        twoInts.decode(commandFrame);
                        DroneManager.getInstance().getFcManager().setRcInfo(twoInts);
                        break;
                    case 51:
                        AckSimpleB simpleB4 = new AckSimpleB();
                        simpleB4.decode(commandFrame);
                        deliver(i2, i, simpleB4, commandFrame);
                        // Cmds 51 and 52 set the flag to a fixed 1 or 0 whatever the reply body
                        // holds, while cmd 53 takes the value from the payload.
                        DroneManager.getInstance().getFcManager().setAccurateLandingMode(1);
                        break;
                    case 52:
                        AckSimpleB simpleB5 = new AckSimpleB();
                        simpleB5.decode(commandFrame);
                        deliver(i2, i, simpleB5, commandFrame);
                        DroneManager.getInstance().getFcManager().setAccurateLandingMode(0);
                        break;
                    case 53:
                        AckIntValue intValue = new AckIntValue();
                        intValue.parseBody(commandFrame);
                        deliver(i2, i, intValue, commandFrame);
                        DroneManager.getInstance().getFcManager().setAccurateLandingMode(intValue.getValue());
                        break;
                    case 56:
                        AckFCx038 ackFCx038 = new AckFCx038();
                        ackFCx038.parseBody(commandFrame);
                        deliver(i2, i, ackFCx038, commandFrame);
                        break;
                    case 58:
                        AckNightLampState nightLampState = new AckNightLampState();
                        nightLampState.parseLampState(commandFrame);
                        deliver(i2, i, nightLampState, commandFrame);
                        break;
                    case 60:
                        AckChirpState chirpState = new AckChirpState();
                        chirpState.decode(commandFrame);
                        deliver(i2, i, chirpState, commandFrame);
                        break;
                    // Plain acknowledgements decoded with AckSimpleB. An id absent from this list
                    // and from the cases above falls to default and is dropped.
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
                        deliver(i2, i, simpleB6, commandFrame);
                        break;
                    default:
                        break;
                }
            }
            if (i2 == 3) {
                switch (i) {
                    case 1:
                        AckAutoNavigationState navigationState = new AckAutoNavigationState();
                        navigationState.parseBody(commandFrame);
                        DroneManager.getInstance().getFcManager().updateNavigationStatus(navigationState);
                        deliver(i2, i, navigationState, commandFrame);
                        break;
                    case 16:
                        AckEmptyReply emptyReply = new AckEmptyReply();
                        emptyReply.parseBody(commandFrame);
                        deliver(i2, i, emptyReply, commandFrame);
                        // Clears the AppConfig flag on every cmd 16 reply, whatever its content.
                        AppConfig.getInstance().setFlag(false);
                        break;
                    case 21:
                        AckEmptyReply emptyReply2 = new AckEmptyReply();
                        emptyReply2.parseBody(commandFrame);
                        deliver(i2, i, emptyReply2, commandFrame);
                        break;
                    case 38:
                        AckGetGalbeVanPoint galbeVanPoint = new AckGetGalbeVanPoint();
                        galbeVanPoint.parseGalbeVanPoint(commandFrame);
                        deliver(i2, i, galbeVanPoint, commandFrame);
                        break;
                    case 39:
                        AckModeInfo modeInfo = new AckModeInfo();
                        modeInfo.parseModeInfo(commandFrame);
                        deliver(i2, i, modeInfo, commandFrame);
                        break;
                    case 53:
                        AckAiScrewParam aiScrewParam = new AckAiScrewParam();
                        aiScrewParam.parseBody(commandFrame);
                        deliver(i2, i, aiScrewParam, commandFrame);
                        break;
                    case 69:
                        AckGetAiSurroundPoint surroundPoint = new AckGetAiSurroundPoint();
                        surroundPoint.parseSurroundPoint(commandFrame);
                        deliver(i2, i, surroundPoint, commandFrame);
                        break;
                    case 71:
                    case 73:
                        AckDualValue dualValue = new AckDualValue();
                        dualValue.parseDualValue(commandFrame);
                        deliver(i2, i, dualValue, commandFrame);
                        break;
                    case 74:
                        AckFlyLimit flyLimit = new AckFlyLimit();
                        flyLimit.decode(commandFrame);
                        DroneManager.getInstance().getFcManager().setHomeInfo(flyLimit);
                        break;
                    case 86:
                        AckByteValue byteValue = new AckByteValue();
                        byteValue.parseByteValue(commandFrame);
                        deliver(i2, i, byteValue, commandFrame);
                        break;
                    case 87:
                        AckUnsignedByte2 unsignedByte2 = new AckUnsignedByte2();
                        unsignedByte2.decode(commandFrame);
                        // Only the value is posted, to EventDispatcher rather than EventHub.
                        EventDispatcher.getInstance().postStatus(unsignedByte2.getValue());
                        break;
                    case 89:
                        AckShortValue shortValue = new AckShortValue();
                        shortValue.parseBody(commandFrame);
                        deliver(i2, i, shortValue, commandFrame);
                        break;
                    case 104:
                        AckGeoPosition geoPosition = new AckGeoPosition();
                        geoPosition.parseGeoPosition(commandFrame);
                        deliver(i2, i, geoPosition, commandFrame);
                        break;
                    case 106:
                        AckPanoramaPhotographType photographType = new AckPanoramaPhotographType();
                        photographType.decode(commandFrame);
                        DroneManager.getInstance().updatePanorama(photographType);
                        break;
                    case 108:
                        AckFlagsWithTimeout withTimeout = new AckFlagsWithTimeout();
                        withTimeout.parseBody(commandFrame);
                        DroneManager.getInstance().getFcManager().setLandingFlag(withTimeout.isFlagSet());
                        break;
                    case 117:
                        AckAiGetGravitationParam gravitationParam = new AckAiGetGravitationParam();
                        gravitationParam.parseBody(commandFrame);
                        deliver(i2, i, gravitationParam, commandFrame);
                        break;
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
                        deliver(i2, i, simpleB7, commandFrame);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Parameter order is (type, cmd), the reverse of the dispatch methods. The sequence number is
     * copied first so the receiver can match the reply to its request. When the frame carries
     * extra data, it goes along through sendTargetComplete; otherwise onTargetComplete is used.
     */
    private void deliver(int i, int i2, MessageBase messageBase, CommandFrame commandFrame) {
        messageBase.setSequence(commandFrame.getSequence());
        messageBase.setReader(commandFrame.getResponse());
        if (commandFrame.getExtra() == null) {
            EventHub.getInstance().onTargetComplete(i, i2, messageBase);
        } else {
            EventHub.getInstance().sendTargetComplete(i, i2, messageBase, commandFrame.getExtra());
        }
    }

    /**
     * Type 14 is split over three separate if blocks, and for a given cmd only one of them
     * matches. syncConfig at the end runs for every frame of this module, whether matched or not.
     */
    private void dispatchRepeaterRc(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 14) {
            switch (i) {
                case 4:
                    // Parameter frames go straight to the param cache, with no decoded message and
                    // no delivery.
                    DroneManager.getInstance().getParamCache().handleFrame(commandFrame);
                    break;
                case 5:
                    AutoRelayHeart relayHeart = new AutoRelayHeart();
                    relayHeart.parseBody(commandFrame);
                    deliver(i2, i, relayHeart, commandFrame);
                    DroneManager.getInstance().getCameraManager().setRawMode(relayHeart.getStatus());
                    DroneManager.getInstance().getConfigManager().setPowerInfo(relayHeart);
                    // The heartbeat is delivered and stored before the reply goes out. The poller
                    // state is reset to -1 after the reply, and the same frame is then also given
                    // to the param cache.
                    sendReply(commandFrame, false);
                    DevicePoller.getInstance().pollState = -1;
                    DroneManager.getInstance().getAlarmManager().setCodeE(relayHeart.getChannel());
                    DroneManager.getInstance().getParamCache().handleFrame(commandFrame);
                    break;
                case 16:
                    AckSimpleB simpleB = new AckSimpleB();
                    simpleB.decode(commandFrame);
                    // Only logged, so nothing waiting on EventHub for this cmd receives it.
                    LogUtils.logVerbose("Band", "设置带宽返回：" + simpleB);
                    break;
            }
        }
        if (i2 == 16) {
            if (i == 1) {
                AckUpdateSystemStatus systemStatus = new AckUpdateSystemStatus();
                systemStatus.parseBody(commandFrame);
                deliver(i2, i, systemStatus, commandFrame);
            } else if (i == 2) {
                AckUpdateRequest updateRequest = new AckUpdateRequest();
                updateRequest.parseBody(commandFrame);
                deliver(i2, i, updateRequest, commandFrame);
            } else if (i == 3) {
                AckUpdateRequestPutFile putFile = new AckUpdateRequestPutFile();
                putFile.parseBody(commandFrame);
                deliver(i2, i, putFile, commandFrame);
            } else if (i == 5) {
                AutoNotifyFwFile fwFile = new AutoNotifyFwFile();
                fwFile.parseBody(commandFrame);
                deliver(i2, i, fwFile, commandFrame);
            } else if (i == 6) {
                AckUpdateCurrentProgress currentProgress = new AckUpdateCurrentProgress();
                currentProgress.parseBody(commandFrame);
                deliver(i2, i, currentProgress, commandFrame);
            } else if (i == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(i2, i, version, commandFrame);
            }
        }
        if (i2 == 14) {
            if (i == 10 || i == 15) {
                AckSimpleB simpleB2 = new AckSimpleB();
                simpleB2.decode(commandFrame);
                deliver(i2, i, simpleB2, commandFrame);
            }
        }
        if (i2 == 14) {
            if (i == 11) {
                AckSimpleB simpleB3 = new AckSimpleB();
                simpleB3.decode(commandFrame);
                deliver(i2, i, simpleB3, commandFrame);
            } else if (i == 12) {
                AckGetFpvMode fpvMode = new AckGetFpvMode();
                fpvMode.decode(commandFrame);
                deliver(i2, i, fpvMode, commandFrame);
            } else if (i == 37) {
                AckFrequencyPoint frequencyPoint = new AckFrequencyPoint();
                frequencyPoint.parseFrequencyPoints(commandFrame);
                deliver(i2, i, frequencyPoint, commandFrame);
            }
        }
        // Runs after every repeater-RC frame, including unmatched ones.
        DroneManager.getInstance().getConfigManager().markUpdated();
    }

    private void dispatchRepeaterVehicle(int i, int i2, CommandFrame commandFrame) {
        // Any type 16 frame returns here whatever its cmd, so only other types reach the type 14
        // handling.
        if (i2 == 16) {
            if (i == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(i2, i, version, commandFrame);
                return;
            }
            return;
        }
        if (i2 == 14) {
            if (i == 4) {
                DroneManager.getInstance().getRepeaterSettings().handleFrame(commandFrame);
            } else if (i == 48 || i == 49 || i == 50) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                // Parameter set replies are only logged and never delivered.
                LogUtils.logVerbose("DebugParams", "中继参数设置：" + simpleB);
            }
        }
    }

    private void dispatchRc(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 16) {
            if (i == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(i2, i, version, commandFrame);
            } else if (i == 198) {
                AckRcUpgradeData upgradeData = new AckRcUpgradeData();
                upgradeData.decode(commandFrame);
                deliver(i2, i, upgradeData, commandFrame);
            } else if (i == 195 || i == 197 || i == 199 || i == 200 || i == 201) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(i2, i, simpleB, commandFrame);
            }
        } else if (i2 == 14 && i == 2) {
            AckFlagValue flagValue = new AckFlagValue();
            flagValue.parseBody(commandFrame);
            DroneManager.getInstance().getRemoteIdManager().setMatchResult(flagValue);
        }
        // Stick data is handled exactly as in dispatchFlightController: bit 1 of the flags decides
        // whether flight info is saved, and settings are always saved.
        if (i2 == 11) {
            if (i == 2) {
                RcStickData rcStickData = new RcStickData();
                rcStickData.parse(commandFrame);
                deliver(i2, i, rcStickData, commandFrame);
                if (((rcStickData.getFlags() >> 1) & 1) == 1) {
                    AppConfig.getInstance().saveFlightInfo(commandFrame.getData());
                }
                AppConfig.getInstance().saveSettings(commandFrame.getData());
            } else if (i == 4) {
                AckRcState ackRcState = new AckRcState();
                ackRcState.parseBody(commandFrame);
                // Only the RC error state is kept, in the alarm manager, and the frame is not
                // delivered.
                DroneManager.getInstance().getAlarmManager().setCodeD(ackRcState.getRcErrorState());
            } else if (i == 14 || i == 15) {
                AckRcCalibrationState calibrationState = new AckRcCalibrationState();
                calibrationState.decode(commandFrame);
                deliver(i2, i, calibrationState, commandFrame);
            } else if (i == 19) {
                AckCheckState checkState = new AckCheckState();
                checkState.decode(commandFrame);
                // Handed to DroneManager instead of EventHub.
                DroneManager.getInstance().onRemoteEvent(checkState);
            } else if (i == 16) {
                AckFiveKeyDefine fiveKeyDefine = new AckFiveKeyDefine();
                fiveKeyDefine.parseBody(commandFrame);
                deliver(i2, i, fiveKeyDefine, commandFrame);
            } else if (i == 17) {
                AckSimpleB simpleB2 = new AckSimpleB();
                simpleB2.decode(commandFrame);
                deliver(i2, i, simpleB2, commandFrame);
            } else if (i == 18) {
                AckGetRcMode rcMode = new AckGetRcMode();
                rcMode.parseBody(commandFrame);
                deliver(i2, i, rcMode, commandFrame);
                // The raw payload is saved after delivery.
                AppConfig.getInstance().saveRcInfo(commandFrame.getData());
            }
        }
    }

    private void dispatchUltrasonic(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 16 && i == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(i2, i, version, commandFrame);
        }
    }

    private void dispatchVision(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 15) {
            if (i == 3) {
                AckVcSetRectF setRectF = new AckVcSetRectF();
                setRectF.parseRect(commandFrame);
                deliver(i2, i, setRectF, commandFrame);
            } else if (i == 16) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(i2, i, simpleB, commandFrame);
            }
        }
        if (i2 == 16 && i == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(i2, i, version, commandFrame);
        }
    }

    /**
     * Null or empty input is ignored. Each byte goes to the parser as an unsigned value from 0 to
     * 255, so byte -1 becomes 255. Each completed frame is routed first and then handed to
     * packetPool.
     */
    public void receive(byte[] bArr) {
        if (bArr == null || bArr.length <= 0) {
            return;
        }
        for (byte b : bArr) {
            CommandFrame parse = this.parser.parse(b & 255);
            if (parse != null) {
                routeMessage(parse);
                this.packetPool.onMessage(parse);
            }
        }
    }

    public void setCallback(Handler2 handler2) {
        this.callback = handler2;
    }

    public void setListener(Receiver receiver) {
        this.listener = receiver;
    }

    private void routeMessage(CommandFrame frame) {
        // Without both a listener and a callback no frame is routed, although packetPool still
        // receives it from receive.
        if (listener == null || callback == null) {
            return;
        }
        // Runs for every frame before filtering, including frames that end up dropped.
        DroneManager.getInstance().getConfigManager().markUpdated();
        // Only the low 8 bits are used, as an unsigned value, so a byte 0xB1 compares equal to 177
        // in the case labels.
        int cmd = frame.getHeader().getCmd() & 255;
        int type = frame.getHeader().getType() & 255;
        boolean flag = true;
        // Only vision frames with a device id can be dropped by the listener's filter.
        if (frame.getTarget().getModuleId() != BaseCommandBuilder.ModuleType.MODULE_CV.ordinal()) {
            if (listener.sendFmLink(type, cmd, frame.getTarget().getDeviceId(), frame)) {
                // For modules other than vision, the filter result only decides whether the
                // playback panel is told about the device. The frame is dispatched either way.
                playbackPanel.onTarget(frame.getTarget().getDeviceId());
            }
        } else if (frame.getTarget().getDeviceId() != 0) {
            flag = listener.sendFmLink(type, cmd, frame.getTarget().getDeviceId(), frame);
        }
        if (!flag) {
            return;
        }
        // Module ids are compared with enum ordinals, so reordering the ModuleType constants
        // changes routing.
        if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_CAMERA.ordinal()) {
            dispatchCamera(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_REPEATER_RC.ordinal()) {
            dispatchRepeaterRc(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_REPEATER_VEHICLE.ordinal()) {
            dispatchRepeaterVehicle(cmd, type, frame);
        } else if (frame.getTarget().getModuleId() == BaseCommandBuilder.ModuleType.MODULE_FC.ordinal()) {
            // The reset runs before every flight-controller frame, including frames the dispatcher
            // ignores or drops while the manager is not ready.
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

    private void dispatchRemoteId(int i, int i2, CommandFrame commandFrame) {
        // Logs the payload length for every remote-id frame, not just the ones decoded below.
        LogUtils.logDebug("FmLink", "fromRemoteId : " + commandFrame.getData().length);
        if (i2 == 16 && i == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(i2, i, version, commandFrame);
        }
    }

    private void dispatchNfz(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 17) {
            if (i == 128) {
                AckFC0x80 ackFC0x80 = new AckFC0x80();
                ackFC0x80.parseBody(commandFrame);
                deliver(i2, i, ackFC0x80, commandFrame);
            } else if (i == 129) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(i2, i, simpleB, commandFrame);
            } else if (i == 130) {
                AckFC0x82 ackFC0x82 = new AckFC0x82();
                ackFC0x82.parseBody(commandFrame);
                deliver(i2, i, ackFC0x82, commandFrame);
            } else if (i == 1) {
                AckNoFlyNormal noFlyNormal = new AckNoFlyNormal();
                noFlyNormal.decode(commandFrame);
                deliver(i2, i, noFlyNormal, commandFrame);
                // Only cmd 1 adds the zone to NfzManager and saves the raw payload. Cmd 2 uses the
                // same decoder but is only delivered.
                DroneManager.getInstance().getNfzManager().setReceiver(noFlyNormal);
                AppConfig.getInstance().saveNfzInfo(commandFrame.getData());
            } else if (i == 2) {
                AckNoFlyNormal noFlyNormal2 = new AckNoFlyNormal();
                noFlyNormal2.decode(commandFrame);
                deliver(i2, i, noFlyNormal2, commandFrame);
            } else if (i == 3) {
                AckUnsignedByte unsignedByte = new AckUnsignedByte();
                unsignedByte.parseBody(commandFrame);
                // Not delivered; only the alarm manager gets the value.
                DroneManager.getInstance().getAlarmManager().setCodeC(unsignedByte.getValue());
            }
        }
        if (i2 == 16 && i == 177) {
            AckVersion version = new AckVersion();
            version.parseVersion(commandFrame);
            deliver(i2, i, version, commandFrame);
        }
    }

    private void dispatchGimbal(int i, int i2, CommandFrame commandFrame) {
        if (i2 == 16) {
            if (i == 177) {
                AckVersion version = new AckVersion();
                version.parseVersion(commandFrame);
                deliver(i2, i, version, commandFrame);
            }
        } else if (i2 == 9) {
            if (i == 1) {
                AutoGimbalState gimbalState = new AutoGimbalState();
                gimbalState.decode(commandFrame);
                // Gimbal state goes to the RC manager and is not delivered.
                DroneManager.getInstance().getRcManager().update(gimbalState);
            } else if (i == 6 || i == 47) {
                AckSimpleB simpleB = new AckSimpleB();
                simpleB.decode(commandFrame);
                deliver(i2, i, simpleB, commandFrame);
            } else if (i == 96) {
                AckGetGimbalSensorInfo gimbalSensorInfo = new AckGetGimbalSensorInfo();
                gimbalSensorInfo.decode(commandFrame);
                deliver(i2, i, gimbalSensorInfo, commandFrame);
            } else if (i == 50) {
                AckSimpleB simpleB2 = new AckSimpleB();
                simpleB2.decode(commandFrame);
                deliver(i2, i, simpleB2, commandFrame);
            } else if (i == 51) {
                AckGetGimbalCaliState caliState = new AckGetGimbalCaliState();
                caliState.decode(commandFrame);
                deliver(i2, i, caliState, commandFrame);
            } else if (i == 105) {
                AckGetAttitudeParam attitudeParam = new AckGetAttitudeParam();
                attitudeParam.decode(commandFrame);
                deliver(i2, i, attitudeParam, commandFrame);
            } else if (i == 106) {
                AckAttitude attitude = new AckAttitude();
                attitude.parseBody(commandFrame);
                deliver(i2, i, attitude, commandFrame);
            } else if (i == 40 || i == 42) {
                AckSimpleB simpleB3 = new AckSimpleB();
                simpleB3.decode(commandFrame);
                deliver(i2, i, simpleB3, commandFrame);
            } else {
                if (i == 41) {
                    AckGetPitchSpeed pitchSpeed = new AckGetPitchSpeed();
                    pitchSpeed.parseBody(commandFrame);
                    deliver(i2, i, pitchSpeed, commandFrame);
                } else if (i == 43) {
                    AckGetHorizontalAdjust horizontalAdjust = new AckGetHorizontalAdjust();
                    horizontalAdjust.decode(commandFrame);
                    deliver(i2, i, horizontalAdjust, commandFrame);
                } else if (i == 44) {
                    AckNoPayloadFour payloadFour = new AckNoPayloadFour();
                    payloadFour.decode(commandFrame);
                    deliver(i2, i, payloadFour, commandFrame);
                } else if (i == 45) {
                    AckCloudCaliState2 cloudCaliState2 = new AckCloudCaliState2();
                    cloudCaliState2.decode(commandFrame);
                    deliver(i2, i, cloudCaliState2, commandFrame);
                } else if (i == 29) {
                    AckPositionTenths positionTenths = new AckPositionTenths();
                    positionTenths.parseBody(commandFrame);
                    deliver(i2, i, positionTenths, commandFrame);
                } else if (i == 31) {
                    AckGetGimbalGain gimbalGain = new AckGetGimbalGain();
                    gimbalGain.decode(commandFrame);
                    deliver(i2, i, gimbalGain, commandFrame);
                } else if (i == 28 || i == 30) {
                    AckSimpleB simpleB4 = new AckSimpleB();
                    simpleB4.decode(commandFrame);
                    deliver(i2, i, simpleB4, commandFrame);
                }
            }
        }
    }
}
