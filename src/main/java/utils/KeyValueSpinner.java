/*
 * Adapter that lists KeyValue items in a Spinner, showing each value as the row text and reporting
 * each id as the item id. getIndexById turns a stored id back into a position for setSelection.
 * The closed spinner and its dropdown rows both go through bindView, which uses the platform's
 * simple spinner layouts.
 */
package utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of KeyValue items: shows the value, the item id is the KeyValue id.
 */
public class KeyValueSpinner extends BaseAdapter {

    private final Context context;
    private final List<KeyValue> items;

    public KeyValueSpinner(Context context, List<KeyValue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getItemId expect a position below this count.
        return items != null ? items.size() : 0;
    }

    @Override
    public KeyValue getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    // Position of the item with this id, -1 when there is none
    public int getIndexById(int id) {
        // Linear scan in list order. With duplicate ids the first position wins, and callers must
        // handle -1 before selecting.
        for (int i = 0; i < getCount(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView;
        // A recycled row is reused when one is passed, so inflation happens only for new rows.
        // Both platform layouts hold a TextView with id text1.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(position).getValue());
        return view;
    }
}
