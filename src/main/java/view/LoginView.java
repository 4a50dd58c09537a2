package view;

/**
 * What LoginPresenter reports to its screen. The result calls carry failures; a login that
 * succeeded ends with onLoginComplete once the firmware details are fetched.
 */
public interface LoginView {

    void onPhoneLoginResult(boolean success, String message);

    void onEmailLoginResult(boolean success, String message);

    void setLoginErrorHint(boolean visible);

    void onLoginComplete();
}
