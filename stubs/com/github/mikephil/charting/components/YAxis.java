// Stand-in for MPAndroidChart's YAxis (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): a value axis (left or right) of bar and line charts.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    private ValueFormatter valueFormatter;
    private int labelCount = 6;

    public void setValueFormatter(ValueFormatter f) {
        this.valueFormatter = f;
    }

    /**
     * Number of value labels drawn along the axis (at least 2: the minimum and the maximum).
     */
    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        if (value == Math.floor(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
