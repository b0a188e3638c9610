/*
 * Adapter that shows RuleSet objects in a Spinner by name and uses each rule set id as the item
 * id. The closed view and the dropdown rows share bindView, which reuses recycled rows and fills
 * the text1 TextView of the platform's simple spinner layouts.
 */
package utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import modelClasses.RuleSet;

/**
 * Spinner adapter of rule sets: shows the rule set name, the item id is the rule set id.
 */
public class RuleSetSpinner extends BaseAdapter {

    private final Context context;
    private final List<RuleSet> ruleSets;

    public RuleSetSpinner(Context context, List<RuleSet> ruleSets) {
        this.context = context;
        this.ruleSets = ruleSets;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner never asks for a position.
        return ruleSets != null ? ruleSets.size() : 0;
    }

    @Override
    public RuleSet getItem(int position) {
        return ruleSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        Integer id = ruleSets.get(position).getRulesetId();
        // A rule set with a null id reports -1 rather than being unboxed, which would throw.
        return id != null ? id : -1;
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
        // A new row is inflated only when no recycled row is passed in.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(ruleSets.get(position).getRulesetName());
        return view;
    }
}
