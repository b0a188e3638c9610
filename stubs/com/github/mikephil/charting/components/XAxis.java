// Stand-in for MPAndroidChart's XAxis (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): the axis labelled with the chart data's x values.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;

    public void setPosition(XAxisPosition pos) {
        this.position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /**
     * Number of labels left out between two drawn labels.
     */
    public void setSpaceBetweenLabels(int spaceCharacters) {
        this.spaceBetweenLabels = Math.max(0, spaceCharacters);
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
