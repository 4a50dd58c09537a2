/*
 * Callback for per-file results with a success flag, errors, and load completion.
 */
package app.base2;

public interface FileResultListener {
    void onFileResult(String fileName, boolean success);
    void onError();
    void onLoaded();
}
