/*
 * Callback receiving the index that was selected.
 */
package app.base2;

public interface IndexListener {

    void onIndexSelected(int index);
}
