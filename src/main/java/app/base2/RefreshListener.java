/*
 * Callback with a single hook that triggers a refresh.
 */
package app.base2;

public interface RefreshListener {

    void onRefresh();
}
