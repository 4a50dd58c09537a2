/*
 * Drives insurance activation, status checks and detail updates for a device serial number,
 * turning server replies into calls on two listeners registered through the setters. Each
 * successful write (activation, email change, device change) and a status of "2" from the status
 * check lead to loadInsuranceInfo, which hands parsed InsuranceInfo to the info callback. Server
 * error codes go through one lookup that prefers the shared system message table over local
 * insurance strings. The info callback is null-checked before each use, but the result callback
 * used by activation is not.
 */
package app.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.network.ErrorMessage;
import com.briritor.network.InsuranceManager;
import com.briritor.network.entity.NetModel;
import com.briritor.widget.X8ToastUtil;

import view.InsuranceCallback;
import view.InsuranceView;

import java.util.Map;

import task.callback.Callback2;
import task.callback.Request2;

public class InsurancePresenter {
    public static boolean enabled=false;
    private InsuranceCallback infoCallback;
    private InsuranceView resultCallback;
    /**
     * Lookup order matters: the system table is consulted first, so a code it knows never reaches
     * the insurance strings below; for example "91033" with no system message yields
     * libperson_insurance_error_9.
     */
    private String getInsuranceErrorMessage(Context context, String errorCode) {
        String msg = ErrorMessage.getSystemErrorMessage(context, errorCode);
        if (msg != null) {
            return msg;
        } else if ("91026".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_1);
        } else if ("91027".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_2);
        } else if ("91028".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_3);
        } else if ("91029".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_4);
        } else if ("91030".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_5);
        } else if ("91031".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_6);
        } else if ("91032".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_7);
        } else if ("91033".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_9);
        } else if ("91034".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_10);
        } else if ("91035".equals(errorCode)) {
            // 91035 and 91036 share the message used for 91027.
            return context.getString(R.string.libperson_insurance_error_2);
        } else if ("91036".equals(errorCode)) {
            return context.getString(R.string.libperson_insurance_error_2);
        } else if ("91038".equals(errorCode)) {
            return context.getString(R.string.libperson_insurance_error_11);
        } else if ("91003".equals(errorCode)) {
            return context.getResources().getString(R.string.libperson_insurance_error_8);
        }
        // An unrecognised code is returned as is, so the user sees the bare code text.
        return errorCode;
    }
    public boolean isValidEmail(String email) {
        String regex = "^[a-zA-Z0-9][\\w.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(regex)) {
            return false;
        }
        return email.matches(regex);
    }
    /**
     * Only a successful reply with non-null data reaches the info callback; a successful reply
     * without data produces no callback at all.
     */
    private void loadInsuranceInfo(Context context, String sn) {
        InsuranceManager.getInstance().getInsuranceInfo(sn,new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                // 获取成功
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    if (model.getData() != null) {
                        // The data field is turned back into text with toString and parsed a
                        // second time into InsuranceInfo.
                        InsuranceInfo info = JSON.parseObject(model.getData().toString(), InsuranceInfo.class);
                        if (infoCallback != null) {
                            infoCallback.showInsuranceInfo(info);
                        }
                    }
                } else {
                    if (infoCallback != null) {
                        infoCallback.showInsuranceError(getInsuranceErrorMessage(context, model.getErrCode()));
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {

            }
        }));
    }

    /**
     * On success the user gets a long toast and the details are reloaded, so success reaches the
     * screen through the info callback; onActivateResult is only ever called here with false.
     */
    public void activateInsurance(Context context, String tid, String sn, String email) {
        InsuranceManager.getInstance().activceInsurance(tid,sn, email,new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    X8ToastUtil.showToast(context,context.getResources().getString(R.string.libperson_insurance_succeed),Toast.LENGTH_LONG);
                    loadInsuranceInfo(context,sn);
                } else {
                    resultCallback.onActivateResult(false,getInsuranceErrorMessage(context, model.getErrCode()));
                }
            }

            @Override
            public void onFailure(Object obj) {
                // 获取失败
                resultCallback.onActivateResult(false,obj.toString());
            }
        }));
    }

    /**
     * The reply's data is read as a string map and only its "status" entry is used: after
     * trimming, "2" starts a detail load for the same sn, while any other value or a missing entry
     * calls showInsuranceError with null instead of a message.
     */
    public void checkInsuranceStatus(Context context, String sn) {
        InsuranceManager.getInstance().checkInsurance(sn,new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                // 检测成功
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    Map<String, String> ret = JSON.parseObject(model.getData().toString(), Map.class);
                    String status = ret.get("status");
                    if (status != null && status.trim().equals("2")) {
                        loadInsuranceInfo(context, sn);
                    } else {
//                        获取保险详情完成
                        if (infoCallback != null) {
                            infoCallback.showInsuranceError(null);
                        }
                    }

                } else {
                    if (infoCallback != null) {
                        infoCallback.showInsuranceError(getInsuranceErrorMessage(context, model.getErrCode()));
                    }
                }

            }

            @Override
            public void onFailure(Object obj) {
                // 检测失败
            }
        }));
    }

    /**
     * Must be set before activateInsurance gets a reply, because its error and failure branches
     * call this listener without a null check.
     */
    public void setResultCallback(InsuranceView callback){
        this.resultCallback=callback;
    }

    /**
     * Optional; while it is null, detail results and errors are dropped.
     */
    public void setInfoCallback(InsuranceCallback callback){
        this.infoCallback=callback;
    }

    /**
     * A successful email change reloads details for sn, so the listener sees the new state through
     * showInsuranceInfo; a rejected change goes through the shared error lookup.
     */
    public void updateInsuranceEmail(Context context, String tid, String sn, String email) {
        InsuranceManager.getInstance().updateEmail(tid, sn, email,new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    loadInsuranceInfo(context, sn);
                } else {
                    if (infoCallback != null) {
                        infoCallback.showInsuranceError(getInsuranceErrorMessage(context, model.getErrCode()));
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
            }
        }));
    }

    /**
     * Follows the same pattern as updateInsuranceEmail, but the server call carries only tid and
     * sn.
     */
    public void updateInsuranceDevice(Context context, String tid, String sn) {
        InsuranceManager.getInstance().updateInsurance(tid, sn,new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    loadInsuranceInfo(context, sn);
                } else {
                    if (infoCallback != null) {
                        infoCallback.showInsuranceError(getInsuranceErrorMessage(context, model.getErrCode()));
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
            }
        }));
    }
}
