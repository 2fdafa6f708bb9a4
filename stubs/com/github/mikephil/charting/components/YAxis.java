// Stand-in for the chart library's YAxis (its 2.x API), which no registry here serves.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    /** Fixed axis limits; NaN follows the data. */
    private float axisMinValue = Float.NaN;
    private float axisMaxValue = Float.NaN;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void resetAxisMinValue() {
        axisMinValue = Float.NaN;
    }

    public void resetAxisMaxValue() {
        axisMaxValue = Float.NaN;
    }
}
