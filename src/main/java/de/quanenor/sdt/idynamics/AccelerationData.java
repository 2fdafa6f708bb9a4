/*
 * Records three-axis acceleration samples into a line chart, keeps a timestamp beside each sample,
 * and turns the chart contents into float rows, screen text and semicolon-separated CSV files. Set
 * the sample rate and sensor delay first, then call setLineChart, then put the LineData from
 * setLineData on that chart; updateData then appends one x/y/z point per sample and updateChart
 * scrolls the view. After recording, setRawData copies the chart into rawData, filteredData is
 * handed in from outside, and the Save methods write either table, with results read from the
 * SignalProcessing, SignalEvaluation and FFTData singletons. All of this state sits in one shared
 * instance.
 */
package de.quanenor.sdt.idynamics;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * Singleton holding the acceleration measurement and the chart that shows it.
 */
public class AccelerationData {
    /**
     * Created eagerly when the class loads, so every caller of getInstance works on the same
     * chart, lists and tables.
     */
    private static final AccelerationData INSTANCE = new AccelerationData();

    /**
     * Chart shared by the live view, the maximum readout and the export methods; most methods
     * assume setLineChart has already stored it.
     */
    private LineChart mChart;

    private SharedPreferences sharedPreferences;

    /**
     * Holds the last result of getMaximumAcceleration, which an axis index outside 0 to 2 returns
     * unchanged.
     */
    private float maxAcceleration;

    /**
     * Samples per second; the chart window spans sampleRate * 10 x-values, e.g. 50 gives a
     * 500-point window.
     */
    private float sampleRate;
    /**
     * Used as an int in the x-axis label arithmetic, where the product with the sample index is
     * divided by 1000000.
     */
    private float sensorDelay;

    private TextView textViewX, textViewY, textViewZ;
    private TextView[] analysisAcceleration;

    /**
     * One timestamp per sample, appended by updateData or rebuilt from rawData by setTimeValues;
     * the export code pairs index i here with entry i of each chart series.
     */
    private List<Long> timeValues = new ArrayList<>();
    private List<Float> Xvalues = new ArrayList<>();
    private List<Float> Zvalues = new ArrayList<>();
    private List<Float> Yvalues = new ArrayList<>();

    private List<Entry> entryValues;
    private List<String[]> valuesList;

    /**
     * Rows of four floats: time, then x, y and z acceleration; the filtered table uses the same
     * layout.
     */
    private ArrayList<Float[]> rawData;
    private ArrayList<Float[]> filteredData;

    //Haupt-Daten der App
    private LineData lineData;

    /**
     * Returns the eager singleton; nothing ever replaces it.
     */
    static AccelerationData getInstance() {
        return INSTANCE;
    }

    void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    void setSensorDelay(float delay) {
        sensorDelay = delay;
    }

    void setTextView(TextView x, TextView y, TextView z) {
        textViewX = x;
        textViewY = y;
        textViewZ = z;
    }

    /**
     * Builds an empty series on the left y-axis with no point values or circles, coloured by its
     * label: "x" green, "y" blue, "z" red, any other label black.
     */
    private LineDataSet createDataSet(String axis) {
        LineDataSet mSet = new LineDataSet(null, axis);
        mSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        mSet.setDrawValues(false);
        mSet.setLineWidth(1f);
        mSet.setDrawCircles(false);
        mSet.setVisible(true);

        switch (axis) {
            case "x":
                mSet.setColor(Color.GREEN);
                break;
            case "y":
                mSet.setColor(Color.BLUE);
                break;
            case "z":
                mSet.setColor(Color.RED);
                break;
            default:
                mSet.setColor(Color.BLACK);
                break;
        }

        return mSet;
    }

    /**
     * Reads sampleRate for the label skip count, so setSampleRate must run first; with 50, x-axis
     * labels are drawn with 50 skipped between them. Dragging and scaling stay off until
     * EnableDrag.
     */
    void setLineChart(LineChart chart) {
        mChart = chart;
        mChart.fitScreen();
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setDescription("");
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setEnabled(true);

        XAxis x = mChart.getXAxis();
        x.setLabelsToSkip((int)sampleRate);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setTextSize(8);

        mChart.getAxisLeft().setTextSize(8);
        mChart.getAxisRight().setEnabled(false);
    }

