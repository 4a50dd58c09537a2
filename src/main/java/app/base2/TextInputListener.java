/*
 * Callback for changed text input and for confirming it.
 */
package app.base2;

public interface TextInputListener {
    void onTextChanged(String pathInput);

    void onConfirm();
}
