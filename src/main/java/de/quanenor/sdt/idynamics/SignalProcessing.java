/*
 * Turns recorded three-axis acceleration samples, each row holding a time in milliseconds and x,
 * y, z values, into baseline-corrected acceleration, velocity and displacement series, charts them
 * and reports peak and RMS figures. A single shared instance carries state between calls. setCuts
 * trims the raw samples held by AccelerationData and setFilter stores the filter choice. setData
 * copies the raw data, drops its tail and runs filter(), which computes RMS values, smooths,
 * optionally filters in the frequency domain, integrates with a linear baseline correction and
 * high-passes the displacement. The resulting aData, vData and dData lists feed setLineChartData
 * and the CSV export, while the peak readouts are read back from the chart data, so the charts
 * must be filled before updateTextView or updateAnalysisTextView runs.
 */
package de.quanenor.sdt.idynamics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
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
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jtransforms.fft.FloatFFT_1D;

/* Calculates the filter for the signal processing
 * integrates the signal with baseline correction
 * calculates the RMS value
 * applies and updates the data
 */

public class SignalProcessing {

    /**
     * Single shared instance returned by getInstance; charts, text views and processed series all
     * live in its fields, so every caller sees the same state.
     */
    private static final SignalProcessing INSTANCE = new SignalProcessing();
    /**
     * Peak readouts; updateTextView fills them from chart data, and initTextView blanks the
     * velocity and displacement ones.
     */
    private TextView textViewAccX, textViewAccY, textViewAccZ;
    private TextView textViewVelX, textViewVelY, textViewVelZ;
    private TextView textViewDisX, textViewDisY, textViewDisZ;
    private LineChart aChart, vChart, dChart;
    /**
     * Rows of {time in ms, x, y, z}. aData first holds a copy of the raw samples and, after
     * filter(), the baseline-corrected acceleration; vData and dData hold velocity and
     * displacement with the same times.
     */
    private ArrayList<Float[]> aData, vData, dData;
    /**
     * Real gain per FFT bin, sized to the sample count; useFilter applies it to both parts of each
     * bin, and SaveFilterData exports it as it stood after the last calcFilter call.
     */
    private float[] fre;
    /**
     * calcFilter only allocates this as zeros, and useFilter never reads it.
     */
    private float[] fim;
    private int sampleRate;
    /**
     * Read through auto-unboxing by filter(), calcFilter and baselinecorrection, so setFilter must
     * be called before setData; filter() itself leaves hpf true and lpf, bpf false after its final
     * pass.
     */
    private Boolean isActivated, hpf, lpf, bpf; //Filter on, high pass, low pass, band pass
    private float freq1, freq2; // lower and upper cut-off frequencies in hertz
    /**
     * Sample counts removed from the front and back by setCuts.
     */
    private int start, end;
    /**
     * Each array holds the x, y, z views at indexes 0 to 2.
     */
    private TextView[] analysisAcceleration, analysisVelocity, analysisDisplacement, analysisRMS, analysisRMS1, analysisRMS10;
    /**
     * RMS over the whole record (no suffix) and the largest running RMS over 1-s and 10-s windows,
     * all taken in filter() from the acceleration before smoothing or filtering.
     */
    private float rmsx, rmsy, rmsz;
    private float rmsx1, rmsy1, rmsz1;
    private float rmsx10, rmsy10, rmsz10;
    /**
     * Outputs of the last baselinecorrection call; each call replaces all three lists, so filter()
     * copies the references out before correcting the next axis.
     */
    private ArrayList<Float> acck, velk, disk;

    static SignalProcessing getInstance() {
        return INSTANCE;
    }

    /**
     * Must be called before initCharts, setLineChartData, clear or any peak getter, all of which
     * dereference these charts.
     */
    void setCharts(LineChart aChart, LineChart vChart, LineChart dChart) {
        this.aChart = aChart;
        this.vChart = vChart;
        this.dChart = dChart;
    }

    /**
     * Cut times arrive in milliseconds and become sample counts through the stored sample rate:
     * one sample lasts 1000 / sR ms, so at 200 Hz a 500 ms cut gives round(500 / 5) = 100 samples.
     * The remaining slice replaces the raw data in AccelerationData; with cuts false nothing
     * changes.
     */
    void setCuts(boolean cuts, float cut_s, float cut_e) throws InterruptedException {
        Context context = MainActivity.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        AccelerationData data = AccelerationData.getInstance();

        ArrayList<Float[]> rawData = new ArrayList<>(data.getRawData());

        if (cuts) {
            // Defaults to 200 Hz when the preference was never saved.
            int sR = preferences.getInt("seekBar_sampleRate", 200);
            if (cut_s != 0) {
                start = Math.round(cut_s / ((1.0f / sR) * 1000));
            } else {
                start = 0;
            }
            if (cut_e != 0) {
                end = Math.round(cut_e / ((1.0f / sR) * 1000));
            } else {
                end = 0;
            }
            ArrayList<Float[]> dataCUT = new ArrayList<>();
            // Throws when the cuts together cover every sample, e.g. 300 samples with start 200
            // and end 100, and the stored raw data is then left as it was.
            if (start < rawData.size() - end) {
                for (int i = start; i < rawData.size() - end; i++) {
                    dataCUT.add(rawData.get(i));
                }
            } else
                throw new InterruptedException("No remaining Data");
            data.setRawData(dataCUT);
        }
    }

