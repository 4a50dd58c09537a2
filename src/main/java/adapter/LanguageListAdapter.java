/*
 * Adapts a list of language settings to single-choice rows. Each row is a CheckedTextView whose
 * text is the config's tag and whose check mark mirrors the config's selected flag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.briritor.kernel.language.LanguageConfig;

import java.util.List;

/**
 * Rows of the language list: the language's own name, checked on the current language.
 */
public class LanguageListAdapter extends BaseAdapter {
    private final List<LanguageConfig> items;
    private final Context context;

    public LanguageListAdapter(List<LanguageConfig> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LanguageConfig getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. The cast holds because every row comes from
        // simple_list_item_single_choice, whose root view is a CheckedTextView.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        LanguageConfig item = items.get(position);
        row.setText(item.getTag());
        // The check state is set from the config on every bind, so a recycled row never keeps the
        // previous language's mark. If several configs are marked selected, several rows show a
        // check.
        row.setChecked(item.isSelected());
        return row;
    }
}
