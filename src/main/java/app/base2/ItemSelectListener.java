/*
 * Callback for an option string being selected or deselected, or cancelling.
 */
package app.base2;

public interface ItemSelectListener {
    void onItemSelected(String option, boolean selected);
    void onCancel();
}
