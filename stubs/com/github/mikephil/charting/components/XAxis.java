// Stand-in for the chart library's XAxis (its 2.x API), which no registry here serves.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;
    /** Labels left out between two drawn ones; -1 lets the chart choose. */
    private int labelsToSkip = -1;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(count, 0);
    }

    public void resetLabelsToSkip() {
        labelsToSkip = -1;
    }
}
