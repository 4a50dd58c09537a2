/*
 * Maps remote-controller five-way key events to listener callbacks, and sends camera actions when
 * the custom key is pressed or released. sendSetRcFiveKey reads the current camera mode and picks
 * a pair command or a flag command through commandSender. Key messages with classify 11 and type
 * 16 arrive through onNotify and go into onCommandCompleted. That method picks a key code from the
 * key index, the two override flags and the stored preferences, and dispatchKey turns the code
 * into one listener call.
 */
package app.playback.controller;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.midaro.mission.DroneCommands;
import app.callback2.ResultCallback2;
import app.model3.AckFiveKeyDefine;
import app.playback.view.RecordCommands;
import app.connection.CommandResult;
import app.device.DeviceInfo;
import app.message.MessageBase;
import x8.control.base.BaseCommandPresenter;

public class FiveKeyPresenter extends BaseCommandPresenter implements RecordCommands {
    private DeviceInfo keyListener;
    private DroneCommands commandSender;
    /**
     * Codes 5, 6 and 9 extend the stored key codes 0 to 4, and dispatchKey also accepts 7.
     */
    private final int centreKeyCode = 5;
    private final int altKeyCode = 6;
    private final int stopKeyCode = 9;
    /**
     * While either override flag is set, up and down go to the override callbacks, left and right
     * are ignored, and the centre key becomes the stop code.
     */
    private boolean firstOverride;
    private boolean secondOverride;

    public FiveKeyPresenter(DeviceInfo keyListener, DroneCommands commandSender) {
        super();
        this.keyListener = keyListener;
        this.commandSender = commandSender;
        registerToBus();
    }

    @Override
    public void setOneKeyEnable(boolean isEnable) {
        // Sets both flags to the same value, whereas setFirstFlag and setSecondFlag can only set
        // one flag to true.
        firstOverride = isEnable;
        secondOverride = isEnable;
    }

    @Override
    public void sendSetRcFiveKey(boolean isKeyDown, ResultCallback2 callback) {
        // The mode is read from shared camera state on each call, so a mode change between press
        // and release selects a different branch.
        byte cameraMode = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraMode();

        if (isKeyDown) {
            // On key-down, mode 16 sends the pair 0x67/0x01, mode 21 sends 0x67/0x02 and mode 22
            // sends 0x67/0x00, while modes 20 and 19 send single flags. Any other mode sends
            // nothing, and the callback is never passed on.
            if (cameraMode == 16) {
                sendPair((byte) 0x67, (byte) 0x01, callback);
            } else if (cameraMode == 21) {
                sendPair((byte) 0x67, (byte) 0x02, callback);
            } else if (cameraMode == 20) {
                commandSender.setFlag((byte) 0x5a, callback);
            } else if (cameraMode == 19) {
                commandSender.setFlag((byte) 0x5c, callback);
            } else if (cameraMode == 22) {
                sendPair((byte) 0x67, (byte) 0x00, callback);
            }
        } else {
            // On key-up, only modes 32, 38 and 33 send anything.
            if (cameraMode == 32) {
                commandSender.setPair((byte) 0x65, (byte) 0x01, callback);
            } else if (cameraMode == 38) {
                commandSender.setFlag((byte) 0x4E, callback);
            } else if (cameraMode == 33) {
                commandSender.setPair((byte) 0x65, (byte) 0x00, callback);
            }
        }
    }

    private void sendPair(byte byte1, byte byte2, ResultCallback2 callback) {
        commandSender.setPair(byte1, byte2, callback);
    }

    @Override
    protected void onCommandCompleted(boolean pass, int classify, int type, MessageBase messageBase, CommandResult errorInfo) {
        if (classify == 11 && type == 16) {
            // The classify 11 and type 16 pair is what selects this message type.
            AckFiveKeyDefine message = (AckFiveKeyDefine) messageBase;
            if (keyListener == null) {
                return;
            }
            if (message.getAdckeyIndex() == 1) {
                if (firstOverride) {
                    // An action of 2 counts as pressed; every other action value is reported as
                    // released.
                    dispatchKey(centreKeyCode, message.getAdckeyAction() == 2, true);
                } else if (secondOverride) {
                    dispatchKey(altKeyCode, message.getAdckeyAction() == 2, true);
                } else {
                    // This lookup for the up key passes no default, whereas the other four lookups
                    // pass 1, 2, 3 and 4.
                    dispatchKey(SPStoreManager.getInstance().getInt("five_key_up_key"), message.getAdckeyAction() == 2, false);
                }
            } else if (message.getAdckeyIndex() == 2) {
                if (firstOverride) {
                    dispatchKey(centreKeyCode, message.getAdckeyAction() == 2, false);
                } else if (secondOverride) {
                    dispatchKey(altKeyCode, message.getAdckeyAction() == 2, false);
                } else {
                    dispatchKey(SPStoreManager.getInstance().getInt("five_key_down_key", 1), message.getAdckeyAction() == 2, false);
                }
            } else if (message.getAdckeyIndex() == 3) {
                if (firstOverride || secondOverride) {
                    return;
                }
                dispatchKey(SPStoreManager.getInstance().getInt("five_key_left_key", 2), message.getAdckeyAction() == 2, false);
            } else if (message.getAdckeyIndex() == 4) {
                if (firstOverride || secondOverride) {
                    return;
                }
                dispatchKey(SPStoreManager.getInstance().getInt("five_key_right_key", 3), message.getAdckeyAction() == 2, false);
            } else if (message.getAdckeyIndex() == 5) {
                // With an override on, the centre key maps to stopKeyCode, whose callback takes no
                // pressed flag, so key-up and key-down both fire it.
                if (secondOverride || firstOverride) {
                    dispatchKey(stopKeyCode, message.getAdckeyAction() == 2, false);
                } else {
                    dispatchKey(SPStoreManager.getInstance().getInt("five_key_centre_key", 4), message.getAdckeyAction() == 2, false);
                }
            }
        }
    }

    private void dispatchKey(int type, boolean isDown, boolean isOverride) {
        // A stored code outside 0 to 7 and 9, such as 8, matches no branch and is dropped.
        if (type == 0) {
            keyListener.onUpKey(isDown);
        } else if (type == 1) {
            keyListener.onDownKey(isDown);
        } else if (type == 2) {
            keyListener.onLeftKey(isDown);
        } else if (type == 3) {
            keyListener.onRightKey(isDown);
        } else if (type == 4) {
            keyListener.onCentreKey(isDown);
        } else if (type == centreKeyCode) {
            keyListener.onFirstOverrideKey(isDown);
        } else if (type == altKeyCode) {
            keyListener.onSecondOverrideKey(isDown);
        } else if (type == 7) {
            keyListener.onExtraKey(isDown);
        } else if (type == stopKeyCode) {
            keyListener.onOverrideCentreKey();
        }

    }

    @Override
    public void setSecondFlag() {
        secondOverride = true;
    }

    @Override
    public void setFirstFlag() {
        firstOverride = true;
    }

    @Override
    public void onNotify(int classify, int type, MessageBase messageBase) {
        // The base class sees the notification first; after that it is treated as a successful
        // reply.
        super.onNotify(classify, type, messageBase);
        onCommandCompleted(true, classify, type, messageBase, null);
    }

}
