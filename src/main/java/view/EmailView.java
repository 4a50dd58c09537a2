package view;

/**
 * What EmailVerifyPresenter reports: an error message, or the hint that the email was sent.
 */
public interface EmailView {

    void showEmailError(String message);

    void showEmailSent(String message);
}
