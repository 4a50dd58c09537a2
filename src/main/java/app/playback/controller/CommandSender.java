/*
 * Sends camera commands for a playback controller. Each public method builds a new CameraCommands,
 * or an FcCommandBuilder, bound to this presenter and the caller's callback, and passes the built
 * message to sendCommand. Replies come back through deliverPending with a decoded message or
 * deliverIncoming with a raw result. Both paths end in onCommandCompleted, which acts only on
 * command sets 2 and 20. Method names do not always match the builder call they make, so go by the
 * builder call.
 */
package app.playback.controller;

import app.callback2.ResultCallback2;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.drone.command.CameraCommands;
import app.drone.command.FcCommandBuilder;
import app.locale.AppConfig;
import app.message.MessageBase;
import app.playback.view.ControlCommands;
import app.connection.CommandResult;
import com.briritor.x8sdk.entity.VoiceInitParam;
import x8.control.base.BaseCommandPresenter;

public class CommandSender extends BaseCommandPresenter implements ControlCommands {

    @Override
    public void deliverPending(int cmdSet, int cmdId, MessageBase message)
    {
        // useMessage true tells the handler to read message; result is null on this path.
        onCommandCompleted(true, cmdSet, cmdId, message, null);
    }

    @Override
    public void deliverIncoming(int cmdSet, int cmdId, CommandResult result)
    {
        // useMessage false tells the handler to read result; message is null on this path.
        onCommandCompleted(false, cmdSet, cmdId, null, result);
    }

    /**
     * Left empty, so unsolicited notifications reach no handler in this class.
     */
    @Override
    public void onNotify(int cmdSet, int cmdId, MessageBase message)
    {
    }

    /**
     * Left empty, so a timeout runs none of the handlers in this class.
     */
    @Override
    public void onCommandTimeout(int cmdSet, int cmdId, CommandResult result)
    {
    }

    @Override
    protected void onCommandCompleted(boolean useMessage, int cmdSet, int cmdId, MessageBase message, CommandResult result)
    {
        // Replies in set 2 or set 20 go to the checked handler, and every other set is dropped.
        // For example, the 20/33 reply to requestPower reaches the handler, while a set 3 reply
        // does nothing here.
        if ((cmdSet == 2) || (cmdSet == 20)) {
            handleErrorCodeChecked(useMessage, message, result);
        }
    }

    public CommandSender()
    {
        // unregisterAllListeners on the base presenter runs once, at construction, before any
        // command can be sent.
        unregisterAllListeners();
    }

