package view;

/**
 * Failed insurance activations, with the message to show.
 */
public interface InsuranceView {

    void onActivateResult(boolean success, String message);
}
