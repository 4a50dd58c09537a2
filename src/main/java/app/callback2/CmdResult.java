/*
 * Carries a device command's outcome: a success flag, a string resource id and an optional extra
 * error code. When the id is positive, its text is looked up through the app context at
 * construction. Callbacks receive it next to the decoded entity.
 */
package app.callback2;

import app.locale.AppContextHolder;

public class CmdResult {

    public boolean success;
    private int errCode;
    private String errDes;
    private int descResId;
    private int errCodeExtra;

    public CmdResult(boolean isSuccess , int descResId) {
        this.success = isSuccess;
        this.descResId = descResId;
        // Ids of zero or below skip the lookup, so getErrDes returns null for them.
        if (descResId > 0){
            errDes = AppContextHolder.getAppContext().getString(descResId);
        }
    }

    /**
     * Same as the two-argument form, which leaves the extra code at 0.
     */
    public CmdResult(boolean isSuccess , int descResId, int errCodeExtra) {
        this.success = isSuccess;
        this.descResId = descResId;
        this.errCodeExtra = errCodeExtra;
        if (descResId > 0){
            errDes = AppContextHolder.getAppContext().getString(descResId);
        }
    }

    public String getErrDes(){
        return  errDes;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getErrCodeExtra(){
       return errCodeExtra;
    }

    public boolean getSuccess(){
        return success;
    }

    public boolean isSuccess(){
        return success;
    }

    @Override
    public String toString() {
        return "CmdResult{" +
                "isSuccess=" + success +
                ", errCode=" + errCode +
                ", descption=" + descResId +
                ", errDes='" + errDes + '\'' +
                '}';
    }
}
