/*
 * Callback for text values and click events.
 */
package app.flow;

public interface TextCallback {
    void onText(String text);

    void onClick();
}
