/*
 * Callback for loading states: in progress, done, retried, and failed.
 */
package app.base2;

public interface LoadListener {
    void onLoading();
    void onLoaded();
    void onRetry();
    void onFailed();
}
