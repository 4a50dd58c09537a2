/*
 * Checks the form of the account locally first, then calls UserManager and parses each server
 * reply with fastjson into a NetModel, whose error code is turned into a message. getVerifyCode
 * drives a countdown that ticks on the main looper once a second. registerByPhone and
 * registerByEmail share one register call, which tells phone from email by the type string "0" or
 * "1". An error goes back through the phone or email result callback that matches the type. A
 * success saves the user's detail and info and stops any running countdown.
 */
package app.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util.AccountValidator;

import com.alibaba.fastjson.JSON;
import com.briritor.host.HostConstants;
import com.briritor.libperson.R;
import com.briritor.network.ErrorMessage;
import com.briritor.network.UserManager;
import com.briritor.network.entity.NetModel;

import view.RegisterView;

import task.callback.Callback2;
import task.callback.Request2;

/**
 * Registers a phone (type 0) or email (type 1) account with the code the server sends to it. A
 * sent code starts a 60 second countdown before another may be asked for. A registered account is
 * signed in, as after a login, and the form hears onRegisterSuccess.
 */
public class RegisterPresenter {
    private final RegisterView view;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left before another code may be requested; set to 60 on each sent code and counted
     * down by countdownTick.
     */
    private int countdown;

    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            // From 60 the view sees 59 down to 1 with false. On the sixtieth tick the count
            // reaches 0 and the view gets true, and the loop ends because nothing is reposted.
            countdown--;
            if (countdown > 0) {
                view.onCountdownTick(false, countdown);
                handler.postDelayed(this, 1000);
            } else {
                view.onCountdownTick(true, 0);
            }
        }
    };

    public RegisterPresenter(RegisterView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void getVerifyCode(String account, int type) {
        String error = checkAccount(account, type);
        if (error != null) {
            view.onCodeSent(false, error);
            return;
        }
        UserManager.getIntance().sendVerifyCode(account, String.valueOf(type), new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    view.onCodeSent(true, null);
                    countdown = 60;
                    // Cleared first so that a second code sent during a countdown restarts it at
                    // 60, instead of running two tickers that each take a second off.
                    handler.removeCallbacks(countdownTick);
                    // The view shows 60 at once; the first decrement follows a second later.
                    view.onCountdownTick(false, countdown);
                    handler.postDelayed(countdownTick, 1000);
                } else {
                    view.onCodeSent(false, ErrorMessage.getUserModeErrorMessage(context, model.getErrCode()));
                }
            }

            @Override
            public void onFailure(Object obj) {
                view.onCodeSent(false, context.getString(R.string.network_exception));
            }
        }));
    }

    public void registerByPhone(String phone, String code, String password) {
        String error = checkAccount(phone, 0);
        if (error != null) {
            view.onPhoneRegisterResult(false, error);
            return;
        }
        register(phone, password, code, "0");
    }

    public void registerByEmail(String email, String password, String confirmPassword, String code) {
        String error = checkAccount(email, 1);
        // The passwords are compared only once the email is well formed, so an account error is
        // shown in preference to a mismatch.
        if (error == null && !password.equals(confirmPassword)) {
            error = context.getString(R.string.register_password_not_same);
        }
        if (error != null) {
            view.onEmailRegisterResult(false, error);
            return;
        }
        register(email, password, code, "1");
    }

    private void register(final String account, String password, String code, final String type) {
        UserManager.getIntance().registerFmUser(account, password, code, type, new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                NetModel model = JSON.parseObject(obj.toString(), NetModel.class);
                if (model.isSuccess()) {
                    HostConstants.saveUserDetail(model.getData());
                    HostConstants.saveUserInfo(type, account);
                    // Registration ends the wait for a code, so the countdown stops and the view
                    // gets no more ticks.
                    handler.removeCallbacks(countdownTick);
                    view.onRegisterSuccess();
                } else {
                    showResult(type, ErrorMessage.getUserModeErrorMessage(context, model.getErrCode()));
                }
            }

            @Override
            public void onFailure(Object obj) {
                showResult(type, context.getString(R.string.network_exception));
            }
        }));
    }

    /**
     * Any type other than "0" is reported as an email result.
     */
    private void showResult(String type, String message) {
        if ("0".equals(type)) {
            view.onPhoneRegisterResult(false, message);
        } else {
            view.onEmailRegisterResult(false, message);
        }
    }

    /**
     * The same messages as the login's checks, or null for a well-formed account.
     */
    private String checkAccount(String account, int type) {
        // Empty and malformed input get different messages; the empty check runs first, so a blank
        // field asks for input rather than reporting a bad format.
        if (type == 0) {
            if (TextUtils.isEmpty(account)) {
                return context.getString(R.string.login_hint_iphone);
            }
            if (!AccountValidator.isPhoneNumber(account)) {
                return context.getString(R.string.register_input_right_phone);
            }
        } else {
            if (TextUtils.isEmpty(account)) {
                return context.getString(R.string.register_email_not_null);
            }
            if (!AccountValidator.isEmail(account)) {
                return context.getString(R.string.register_input_right_email);
            }
        }
        return null;
    }
}