    @Override
    public void requestInfo(ResultCallback2 callback)
    {
        // A fresh builder per call ties each request to its own callback, and no builder is kept
        // after sendCommand. The same pattern repeats in every method below. This method sends the
        // resetCamera message.
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.resetCamera());
    }

    @Override
    public void requestStatus(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.queryStatus());
    }

    @Override
    public void requestVersion(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.queryVersion());
    }

    @Override
    public void requestMode(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The message sent is the builder's startCapture, and callback receives its reply.
        sendCommand(commands.startCapture());
    }

    @Override
    public void requestPosition(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The message sent is the builder's stopCapture.
        sendCommand(commands.stopCapture());
    }

    @Override
    public void requestAltitude(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The message sent is the builder's setSelfTimer.
        sendCommand(commands.setSelfTimer());
    }

    @Override
    public void setRetry(int interval, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // interval goes to setTimeLapse unchanged, with no range check in this class.
        sendCommand(commands.setTimeLapse(interval));
    }

    @Override
    public void requestSpeed(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // Camera message 2/64: the reply is the camera's current parameters, as every caller reads it.
        sendCommand(commands.setParamByte((byte) 64));
    }

    @Override
    public void setWindow(int paramInt1, int paramInt2, int paramInt3, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The three ints reach setBurstCount in the same order.
        sendCommand(commands.setBurstCount(paramInt1, paramInt2, paramInt3));
    }

    @Override
    public void requestBattery(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The message sent is the builder's queryVoiceState.
        sendCommand(commands.queryVoiceState());
    }

    @Override
    public void initVoice(VoiceInitParam voiceInitParam, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // voiceInitParam is handed over as it is; nothing here checks it for null.
        sendCommand(commands.setVoiceInit(voiceInitParam));
    }

    @Override
    public void setFlag(byte value, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // Callers name a camera query id (ISO 30, shutter 28, EV 26): camera message 2/id.
        sendCommand(commands.setParamByte(value));
    }

    @Override
    public void setLight(byte mode, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The mode byte is forwarded to setLedMode unchanged.
        sendCommand(commands.setLedMode(mode));
    }

    @Override
    public void setMotor(byte mode, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The mode byte is forwarded to setFlipMode unchanged.
        sendCommand(commands.setFlipMode(mode));
    }

    @Override
    public void setColor(byte paramByte1, byte paramByte2, byte paramByte3, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The three bytes reach setColorParams in the same order.
        sendCommand(commands.setColorParams(paramByte1, paramByte2, paramByte3));
    }

    @Override
    public void requestGps(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // Camera query 2/72, the stored metering point (status, x, y) that callers read.
        sendCommand(commands.setParamByte((byte) 72));
    }

    @Override
    public void requestHome(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // Camera query 2/106, whether metering is on (one byte), as callers read it.
        sendCommand(commands.setParamByte((byte) 106));
    }

    @Override
    public void requestCalibration(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The message sent is the builder's setPhotoMode.
        sendCommand(commands.setPhotoMode());
    }

    @Override
    public void requestPower(ResultCallback2 callback)
    {
        // The callers read the camera's voice state (20/33), the reply to this query.
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // This is the same as sendMessage with the camera module, group 20, id 33 and no field
        // bytes.
        sendCommand(builder.buildMessage(ModuleType.MODULE_CAMERA, 20, 33));
    }

    @Override
    public void setChannel(byte mode, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The mode byte goes to setDisplayMode unchanged.
        sendCommand(commands.setDisplayMode(mode));
    }

    @Override
    public void setRate(byte format, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The format byte goes to setCaptureFormat unchanged.
        sendCommand(commands.setCaptureFormat(format));
    }

    @Override
    public void setPair(byte paramByte1, byte paramByte2, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // Callers name a camera setting id and its value: camera message 2/id with the value.
        sendCommand(commands.setTwoParam(paramByte1, paramByte2));
    }

    @Override
    public void requestLinks(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The message sent is the builder's setResolutionMode.
        sendCommand(commands.setResolutionMode());
    }

    @Override
    public void setTimeout(byte value, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // This builds the same setParamByte message as setFlag, with value used as the id.
        sendCommand(commands.setParamByte(value));
    }

    @Override
    public void setPairMode(byte iso, byte ev, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // iso is passed first and ev second.
        sendCommand(commands.setExposureParams(iso, ev));
    }

    @Override
    public void requestConfig(ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The message sent is the builder's queryConfig.
        sendCommand(commands.queryConfig());
    }

    @Override
    public void setCount(byte streamId, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // streamId goes to startVoiceStream unchanged.
        sendCommand(commands.startVoiceStream(streamId));
    }

    @Override
    public void setRange(byte paramByte, ResultCallback2 callback, int paramInt1, int paramInt2)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // In this signature the callback sits between the byte and the two ints. The values still
        // reach setStrobe in the order paramByte, paramInt1, paramInt2.
        sendCommand(commands.setStrobe(paramByte, paramInt1, paramInt2));
    }

    @Override
    public void setTriple(byte paramByte1, byte paramByte2, byte paramByte3, ResultCallback2 callback)
    {
        CameraCommands commands = new CameraCommands(this, callback);
        // The three bytes reach setZoom in the same order.
        sendCommand(commands.setZoom(paramByte1, paramByte2, paramByte3));
    }

    @Override
    public void setMask(byte paramByte1, byte paramByte2, ResultCallback2 callback)
    {
        // While AppConfig.paused is set, the method returns before building anything: no message
        // is sent and callback is never invoked. Otherwise it sends the same setTwoParam message
        // as setPair.
        if (AppConfig.paused) {
            return;
        }
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.setTwoParam(paramByte1, paramByte2));
    }

    public void sendMessage(ModuleType module, int group, int msgId, ResultCallback2 callback, byte... fields)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // This is the general path. Module, group and id are sent with any number of field bytes,
        // including none, as the message fields.
        sendCommand(builder.buildMessage(module, group, msgId, fields));
    }
}
