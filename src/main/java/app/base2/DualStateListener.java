/*
 * Callback reporting the selected state of two separate options.
 */
package app.base2;

public interface DualStateListener {
    void onFirstChanged(boolean firstSelected);

    void onSecondChanged(boolean secondSelected);
}
