/*
 * Turns the latest stretch of the three acceleration series on an input chart into averaged power
 * spectra, shows them on a second chart and reports the dominant frequency per axis. One shared
 * instance is set up through setters. Several of those setters derive values from fields set
 * earlier, so the order of the calls matters. setLineData copies the samples for each axis, splits
 * them into overlapping Hamming-windowed chunks, averages the chunk power spectra (Welch's method)
 * and records the strongest bin per axis. updateChart and the text view methods then show that
 * stored result, while updateData limits how often it is recomputed in real-time mode.
 */
package de.quanenor.sdt.idynamics;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jtransforms.fft.FloatFFT_1D;

public class FFTData {

    private final static double PI = Math.PI;
    private static final FFTData INSTANCE = new FFTData();

    //frames
    private int frameCount = 0;

    //size of samples
    private float resolution;

    //size of bin array (symmetrically of spectrum)
    private int binSize;

    //sample rate of acceleration sensor
    private float sampleRate;

    //number of samples
    private int numSamples;
    /**
     * Overlap measured in samples rather than percent; setOverlap does the conversion.
     */
    private float numOverlap;
    private LineChart inputChart;
    private LineChart chart;
    private LineData lineData;
    /**
     * Bin index of the strongest spectrum value per axis. setLineData sets them, and the frequency
     * getters turn them into label text.
     */
    private int indexFreqX=0;
    private int indexFreqY=0;
    private int indexFreqZ=0;
    private String textFrequency;
    private ArrayList<String> frequency;
    private Boolean xVisible, yVisible, zVisible;
    private SharedPreferences sharedPreferences;
    private TextView[] analysisFrequency;
    private TextView textViewX, textViewY, textViewZ;

    public static FFTData getInstance(){
        return INSTANCE;
    }

    public void setInputChart(LineChart inputChart){
        this.inputChart = inputChart;
    }

    public void setSampleRate(float sampleRate){
        this.sampleRate=sampleRate;
    }

    public void setSampleSize(float inputSampleSize) {
        // Truncated after multiplying, so 2.5 s at 50 Hz gives 125 samples.
        numSamples = (int) (inputSampleSize * sampleRate);
    }

    public void setResolution(int size){
        resolution = size;
        // Only the lower half of the bins is used, because the spectrum of a real signal is
        // mirror-symmetric; an odd size rounds down.
        binSize=size/2;
    }

    public void setOverlap(float numOverlap) {
        // Converts a percentage into samples of the current resolution, so setResolution must be
        // called first: 50 with 128 points gives 64.
        this.numOverlap = resolution*numOverlap/100;
    }

    public void setTextView(TextView x, TextView y, TextView z){
        textViewX=x;
        textViewY=y;
        textViewZ=z;
    }

