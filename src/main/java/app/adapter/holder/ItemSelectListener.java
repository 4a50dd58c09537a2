package app.adapter.holder;

/**
 * Told which string a list row picked. key is the one the list was built with, so one listener
 * can serve several lists.
 */
public interface ItemSelectListener {

    void onItemSelect(String key, String value, int position);
}
