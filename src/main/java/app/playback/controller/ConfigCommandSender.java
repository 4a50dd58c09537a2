/*
 * Sends queries and settings built by FcCommandBuilder. Every public method creates a new builder
 * bound to this presenter and the caller's callback, then passes the built message to sendCommand.
 * Replies return through deliverPending or deliverIncoming into onCommandCompleted. That method
 * picks an error handler by command set and, for set 1, also by command id. No method checks its
 * arguments: values reach the builder unchanged, except one int that is narrowed to a byte.
 * Argument order varies, with the callback first in some methods and last in others.
 */
package app.playback.controller;

import app.drone.command.BaseCommandBuilder.ModuleType;
import app.callback2.ResultCallback2;
import app.drone.command.FcCommandBuilder;
import app.message.MessageBase;
import app.model3.AckFloatValue;
import app.model3.AckGetFcParam;
import app.playback.view.CameraCommands;
import app.connection.CommandResult;
import x8.control.base.BaseCommandPresenter;

public class ConfigCommandSender extends BaseCommandPresenter implements CameraCommands {

    @Override
    public void deliverPending(int cmdSet, int cmdId, MessageBase message)
    {
        // useMessage true marks a reply carrying a decoded message; result is null.
        onCommandCompleted(true, cmdSet, cmdId, message, null);
    }

    @Override
    public void deliverIncoming(int cmdSet, int cmdId, CommandResult result)
    {
        // useMessage false marks a reply carrying only a CommandResult; message is null.
        onCommandCompleted(false, cmdSet, cmdId, null, result);
    }

