/*
 * Logs a user in by phone number or email, saves the returned user details and login identity in
 * HostConstants, then fetches firmware details before telling the view the login is complete. A
 * successful login never calls onPhoneLoginResult or onEmailLoginResult; only failures do. Success
 * is signalled through onLoginComplete once the firmware request ends, whether that request
 * succeeds, fails or returns unparseable data. The view passed in also serves as the Context for
 * string lookups.
 */
package app.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.util.AccountValidator;

import com.alibaba.fastjson.JSON;
import com.briritor.host.HostConstants;
import com.briritor.host.HostLogBack;
import com.briritor.libperson.R;
import com.briritor.network.ErrorMessage;
import com.briritor.network.FwManager;
import com.briritor.network.UserManager;
import com.briritor.network.entity.NetModel;
import com.briritor.network.entity.UpfirewareDto;

import view.LoginView;

import java.util.ArrayList;
import java.util.List;

import task.callback.Callback2;
import task.callback.Request2;

public class LoginPresenter {
    LoginView view;
    private int countdown=60;
    Context context;
    /**
     * The LoginView must also be a Context, otherwise this cast throws ClassCastException.
     */
    public LoginPresenter(LoginView loginPhoneFragment) {
        this.view = loginPhoneFragment;
        this.context=(Context)loginPhoneFragment;
    }
    private void loadFirmwareDetail() {
        FwManager fwManager=new FwManager();
        // Clearing the saved list before the request means details from an earlier login never
        // outlive a new one; if the reply is unsuccessful or carries no data, the list stays
        // empty.
        HostConstants.saveFirmwareDetail(new ArrayList<>());
        fwManager.getX9FwNetDetail(new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // The inner catch resets the list and logs parse errors, and the outer finally
                    // makes sure onLoginComplete is reached on every onSuccess path, including
                    // after such an error.
                    try {
                        NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                        if (model.isSuccess()) {
                            if (model.getData() != null) {
                                List<UpfirewareDto> dataList = JSON.parseArray(model.getData().toString(), UpfirewareDto.class);
                                HostConstants.saveFirmwareDetail(dataList);
                            }
                        }
                    } catch (Exception e) {
                        HostConstants.saveFirmwareDetail(new ArrayList<>());
                        HostLogBack.getInstance().writeLog("固件Json转换异常："+e.getMessage());
                    }
                } finally {
                    if (view != null) {
                        view.onLoginComplete();
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (view != null) {
                    view.onLoginComplete();
                }
            }
        }));
    }

    public void loginByPhone(final String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            view.onPhoneLoginResult(false, context.getString(R.string.login_hint_iphone));
            return;
        }
        if (!AccountValidator.isPhoneNumber(phone)) {
            view.onPhoneLoginResult(false, context.getString(R.string.register_input_right_phone));
            return;
        }
        // "0" marks a phone login here and is stored by saveUserInfo below together with the phone
        // number; loginByEmail uses "1" the same way.
        UserManager.getIntance().loginFmUser(phone, password, "0", new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    HostConstants.saveUserDetail(model.getData());
                    HostConstants.saveUserInfo("0", phone);
                    // Firmware loading starts only after the user details have been saved.
                    loadFirmwareDetail();
                } else {
                    view.onPhoneLoginResult(false, ErrorMessage.getUserModeErrorMessage(context, model.getErrCode()));
                }
            }

            @Override
            public void onFailure(Object obj) {
                view.onPhoneLoginResult(false, context.getString(R.string.network_exception));
            }
        }));
    }

    public void loginByEmail(final String email, String password) {
        if (TextUtils.isEmpty(email)) {
            view.onEmailLoginResult(false,context.getString(R.string.register_email_not_null));
            return;
        }
        if(!AccountValidator.isEmail(email)) {
            view.onEmailLoginResult(false,context.getString(R.string.register_input_right_email));
            return;
        }

        UserManager.getIntance().loginFmUser(email, password, "1", new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    HostConstants.saveUserDetail(model.getData());
                    HostConstants.saveUserInfo("1", email);
                    loadFirmwareDetail();
                } else {
                    view.onEmailLoginResult(false, ErrorMessage.getUserModeErrorMessage(context, model.getErrCode()));
                   // Error code 91016 turns the extra login error hint on, and every other server
                   // error turns it off, so a hint from an earlier attempt is cleared; network
                   // failures leave the hint unchanged.
                   if("91016".equals(model.getErrCode())){
                       view.setLoginErrorHint(true);
                   }else {
                       view.setLoginErrorHint(false);
                   }
                }
            }

            @Override
            public void onFailure(Object obj) {
                view.onEmailLoginResult(false, context.getString(R.string.network_exception));
            }
        }));
    }
}