    public void setLineChart(LineChart chart){
        this.chart=chart;
        // The spectrum chart only displays data: touch, drag and scaling are off, the labels are
        // hidden and the left axis starts at zero because power is never negative.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDescription("");

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setEnabled(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    public LineData setLineData(){
        final float[] fftArrX;
        final float[] fftArrY;
        final float[] fftArrZ;

        float max1=Float.NEGATIVE_INFINITY; //float value for x index
        float max2=Float.NEGATIVE_INFINITY; //float value for y index
        float max3=Float.NEGATIVE_INFINITY; //float value for z index

        //creates float arrays
        final float[] accelerationX = getSampleArray(inputChart.getLineData(),0);
        final float[] accelerationY = getSampleArray(inputChart.getLineData(),1);
        final float[] accelerationZ = getSampleArray(inputChart.getLineData(),2);

        //Welch's method
        fftArrX = applyWelch(accelerationX);
        fftArrY = applyWelch(accelerationY);
        fftArrZ = applyWelch(accelerationZ);

        //create array of the fft values
        ArrayList<Entry> valsX = new ArrayList<>();
        ArrayList<Entry> valsY = new ArrayList<>();
        ArrayList<Entry> valsZ = new ArrayList<>();

        // Starts at bin 1, skipping bin 0 (the signal's mean) both for the entries and for the
        // peak search, so a constant offset is never reported as the dominant frequency.
        for (int a = 1; a < binSize; a++) {
            valsX.add(new Entry(fftArrX[a], a));
            valsY.add(new Entry(fftArrY[a], a));
            valsZ.add(new Entry(fftArrZ[a], a));

            //check maximum x value of spectrum
            if (max1 < fftArrX[a]) {
                max1 = fftArrX[a];
                indexFreqX=a;
            }

            //check maximum y value of spectrum
            if (max2 < fftArrY[a]) {
                max2 = fftArrY[a];
                indexFreqY=a;
            }

            //check maximum z value of spectrum
            if (max3 < fftArrZ[a]) {
                max3 = fftArrZ[a];
                indexFreqZ=a;
            }
        }

        //replace the first entry with a zero entry at index 0
        valsX.remove(0);
        valsY.remove(0);
        valsZ.remove(0);
        valsX.add(0, new Entry(0f, 0));
        valsY.add(0, new Entry(0f, 0));
        valsZ.add(0, new Entry(0f, 0));
        // binSize labels, one for each x index from 0 to binSize - 1.
        frequency = freq();

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet dx = createDataSet(valsX,"x");
        LineDataSet dy = createDataSet(valsY,"y");
        LineDataSet dz = createDataSet(valsZ,"z");

        dataSets.add(0, dx);
        dataSets.add(1, dy);
        dataSets.add(2, dz);

        //save data
        lineData = new LineData(frequency, dataSets);
        return lineData;
    }

    private LineDataSet createDataSet(List<Entry> vals, String axis){

        LineDataSet createdSet = new LineDataSet(vals, axis);
        createdSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        createdSet.setDrawValues(false);
        createdSet.setDrawCircles(false);
        createdSet.setLineWidth(1f);
        switch (axis){
            case "x":
                createdSet.setColor(Color.GREEN);
                break;
            case "y":
                createdSet.setColor(Color.BLUE);
                break;
            case "z":
                createdSet.setColor(Color.RED);
                break;
            default:
                createdSet.setColor(Color.BLACK);
                break;
        }
        return createdSet;
    }

    //Copy samples array
    private float[] getSampleArray(LineData data, int index){
        // Expects data sets 0, 1 and 2 of the input chart to be the x, y and z series.
        LineDataSet set = ((LineDataSet)data.getDataSetByIndex(index));
        List<Entry> yValues = set.getYVals();
        final int count = yValues.size();
        float[] temp;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.getContext());
        // In real-time mode without the infinite setting, only the newest numSamples values are
        // used, zero-padded at the end: 100 values with numSamples 125 give those 100 values and
        // then 25 zeros. Otherwise the whole series is copied.
        if (sharedPreferences.getBoolean("checkbox_realTime",true)
                && !sharedPreferences.getBoolean("checkbox_infinite",true)){

            ArrayList<Entry> arrayList;

            if (count>=numSamples) {
                arrayList = new ArrayList<>(yValues.subList(
                        count - numSamples, count));
            } else {
                arrayList = new ArrayList<>(yValues.subList(0, count));
            }
            temp = new float[numSamples];
            Arrays.fill(temp,0);
            for (int a=0; a<numSamples; a++) {
                if (arrayList.size() <= a) {
                    temp[a] = 0;
                } else {
                    temp[a] = arrayList.get(a).getVal();
                }
            }
        }else {
            temp = new float[count];
            for(int a=0; a<temp.length; a++) {
                temp[a] = yValues.get(a).getVal();
            }
        }
        return temp;
    }

    /**
     * Gives the chart three empty series and frequency labels before any spectrum exists; the
     * labels need the sample rate and resolution to be set already.
     */
    public LineData initLineData(){
        LineDataSet dx = createDataSet(null,"x");
        LineDataSet dy = createDataSet(null,"y");
        LineDataSet dz = createDataSet(null,"z");

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dx);
        dataSets.add(dy);
        dataSets.add(dz);
        frequency = freq();

        //save data
        lineData = new LineData(frequency, dataSets);
        return lineData;
    }

