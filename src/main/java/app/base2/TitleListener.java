/*
 * Callback for a title being clicked or its text changing.
 */
package app.base2;

public interface TitleListener {
    void onClick();

    void onTitleChanged(String title);
}
