// Stand-in for MPAndroidChart's Entry (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): one value of a data set, placed at an x index (the position of its label in the
// chart data's x values), with optional attached data.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;
    private Object data;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public Entry(float val, int xIndex, Object data) {
        this(val, xIndex);
        this.data = data;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public Object getData() {
        return data;
    }
}
