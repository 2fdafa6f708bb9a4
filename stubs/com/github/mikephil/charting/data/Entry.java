// Stand-in for the chart library's Entry (its 2.x API), which no registry here serves.
package com.github.mikephil.charting.data;

/**
 * One value of a data set at an index on the x axis.
 */
public class Entry {

    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
