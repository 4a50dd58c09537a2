/*
 * Receives a command's CmdResult together with the typed entity decoded from the reply.
 */
package app.callback2;

public interface ResultCallback2<T> {
    void onResult(CmdResult cmdResult, T entity);
}