    //creates frequency table for labelling
    private ArrayList<String> freq(){
        ArrayList<String> output = new ArrayList<>();
        for (int i=0; i<binSize ; i++) {
            // Bin i lies at sampleRate × i / resolution Hz: at 50 Hz with 128 points, bin 10 is
            // labelled 3.90625.
            output.add(i,""+sampleRate*i/resolution);
        }
        return output;
    }

    public ArrayList<String> getFrequency(){
        return frequency;
    }

    /**
     * Returns the label of the strongest bin for axis 0, 1 or 2. Any other axis returns the
     * previous result, which is null before the first call.
     */
    public String getFrequency(int axis){
        switch (axis){
            case 0:
                textFrequency=lineData.getXVals().get(indexFreqX);
                break;
            case 1:
                textFrequency=lineData.getXVals().get(indexFreqY);
                break;
            case 2:
                textFrequency=lineData.getXVals().get(indexFreqZ);
                break;
        }
        return textFrequency;
    }

    /**
     * Same lookup parsed as a number; an unknown axis gives 0.
     */
    public float getFrequencyF(int axis){
        switch (axis){
            case 0:
                return Float.valueOf(lineData.getXVals().get(indexFreqX));
            case 1:
                return Float.valueOf(lineData.getXVals().get(indexFreqY));
            case 2:
                return Float.valueOf(lineData.getXVals().get(indexFreqZ));
        }
        return 0f;
    }