    void setXYZvalues(Float x, Float y, Float z) {
        Xvalues.add(x);
        Yvalues.add(y);
        Zvalues.add(z);
    }

    /**
     * Replaces the timestamps with column 0 of rawData cut down to long, so setRawData or
     * setRawData(values) must have set rawData first, or this throws.
     */
    public void setTimeValues() {
        timeValues = new ArrayList<>();
        for (int i = 0; i < rawData.size(); i++) {
            timeValues.add(rawData.get(i)[0].longValue());
        }
    }

    /**
     * The labels are whole numbers because (int) binds only to sensorDelay and the division is
     * integer: with sensorDelay 20000 and i = 49 the label is 980000 / 1000000 = 0, and i = 50
     * gives 1. With sampleRate 50 the loop makes 500 labels.
     */
    LineData setLineData() {
        List<String> xValues = new ArrayList<>();
        for (int i = 0; i < sampleRate * 10; i++) {
            xValues.add(i, "" + (int) sensorDelay * i / 1000000);

        }

        // The series order x, y, z at indices 0, 1, 2 is relied on by updateData,
        // getMaximumAcceleration and getEntryValues.
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        LineDataSet mX = createDataSet("x");
        LineDataSet mY = createDataSet("y");
        LineDataSet mZ = createDataSet("z");

        lineDataSets.add(0, mX);
        lineDataSets.add(1, mY);
        lineDataSets.add(2, mZ);

        // The same object is kept in the field so updateChart can read its label count; the caller
        // must still hand it to the chart before updateData can append points.
        lineData = new LineData(xValues, lineDataSets);

        return lineData;
    }

    /**
     * Unlocks panning and zooming, which setLineChart turned off.
     */
    void EnableDrag() {
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
    }

    /**
     * Does nothing to the chart until it holds data, but the timestamp is appended either way, so
     * time and point counts can drift apart if samples arrive before the data is set.
     */
    void updateData(Long time, Float x, Float y, Float z) {
        LineData data = mChart.getData();

        if (data != null) {
            // Total y-values divided by series count gives points per series, since every call
            // adds one point to each of the three; e.g. 1500 values over 3 series means the new
            // points go at x index 500.
            int count = (data.getYValCount()/data.getDataSetCount());

            data.addEntry(new Entry(x, count), 0);
            data.addEntry(new Entry(y, count), 1);
            data.addEntry(new Entry(z, count), 2);

            // add missing x values
            if (count >= data.getXValCount()) {
                data.addXValue("" + count * (int) sensorDelay / 1000000);
            }
        }
        timeValues.add(time);
    }

    /**
     * Returns the peak absolute value of one series by taking the larger of its maximum and the
     * magnitude of its minimum, e.g. max 2.1 and min -3.4 give 3.4. Requires chart data to be set.
     */
    public float getMaximumAcceleration(int axis) {
        switch (axis) {
            case 0: maxAcceleration = Math.max(mChart.getData().getDataSetByIndex(0).getYMax(), Math.abs(mChart.getData().getDataSetByIndex(0).getYMin()));
            break;
            case 1: maxAcceleration = Math.max(mChart.getData().getDataSetByIndex(1).getYMax(), Math.abs(mChart.getData().getDataSetByIndex(1).getYMin()));
            break;
            case 2: maxAcceleration = Math.max(mChart.getData().getDataSetByIndex(2).getYMax(), Math.abs(mChart.getData().getDataSetByIndex(2).getYMin()));
            break;
        }

        return maxAcceleration;
    }

    // Get all Y Values for the spectified axis
    // axis == 0: -> Values for X axis
    private List<Entry> getEntryValues(int axis) {
        // The cast assumes the chart holds LineDataSet series, which every builder here creates;
        // the returned list is the series' own entry list.
        entryValues = ((LineDataSet)mChart.getLineData().getDataSetByIndex(axis)).getYVals();
        return entryValues;
    }

