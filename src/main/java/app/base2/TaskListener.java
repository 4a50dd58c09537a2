/*
 * Callback for a task starting, progressing, and finishing.
 */
package app.base2;

public interface TaskListener {
    void onStart();
    void onProgress();
    void onFinish();
}
