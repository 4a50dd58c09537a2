package view;

/**
 * What RegisterPresenter reports to a registration form. The result calls carry failures; a
 * registration that succeeded ends with onRegisterSuccess.
 */
public interface RegisterView {

    void onRegisterSuccess();

    /**
     * Once a second while the verification code can not be asked for again, then once with
     * finished set.
     */
    void onCountdownTick(boolean finished, int remainingSeconds);

    void onPhoneRegisterResult(boolean success, String message);

    void onEmailRegisterResult(boolean success, String message);

    void onCodeSent(boolean success, String message);
}