    /**
     * Builds one row per timestamp: 1-based step, time, then x, y and z from the three series at
     * the same index. Returns null when the timestamp count differs from the x series length,
     * since the rows would not line up.
     */
    List<String[]> getAllValues() {
        valuesList = new ArrayList<>();
        if (timeValues.size() != getEntryValues(0).size()){
            return null;
        }
        if (timeValues == null) {
            valuesList = null;
            return null;
        } else {
            for (int i = 0; i < timeValues.size(); i++) {
                String[] string = new String[5];
                string[0] = "" + (i + 1);
                string[1] = "" + timeValues.get(i);
                string[2] = "" + getEntryValues(0).get(i).getVal();
                string[3] = "" + getEntryValues(1).get(i).getVal();
                string[4] = "" + getEntryValues(2).get(i).getVal();
                valuesList.add(string);
            }
            return valuesList;
        }
    }

    /**
     * Rows of time, x, y, z in that order, the layout rawData and updateAccelerationChart expect.
     * Each series must have at least as many entries as there are timestamps, or get(i) throws.
     */
    ArrayList<Float[]> getAllValuesFloat() {
        ArrayList<Float[]> values = new ArrayList<>();

        if (timeValues == null) {
            return null;
        } else {
            for (int i = 0; i < timeValues.size(); i++) {
                Float[] floats = new Float[4];
                // The long timestamp becomes a float, so values above 16777216 are rounded to the
                // nearest representable float.
                floats[0] = timeValues.get(i)*1.0f;
                floats[1] = getEntryValues(0).get(i).getVal();
                floats[2] = getEntryValues(1).get(i).getVal();
                floats[3] = getEntryValues(2).get(i).getVal();
                values.add(floats);
            }
            return values;
        }
    }

    /**
     * Snapshots the current chart and timestamps as the raw table.
     */
    public void setRawData() {
        rawData = getAllValuesFloat();
    }

    public void setRawData(ArrayList<Float[]> values) {
        rawData = values;
    }

    public void setFilteredData(ArrayList<Float[]> values) {
        filteredData = values;
    }

    public ArrayList<Float[]> getRawData() {
        return rawData;
    }

    public ArrayList<Float[]> getFilteredData() {
        return filteredData;
    }

    /**
     * Same rows as getAllValues, built from rawData instead of the chart; floats use
     * Float.toString and time is cut to long. Throws if rawData is null.
     */
    public ArrayList<String[]> getRawDataString() {
        ArrayList<Float[]> values = getRawData();
        ArrayList<String[]> data = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            String[] string = new String[5];
            string[0] = "" + (i+1);
            string[1] = "" + values.get(i)[0].longValue();
            string[2] = "" + values.get(i)[1];
            string[3] = "" + values.get(i)[2];
            string[4] = "" + values.get(i)[3];

            data.add(string);
        }

