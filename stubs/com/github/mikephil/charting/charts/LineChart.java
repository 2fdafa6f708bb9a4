// Stand-in for the chart library's LineChart (its 2.x API), which no registry here serves.
// It stands in for the renderer: it holds the data, the highlights and the view settings and
// answers taps, but draws no curves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public class LineChart extends View {

    private LineData data;
    private Highlight[] highlighted;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private OnChartGestureListener gestureListener;

    private String description = "";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean autoScaleMinMaxEnabled = false;
    private float visibleXRangeMinimum = 0;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewX = 0;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    /** Drops the data and the highlights. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public int getXValCount() {
        return data == null ? 0 : data.getXValCount();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    /** Shows all x values again from the start. */
    public void fitScreen() {
        visibleXRangeMinimum = 0;
        visibleXRangeMaximum = Float.MAX_VALUE;
        viewX = 0;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRangeMinimum = minXRange;
        visibleXRangeMaximum = maxXRange;
    }

    public void moveViewToX(float xIndex) {
        viewX = xIndex;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /** The highlighted values, or null when nothing is highlighted. */
    public Highlight[] getHighlighted() {
        return highlighted;
    }

    public void highlightValues(Highlight[] highs) {
        highlighted = (highs == null || highs.length == 0) ? null : highs;
        invalidate();
    }

    /**
     * A tap highlights the x index under it on the first data set, the view's width spread over
     * the data's x labels, and then ends the gesture at the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getXValCount() == 0) {
            return super.onTouchEvent(event);
        }
        // Unlike the library, whose touch listener also reports gesture start and single taps and
        // handles drag and zoom, this stub acts only on ACTION_UP and ignores the drag and scale
        // flags.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int count = data.getXValCount();
            int xIndex = getWidth() > 0 ? (int) (event.getX() / getWidth() * count) : 0;
            xIndex = Math.max(0, Math.min(xIndex, count - 1));
            highlightValues(new Highlight[]{new Highlight(xIndex, 0)});
            if (gestureListener != null) {
                gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.SINGLE_TAP);
            }
        }
        return true;
    }
}
