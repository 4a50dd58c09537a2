/*
 * Callback with a plain action and a text value.
 */
package app.flow;

public interface TextActionCallback {
    void onAction();

    void onText(String text);
}