    public void updateData(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.getContext());
        // In real-time mode the spectrum is recomputed on every (sampleRate + 1)-th call: at 50
        // Hz, 50 calls only count up and the 51st recomputes. Outside real-time mode, every call
        // recomputes.
        if (!(frameCount >= sampleRate) && sharedPreferences.getBoolean("checkbox_realTime",true) ) {
            frameCount ++;
        } else {
            setLineData();
            frameCount = 0;
        }
    }

    public void setVisible(Boolean input1, Boolean input2, Boolean input3){
        xVisible = input1;
        yVisible = input2;
        zVisible = input3;
    }

    private float[] applyWelch(float[] input){

        int numChunks, chunkStart;

        // Reads sharedPreferences set by getSampleArray, so that must run first. Chunk count is
        // ceil((N - overlap)/(resolution - overlap)); 256 samples, 128 points, 64 overlap give 3.
        // N is the length of the input, which is the fixed window or the whole recording; a
        // recording shorter than the overlap still gets one zero-padded chunk.
        if (!sharedPreferences.getBoolean("checkbox_realTime",true) || !sharedPreferences.getBoolean("checkbox_infinite",true)) {
            numChunks = Math.max(1, (int) Math.ceil((input.length - numOverlap) / (resolution - numOverlap)));
        }else{
            // Not clamped to one in this mode, so a series no longer than the overlap gives no
            // full chunk.
            numChunks = (int) Math.ceil((input.length - numOverlap) / (resolution - numOverlap));
        }
        List<float[]> chunkList = new ArrayList<>(numChunks);

        for (int a=0; a<numChunks; a++){

            float[] chunk = new float[(int)resolution];
            // Chunks advance by resolution minus overlap: with 128 points and an overlap of 64
            // they start at 0, 64 and 128.
            chunkStart = (int) ((resolution-numOverlap)*(a));
            // The end is exclusive, so each chunk takes resolution samples.
            int chunkEnd = chunkStart+(int)resolution;
            Arrays.fill(chunk,0);

            for (int j=chunkStart; j<chunkEnd; j++){
                int chunkPosition = (int)(j-(resolution-numOverlap)*(a));
                // Positions past the end of the input stay zero, which pads the last chunk.
                if (input.length<=j){
                    chunk[chunkPosition] = 0;
                }else {
                    chunk[chunkPosition] = input[j];
                }
            }

            // Returns an array twice the resolution long, with the windowed samples in its first
            // half, because realForwardFull writes interleaved real and imaginary parts.
            float[] cpyArr = applyHammingWindow(chunk);

            //FFT as complex float array
            FloatFFT_1D fft1d = new FloatFFT_1D((long) resolution);
            // Afterwards elements 2b and 2b+1 hold the real and imaginary parts of bin b, for all
            // resolution bins.
            fft1d.realForwardFull(cpyArr);

            float[] spec = new float[(int) resolution];
            float[] window = new float[(int) resolution];
            float[] psd = new float[(int) resolution];
            // The window takes the same share of power from every bin, so each bin is divided by
            // the mean squared Hamming weight.
            float windowPower = 0;

            for (int b=0; b < resolution; b++){
                //convert complex values to magnitudes
                spec[b] = (float) (2f/resolution*Math.sqrt((double)cpyArr[2*b]*cpyArr[2*b]+(double)cpyArr[2*b+1]*cpyArr[2*b+1]));
                spec[b] = (float) Math.pow(spec[b],2);

                window[b] = (float)(0.54-0.46*Math.cos(2*PI*b/(resolution-1)));
                window[b] = (float) Math.pow(window[b],2);
                windowPower += window[b]/resolution;
            }
            for (int b=0; b < resolution; b++){
                psd[b] = spec[b]/windowPower;
            }
            chunkList.add(a,psd);
        }

        // fftReal holds the running sum of chunk spectra, and fftRealBuffer holds that sum divided
        // by numChunks, so after the last chunk it is the mean.
        float[] fftReal = new float[(int) resolution];
        float[] fftRealBuffer = new float[(int) resolution];

        for (int a=0; a<numChunks; a++){
            float[] tempArr = chunkList.get(a);

            for (int b=0; b<tempArr.length; b++){
                fftReal[b] = fftReal[b] + tempArr[b];
                fftRealBuffer[b] =  fftReal[b]/numChunks;
            }
        }

        return fftRealBuffer;
    }

    private float[] applyHammingWindow(float[] input){
        float[] arr = new float[(int) resolution*2];
        float[] hamming = new float[(int) resolution];

        for (int i = 0; i < resolution; i++) {
            hamming[i] = (float) (0.54-0.46*Math.cos(2*PI*i/(resolution-1)));
            arr[i] = hamming[i]*input[i];
        }
        return arr;
    }

    public void updateChart(){
        // Shows the stored result. Sets 0, 1 and 2 take the x, y and z flags given to setVisible.
        chart.setData(lineData);

        LineData lineData1 = chart.getLineData();
        LineDataSet dx = (LineDataSet)lineData1.getDataSetByIndex(0);
        LineDataSet dy = (LineDataSet)lineData1.getDataSetByIndex(1);
        LineDataSet dz = (LineDataSet)lineData1.getDataSetByIndex(2);
        dx.setVisible(xVisible);
        dy.setVisible(yVisible);
        dz.setVisible(zVisible);
        chart.invalidate();
        chart.notifyDataSetChanged();
    }

    public void setAnalysisTextView(TextView[] fragmentTextView){
        analysisFrequency=fragmentTextView;
    }

    /**
     * Clears the readouts and resets the analysis labels to the bare axis names.
     */
    public void initTextView(){
        textViewX.setText("");
        textViewY.setText("");
        textViewZ.setText("");
        analysisFrequency[0].setText("X");
        analysisFrequency[1].setText("Y");
        analysisFrequency[2].setText("Z");
    }

    public void updateTextView(){
        // Shows the label strings from freq unrounded, so the digits depend on sampleRate and
        // resolution.
        textViewX.setText("x: " + getFrequency(0) + " Hz");
        textViewY.setText("y: " + getFrequency(1) + " Hz");
        textViewZ.setText("z: " + getFrequency(2) + " Hz");
    }

    public void updateAnalysisTextView(){
            // Same values as updateTextView, with the frequency on a second line under the axis
            // name.
            analysisFrequency[0].setText("X\n" + getFrequency(0) + " Hz");
            analysisFrequency[1].setText("Y\n" + getFrequency(1) + " Hz");
            analysisFrequency[2].setText("Z\n" + getFrequency(2) + " Hz");
    }
}
