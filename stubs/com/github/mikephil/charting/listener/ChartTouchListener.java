// Stand-in for the chart library's ChartTouchListener (its 2.x API), which no registry here
// serves: only the gesture names that a chart hands to its OnChartGestureListener.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        SINGLE_TAP
    }
}
