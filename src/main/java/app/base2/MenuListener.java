/*
 * Callback for a menu opening, closing, and an item being selected.
 */
package app.base2;

public interface MenuListener {
    void onMenuItemSelected();

    void onMenuOpen();

    void onMenuClose();
}
