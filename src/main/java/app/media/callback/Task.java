/*
 * One action with no arguments and no result, begun by calling start.
 */
package app.media.callback;

public interface Task {
    void start();
}
