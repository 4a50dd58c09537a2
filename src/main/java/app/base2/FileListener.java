/*
 * Callback naming a file that was removed or selected.
 */
package app.base2;

public interface FileListener {
    void onFileRemoved(String fileName);
    void onFileSelected(String fileName);
}
