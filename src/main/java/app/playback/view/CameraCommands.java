/*
 * Declares commands that send queries and settings and report each outcome through a
 * ResultCallback2. Query methods mostly take only a callback, some with an int or byte selector.
 * Setter methods carry int, float, byte or short values. sendMessage is the general form, taking a
 * module type, group and message id plus raw byte fields. Where the callback is typed, as with
 * AckFloatValue or AckGetFcParam, the signature fixes the reply type; the others use the raw type.
 */
package app.playback.view;

import app.drone.command.BaseCommandBuilder.ModuleType;
import app.callback2.ResultCallback2;

import app.model3.AckFloatValue;
import app.model3.AckGetFcParam;

public interface CameraCommands {

    /**
     * The callback comes first in some methods and last in others, so follow each signature's
     * order when calling or implementing.
     */
    void queryFcStatusAi(ResultCallback2 callback);

    void queryFcStatusAg(ResultCallback2 callback, int code);

    void queryFcStatusAh(boolean detail, ResultCallback2 callback);

    void queryFcStatusAj(ResultCallback2 callback);

    void queryFcStatusAk(ResultCallback2 callback, int code);

    void queryFcStatusAl(ResultCallback2 callback, int code);

    void queryFcStatusAr(ResultCallback2 callback);

    void queryFcStatusAw(ResultCallback2 callback);

    void queryFcStatusAt(int id, ResultCallback2 callback);

    void queryFcStatusAv(ResultCallback2 callback);

    void queryFcStatusC(ResultCallback2 callback);

    void queryFcStatusD(ResultCallback2 callback);

    void queryFcStatusE(ResultCallback2 callback);

    void queryFcStatusF(ResultCallback2 callback);

    void queryFcStatusI(ResultCallback2 callback);

    void queryFcStatusJ(ResultCallback2 callback);

    /**
     * Typed callback: receivers get an AckFloatValue rather than an untyped result.
     */
    void queryFcStatusK(ResultCallback2<AckFloatValue> callback);

    void queryFcStatusP(ResultCallback2 callback);

    void queryFcStatusQ(ResultCallback2 callback, int mode);

    void queryFcStatusR(ResultCallback2 callback);

    void queryFcStatusT(ResultCallback2 callback, int id);

    void queryFcStatusU(byte code, ResultCallback2 callback);

    void queryFcStatusV(ResultCallback2 callback);

    void queryFcStatusW(ResultCallback2 callback, int code);

    void queryFcStatusX(ResultCallback2 callback, byte instance);

    void queryFcStatusY(ResultCallback2 callback, byte id);

    void queryFcStatusZ(int mode, ResultCallback2 callback);

    void queryGimbalStatus(ResultCallback2 callback);

    void queryGimbalStatusB(int id, ResultCallback2 callback);

    void queryRepeaterRc(ResultCallback2 callback);

    void queryRepeaterRcB(byte mode, ResultCallback2 callback);

    void queryRepeaterRcC(ResultCallback2 callback);

    void queryRepeaterRcD(ResultCallback2 callback);

    void queryRepeaterRcByte(byte id, ResultCallback2 callback);

    void queryRcStatus(ResultCallback2 callback);

    void queryRcStatusB(ResultCallback2 callback);

    void queryRcStatusC(ResultCallback2 callback, byte status);

    void queryRcStatusTwo(ResultCallback2 callback);

    /**
     * Shares the AckGetFcParam reply type with queryFcStatusSeven.
     */
    void queryFcStatusThree(ResultCallback2<AckGetFcParam> callback);

    void queryFcStatusFive(ResultCallback2 callback);

    void queryFcStatusSeven(ResultCallback2<AckGetFcParam> callback);

    void setFcFlagFour(ResultCallback2 callback);

    void setFcFlagFive(ResultCallback2 callback);

    void setFcFlagSeven(ResultCallback2 callback);

    void setFcParamNine(ResultCallback2 callback);

    void setFcToggleOn(ResultCallback2 callback);

    void setFcToggleOff(ResultCallback2 callback);

    /**
     * Overloaded: the one-int and two-int forms are chosen by argument count, so an implementation
     * must provide both.
     */
    void setFcParamTwo(int value, ResultCallback2 callback);

    void setFcParamTwo(int paramInt1, int paramInt2, ResultCallback2 callback);

    void setFcParamOne(int value, ResultCallback2 callback);

    void setFcParamThree(ResultCallback2 callback, int value);

    void setFcParamFour(ResultCallback2 callback, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

    void setFcParamEight(ResultCallback2 callback, int paramInt1, int paramInt2);

    void setFcParamFive(ResultCallback2 callback, int paramInt1, int paramInt2);

    void setFcParamSix(ResultCallback2 callback, int paramInt1, int paramInt2);

    /**
     * These setters take the value at the declared width; for the byte and short forms, a caller
     * casting a wider int keeps only the low bits, so 200 cast to byte becomes -56.
     */
    void setFcFloatParamTwo(ResultCallback2 callback, float value);

    void setFcFloatParamThree(ResultCallback2 callback, float value);

    void setFcFloatParamFive(ResultCallback2 callback, float value);

    void setFcFloatParamSeven(ResultCallback2 callback, float value);

    void setFcByteParamTwo(ResultCallback2 callback, byte value);

    void setFcShortParam(ResultCallback2 callback, short value);

    void startFcCalibration(int paramInt1, int paramInt2, ResultCallback2 callback);

    void setFcCalibrationSend(int paramInt1, int paramInt2, ResultCallback2 callback);

    void setFcCalibrationTwo(int paramInt1, int paramInt2, ResultCallback2 callback);

    void startFcCalibrationShort(int paramInt1, int paramInt2, int paramInt3, ResultCallback2 callback);

    void setFcCalibrationThree(int paramInt1, int paramInt2, int paramInt3, ResultCallback2 callback);

    void setFcMode(int mode, ResultCallback2 callback);

    void setFcSwitch(int mode, ResultCallback2 callback);

    void setFcSwitchZero(ResultCallback2 callback);

    void setFcTimeout(int timeout, ResultCallback2 callback);

    void queryFcSettings(ResultCallback2 callback);

    void queryFcId(ResultCallback2 callback);

    void queryFcSeven(ResultCallback2 callback);

    void queryFcByIndex(int index, ResultCallback2 callback);

    /**
     * The only method here without a callback, so callers get no result or failure from it.
     */
    void setRcParam(int value);

    /**
     * fields is varargs, so callers may pass zero or more bytes or an explicit array.
     */
    void sendMessage(ModuleType module, int group, int msgId, ResultCallback2 callback, byte... fields);
}
