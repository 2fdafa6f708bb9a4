/*
 * Lets the user mark two points on a time-series chart and shows the damping of the oscillation
 * between them. Each finished gesture reads the chart's current highlight. The first one stores
 * the start point and picks the visible axis series with the highest maximum, leaving only that
 * series highlightable. The second one stores the end point, orders the two points by x index and
 * runs damping. The count field alternates between 0 and 1, so the two gestures are always read in
 * that order, and damping writes the logarithmic decrement divided by 2π to the text view as a
 * percentage.
 */
package de.quanenor.sdt.idynamics;

import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.Locale;

public class ChartGestureListener implements OnChartGestureListener {

    private LineChart chart;
    private TextView textDamping;
    private Highlight[] highlighted;
    private Highlight start;
    private Highlight end;
    /**
     * 0 means the next gesture sets the start point; 1 means it sets the end point and starts the
     * calculation.
     */
    private int count = 0;
    /**
     * First holds start and end after ordering, then damping overwrites both slots with the two
     * peak positions to highlight.
     */
    private Highlight[] datapoints = new Highlight[2];
    private IDataSet setX, setY, setZ;
    /**
     * Series, label and data set index chosen at the first gesture. A null set means no axis was
     * visible, so the second gesture computes nothing.
     */
    private IDataSet set = null;
    private String name = null;
    private int index = 0;

