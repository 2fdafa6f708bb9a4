// Stand-in for the chart library's Highlight (its 2.x API), which no registry here serves.
package com.github.mikephil.charting.highlight;

/**
 * A marked x index on one data set of a chart.
 */
public class Highlight {

    private int xIndex;
    private int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
