/*
 * Callback that reports two independent boolean flags.
 */
package app.flow;

public interface PairFlagCallback {
    void onFirstFlag(boolean flag);
    void onSecondFlag(boolean flag);
}