        return data;
    }

    /**
     * Unlike getRawDataString, the values are formatted with six decimals in the device locale, so
     * 1.5 becomes "1,500000" under a German locale and "1.500000" under English; the ';' column
     * separator keeps a decimal comma from splitting a cell.
     */
    public ArrayList<String[]> getRawDataStringSave() {
        ArrayList<Float[]> values = getRawData();
        ArrayList<String[]> data = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            String[] string = new String[5];
            string[0] = "" + (i+1);
            string[1] = "" + values.get(i)[0].longValue();
            string[2] = String.format(Locale.getDefault(), "%f", values.get(i)[1]);
            string[3] = String.format(Locale.getDefault(), "%f", values.get(i)[2]);
            string[4] = String.format(Locale.getDefault(), "%f", values.get(i)[3]);

            data.add(string);
        }

        return data;
    }

    /**
     * Same layout as getRawDataString, read from the filtered table.
     */
    public ArrayList<String[]> getFilteredDataString() {
        ArrayList<Float[]> values = getFilteredData();
        ArrayList<String[]> data = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            String[] string = new String[5];
            string[0] = "" + (i+1);
            string[1] = "" + values.get(i)[0].longValue();
            string[2] = "" + values.get(i)[1];
            string[3] = "" + values.get(i)[2];
            string[4] = "" + values.get(i)[3];

            data.add(string);
        }

        return data;
    }

    /**
     * Locale-formatted six-decimal version of the filtered rows, as in getRawDataStringSave.
     */
    public ArrayList<String[]> getFilteredDataStringSave() {
        ArrayList<Float[]> values = getFilteredData();
        ArrayList<String[]> data = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            String[] string = new String[5];
            string[0] = "" + (i+1);
            string[1] = "" + values.get(i)[0].longValue();
            string[2] = String.format(Locale.getDefault(), "%f", values.get(i)[1]);
            string[3] = String.format(Locale.getDefault(), "%f", values.get(i)[2]);
            string[4] = String.format(Locale.getDefault(), "%f", values.get(i)[3]);

            data.add(string);
        }

        return data;
    }

    /**
     * Writes pairs of rows: a label row naming the quantity and its x, y, z columns, then a value
     * row with five decimals in the device locale. Frequencies come from FFTData, peak
     * acceleration from the chart, velocity, displacement and RMS values from SignalProcessing,
     * and the last pair holds one value from SignalEvaluation. Needs chart data, since
     * getMaximumAcceleration reads it.
     */
    public ArrayList<String[]> getCalculatedDataStringSave() {
        SignalProcessing signalProcessing = SignalProcessing.getInstance();
        SignalEvaluation signalEvaluation = SignalEvaluation.getInstance();
        FFTData fftData = FFTData.getInstance();

        ArrayList<String[]> data = new ArrayList<>();

        String[] string1 = new String[4];
        string1[0] = "Frequency";
        string1[1] = "X [Hz]";
        string1[2] = "Y [Hz]";
        string1[3] = "Z [Hz]";
        data.add(string1);

        String[] string2 = new String[4];
        string2[0] = "";
        string2[1] = String.format(Locale.getDefault(), "%.5f",fftData.getFrequencyF(0));
        string2[2] = String.format(Locale.getDefault(), "%.5f",fftData.getFrequencyF(1));
        string2[3] = String.format(Locale.getDefault(), "%.5f",fftData.getFrequencyF(2));
        data.add(string2);

        String[] string3 = new String[4];
        string3[0] = "max. Acceleration";
        string3[1] = "X [m/s\u00B2]";
        string3[2] = "Y [m/s\u00B2]";
        string3[3] = "Z [m/s\u00B2]";
        data.add(string3);

        String[] string4 = new String[4];
        string4[0] = "";
        string4[1] = String.format(Locale.getDefault(), "%.5f",getMaximumAcceleration(0));
        string4[2] = String.format(Locale.getDefault(), "%.5f",getMaximumAcceleration(1));
        string4[3] = String.format(Locale.getDefault(), "%.5f",getMaximumAcceleration(2));
        data.add(string4);

        String[] string5 = new String[4];
        string5[0] = "max. Velocity";
        string5[1] = "X [m/s\u00B2]";
        string5[2] = "Y [m/s\u00B2]";
        string5[3] = "Z [m/s\u00B2]";
        data.add(string5);

        String[] string6 = new String[4];
        string6[0] = "";
        // The boolean picks between the two maxima that SignalProcessing keeps; here true fills
        // the velocity row and false, below, the displacement row.
        string6[1] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getMaximum(0,true));
        string6[2] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getMaximum(1,true));
        string6[3] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getMaximum(2,true));
        data.add(string6);

        String[] string7 = new String[4];
        string7[0] = "max. Displacement";
        string7[1] = "X [m/s\u00B2]";
        string7[2] = "Y [m/s\u00B2]";
        string7[3] = "Z [m/s\u00B2]";
        data.add(string7);

        String[] string8 = new String[4];
        string8[0] = "";
        string8[1] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getMaximum(0,false));
        string8[2] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getMaximum(1,false));
        string8[3] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getMaximum(2,false));
        data.add(string8);

        String[] string9 = new String[4];
        string9[0] = "Acceleration RMS (t=inf)";
        string9[1] = "X [m/s\u00B2]";
        string9[2] = "Y [m/s\u00B2]";
        string9[3] = "Z [m/s\u00B2]";
        data.add(string9);

        String[] string10 = new String[4];
        string10[0] = "";
        string10[1] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsx());
        string10[2] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsy());
        string10[3] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsz());
        data.add(string10);

        String[] string11 = new String[4];
        string11[0] = "Acceleration RMS panic (t=1s)";
        string11[1] = "X [m/s\u00B2]";
        string11[2] = "Y [m/s\u00B2]";
        string11[3] = "Z [m/s\u00B2]";
        data.add(string11);

        String[] string12 = new String[4];
        string12[0] = "";
        string12[1] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsx1());
        string12[2] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsy1());
        string12[3] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsz1());
        data.add(string12);

        String[] string13 = new String[4];
        string13[0] = "Acceleration RMS comfort (t=10s)";
        string13[1] = "X [m/s\u00B2]";
        string13[2] = "Y [m/s\u00B2]";
        string13[3] = "Z [m/s\u00B2]";
        data.add(string13);

        String[] string14 = new String[4];
        string14[0] = "";
        string14[1] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsx10());
        string14[2] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsy10());
        string14[3] = String.format(Locale.getDefault(), "%.5f",signalProcessing.getRmsz10());
        data.add(string14);

        // Only two columns, because this pair carries a single value.
        String[] string15 = new String[2];
        string15[0] = "KBFmax";
        string15[1] = "Z";
        data.add(string15);

        String[] string16 = new String[2];
        string16[0] = "";
        string16[1] = String.format(Locale.getDefault(), "%.5f",signalEvaluation.getKBFmax());
        data.add(string16);

        return data;
    }

    /**
     * Evaluation rows taken from SignalEvaluation with codes 0 to 5 in each of three groups, with
     * a one-cell blank row between groups; the first group has two columns and the others three,
     * so the CSV rows are uneven in width.
     */
    private ArrayList<String[]> getNormSave() {
        SignalEvaluation signalEvaluation = SignalEvaluation.getInstance();

        ArrayList<String[]> data = new ArrayList<>();

        String[] vdi_building = new String[2];
        vdi_building[0] = "Intermediate floors in residential and industrial buildings";
        vdi_building[1] = signalEvaluation.VDI_2038_Save(0);
        data.add(vdi_building);

        String[] vdi_building1 = new String[2];
        vdi_building1[0] = "Intermediate floors in public buildings";
        vdi_building1[1] = signalEvaluation.VDI_2038_Save(1);
        data.add(vdi_building1);

        String[] vdi_building2 = new String[2];
        vdi_building2[0] = "Permanent and temporary stands";
        vdi_building2[1] = signalEvaluation.VDI_2038_Save(2);
        data.add(vdi_building2);

        String[] vdi_building3 = new String[2];
        vdi_building3[0] = "Bridge vertical";
        vdi_building3[1] = signalEvaluation.VDI_2038_Save(3);
        data.add(vdi_building3);

        String[] vdi_building4 = new String[2];
        vdi_building4[0] = "Bridge horizontal";
        vdi_building4[1] = signalEvaluation.VDI_2038_Save(4);
        data.add(vdi_building4);

        String[] vdi_building5 = new String[2];
        vdi_building5[0] = "Stairs";
        vdi_building5[1] = signalEvaluation.VDI_2038_Save(5);
        data.add(vdi_building5);

        String[] space1 = new String[1];
        space1[0] = "";
        data.add(space1);

        String[] din_building = new String[3];
        din_building[0] = "Industrial Buildings horizontal";
        din_building[1] = "permanent vibration";
        din_building[2] = signalEvaluation.DIN_4150_3_perm_save(0);
        data.add(din_building);

        String[] din_building1 = new String[3];
        din_building1[0] = "Industrial Buildings vertical";
        din_building1[1] = "permanent vibration";
        din_building1[2] = signalEvaluation.DIN_4150_3_perm_save(1);
        data.add(din_building1);

        String[] din_building2 = new String[3];
        din_building2[0] = "Residential Buildings horizontal";
        din_building2[1] = "permanent vibration";
        din_building2[2] = signalEvaluation.DIN_4150_3_perm_save(2);
        data.add(din_building2);

        String[] din_building3 = new String[3];
        din_building3[0] = "Residential buildings vertical";
        din_building3[1] = "permanent vibration";
        din_building3[2] = signalEvaluation.DIN_4150_3_perm_save(3);
        data.add(din_building3);

        String[] din_building4 = new String[3];
        din_building4[0] = "Special Buildings horizontal";
        din_building4[1] = "permanent vibration";
        din_building4[2] = signalEvaluation.DIN_4150_3_perm_save(4);
        data.add(din_building4);

        String[] din_building5 = new String[3];
        din_building5[0] = "Special Buildings vertical";
        din_building5[1] = "permanent vibration";
        din_building5[2] = signalEvaluation.DIN_4150_3_perm_save(5);
        data.add(din_building5);


        String[] space2 = new String[1];
        space2[0] = "";
        data.add(space2);

        String[] dinshort_building = new String[3];
        dinshort_building[0] = "Industrial Buildings horizontal";
        dinshort_building[1] = "short-time vibration";
        dinshort_building[2] = signalEvaluation.DIN_4150_3_short_save(0);
        data.add(dinshort_building);

        String[] dinshort_building1 = new String[3];
        dinshort_building1[0] = "Industrial Buildings vertical";
        dinshort_building1[1] = "short-time vibration";
        dinshort_building1[2] = signalEvaluation.DIN_4150_3_short_save(1);
        data.add(dinshort_building1);

        String[] dinshort_building2 = new String[3];
        dinshort_building2[0] = "Residential Buildings horizontal";
        dinshort_building2[1] = "short-time vibration";
        dinshort_building2[2] = signalEvaluation.DIN_4150_3_short_save(2);
        data.add(dinshort_building2);

        String[] dinshort_building3 = new String[3];
        dinshort_building3[0] = "Residential buildings vertical";
        dinshort_building3[1] = "short-time vibration";
        dinshort_building3[2] = signalEvaluation.DIN_4150_3_short_save(3);
        data.add(dinshort_building3);

        String[] dinshort_building4 = new String[3];
        dinshort_building4[0] = "Special Buildings horizontal";
        dinshort_building4[1] = "short-time vibration";
        dinshort_building4[2] = signalEvaluation.DIN_4150_3_short_save(4);
        data.add(dinshort_building4);

        String[] dinshort_building5 = new String[3];
        dinshort_building5[0] = "Special Buildings vertical";
        dinshort_building5[1] = "short-time vibration";
        dinshort_building5[2] = signalEvaluation.DIN_4150_3_short_save(5);
        data.add(dinshort_building5);

        return data;
    }

    //Header of the csv file
    public List<String[]> header() {
        // Column titles for the sample rows; the five cells match the step, time, x, y, z layout
        // of the row builders.
        List<String[]> string = new ArrayList<>();
        string.add(new String[] {"Steps","Time [ms]","X [m/s\u00B2]","Y [m/s\u00B2]","Z [m/s\u00B2]"});
        return string;
    }

    public List<String[]> separator() {
        // A first line of "sep=;" tells spreadsheet programs such as Excel to split on semicolons,
        // matching the CSVWriter separator.
        List<String[]> string = new ArrayList<>();
        string.add(new String[] {"sep=;"});
        return string;
    }

    public List<Long> getTimeValues() {
        return timeValues;
    }

    /**
     * Resets the timestamps and per-axis lists but keeps rawData, filteredData and the chart
     * contents.
     */
    void clearAllValues() {
        valuesList = null;
        timeValues = new ArrayList<>();
        Xvalues = new ArrayList<>();
        Yvalues = new ArrayList<>();
        Zvalues = new ArrayList<>();
    }

    /**
     * Same as clearAllValues but also drops rawData, so the raw export and setTimeValues fail
     * until it is set again.
     */
    void deleteAllValues() {
        rawData = null;
        valuesList = null;
        timeValues = new ArrayList<>();
        Xvalues = new ArrayList<>();
        Yvalues = new ArrayList<>();
        Zvalues = new ArrayList<>();

    }

    //for regular saving
    public boolean SaveFilteredData(List<String[]> metadata) {
        // The folder sits in the root of external storage and is created on first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "iDynamics Data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Log.v("DIR", "Directory: " + dir);
        // The name is precise to the second, so a second save within the same second gets the same
        // name; createNewFile then returns false and the stream overwrites the file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
        Date now = new Date();
        File file = new File(dir, "Data " + sdf.format(now) + " filtered.csv");
        try {
            file.createNewFile();
            // Latin-1 holds the superscript two used in unit headers as a single byte.
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file), "ISO_8859_1"), ';');
            // If filteredData is null the builder throws, and the catch turns that into a logged
            // false.
            if (getFilteredDataStringSave() == null) {
                writer.close();
                return false;
            } else {
                // Section order in the file: separator hint, caller's metadata, calculated values,
                // column header, filtered samples, evaluation rows.
                writer.writeAll(separator());
                writer.writeAll(metadata);
                writer.writeAll(getCalculatedDataStringSave());
                writer.writeAll(header());
                writer.writeAll(getFilteredDataStringSave());
                writer.writeAll(getNormSave());
                writer.close();
                return true;
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Writes the separator hint, column header and raw sample rows to a timestamped "unfiltered"
     * file; returns false after logging on any exception, including a null rawData.
     */
    public boolean SaveRawData() {
        File dir = new File(Environment.getExternalStorageDirectory(),"iDynamics Data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Log.v("DIR", "Directory: " + dir);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
        Date now = new Date();
        File file = new File(dir, "Data " +sdf.format(now) + " unfiltered.csv");
        try {
            file.createNewFile();
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file),"ISO_8859_1"),';');
            if (getRawDataStringSave()==null) {
                writer.close();
                return false;
            } else {
                writer.writeAll(separator());
                writer.writeAll(header());
                writer.writeAll(getRawDataStringSave());
                writer.close();
                return true;
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage(), e);
            return false;
        }
    }

    //for saving with a specified name
    public boolean SaveFilteredDataName(List<String[]> metadata, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "iDynamics Data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Log.v("DIR", "Directory: " + dir);
        File file = new File(dir, name + " filtered.csv");
        try {
            file.createNewFile();
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file), "ISO_8859_1"), ';');
            if (getFilteredDataStringSave() == null) {
                writer.close();
                return false;
            } else {
                writer.writeAll(separator());
                writer.writeAll(metadata);
                writer.writeAll(getCalculatedDataStringSave());
                writer.writeAll(header());
                writer.writeAll(getFilteredDataStringSave());
                writer.writeAll(getNormSave());
                writer.close();
                return true;
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Same as SaveRawData with the caller's name in place of the timestamp.
     */
    public boolean SaveRawDataName(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "iDynamics Data");
        if (!dir.exists()){
            dir.mkdirs();
        }
        Log.v("DIR", "Directory: " + dir);
        File file = new File(dir, name + " unfiltered.csv");
        try {
            file.createNewFile();
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file),"ISO_8859_1"),';');
            if (getRawDataStringSave()==null) {
                writer.close();
                return false;
            } else {
                writer.writeAll(separator());
                writer.writeAll(header());
                writer.writeAll(getRawDataStringSave());
                writer.close();
                return true;
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Fixing the visible range to exactly sampleRate * 10 before moving puts the last window on
     * screen, e.g. 800 labels and a 500-point window start the view at x = 300. The range is
     * widened again afterwards so that, once EnableDrag runs, zooming is not stuck at that size.
     */
    public void updateChart() {
        mChart.setVisibleXRange(sampleRate * 10,sampleRate * 10);
        // Uses the LineData from setLineData, so that method must have run first.
        mChart.moveViewToX(lineData.getXValCount() - (sampleRate * 10));
        mChart.notifyDataSetChanged();
        mChart.invalidate();
        mChart.setVisibleXRange(10, mChart.getXValCount());
    }

    /**
     * Needs both setTextView and setAnalysisTextView to have run, or the null views throw.
     */
    public void initTextView() {
        textViewX.setText("");
        textViewY.setText("");
        textViewZ.setText("");
        analysisAcceleration[0].setText("X");
        analysisAcceleration[1].setText("Y");
        analysisAcceleration[2].setText("Z");
    }

    /**
     * Shows each axis's peak absolute acceleration to three decimals in the device locale.
     */
    public void updateTextView() {
        textViewX.setText("x: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(0)) + " m/s\u00B2");
        textViewY.setText("y: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(1)) + " m/s\u00B2");
        textViewZ.setText("z: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(2)) + " m/s\u00B2");
    }

    /**
     * The array is used at indices 0, 1 and 2 for x, y and z, so it needs at least three views.
     */
    void setAnalysisTextView(TextView[] analysisAcceleration) {
        this.analysisAcceleration = analysisAcceleration;
    }

    /**
     * Like updateTextView but with the axis letter on its own line and five decimals.
     */
    void updateAnalysisTextView() {
        analysisAcceleration[0].setText("X" + "\n" + String.format(Locale.getDefault(), "%.5f",getMaximumAcceleration(0)) + " m/s\u00B2");
        analysisAcceleration[1].setText("Y" + "\n" + String.format(Locale.getDefault(), "%.5f",getMaximumAcceleration(1)) + " m/s\u00B2");
        analysisAcceleration[2].setText("Z" + "\n" + String.format(Locale.getDefault(), "%.5f",getMaximumAcceleration(2)) + " m/s\u00B2");
    }


    /**
     * Replaces the chart contents with a table of time, x, y, z rows, such as rawData or
     * filteredData. Labels are time divided by 1000, so 1500.0 becomes "1.5". The new LineData
     * stays local, so the field read by updateChart still holds the live-recording data.
     */
    public void updateAccelerationChart(ArrayList<Float[]> data) {
        List<String> xAxis = new ArrayList<>();
        List<ILineDataSet> lineDataSets = new ArrayList<>();

        LineDataSet x = createSet("x");
        LineDataSet y = createSet("y");
        LineDataSet z = createSet("z");

        for (int i = 0; i < data.size(); i++) {
            xAxis.add(i, "" + data.get(i)[0]/1000.0f);

            x.addEntry(new Entry(data.get(i)[1], i));
            y.addEntry(new Entry(data.get(i)[2], i));
            z.addEntry(new Entry(data.get(i)[3], i));

        }

        lineDataSets.add(0, x);
        lineDataSets.add(1, y);
        lineDataSets.add(2, z);

        LineData lineData = new LineData(xAxis,lineDataSets);
        mChart.setData(lineData);
        // Shows the whole table at once and jumps to its start, unlike the sliding window of
        // updateChart.
        mChart.setVisibleXRange(0, xAxis.size());
        mChart.moveViewToX(0);
        mChart.notifyDataSetChanged();

    }

    /**
     * Same styling and colours as createDataSet, used for charts rebuilt from a table.
     */
    private LineDataSet createSet(String axis) {
        LineDataSet set = new LineDataSet(null, axis);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        set.setLineWidth(1f);
        set.setDrawCircles(false);
        set.setVisible(true);

        switch (axis) {
            case "x":
                set.setColor(Color.GREEN);
                break;
            case "y":
                set.setColor(Color.BLUE);
                break;
            case "z":
                set.setColor(Color.RED);
                break;
            default:
                set.setColor(Color.BLACK);
                break;
        }

        return set;
    }

}