    ChartGestureListener(LineChart chart, TextView textDamping) {
        this.chart = chart;
        this.textDamping = textDamping;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // When the chart reports no highlight, the gesture is ignored and count stays unchanged.
        highlighted = chart.getHighlighted();

        if (highlighted != null){
            switch (count){
                case 0:
                    // Only the first highlighted point is used.
                    start = highlighted[0];
                    count ++;

                    // Looks the three series up by label, ignoring case, so the chart must carry
                    // sets labelled x, y and z.
                    setX = chart.getData().getDataSetByLabel("x", true);
                    setY = chart.getData().getDataSetByLabel("y", true);
                    setZ = chart.getData().getDataSetByLabel("z", true);

                    float valX=Float.NEGATIVE_INFINITY,valY=Float.NEGATIVE_INFINITY,valZ=Float.NEGATIVE_INFINITY;

                    // Hidden axes keep -∞ so they cannot win the comparison below.
                    if (MainActivity.PlaceholderFragment.xVisible){
                        valX = setX.getYMax();
                    }

                    if (MainActivity.PlaceholderFragment.yVisible){
                        valY = setY.getYMax();
                    }
                    if (MainActivity.PlaceholderFragment.zVisible){
                        valZ = setZ.getYMax();
                    }

                    // Strict comparisons: with equal maxima the later axis wins, and if no axis is
                    // visible none is chosen and the readout is cleared.
                    if (valX>valY && valX>valZ ){
                        // Turning highlighting off for the other two series makes later taps land
                        // on points of the chosen series only.
                        setX.setHighlightEnabled(true);
                        setY.setHighlightEnabled(false);
                        setZ.setHighlightEnabled(false);
                        set = setX;
                        name = "x";
                        index = 0;
                    }else if(valY>valZ){
                        setY.setHighlightEnabled(true);
                        setX.setHighlightEnabled(false);
                        setZ.setHighlightEnabled(false);
                        set = setY;
                        name = "y";
                        index = 1;
                    }else if (valZ!=Float.NEGATIVE_INFINITY) {
                        setZ.setHighlightEnabled(true);
                        setX.setHighlightEnabled(false);
                        setY.setHighlightEnabled(false);
                        set = setZ;
                        name = "z";
                        index = 2;
                    }else {
                        textDamping.setText("");
                        set = null;
                        name=null;
                    }

                    break;
                case 1:
                    end = highlighted[0];
                    // Lets the user tap the two points in either order: taps at 80 and then 20
                    // give start 20 and end 80.
                    if (start.getXIndex()>end.getXIndex()) {
                        Highlight temp;
                        temp = start;
                        start = end;
                        end = temp;
                    }
                    datapoints[0] = start;
                    datapoints[1] = end;
                    Log.w("debug","klickt p1x="+datapoints[0].getXIndex()+" p2x="+datapoints[1].getXIndex());
                    // Reset before the calculation, so the next gesture starts a new measurement
                    // even when no damping is computed.
                    count = 0;

                    // Two taps at the same x index leave an empty range, so nothing is computed
                    // and the previous readout stays.
                    if (set!=null && start.getXIndex()!=end.getXIndex()) {
                        damping(set,name,index);
                    }
                    break;
            }

        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    /**
     * Uses the start and end fields as the range [start, end). The first peak is the highest value
     * in that range. Each later peak is the highest value between a rising zero crossing and the
     * next falling zero crossing that follow it. The local count holds the number of such
     * half-waves and hides the gesture counter field.
     */
    private void damping(IDataSet set, String name, int index){

        //searches peaks and number of extrema
        double max1 = 0;
        double max2;
        int count = 0;
        int maxIndex1=start.getXIndex();
        int maxIndex2=0;
        int upCrossingIndex=0,downCrossingIndex = 0;
        ArrayList<Double> peak =new ArrayList<>();
        // max1 starts at 0, so if the range holds no positive value the peak stays 0 at the start.
        for(int a=start.getXIndex(); a<end.getXIndex(); a++){
            if(set.getEntryForIndex(a).getVal()> max1){
                max1=set.getEntryForIndex(a).getVal();
                maxIndex1=a;
            }
        }
        peak.add(max1);
        // Starts at the highest peak, so half-waves before it are never counted.
        for(int b=Math.max(maxIndex1,1); b<end.getXIndex(); b++){

            //low to high find
            if(upCrossingIndex==0) {
                // Reads b-1, so the search starts at index 1 at the earliest; an index of 0 also
                // means "not found yet", so a crossing at index 0 is never recorded.
                if (set.getEntryForIndex(b).getVal() > 0 && set.getEntryForIndex(b-1).getVal()<=0) {
                    upCrossingIndex = b;
                }
            //high to low find
            }else{
                // Only checked once a rising crossing is known, so the falling crossing always
                // comes after it.
                if(set.getEntryForIndex(b).getVal() < 0 && set.getEntryForIndex(b-1).getVal() >= 0){
                    downCrossingIndex = b;
                }
            }

            if (upCrossingIndex>0 && downCrossingIndex>0) {
                // If the half-wave spans two samples or fewer, both indices are kept. The next
                // falling crossing then replaces downCrossingIndex and widens the span.
                if ((downCrossingIndex - upCrossingIndex) >2) {
                    max2 = 0;
                    for(int c=upCrossingIndex; c<downCrossingIndex; c++){
                        if (set.getEntryForIndex(c).getVal() > max2) {
                            max2 = set.getEntryForIndex(c).getVal();
                            maxIndex2 = c;
                        }
                    }

                    //reset params
                    upCrossingIndex = 0;
                    downCrossingIndex = 0;
                    peak.add(max2);
                    count += 1;
                    // Together with the loop increment, the next check lands at downCrossingIndex
                    // + 2.
                    b++;
                }
            }
        }
        //search Indices finished

        datapoints[0]=new Highlight(maxIndex1,index);
        datapoints[1]=new Highlight(maxIndex2,index);
        chart.highlightValues(datapoints);
        Log.w("debug","p1x="+datapoints[0].getXIndex()+" p2x="+datapoints[1].getXIndex());

        for (int a=0;a<peak.size();a++){
            Log.w("debug",a+" value:"+peak.get(a));
        }
        // Without a half-wave after the peak there is no decrement to show.
        if (count == 0) {
            textDamping.setText("");
            return;
        }
        //damping searching
        double delta = (1/((double)count))*Math.log(peak.get(0)/peak.get(peak.size()-1));
        double D= delta/(2*Math.PI);
        Log.w("debug","c="+count);
        Log.w("debug","d="+delta);
        Log.w("debug","damp="+D);
        // Any name other than x or y is labelled z.
        if (name.equals("x")) {
            textDamping.setText("Dx: " + String.format(Locale.getDefault(),"%.2f", 100 * D) + "%");
        }else if (name.equals("y")){
            textDamping.setText("Dy: " + String.format(Locale.getDefault(),"%.2f", 100 * D) + "%");
        }else {
            textDamping.setText("Dz: " + String.format(Locale.getDefault(),"%.2f", 100 * D) + "%");
        }
    }
}
