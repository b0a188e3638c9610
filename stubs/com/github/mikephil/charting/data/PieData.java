// Stand-in for MPAndroidChart's PieData (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): the slice labels and the one data set of a pie chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet != null ? Collections.singletonList(dataSet) : new ArrayList<PieDataSet>());
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}