    /**
     * Only stores the choice; nothing is recomputed until setData runs filter(). f1 is the
     * high-pass and f2 the low-pass corner handed to calcFilter, both in hertz.
     */
    public void setFilter(Boolean FilterOn, Boolean hp, Boolean lp, Boolean bp, float f1, float f2) {
        isActivated = FilterOn;
        hpf = hp;
        lpf = lp;
        bpf = bp;
        freq1 = f1;
        freq2 = f2;
    }

    /**
     * Entry point of processing: works on a new list so trimming leaves AccelerationData's list
     * alone, drops about half a second from the end, then runs filter(), which rebuilds aData,
     * vData and dData.
     */
    void setData(int sampleRate) {
        this.sampleRate = sampleRate;
        AccelerationData data = AccelerationData.getInstance();
        aData = new ArrayList<>(data.getRawData());

        //Auschneiden der letzten 0,5 Sekunden um ungenauigkeiten zu vermeiden. Zum ende weniger relevant
        double s = 1.0 / sampleRate;
        // 0.5 / (1 / rate) is half a second in samples, about 100 at 200 Hz after the int cast
        // truncates; nothing is trimmed when the record is not longer than that.
        s = 0.5 / s;
        int s3 = (int) s;
        if (aData.size() > s3) {
            for (int i = 0; i < s3; i++) {
                aData.remove(aData.size() - 1);
            }
        }

        filter();
    }

    /**
     * Redraws all three charts from the current aData, vData and dData; run it after setData and
     * before any peak getter, since peaks are read from the chart data.
     */
    void setLineChartData() {
        aChart.getXAxis().resetLabelsToSkip();
        setLineData(aChart, aData);
        setLineData(vChart, vData);
        setLineData(dChart, dData);
    }

    /**
     * Each row becomes one point per axis at its row index, with the time turned from ms into
     * seconds as the x-axis label. The data sets are added as x, y, z at indexes 0, 1, 2, which
     * getMaximum and getMaximumAcceleration rely on.
     */
    void setLineData(LineChart chart, ArrayList<Float[]> Data) {
        List<String> xAxis = new ArrayList<>();
        List<ILineDataSet> dataSets = new ArrayList<>();

        ILineDataSet setX = createSet("x");
        ILineDataSet setY = createSet("y");
        ILineDataSet setZ = createSet("z");

        for (int i = 0; i < Data.size(); i++) {
            xAxis.add(i, "" + Data.get(i)[0] / 1000.0f); //add the time label in seconds
            setX.addEntry(new Entry(Data.get(i)[1], i));  //add the x values
            setY.addEntry(new Entry(Data.get(i)[2], i));
            setZ.addEntry(new Entry(Data.get(i)[3], i));
        }

        // adding the datasets to the data
        dataSets.add(0, setX);
        dataSets.add(1, setY);
        dataSets.add(2, setZ);

        // setting data
        LineData Line = new LineData(xAxis, dataSets);
        chart.setData(Line);
        // Shows the whole series and scrolls back to the start after each reload.
        chart.setVisibleXRange(0, xAxis.size());
        chart.moveViewToX(0);
        chart.notifyDataSetChanged();
    }

