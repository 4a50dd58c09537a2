/*
 * Validates an email address and asks the user service to send a verification email, reporting
 * every outcome to the EmailView: a local validation error, a sent confirmation, a server error
 * code turned into text, or a network-exception message. The result arrives asynchronously through
 * the Request2/Callback2 pair, so the view may be called after this method has returned.
 */
package app.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.util.AccountValidator;

import com.alibaba.fastjson.JSON;
import com.briritor.libperson.R;
import com.briritor.network.ErrorMessage;
import com.briritor.network.UserManager;
import com.briritor.network.entity.NetModel;

import view.EmailView;

import task.callback.Callback2;
import task.callback.Request2;

public class EmailVerifyPresenter {
   private EmailView view;
   private Context context;
    public EmailVerifyPresenter(EmailView view, Context context){
        this.view = view;
        this.context = context;
    }
    public void sendEmailVerification(String emailStr,String type,String loginName){
        // Empty or null input stops here before any network call; the format check below runs only
        // on non-empty text.
        if (TextUtils.isEmpty(emailStr)) {
            view.showEmailError(context.getString(R.string.register_email_not_null));
            return;
        }
        if(!AccountValidator.isEmail(emailStr)) {
            view.showEmailError(context.getString(R.string.register_input_right_email));
            return;
        }

        // type and loginName are forwarded to the server unchanged; this presenter does not
        // inspect them.
        UserManager.getIntance().sendEmail(emailStr,type,loginName,new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                // A response that fails to parse is logged and reported with the generic network
                // message.
                try {
                    NetModel netModel = JSON.parseObject(obj.toString(), NetModel.class);
                    if(netModel.isSuccess()) {
                        view.showEmailSent(context.getString(R.string.libperson_send_hint_one));
                    }else {
                        // A reply that parses but is unsuccessful has its error code mapped to a
                        // user-facing message by the shared user-mode table.
                        view.showEmailError(ErrorMessage.getUserModeErrorMessage(context, netModel.getErrCode()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showEmailError(context.getString(R.string.network_exception));
                }
            }

            @Override
            public void onFailure(Object obj) {
                view.showEmailError(context.getString(R.string.network_exception));
            }
        }));
    }
}