    /**
     * Left empty, so notifications reach no handler in this class.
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
    protected void onCommandCompleted(boolean useMessage, int cmdSet, int cmdId, MessageBase message, CommandResult result) {
        // Each listed set maps to exactly one handler, and sets 12 and 14 share one. A set not
        // tested here, such as 2, is dropped without any handling.
        if (cmdSet == 4) {
            handleErrorWithToastKeyC(useMessage, message, result);
        } else if (cmdSet == 13) {
            handleErrorCodeSilent(useMessage, message, result);
        } else if (cmdSet == 12) {
            handleErrorCodeLoggedAlt(useMessage, message, result);
        } else if (cmdSet == 9) {
            handleErrorCodeLogged(useMessage, message, result);
        } else if (cmdSet == 11) {
            handleErrorCodeLoggedAltTwo(useMessage, message, result);
        } else if (cmdSet == 3) {
            handleCommandResult(useMessage, message, result);
        } else if (cmdSet == 14) {
            handleErrorCodeLoggedAlt(useMessage, message, result);
        } else if (cmdSet == 1) {
            // Set 1 is split by command id. Id 12 is handled like set 3, id 21 goes to the ack
            // handler, and every other id in set 1 gets no handling. The two ifs are independent,
            // but no id can match both.
            if (cmdId == 12) {
                handleCommandResult(useMessage, message, result);
            }
            if (cmdId == 21) {
                handleAckWithResult(useMessage, message, result);
            }
        }
    }

    public ConfigCommandSender()
    {
        // unregisterAllListeners on the base presenter runs once, at construction, before any
        // command is sent.
        unregisterAllListeners();
    }

    @Override
    public void queryFcStatusAi(ResultCallback2 callback)
    {
        // A fresh builder per call keeps each callback tied to its own request; the builder is
        // discarded once sendCommand has it.
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusAi());
    }

    @Override
    public void queryFcStatusAg(ResultCallback2 callback, int code)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Here the callback comes first and code second; code is forwarded unchanged.
        sendCommand(builder.queryFcStatusAg(code));
    }

    @Override
    public void queryFcStatusAh(boolean detail, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // detail is forwarded as the builder's only argument.
        sendCommand(builder.queryFcStatusAh(detail));
    }

    @Override
    public void queryFcStatusAj(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusAj());
    }

    @Override
    public void queryFcStatusAk(ResultCallback2 callback, int code)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Same shape as queryFcStatusAg, but the code goes to a different builder query.
        sendCommand(builder.queryFcStatusAk(code));
    }

    @Override
    public void queryFcStatusAl(ResultCallback2 callback, int code)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Same shape again; code is forwarded unchanged to queryFcStatusAl.
        sendCommand(builder.queryFcStatusAl(code));
    }

    @Override
    public void queryFcStatusAr(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusAr());
    }

    @Override
    public void queryFcStatusAw(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusAw());
    }

    @Override
    public void queryFcStatusAt(int id, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Here the id comes before the callback, the reverse of queryFcStatusAg, so check the
        // order when adding a call site.
        sendCommand(builder.queryFcStatusAt(id));
    }

    @Override
    public void queryFcStatusAv(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusAv());
    }

    @Override
    public void queryFcStatusC(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusC());
    }

    @Override
    public void queryFcStatusD(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusD());
    }

    @Override
    public void queryFcStatusE(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusE());
    }

    @Override
    public void queryFcStatusF(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusF());
    }

    @Override
    public void queryFcStatusI(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusI());
    }

    @Override
    public void queryFcStatusJ(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusJ());
    }

    @Override
    public void queryFcStatusK(ResultCallback2<AckFloatValue> callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Unlike most methods here, this one takes a callback typed with AckFloatValue.
        sendCommand(builder.queryFcStatusK());
    }

    @Override
    public void queryFcStatusP(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusP());
    }

    @Override
    public void queryFcStatusQ(ResultCallback2 callback, int mode)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // mode is forwarded unchanged; the callback is the first parameter.
        sendCommand(builder.queryFcStatusQ(mode));
    }

    @Override
    public void queryFcStatusR(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusR());
    }

    @Override
    public void queryFcStatusT(ResultCallback2 callback, int id)
    {
        // The int is narrowed to a byte, which keeps only its low 8 bits. For example, 300 becomes
        // 44 and 200 becomes -56 before reaching the builder.
        byte b = (byte) id;
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusT(b));
    }

    @Override
    public void queryFcStatusU(byte code, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The byte code comes before the callback here.
        sendCommand(builder.queryFcStatusU(code));
    }

    @Override
    public void queryFcStatusV(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusV());
    }

    @Override
    public void queryFcStatusW(ResultCallback2 callback, int code)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The callback comes first and code second, as in queryFcStatusAg.
        sendCommand(builder.queryFcStatusW(code));
    }

    @Override
    public void queryFcStatusX(ResultCallback2 callback, byte instance)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // instance is already a byte, so it is forwarded without narrowing.
        sendCommand(builder.queryFcStatusX(instance));
    }

    @Override
    public void queryFcStatusY(ResultCallback2 callback, byte id)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The byte id is forwarded without narrowing; the callback comes first.
        sendCommand(builder.queryFcStatusY(id));
    }

    @Override
    public void queryFcStatusZ(int mode, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // mode comes first here and the callback last.
        sendCommand(builder.queryFcStatusZ(mode));
    }

    @Override
    public void queryGimbalStatus(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryGimbalStatus());
    }

    @Override
    public void queryGimbalStatusB(int id, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The int id goes to the builder unchanged; no narrowing happens here, unlike
        // queryFcStatusT.
        sendCommand(builder.queryGimbalStatusB(id));
    }

    @Override
    public void queryRepeaterRc(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryRepeaterRc());
    }

    @Override
    public void queryRepeaterRcB(byte mode, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The mode byte comes first and the callback last.
        sendCommand(builder.queryRepeaterRcB(mode));
    }

    @Override
    public void queryRepeaterRcC(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryRepeaterRcC());
    }

    @Override
    public void queryRepeaterRcD(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryRepeaterRcD());
    }

    @Override
    public void queryRepeaterRcByte(byte id, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The byte id goes to queryRepeaterRcByte unchanged.
        sendCommand(builder.queryRepeaterRcByte(id));
    }

    @Override
    public void queryRcStatus(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryRcStatus());
    }

    @Override
    public void queryRcStatusB(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryRcStatusB());
    }

    @Override
    public void queryRcStatusC(ResultCallback2 callback, byte status)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The status byte follows the callback and is forwarded unchanged.
        sendCommand(builder.queryRcStatusC(status));
    }

    @Override
    public void queryRcStatusTwo(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryRcStatusTwo());
    }

    @Override
    public void queryFcStatusThree(ResultCallback2<AckGetFcParam> callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Three, Five and Seven all send queryFcStatusAu and differ only in the selector byte: 3,
        // 5 or 7. Three and Seven take a callback typed with AckGetFcParam, while Five takes an
        // untyped one.
        sendCommand(builder.queryFcStatusAu((byte) 3));
    }

    @Override
    public void queryFcStatusFive(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Selector 5, with an untyped callback.
        sendCommand(builder.queryFcStatusAu((byte) 5));
    }

    @Override
    public void queryFcStatusSeven(ResultCallback2<AckGetFcParam> callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Selector 7, with a callback typed with AckGetFcParam like Three.
        sendCommand(builder.queryFcStatusAu((byte) 7));
    }

    @Override
    public void setFcFlagFour(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The message is fixed by the builder method; the caller supplies only the callback.
        sendCommand(builder.setFcFlagFour());
    }

    @Override
    public void setFcFlagFive(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.setFcFlagFive());
    }

    @Override
    public void setFcFlagSeven(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.setFcFlagSeven());
    }

    @Override
    public void setFcParamNine(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The name says Param, but the message sent is the builder's setFcFlagNine, from the same
        // family as the three flag setters above.
        sendCommand(builder.setFcFlagNine());
    }

    @Override
    public void setFcToggleOn(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // On and Off differ only in the value given to setFcToggle51: 1 here, and 0 in
        // setFcToggleOff.
        sendCommand(builder.setFcToggle51(1));
    }

    @Override
    public void setFcToggleOff(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.setFcToggle51(0));
    }

    @Override
    public void setFcParamTwo(int value, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // This one-int overload sends setFcIntParamTwo. The two-int overload below sends a
        // different builder method, setFcParamTwo, so the number of ints picks the message.
        sendCommand(builder.setFcIntParamTwo(value));
    }

    @Override
    public void setFcParamTwo(int paramInt1, int paramInt2, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The two ints reach setFcParamTwo in the same order.
        sendCommand(builder.setFcParamTwo(paramInt1, paramInt2));
    }

    @Override
    public void setFcParamOne(int value, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The message sent is setFcIntParam, with value unchanged.
        sendCommand(builder.setFcIntParam(value));
    }

    @Override
    public void setFcParamThree(ResultCallback2 callback, int value)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The callback comes first; value goes to setFcIntParamThree unchanged.
        sendCommand(builder.setFcIntParamThree(value));
    }

    @Override
    public void setFcParamFour(ResultCallback2 callback, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The four ints reach the builder in order, after the callback.
        sendCommand(builder.setFcParamFour(paramInt1, paramInt2, paramInt3, paramInt4));
    }

    @Override
    public void setFcParamEight(ResultCallback2 callback, int paramInt1, int paramInt2)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The two ints reach setFcParamEight in the same order.
        sendCommand(builder.setFcParamEight(paramInt1, paramInt2));
    }

    @Override
    public void setFcParamFive(ResultCallback2 callback, int paramInt1, int paramInt2)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // setFcParamFive sends the builder's setFcParamThree, and setFcParamSix below sends
        // setFcParamSeven; the number in each name differs from the one in its builder call.
        sendCommand(builder.setFcParamThree(paramInt1, paramInt2));
    }

    @Override
    public void setFcParamSix(ResultCallback2 callback, int paramInt1, int paramInt2)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The message sent is setFcParamSeven, with the two ints in order.
        sendCommand(builder.setFcParamSeven(paramInt1, paramInt2));
    }

    @Override
    public void setFcFloatParamTwo(ResultCallback2 callback, float value)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // This has a builder method of its own. Three, Five and Seven below share setFcFloatParam
        // and differ only in the selector byte.
        sendCommand(builder.setFcFloatParamTwo(value));
    }

    @Override
    public void setFcFloatParamThree(ResultCallback2 callback, float value)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Selector 3, with the float unchanged.
        sendCommand(builder.setFcFloatParam((byte) 3, value));
    }

    @Override
    public void setFcFloatParamFive(ResultCallback2 callback, float value)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Selector 5, with the float unchanged.
        sendCommand(builder.setFcFloatParam((byte) 5, value));
    }

    @Override
    public void setFcFloatParamSeven(ResultCallback2 callback, float value)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Selector 7, with the float unchanged.
        sendCommand(builder.setFcFloatParam((byte) 7, value));
    }

    @Override
    public void setFcByteParamTwo(ResultCallback2 callback, byte value)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The byte value goes to setFcByteParamTwo unchanged.
        sendCommand(builder.setFcByteParamTwo(value));
    }

    @Override
    public void setFcShortParam(ResultCallback2 callback, short value)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The short value goes to setFcShortParam unchanged.
        sendCommand(builder.setFcShortParam(value));
    }

    @Override
    public void startFcCalibration(int paramInt1, int paramInt2, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // Both ints reach the builder in order; the callback is last, as in the calibration
        // methods below.
        sendCommand(builder.startFcCalibration(paramInt1, paramInt2));
    }

    @Override
    public void setFcCalibrationSend(int paramInt1, int paramInt2, ResultCallback2 callback) {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The two ints are passed to setFcCalibrationSend unchanged.
        sendCommand(builder.setFcCalibrationSend(paramInt1, paramInt2));
    }

    @Override
    public void setFcCalibrationTwo(int paramInt1, int paramInt2, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The two ints are passed to setFcCalibrationTwo unchanged.
        sendCommand(builder.setFcCalibrationTwo(paramInt1, paramInt2));
    }

    @Override
    public void startFcCalibrationShort(int paramInt1, int paramInt2, int paramInt3, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The three ints reach startFcCalibrationShort in the same order.
        sendCommand(builder.startFcCalibrationShort(paramInt1, paramInt2, paramInt3));
    }

    @Override
    public void setFcCalibrationThree(int paramInt1, int paramInt2, int paramInt3, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // The three ints reach setFcCalibrationThree in the same order.
        sendCommand(builder.setFcCalibrationThree(paramInt1, paramInt2, paramInt3));
    }

    @Override
    public void setFcMode(int mode, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // mode goes to setFcMode unchanged.
        sendCommand(builder.setFcMode(mode));
    }

    @Override
    public void setFcSwitch(int mode, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // mode goes to setFcSwitch unchanged.
        sendCommand(builder.setFcSwitch(mode));
    }

    @Override
    public void setFcSwitchZero(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // This is the same as setFcSwitch with mode 0.
        sendCommand(builder.setFcSwitch(0));
    }

    @Override
    public void setFcTimeout(int timeout, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // timeout is forwarded without any unit conversion or range check.
        sendCommand(builder.setFcTimeout(timeout));
    }

    @Override
    public void queryFcSettings(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // queryFcSettings sends queryFcStatusG; queryFcId and queryFcSeven below send
        // queryFcStatusH and queryFcStatusM.
        sendCommand(builder.queryFcStatusG());
    }

    @Override
    public void queryFcId(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusH());
    }

    @Override
    public void queryFcSeven(ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.queryFcStatusM());
    }

    @Override
    public void queryFcByIndex(int index, ResultCallback2 callback)
    {
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        // index goes to queryFcByIndex unchanged.
        sendCommand(builder.queryFcByIndex(index));
    }

    @Override
    public void setRcParam(int value)
    {
        // This is the only method here without a callback parameter. The builder is given null, so
        // no caller-supplied callback is told about the reply.
        FcCommandBuilder builder = new FcCommandBuilder(this, null);
        sendCommand(builder.setRcParam(value));
    }

    @Override
    public void sendMessage(ModuleType module, int group, int msgId, ResultCallback2 callback, byte... fields)
    {
        // This is the general path. Module, group and id are sent with any number of field bytes,
        // including none.
        FcCommandBuilder builder = new FcCommandBuilder(this, callback);
        sendCommand(builder.buildMessage(module, group, msgId, fields));
    }
}
