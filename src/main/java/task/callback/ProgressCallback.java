/*
 * Extends Callback2 with progress reports of bytes read against content length.
 */
package task.callback;

public interface ProgressCallback extends Callback2 {
    void onProgress(int bytesRead, int contentLength);
}
