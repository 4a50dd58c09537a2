/*
 * Callback to show or hide a loading indicator and report busy state.
 */
package app.base2;

public interface LoadingListener {
    void onShowLoading();

    void onBusyChanged(boolean isLoading);

    void onHideLoading();
}
