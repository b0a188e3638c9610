// Stand-in for MPAndroidChart's Highlight (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): marks one entry (x index of a data set) as selected; Chart.highlightValues takes a list of them.
package com.github.mikephil.charting.utils;

public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
