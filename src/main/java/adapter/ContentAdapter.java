/*
 * Feeds a ListView from a list of firmware update records. Each record is shown in the platform's
 * two-line item layout, with the system name above the logical version.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.network.entity.UpfirewareDto;

import java.util.List;

/**
 * One row per firmware to update: its name and the version it brings.
 */
public class ContentAdapter extends BaseAdapter {
    /**
     * The list is held by reference, and getCount reads its size on every call. Changes made by
     * the caller show once the ListView is told to refresh.
     */
    private final List<UpfirewareDto> list;
    private final Context context;

    public ContentAdapter(List<UpfirewareDto> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, and only a fresh row is inflated. The two
        // text views are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The version is turned into text with String.valueOf, so a numeric version shows as
        // digits rather than being taken as a string resource id by setText.
        UpfirewareDto fw = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(fw.getSysName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(fw.getLogicVersion()));
        return convertView;
    }
}
