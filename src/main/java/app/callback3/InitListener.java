/*
 * Callback invoked when initialisation has finished.
 */
package app.callback3;

public interface InitListener {

    void onInit();
}
