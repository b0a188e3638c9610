// Stand-in for MPAndroidChart's DataSet (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): a labelled list of entries with the colours and value-text settings they are drawn with.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private Typeface valueTypeface;
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<T>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public String getLabel() {
        return label;
    }

    public float getYMax() {
        // Starting from 0 clamps the result: all-negative data gives 0 here. MPAndroidChart takes
        // the entries' true extremes. getYMin is the same for all-positive data.
        float max = 0f;
        for (T e : yVals) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    public float getYMin() {
        float min = 0f;
        for (T e : yVals) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (T e : yVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }

    public void setColors(int[] colors) {
        this.colors.clear();
        for (int c : colors) {
            this.colors.add(c);
        }
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void setColor(int color) {
        this.colors.clear();
        this.colors.add(color);
    }

    /**
     * Colour of the entry at position index; the colour list repeats when it is shorter.
     */
    public int getColor(int index) {
        // An empty list gives gray here, whereas MPAndroidChart takes the index modulo the list
        // size and so throws.
        if (colors.isEmpty()) {
            return Color.GRAY;
        }
        return colors.get(Math.abs(index) % colors.size());
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /**
     * Value text size in dp.
     */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTypeface(Typeface tf) {
        this.valueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setValueFormatter(ValueFormatter f) {
        this.valueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
