/*
 * Callback that delivers two separate string values.
 */
package app.flow;

public interface StringPairCallback {
    void onFirstString(String value);
    void onSecondString(String value);
}