    //Creates a LineDataSet
    private LineDataSet createSet(String label) {
        // Starts empty; setLineData adds the entries. Labels x, y, z get green, blue and red, any
        // other label black.
        LineDataSet set = new LineDataSet(null, label);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        set.setLineWidth(1f);
        set.setDrawCircles(false);
        set.setVisible(true);
        switch (label) {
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

    //updates the data of the current chart(s)
    void updateUI() {
        // Charts are redrawn before the text views because the peaks shown there are read back
        // from the charts.
        setLineChartData();
        updateTextView();
    }

    /**
     * Applies the same look to all three charts; setCharts must have run first.
     */
    void initCharts() {
        initChart(aChart);
        initChart(vChart);
        initChart(dChart);
    }

    private void initChart(LineChart chart) {
        chart.fitScreen();
        chart.setDescription("");
        chart.setDragEnabled(true);
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setEnabled(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8f);

        YAxis yAxisl = chart.getAxisLeft();
        yAxisl.setTextSize(8);
        YAxis yAxisr = chart.getAxisRight();
        // Only the left axis is shown, and createSet binds every data set to it.
        yAxisr.setEnabled(false);
    }

    /**
     * Empties only the velocity and displacement charts; the acceleration chart keeps its data.
     */
    void clear() {
        vChart.clear();
        vChart.fitScreen();
        dChart.clear();
        dChart.fitScreen();
    }

    //glätten mit Moving Average
    private void smoothing(float[] D_x) {
        // The mode comes from the UI: "none" leaves the data alone, otherwise its first character
        // is a digit giving the number of passes. Each pass replaces a sample by the mean of
        // itself and the next four, reading only indexes at or after it, so the in-place update
        // never reuses a smoothed value within a pass.
        int iteration;
        String smoothingMode = MainActivity.PlaceholderFragment.getSmoothing();

        if (!smoothingMode.equals("none")) {
            iteration = smoothingMode.charAt(0) - 48;

            for (int j = 0; j < iteration; j++) {
                for (int i = 0; i < D_x.length; i++) {
                    float sum = 0;
                    // Samples past the end count as zero but the divisor stays 5, so the last four
                    // values shrink; the final sample becomes a fifth of itself on every pass.
                    for (int k = i; k < i + 5; k++) {
                        if (k >= D_x.length)
                            sum += 0.0f;
                        else
                            sum += D_x[k];
                    }
                    D_x[i] = sum / 5;
                }
            }
        }
    }

    private void highpassfilter(float f1) {

        int length = aData.size();

        //das ist ein Nyquist Frequenz Kriterium
        int max;
        if (length % 2 == 1) {
            max = length / 2 + 1;
        } else {
            max = length / 2;
        }

        f1 *= Math.PI * 2;
        float delta_w = (float) (2 * Math.PI / (length * (1.0f / (float)sampleRate)));
        fre = new float[length];
        fim = new float[length];

        fre[0] = 0;
        fim[0] = 0;

        for (int i = 1; i < max; i++)
        {
            fre[i] = (delta_w * (i - 1)) * (delta_w * (i - 1)) / (f1 * f1 + (delta_w * (i - 1)) * (delta_w * (i - 1)));
            fim[i] = f1 * (delta_w * (i - 1)) / (f1 * f1 + (delta_w * (i - 1)) * (delta_w * (i - 1)));
        }

        int i = 0;
        for (int k = max - 1; k > 0; k--) {
            fre[max + i] = fre[k];
            fim[max + i] = fim[k];
            i++;
        }
    }

    private void lowpassfilter(float f1, float psi) {
        int N = aData.size();

        int max;
        if (N % 2 == 1) {
            max = N / 2 + 1;
        } else {
            max = N / 2;
        }

        f1 *= Math.PI * 2;

        float delta_w = (float)(2 * Math.PI / (N * (1 / (float)sampleRate)));

        fre = new float[N];
        fim = new float[N];
        float DD;
        fre[0] = 1;
        fim[0] = 0;
        for (int i = 1; i < max; i++) {
            DD = (float) (4 * psi * psi * (delta_w * (i - 1) / f1) * (delta_w * (i - 1) / f1) +
                    (1 - (delta_w * (i - 1) / f1) * (delta_w * (i - 1) / f1)) * (1 - (delta_w * (i - 1) / f1) * (delta_w * (i - 1) / f1)));
            fre[i] = (1 + (4 * psi * psi - 1) * (delta_w * (i - 1) / f1) * (delta_w * (i - 1) / f1)) / DD;
            fim[i] = -2 * psi * (delta_w * (i - 1) / f1) * (delta_w * (i - 1) / f1) * (delta_w * (i - 1) / f1) / DD;
        }
        int i = 0;
        for (int k = max - 1; max + i < N; k--) {
            fre[max + i] = fre[k];
            fim[max + i] = fim[k];
            i++;
        }
    }

    private void bandpassfilter(float f1, float f2){
        int length= aData.size();
        int max;
        if (length % 2 == 1) {
            max = length / 2 + 1;
        } else {
            max = length / 2;
        }
        f1 *= Math.PI * 2;
        f2 *= Math.PI * 2;
        float delta_w= (float)(2*Math.PI/(length*(1/(float)sampleRate)));

        fre = new float[length];
        fim = new float[length];

        fre[0] = 0;
        fim[0] = 0;

        //Produkt aus Hochpass und Tiefpass erster Ordnung
        for (int i = 1; i < max; i++) {
            fre[i] = (delta_w * (i - 1)) * (delta_w * (i - 1)) / ((f1 * f1 + (delta_w * (i - 1)) * (delta_w * (i - 1))) *
                    ((delta_w * (i - 1) / f2) * (delta_w * (i - 1) / f2) + 1)) + (delta_w * (i - 1)) * f1 * (delta_w * (i - 1) / f2) /
                    ((f1 * f1 + (delta_w * (i - 1)) * (delta_w * (i - 1))) * ((delta_w * (i - 1) / f2) * (delta_w * (i - 1) / f2) + 1));
            fim[i] = -(delta_w * (i - 1)) * (delta_w * (i - 1)) * (delta_w * (i - 1) / f2) / ((f1 * f1 + (delta_w * (i - 1)) * (delta_w * (i - 1))) *
                    ((delta_w * (i - 1) / f2) * (delta_w * (i - 1) / f2) + 1)) + (delta_w * (i - 1)) * f1 /
                    ((f1 * f1 + (delta_w * (i - 1)) * (delta_w * (i - 1))) * ((delta_w * (i - 1) / f2) * (delta_w * (i - 1) / f2) + 1));
        }

        int i = 0;
        for (int k = max - 1; k > 0; k--) {
            fre[max + i] = fre[k];
            fim[max + i] = fim[k];
            i++;
        }
    }

    /**
     * Builds a zero-phase magnitude response in fre, one real gain per bin with spacing deltaF =
     * rate / N. Gains are 1/sqrt(1 + (0.8*hp/f)^4) for high pass, 1/sqrt(1 + (0.8*f/lp)^4) for low
     * pass and their product otherwise, so each is 1/sqrt(2) at 0.8 times its corner. Example: 200
     * Hz and N = 1000 give deltaF = 0.2 Hz; with hp = 0.1 bin 1 gets 1/sqrt(1 + 0.4^4), about
     * 0.987.
     */
    private void calcFilter(float hp, float lp) {
        fre = new float[aData.size()];
        fim = new float[aData.size()];
        float deltaF = (float) sampleRate / (float) (aData.size());

        float value1, value2;

        // At bin 0 the high-pass term divides by zero, the float infinity drives the gain to 0 and
        // the mean is removed; in pure low-pass mode bin 0 gets gain 1. lp = 0, as in filter()'s
        // last pass, only feeds value2, which high-pass mode ignores.
        for (int i = 0; i < aData.size() / 2; i++) {
           value1 = 1 + (float) Math.pow(((0.8f*hp) / (deltaF * i)), 4);
           value2 = 1 + (float) Math.pow(((deltaF * i*0.8f) / lp), 4);

           if (hpf) fre[i] = 1 / (float) Math.sqrt(value1);
           else if (lpf) fre[i] = 1 / (float) Math.sqrt(value2);
           else fre[i] = 1 / (float) Math.sqrt(value1 * value2);
        }

        // achse an der Nyquist
        int ib = aData.size() / 2 - 1;
        // The upper half is filled walking down from the last computed bin, fre[N/2] = fre[N/2 -
        // 1], fre[N/2 + 1] = fre[N/2 - 2] and so on, until either end is reached.
        int ia = aData.size() / 2;
        for (int i = 0; i < aData.size(); i++) {
            if (!(ia < aData.size() && ib >= 0)) break;
            fre[ia] = fre[ib];
            ia++;
            ib--;
        }
    }

    /**
     * Order matters here. RMS figures come from the data as recorded, before smoothing. With the
     * filter on, each axis array is doubled in length for the FFT and afterwards holds complex
     * time samples with real parts at even indexes. Each axis is then integrated and
     * baseline-corrected, its displacement gets a fixed 0.1 Hz high pass, and the three series are
     * rebuilt and handed to AccelerationData.
     */
    private void filter(){
        int N = aData.size();
        float[] t = new float[N];

        float[] a_x = new float[this.aData.size()];
        float[] a_y = new float[this.aData.size()];
        float[] a_z = new float[this.aData.size()];


        for (int i = 0; i < (aData.size()); i++) {
            t[i] = aData.get(i)[0];
            a_x[i] = aData.get(i)[1];
            a_y[i] = aData.get(i)[2];
            a_z[i] = aData.get(i)[3];
        }

        // rms ends in Collections.max, which throws on an empty list, so at least one sample must
        // remain after trimming.
        rmsx1 = rms(a_x, 1);
        rmsx10 = rms(a_x, 10);
        rmsy1 = rms(a_y, 1);
        rmsy10 = rms(a_y, 10);
        rmsz1 = rms(a_z, 1);
        rmsz10 = rms(a_z, 10);

        rmsx = rmsInfinity(a_x);
        rmsy = rmsInfinity(a_y);
        rmsz = rmsInfinity(a_z);

        //Moving Average smoothing
        smoothing(a_x);
        smoothing(a_y);
        smoothing(a_z);

        //Zero padding in case the filter is enabled
        if (isActivated) {

            // Copies to twice the length with the new half zero, giving useFilter the 2N floats
            // its FFT fills in place.
            a_x = Arrays.copyOf(a_x, a_x.length * 2);
            a_y = Arrays.copyOf(a_y, a_y.length * 2);
            a_z = Arrays.copyOf(a_z, a_z.length * 2);
            //create the filter
            calcFilter(freq1, freq2);
            a_x = useFilter(a_x); //x filtern
            a_y = useFilter(a_y); //y filtern
            a_z = useFilter(a_z); //z filtern
        }

        //x
        baselinecorrection(a_x);
        // Captured now, since the y-axis call below replaces acck, velk and disk.
        ArrayList<Float> D_x_trapz = acck; //acceleration
        ArrayList<Float> V_x_trapz = this.velk; //velocity
        ArrayList<Float> A_x_trapz = disk; //displacement
        //y
        baselinecorrection(a_y);
        ArrayList<Float> D_y_trapz = this.acck; //acceleration
        ArrayList<Float> V_y_trapz = this.velk; //velocity
        ArrayList<Float> A_y_trapz = disk; //displacement
        //z
        baselinecorrection(a_z);
        ArrayList<Float> D_z_trapz = this.acck; //acceleration
        ArrayList<Float> V_z_trapz = this.velk; //velocity
        ArrayList<Float> A_z_trapz = disk; //displacement

        //x,y,z zusammenfassen
        for (int i = 0; i < aData.size(); i++) {
            t[i] = aData.get(i)[0];
            a_x[i] = A_x_trapz.get(i); //u mit Messabstand 1/fs
            a_y[i] = A_y_trapz.get(i); //u mit Messabstand 1/fs
            a_z[i] = A_z_trapz.get(i); //u mit Messabstand 1/fs
        }

        //Weiterer Filterschritt um die extrem niedrigen Frequenzen zu filtern
        if (!isActivated) {    //falls der erste Filter deaktiviert war, hier nochmal vergrößern und high pass anwenden
            // Without the first filter the arrays are still N long and need the 2N workspace now.
            a_x = Arrays.copyOf(a_x, a_x.length * 2);
            a_y = Arrays.copyOf(a_y, a_y.length * 2);
            a_z = Arrays.copyOf(a_z, a_z.length * 2);
        }

        // Overwrites the mode flags so calcFilter builds a pure 0.1 Hz high pass; they stay this
        // way after return, and fre keeps this response, which SaveFilterData exports.
        hpf = true;
        lpf = false;
        bpf = false;
        calcFilter(0.1f, 0f);
        a_x = useFilter(a_x); //x filtern
        a_y = useFilter(a_y); //y filtern
        a_z = useFilter(a_z); //z filtern

        aData = new ArrayList<>();
        vData = new ArrayList<>();
        dData = new ArrayList<>();

        // Loops to the original N, not the doubled length; displacement reads even indexes a_x[2i]
        // because the inverse FFT left interleaved real and imaginary parts.
        for (int i = 0; i < N; i++) {
            aData.add(new Float[]{t[i], D_x_trapz.get(i), D_y_trapz.get(i), D_z_trapz.get(i)});
            vData.add(new Float[]{t[i], V_x_trapz.get(i), V_y_trapz.get(i), V_z_trapz.get(i)});
            dData.add(new Float[]{t[i], a_x[i * 2], a_y[i * 2], a_z[i * 2]});
        }

        // Only the corrected acceleration is stored back; velocity and displacement stay in this
        // instance.
        AccelerationData data = AccelerationData.getInstance();
        data.setFilteredData(aData);
    }

    /**
     * Replaces aData with the raw samples and redraws only the acceleration chart and its peak
     * labels, so getaData and the acceleration peaks show raw data until setData runs again.
     */
    public void reloadAcceleration() {
        aData = AccelerationData.getInstance().getRawData();
        aChart.getXAxis().resetLabelsToSkip();
        setLineData(aChart, aData);
        textViewAccX.setText("x: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(0)) + " m/s²");
        textViewAccY.setText("y: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(1)) + " m/s²");
        textViewAccZ.setText("z: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(2)) + " m/s²");
    }

    //FFT, frequenzfilter anwenden, inverse FFT
    private float[] useFilter(float[] array) {
        // The transform length is the sample count N while the array must hold 2N floats:
        // realForwardFull reads the first N reals and writes the full spectrum as re, im pairs.
        // Both parts of bin i are scaled by the same fre[i], so magnitudes change and phases are
        // kept; complexInverse with scaling returns interleaved complex time samples.
        FloatFFT_1D fft = new FloatFFT_1D(aData.size());
        fft.realForwardFull(array);
        float[] rea = new float[aData.size()];
        float[] ima = new float[aData.size()];

        int a = 0;
        for (int i = 0; i < aData.size(); i++) {
            rea[i] = array[a]; //reale Teile rausfiltern
            a++;
            ima[i] = array[a]; //imaginäre Teile rausfiltern
            a++;
        }

        //mit den Filterkoeffizienten multiplizieren
        float[] filteredRe = new float[aData.size()];
        float[] filteredIm = new float[aData.size()];

        for (int i = 0; i < aData.size(); i++) {
            filteredRe[i] = rea[i] * fre[i];
            filteredIm[i] = ima[i] * fre[i];
        }

        int temp = 0;
        for (int i = 0; i < aData.size() * 2; i++) { //wieder reale und imaginäre Teile zusammensetzen
            if (i % 2 == 0) array[i] = filteredRe[temp];
            else array[i] = filteredIm[temp++];
        }
        fft.complexInverse(array, true);  //in den Zeitbereich zurück
        return array;
    }

    /**
     * Integrates acceleration a into velocity v by the trapezoid rule and into displacement d by
     * d(k+1) = d(k) + v(k)*h + h*h/6*(2a(k) + a(k+1)), both starting from zero. It then fits a
     * linear acceleration drift A0 + B0*t by least squares so that its integral A0*t + B0*t*t/2
     * best matches v over [0, T], and subtracts the drift and its first and second integrals from
     * a, v and d, one value per input sample.
     */
    private void baselinecorrection(float[] D_x) {

        ArrayList<Float> D_x_input = new ArrayList<>();//Beschleunigung
        ArrayList<Float> V_x = new ArrayList<>();
        ArrayList<Float> A_x = new ArrayList<>();
        ArrayList<Float> Q1 = new ArrayList<>();
        ArrayList<Float> Q2 = new ArrayList<>();
        this.acck = new ArrayList<>();
        this.velk = new ArrayList<>();
        disk = new ArrayList<>();

        float h = 1.0f / sampleRate;
        float Q1u, Q2u;
        float vor, D_xk1;
        float A0, B0;
        float Tnh, Tnh2, Tnh4, scale;
        float Q1gesamt, Q2gesamt;
        float tk;
        //Anfangsbedingungen
        Float zero = 0.0f;
        V_x.add(zero);
        A_x.add(zero);
        Q1.add(zero);
        Q2.add(zero);

        // After a filter pass the array holds 2N interleaved complex values, so only even indexes,
        // the real parts, are kept; otherwise all N values are used.
        if (isActivated) {
            for (int i = 0; i < D_x.length; i = i + 2) {
                D_x_input.add(D_x[i]);//neu wegen imaginären teilen
            }
        } else {
            for (int i = 0; i < D_x.length; i++) {
                D_x_input.add(D_x[i]);
            }
        }

        //Integration; Q1 = v * t, Q2 = v * t²
        tk = 0;
        // Q1 = v*t and Q2 = v*t*t are the integrands of the moments of v used by the fit; tk runs
        // h, 2h, ... alongside sample i + 1.
        for (int i = 0; i < D_x_input.size() - 1; i++) {
            tk += h;
            vor = D_x_input.get(i); //voriger Wert
            D_xk1 = D_x_input.get(i + 1);

            A_x.add(A_x.get(i) + V_x.get(i) * h + 1.0f / 6.0f * h * h * (2 * vor + D_xk1));
            V_x.add(V_x.get(i) + 0.5f * h * (vor + D_xk1));
            Q1.add(V_x.get(i + 1) * tk);
            Q2.add(Q1.get(i + 1) * tk);
        }

        Q1gesamt = Q2gesamt = 0;
        // Trapezoid integrals over the whole record give Q1gesamt and Q2gesamt.
        for (int i = 0; i < D_x_input.size() - 1; i++) {
            Q1u=h * 1.0f / 2.0f;
            Q1u*= Q1.get(i) + Q1.get(i + 1);
            Q1gesamt += Q1u;

            Q2u = h * 1.0f / 2.0f;
            Q2u *= Q2.get(i) + Q2.get(i + 1);
            Q2gesamt += Q2u;
        }

        //Koeffizienten der linearen Korrektur a(t) = A0 + B0 * t
        Tnh = h * D_x_input.size();
        Tnh2 = Tnh * Tnh;
        Tnh4 = Tnh2 * Tnh2;
        scale = 240.0f / (Tnh4 * Tnh4);
        A0 = (Tnh * Tnh4 * (2 * Q1gesamt) / 10.0f - Q2gesamt * Tnh4 / 4.0f) * scale;
        B0 = (Tnh2 * Tnh * 2.0f * Q2gesamt / 3.0f - (2 * Q1gesamt) * 0.25f * Tnh4) * scale;
        //---------------------------------------------------------
        float t = -h;

        for (int i = 0; i < D_x_input.size(); i++) {
            t += h;
            this.acck.add(D_x_input.get(i) - (A0 + (B0 * t)));
            this.velk.add(V_x.get(i) - (B0 * t * t * 0.5f + A0 * t));
            disk.add(A_x.get(i) - (A0 * t * t * 0.5f + B0 * t * t * t / 6.0f));
        }
    }

    void setAnalysisTextView(TextView[] acceleration, TextView[] velocity, TextView[] displacement,
                             TextView[] rms, TextView[] rms1, TextView[] rms10) {
        this.analysisAcceleration = acceleration;
        this.analysisVelocity = velocity;
        this.analysisDisplacement = displacement;
        this.analysisRMS = rms;
        this.analysisRMS1 = rms1;
        this.analysisRMS10 = rms10;
    }

    /**
     * Blanks the velocity and displacement readouts and resets the analysis labels to bare axis
     * names; acceleration readouts and analysisAcceleration are left as they are.
     */
    void initTextView() {
        textViewVelX.setText("");
        textViewVelY.setText("");
        textViewVelZ.setText("");
        textViewDisX.setText("");
        textViewDisY.setText("");
        textViewDisZ.setText("");
        analysisVelocity[0].setText("X");
        analysisVelocity[1].setText("Y");
        analysisVelocity[2].setText("Z");
        analysisDisplacement[0].setText("X");
        analysisDisplacement[1].setText("Y");
        analysisDisplacement[2].setText("Z");
        analysisRMS[0].setText("X");
        analysisRMS[1].setText("Y");
        analysisRMS[2].setText("Z");
        analysisRMS1[0].setText("X");
        analysisRMS1[1].setText("Y");
        analysisRMS1[2].setText("Z");
        analysisRMS10[0].setText("X");
        analysisRMS10[1].setText("Y");
        analysisRMS10[2].setText("Z");
    }

    /**
     * Peaks come from chart data, so setLineChartData must have run. The 1-s and 10-s RMS values
     * are checked against limits that depend on each axis's dominant frequency, which FFTData
     * returns as a string and is parsed here.
     */
    void updateAnalysisTextView() {
        analysisAcceleration[0].setText("X\n" + String.format(Locale.getDefault(), "%.5f", getMaximumAcceleration(0)) + " m/s²");
        analysisAcceleration[1].setText("Y\n" + String.format(Locale.getDefault(), "%.5f", getMaximumAcceleration(1)) + " m/s²");
        analysisAcceleration[2].setText("Z\n" + String.format(Locale.getDefault(), "%.5f", getMaximumAcceleration(2)) + " m/s²");
        analysisVelocity[0].setText("X\n" + String.format(Locale.getDefault(), "%.5f", getMaximum(0, true)) + " m/s");
        analysisVelocity[1].setText("Y\n" + String.format(Locale.getDefault(), "%.5f", getMaximum(1, true)) + " m/s");
        analysisVelocity[2].setText("Z\n" + String.format(Locale.getDefault(), "%.5f", getMaximum(2, true)) + " m/s");
        analysisDisplacement[0].setText("X\n" + String.format(Locale.getDefault(), "%.5f", getMaximum(0, false)) + " m");
        analysisDisplacement[1].setText("Y\n" + String.format(Locale.getDefault(), "%.5f", getMaximum(1, false)) + " m");
        analysisDisplacement[2].setText("Z\n" + String.format(Locale.getDefault(), "%.5f", getMaximum(2, false)) + " m");
        analysisRMS[0].setText("X\n" + String.format(Locale.getDefault(), "%.5f", rmsx) + " m/s²");
        analysisRMS[1].setText("Y\n" + String.format(Locale.getDefault(), "%.5f", rmsy) + " m/s²");
        analysisRMS[2].setText("Z\n" + String.format(Locale.getDefault(), "%.5f", rmsz) + " m/s²");

        FFTData fft = FFTData.getInstance();

        Double fx = Double.parseDouble(fft.getFrequency(0));
        Double fy = Double.parseDouble(fft.getFrequency(1));
        Double fz = Double.parseDouble(fft.getFrequency(2));
        Double ax, ay, az;

        // x and y share one curve: 0.0036 below 2 Hz, else 0.0018*f, meeting at 2 Hz. For z: 0.01
        // below 1 Hz, 0.01/sqrt(f) up to 4 Hz, 0.005 up to 8 Hz, then 0.000625*f, continuous at
        // every joint (0.005 at both 4 and 8 Hz).
        if (fx < 2) {
            ax = 0.0036;
        }
        else ax = 0.0018 * fx;

        if (fy < 2) {
            ay = 0.0036;
        }
        else ay = 0.0018 * fy;

        if (fz < 1) {
            az = 0.01;
        }
        else if (fz < 4) {
            az = 0.01 * Math.pow(fz, -0.5);
        }
        else if (fz < 8) {
            az = 0.005;
        }
        else az = 0.000625 * fz;

        // A 1-s RMS is ok below 400 times the curve value and a 10-s RMS below 200 times; e.g. fx
        // = 5 Hz gives 0.009, so limits of 3.6 and 1.8 m/s². A value equal to the limit counts as
        // not ok.
        if (rmsx1 < ax * 400) analysisRMS1[0].setText(Html.fromHtml("X\n" + String.format(Locale.getDefault(), "%.5f", rmsx1) + " m/s²<br><font color='green'>ok</font>"));
        else analysisRMS1[0].setText(Html.fromHtml("X\n" + String.format(Locale.getDefault(), "%.5f", rmsx1) + " m/s²<br><font color='red'>not ok</font>"));
        if (rmsy1 < ay * 400) analysisRMS1[1].setText(Html.fromHtml("Y\n" + String.format(Locale.getDefault(), "%.5f", rmsy1) + " m/s²<br><font color='green'>ok</font>"));
        else analysisRMS1[1].setText(Html.fromHtml("Y\n" + String.format(Locale.getDefault(), "%.5f", rmsy1) + " m/s²<br><font color='red'>not ok</font>"));
        if (rmsz1 < az * 400) analysisRMS1[2].setText(Html.fromHtml("Z\n" + String.format(Locale.getDefault(), "%.5f", rmsz1) + " m/s²<br><font color='green'>ok</font>"));
        else analysisRMS1[2].setText(Html.fromHtml("Z\n" + String.format(Locale.getDefault(), "%.5f", rmsz1) + " m/s²<br><font color='red'>not ok</font>"));

        if (rmsx10 < ax * 200) analysisRMS10[0].setText(Html.fromHtml("X\n" + String.format(Locale.getDefault(), "%.5f", rmsx10) + " m/s²<br><font color='green'>ok</font>"));
        else analysisRMS10[0].setText(Html.fromHtml("X\n" + String.format(Locale.getDefault(), "%.5f", rmsx10) + " m/s²<br><font color='red'>not ok</font>"));
        if (rmsy10 < ay * 200) analysisRMS10[1].setText(Html.fromHtml("Y\n" + String.format(Locale.getDefault(), "%.5f", rmsy10) + " m/s²<br><font color='green'>ok</font>"));
        else analysisRMS10[1].setText(Html.fromHtml("Y\n" + String.format(Locale.getDefault(), "%.5f", rmsy10) + " m/s²<br><font color='red'>not ok</font>"));
        if (rmsz10 < az * 200) analysisRMS10[2].setText(Html.fromHtml("Z\n" + String.format(Locale.getDefault(), "%.5f", rmsz10) + " m/s²<br><font color='green'>ok</font>"));
        else analysisRMS10[2].setText(Html.fromHtml("Z\n" + String.format(Locale.getDefault(), "%.5f", rmsz10) + " m/s²<br><font color='red'>not ok</font>"));
    }

    /**
     * Each value is read from the charts, so they must hold the current data first.
     */
    private void updateTextView() {
        textViewAccX.setText("x: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(0)) + " m/s²");
        textViewAccY.setText("y: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(1)) + " m/s²");
        textViewAccZ.setText("z: " + String.format(Locale.getDefault(), "%.3f", getMaximumAcceleration(2)) + " m/s²");

        textViewVelX.setText("x: " + String.format(Locale.getDefault(), "%.4f", getMaximum(0, true)) + " m/s");
        textViewVelY.setText("y: " + String.format(Locale.getDefault(), "%.4f", getMaximum(1, true)) + " m/s");
        textViewVelZ.setText("z: " + String.format(Locale.getDefault(), "%.4f", getMaximum(2, true)) + " m/s");
        textViewDisX.setText("x: " + String.format(Locale.getDefault(), "%.5f", getMaximum(0, false)) + " m");
        textViewDisY.setText("y: " + String.format(Locale.getDefault(), "%.5f", getMaximum(1, false)) + " m");
        textViewDisZ.setText("z: " + String.format(Locale.getDefault(), "%.5f", getMaximum(2, false)) + " m");
    }

    /**
     * Largest absolute value on one axis, the greater of the data set's maximum and the magnitude
     * of its minimum; e.g. a range of -0.3 to 0.2 gives 0.3. v picks velocity, otherwise
     * displacement, and an axis outside 0 to 2 gives 0.
     */
    public float getMaximum(int axis, boolean v) {
        LineChart chart;
        if (v) chart = vChart;
        else chart = dChart;

        float Max;
        switch (axis) {
            case 0:
                Max = Math.max(chart.getData().getDataSetByIndex(0).getYMax(), Math.abs(chart.getData().getDataSetByIndex(0).getYMin()));
                break;
            case 1:
                Max = Math.max(chart.getData().getDataSetByIndex(1).getYMax(), Math.abs(chart.getData().getDataSetByIndex(1).getYMin()));
                break;
            case 2:
                Max = Math.max(chart.getData().getDataSetByIndex(2).getYMax(), Math.abs(chart.getData().getDataSetByIndex(2).getYMin()));
                break;
            default:
                Max = 0;
        }
        return Max;
    }

    /**
     * Same peak rule on the acceleration chart, so after reloadAcceleration it reflects raw data.
     */
    public float getMaximumAcceleration(int axis) {
        float Max;
        switch (axis) {
            case 0:
                Max = Math.max(aChart.getData().getDataSetByIndex(0).getYMax(), Math.abs(aChart.getData().getDataSetByIndex(0).getYMin()));
                break;
            case 1:
                Max = Math.max(aChart.getData().getDataSetByIndex(1).getYMax(), Math.abs(aChart.getData().getDataSetByIndex(1).getYMin()));
                break;
            case 2:
                Max = Math.max(aChart.getData().getDataSetByIndex(2).getYMax(), Math.abs(aChart.getData().getDataSetByIndex(2).getYMin()));
                break;
            default:
                Max = 0;
        }
        return Max;
    }

    /**
     * Squares every sample, then replaces each square by the RMS of a forward window of about
     * dur*rate + 1 samples (around 201 for 1 s at 200 Hz) and returns the largest. Samples past
     * the end count as zero with the divisor unchanged, so windows near the end read low. Updating
     * s in place works because each window reads its own index first and otherwise only later,
     * untouched entries.
     */
    private float rms(float[] data, int dur) {

        ArrayList<Float> s = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            s.add(data[i] * data[i]);
        }

        double time;
        time = dur/(1.0f / sampleRate);
        int time2 = (int) time + 1;

        for (int i = 0; i < s.size(); i++) {
            float sum = 0.0f;
            for (int j = i; j < i + time2; j++) {
                if (j >= s.size()) {
                    sum += 0.0f;
                } else {
                    sum += s.get(j);
                }
            }
            // The double result becomes a float through its string form.
            s.set(i, Float.parseFloat("" + Math.sqrt(sum / time2)));
        }
        return Collections.max(s);

    }

    /**
     * Root mean square over the whole array; an empty array gives 0/0, which is NaN.
     */
    private float rmsInfinity(float[] data) {
        float rms = 0;
        for (int i = 0; i < data.length; i++) {
            rms += data[i] * data[i];
        }
        rms = (float) Math.sqrt(rms / data.length);
        return rms;
    }

    void setAccTextView(TextView x, TextView y, TextView z) {
        textViewAccX = x;
        textViewAccY = y;
        textViewAccZ = z;
    }

    /**
     * v true sets the velocity readouts, false the displacement ones.
     */
    void setTextView(TextView x, TextView y, TextView z, boolean v) {
        if (v) {
            textViewVelX = x;
            textViewVelY = y;
            textViewVelZ = z;
        } else {
            textViewDisX = x;
            textViewDisY = y;
            textViewDisZ = z;
        }
    }

    ArrayList<Float[]> getVData() {
        return vData;
    }

    public float getRmsx() {
        return rmsx;
    }

    public float getRmsy() {
        return rmsy;
    }

    public float getRmsz() {
        return rmsz;
    }

    public float getRmsx1() {
        return rmsx1;
    }

    public float getRmsz1() {
        return rmsz1;
    }

    public float getRmsy1() {
        return rmsy1;
    }

    public float getRmsx10() {
        return rmsx10;
    }

    public float getRmsz10() {
        return rmsz10;
    }

    public float getRmsy10() {
        return rmsy10;
    }

    /**
     * Writes dData to a CSV named with the current time in a folder on external storage, one row
     * per sample: 1-based index, time in ms, x, y, z. Any exception is logged and the save
     * skipped; two saves in the same second use the same name, and FileWriter then overwrites the
     * file.
     */
    public void SaveDData() {
        final File path = new File(Environment.getExternalStorageDirectory(), "iDynamics Data");

        if (!path.exists()) {
            path.mkdirs();
        }
        Log.v("DIR", "Directory: " + path);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
        Date date = new Date();

        File dir = new File(path, "dData " + sdf.format(date) + ".csv");
        try {
            dir.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(dir));
            List<String[]> data = getAllDValues();

            csvWrite.writeAll(data);
            csvWrite.close();
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage(), e);
        }
    }

    /**
     * Same as SaveDData, but for vData.
     */
    public void SaveVData() {
        final File path = new File(Environment.getExternalStorageDirectory(), "iDynamics Data");

        if (!path.exists()) {
            path.mkdirs();
        }
        Log.v("DIR", "Directory: " + path);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
        Date date = new Date();

        File dir = new File(path, "vData " + sdf.format(date) + ".csv");
        try {
            dir.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(dir));
            List<String[]> data = getAllVValues();

            csvWrite.writeAll(data);
            csvWrite.close();
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage(), e);
        }
    }

    /**
     * Writes fre one gain per row with an empty second column; after filter() this is the 0.1 Hz
     * displacement high pass. fre is only set once filter() has run.
     */
    public void SaveFilterData() {
        List<String[]> data = new ArrayList<>();

        for (int i = 0; i < fre.length; i++) {
            data.add(new String[] {fre[i]+"", ""});
        }

        final File path = new File(Environment.getExternalStorageDirectory(), "iDynamics Data");

        if (!path.exists()) {
            path.mkdirs();
        }
        Log.v("DIR", "Directory: " + path);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
        Date date = new Date();

        File dir = new File(path, "FILTER " + sdf.format(date) + ".csv");
        try {
            dir.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(dir));

            csvWrite.writeAll(data);
            csvWrite.close();
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage(), e);
        }
    }

    public ArrayList<Float[]> getaData() {
        return aData;
    }

    /**
     * Rows of 1-based index, time in ms, x, y, z, as written by SaveVData.
     */
    List<String[]> getAllVValues() {
        List<String[]> data = new ArrayList<>();

        for (int i = 0; i < vData.size(); i++) {
            data.add(new String[]{i + 1 + "", vData.get(i)[0] + "", vData.get(i)[1] + "", vData.get(i)[2] + "", vData.get(i)[3] + ""});
        }
        return data;
    }

    /**
     * Same row layout for displacement, as written by SaveDData.
     */
    List<String[]> getAllDValues() {
        List<String[]> data = new ArrayList<>();

        for (int i = 0; i < dData.size(); i++) {
            data.add(new String[]{i + 1 + "", dData.get(i)[0] + "", dData.get(i)[1] + "", dData.get(i)[2] + "", dData.get(i)[3] + ""});
        }
        return data;
    }
}
