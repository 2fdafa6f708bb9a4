/*
 * Turns the shared measurement data into a weighted vibration value, kept in kbfmax, and grades
 * it, along with peak accelerations and peak maxima, against fixed bands. The grades are written
 * as coloured text into views and can also be fetched as plain strings. The views must be set
 * through setAnalysisTextView before initTextView or evaluate runs, or those calls fail on null
 * fields. evaluate computes kbfmax before the graders read it, and the *_save methods reuse that
 * stored value, so they reflect the most recent evaluate. SaveData separately dumps a float array
 * to a timestamped CSV file.
 */
package de.quanenor.sdt.idynamics;

import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * One shared instance reached through getInstance; the three singletons it reads are fetched once,
 * in the constructor.
 */
class SignalEvaluation {
    /**
     * Built eagerly when the class loads, so the constructor's getInstance calls on the other
     * singletons happen at that moment and those references are kept for good.
     */
    private static final SignalEvaluation INSTANCE = new SignalEvaluation();
    /**
     * Result of the latest evaluate; it stays 0 until the first one, so a *_save call made earlier
     * grades 0 as "High comfort".
     */
    private float kbfmax;
    private AccelerationData accelerationData;
    private SignalProcessing signalProcessing;
    private FFTData fftData;

    private TextView analysisKBFMax;
    /**
     * Each array must hold at least six views, because initTextView and the graders index 0 to 5.
     */
    private TextView[] analysisVDI, analysisDIN_permanent, analysisDIN_shorttime;

    SignalEvaluation() {
        accelerationData = AccelerationData.getInstance();
        fftData = FFTData.getInstance();
        signalProcessing = SignalProcessing.getInstance();
    }

    static SignalEvaluation getInstance() {
        return INSTANCE;
    }

    void setAnalysisTextView(TextView analysisKBFMax, TextView[] analysisVDI, TextView[] analysisDIN_permanent, TextView[] analysisDIN_shorttime) {
        this.analysisKBFMax = analysisKBFMax;
        this.analysisVDI = analysisVDI;
        this.analysisDIN_permanent = analysisDIN_permanent;
        this.analysisDIN_shorttime = analysisDIN_shorttime;
    }

    /**
     * Blanks every result view, so a failed or skipped evaluation leaves no stale grade on screen.
     */
    void initTextView() {
        analysisKBFMax.setText("");
        analysisVDI[0].setText("");
        analysisVDI[1].setText("");
        analysisVDI[2].setText("");
        analysisVDI[3].setText("");
        analysisVDI[4].setText("");
        analysisVDI[5].setText("");
        analysisDIN_permanent[0].setText("");
        analysisDIN_permanent[1].setText("");
        analysisDIN_permanent[2].setText("");
        analysisDIN_permanent[3].setText("");
        analysisDIN_permanent[4].setText("");
        analysisDIN_permanent[5].setText("");
        analysisDIN_shorttime[0].setText("");
        analysisDIN_shorttime[1].setText("");
        analysisDIN_shorttime[2].setText("");
        analysisDIN_shorttime[3].setText("");
        analysisDIN_shorttime[4].setText("");
        analysisDIN_shorttime[5].setText("");
    }

    /**
     * kbfmax must be computed before VDI_2038 runs, because that method grades it; wP only affects
     * the simple path.
     */
    void evaluate(boolean simple, float wP){
        if (simple) {
            KBFmaxEinfach(wP);
        }else {
            KBFmaxComplex();
        }
        VDI_2038();
        DIN_4150_3_permanent();
        DIN_4150_3_shorttime();
    }

    private void KBFmaxEinfach(float wP) {
        // The maximum for index 2 is multiplied by 1000, matching the mm/s limits that the DIN
        // checks express as value/1000, and by 1/√2, which turns a sine peak into its RMS.
        // Example: 0.01 gives 7.071.
        double wert = ((1/Math.sqrt(2))*signalProcessing.getMaximum(2, true)*1000);
        // Parsing throws NumberFormatException if the frequency string is not numeric. A frequency
        // of 0 makes this Infinity, so wert becomes 0.
        double FrequencyWert = 5.6f/Float.parseFloat(fftData.getFrequency(2));
        // Same first-order weighting as the spectral path. Example: at 5.6 Hz, FrequencyWert is 1
        // and 7.071/√2 = 5.0, which is then scaled by wP.
        wert=wert/(Math.sqrt(1+Math.pow(FrequencyWert,2)));
        kbfmax=((float) wert)*wP;

        analysisKBFMax.setText(String.format(Locale.getDefault(), "%.5f", kbfmax));
    }

    private void KBFmaxComplex(){

        ArrayList<Float[]> vData = signalProcessing.getVData();
        // realForwardFull expects the n real samples in the first half of a 2n array and fills all
        // 2n slots with interleaved real and imaginary parts of every bin.
        float[] Fourier = new float[vData.size() * 2];
        float[] xAxis = new float[vData.size()];

        //collect the x axis values and copy the velocities into the first half of the FFT buffer
        for (int i = 0; i < vData.size(); i++) {
            // Column 0 is used further down as time in thousandths of a second (it is divided by
            // 1000), and column 3 is the signal being weighted, rescaled from m/s to mm/s like the
            // simple estimate.
            xAxis[i] = vData.get(i)[0];
            Fourier[i] =  vData.get(i)[3] * 1000;
        }

        FloatFFT_1D fft = new FloatFFT_1D(vData.size());
        // After this call, bin i sits at Fourier[2i] and Fourier[2i+1].
        fft.realForwardFull(Fourier);

        float[] realpart = new float[vData.size()];
        float[] imaginaryPart = new float[vData.size()];

        // Splits the interleaved spectrum into separate real and imaginary arrays.
        for (int i = 0; i < vData.size(); i++) {
            realpart[i] = Fourier[2 * i];
            imaginaryPart[i] = Fourier[2 * i + 1];
        }

        float[] werteG = new float[vData.size()];
        for (int i = 0; i < vData.size(); i++) {
            // Bin i lies at i·sampleRate/n, and bin n−i at the same negative frequency. At i = 0
            // the quotient 5.6/0 is Infinity, so the weight becomes 0 and the DC component is
            // removed rather than throwing. At the corner frequency of 5.6 Hz the weight is 1/√2.
            werteG[i] = 1 / (float) (Math.sqrt(1 + Math.pow(5.6f / ((Math.min(i, vData.size() - i) * AccelerationData.getInstance().getSampleRate() / vData.size())), 2)));
        }

        float[] realpartG = new float[vData.size()];
        float[] imaginaryPartG = new float[vData.size()];

        // Scaling both parts by the same real weight changes each bin's magnitude but not its
        // phase. Because the weight for i matches the weight for n−i, the spectrum stays
        // conjugate-symmetric and the inverse comes out real apart from rounding.
        for (int i = 0; i < vData.size(); i++) {
            realpartG[i] = realpart[i] * werteG[i];
            imaginaryPartG[i] = imaginaryPart[i] * werteG[i];

        }

        // Re-interleaves the weighted parts; k advances only after the imaginary slot, so each k
        // fills one real/imaginary pair.
        int k = 0;
        for (int i = 0; i < vData.size() * 2; i++) {
            if (i % 2 == 0) {
                Fourier[i] = realpartG[k];

            } else {
                Fourier[i] = imaginaryPartG[k];
                k++;
            }
        }

        // With scaling on, the inverse divides by n, so an unweighted round trip would return the
        // original samples.
        fft.complexInverse(Fourier, true);

        int l = 0;
        float[] Totalwerte = new float[vData.size()];
        // Keeps the real parts only; the imaginary parts should be near zero and are dropped.
        for (int i = 0; i < vData.size() * 2; i = i + 2) {
            Totalwerte[l] = Fourier[i];
            l++;

        }

        //time constant of the exponential weighting in seconds
        double tau = 0.125;
        // One running value per end time; its maximum becomes kbfmax.
        ArrayList<Float> KBFmax=new ArrayList<>();



        // The loop stops at length−2 because the inner loop reads k1+1 up to i+1. Each pass
        // applies the trapezoidal rule to v² weighted by exp(−(t−s)/τ) from the first sample up to
        // t = xAxis[i+1]. The inner loop runs i+1 times, so about n²/2 steps in total.
        for (int i = 0; i < Totalwerte.length-1; i++) {
            double expN=0;

            // The intervals k1 to k1+1 run up to the end time xAxis[i+1].
            for(int k1=0;k1<i+1;k1++){


                // Exponent for the left edge of interval k1, with times converted to seconds.
                double ausdruckKBFmax = -((double) (xAxis[i+1] / 1000) - (xAxis[k1] / 1000)) / tau;
                Double expN1_firstPart = Math.exp(ausdruckKBFmax)*Math.pow(Totalwerte[k1],2);

                double ausdruckKBFmax2 = -((double) (xAxis[i+1] / 1000) - (xAxis[k1+1] / 1000)) / tau;
                Double expN1_secondPart = Math.exp(ausdruckKBFmax2)*Math.pow(Totalwerte[k1+1],2);

                double ExpN1=expN1_firstPart+expN1_secondPart;

                // Width of interval k1 in seconds, using the same division by 1000.
                double expN2_Part= (xAxis[k1+1] / 1000) - (xAxis[k1] / 1000);

                expN=expN+expN2_Part*ExpN1;


            }
            // Halving completes the trapezoid average. Example: samples 1 and 1 at 0 ms and 125 ms
            // give (0.368+1)·0.125/2 = 0.0855, then /τ = 0.684, and the square root is 0.827.
            expN=expN/2;
            float value=((float)(Math.sqrt(expN/tau)));
            KBFmax.add(value);
        }

        // With fewer than two samples the list is empty, and Collections.max throws
        // NoSuchElementException.
        kbfmax=Collections.max(KBFmax);

        analysisKBFMax.setText(String.format(Locale.getDefault(), "%.5f", kbfmax));
    }

    /**
     * Writes one CSV row per value: the number as text, then an empty second column.
     */
    public  void SaveData(float[] expN,String Type){
        ArrayList<String[]> csvData = new ArrayList<String[]>();

        for (int a=0;a<expN.length;a++) {
            csvData.add(new String[]{expN[a]+"",""});

        }

        // The folder sits under the external storage root and is created together with any missing
        // parents.
        File dir = new File(Environment.getExternalStorageDirectory(),"iDynamics Data/test");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Log.v("DIR","Directory: "+dir);

        // The fixed English locale keeps the digits ASCII, and the pattern has no colons or
        // slashes, so it can go in a file name.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
        Date date = new Date();
        // Names have one-second resolution. A second call with the same Type within that second
        // reuses the name, and FileWriter then overwrites the earlier file.
        File output = new File(dir,Type+ s.format(date) + ".csv");

        // Any failure in creating or writing the file is only logged; the caller gets no signal.
        try {
            output.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(output));
            csvWrite.writeAll(csvData);
            csvWrite.close();

        } catch (Exception ex) {
            Log.e("MainActivity", ex.getMessage(), ex);

        }
    }

    /**
     * Six rows, each tested from the highest band down, so every value lands in exactly one band,
     * and a value equal to a lower bound takes the higher band. Example: kbfmax 0.25 is medium in
     * row 0 but high in row 1, whose middle band starts at 0.3.
     */
    private void VDI_2038() {
        if (kbfmax >= 1) {
            analysisVDI[0].setText(Html.fromHtml("1.0 ≤ KBFmax ≤ 2.5 --> <font color='red'>Low comfort/discomfort</font>"));
        } else {
            if (kbfmax>= 0.2) {
                analysisVDI[0].setText(Html.fromHtml("0.2 ≤ KBFmax ≤ 1.0 --> <font color='#FFA500'>Medium comfort</font>"));
            } else {
                analysisVDI[0].setText(Html.fromHtml("KBFmax ≤ 0.2 --> <font color='green'>High comfort</font>"));
            }
        }
        if (kbfmax >= 1) {
            analysisVDI[1].setText(Html.fromHtml("1.0 ≤ KBFmax ≤ 2.5 --> <font color='red'>Low comfort/discomfort</font>"));
        } else {
            if (kbfmax >= 0.3) {
                analysisVDI[1].setText(Html.fromHtml("0.3 ≤ KBFmax ≤ 1.0 --> <font color='#FFA500'>Medium comfort</font>"));
            } else {
                analysisVDI[1].setText(Html.fromHtml("KBFmax ≤ 0.3 --> <font color='green'>High comfort</font>"));
            }
        }
        // Rows 2 and 3 grade the maximum acceleration for index 2 with the same 0.5 and 1.0 bounds
        // and differ only in label text.
        if (accelerationData.getMaximumAcceleration(2) >= 1) {
            analysisVDI[2].setText(Html.fromHtml("1.0m/s² ≤ Amax ≤ 3.0m/s² --> <font color='red'>Low comfort/discomfort</font>"));
        } else {
            if (accelerationData.getMaximumAcceleration(2) >= 0.5) {
                analysisVDI[2].setText(Html.fromHtml("0.5m/s² ≤ Amax ≤ 1.0m/s² --> <font color='#FFA500'>Medium comfort</font>"));
            } else {
                analysisVDI[2].setText(Html.fromHtml("Amax ≤ 0.5m/s² --> <font color='green'>High comfort</font>"));
            }
        }
        if (accelerationData.getMaximumAcceleration(2) >= 1) {
            analysisVDI[3].setText(Html.fromHtml("1.0m/s² ≤ Amax ≤ 2.5m/s² --> <font color='red'>Low comfort/discomfort</font>"));
        } else {
            if (accelerationData.getMaximumAcceleration(2) >= 0.5) {
                analysisVDI[3].setText(Html.fromHtml("0.5m/s² ≤ Amax ≤ 1.0m/s² --> <font color='#FFA500'>Medium comfort</font>"));
            } else {
                analysisVDI[3].setText(Html.fromHtml("Amax ≤ 0.5m/s² --> <font color='green'>High comfort</font>"));
            }
        }
        // Either of indices 0 or 1 reaching a bound is enough for that band.
        if (accelerationData.getMaximumAcceleration(0) >= 0.3|| accelerationData.getMaximumAcceleration(1) >= 0.3) {
            analysisVDI[4].setText(Html.fromHtml("0.3m/s² ≤ Amax ≤ 0.8m/s² --> <font color='red'>Low comfort/discomfort</font>"));
        } else {
            if (accelerationData.getMaximumAcceleration(0) >= 0.15|| accelerationData.getMaximumAcceleration(1) >= 0.15) {
                analysisVDI[4].setText(Html.fromHtml("0.15m/s² ≤ Amax ≤ 0.3m/s² --> <font color='#FFA500'>Medium comfort</font>"));
            } else {
                analysisVDI[4].setText(Html.fromHtml("Amax ≤ 0.15m/s² --> <font color='green'>High comfort</font>"));
            }
        }
        // Row 5 grades the same kbfmax on a much wider 4 to 15 scale.
        if (kbfmax >= 15) {
            analysisVDI[5].setText(Html.fromHtml("15 ≤ KBFmax ≤ 35 --> <font color='red'>Low comfort/discomfort</font>"));
        } else {
            if (kbfmax >= 4) {
                analysisVDI[5].setText(Html.fromHtml("4 ≤ KBFmax ≤ 15 --> <font color='#FFA500'>Medium comfort</font>"));
            } else {
                analysisVDI[5].setText(Html.fromHtml("KBFmax ≤ 4 --> <font color='green'>High comfort</font>"));
            }
        }
    }

    /**
     * Limits are written as the label's figure divided by 1000, so the maxima are compared in
     * units 1000 times larger. The comparisons are strict, so a maximum of exactly 0.01 still
     * reads "ok". Even rows test indices 0 or 1 against 10, 5 and 2.5; every odd row tests index 2
     * against 10.
     */
    private void DIN_4150_3_permanent() {
        //X- und Y-Achse
        if (signalProcessing.getMaximum(0, true) > 10.0/1000 ||signalProcessing.getMaximum(1, true) > 10.0/1000) {
            analysisDIN_permanent[0].setText(Html.fromHtml("vmax > 10mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_permanent[0].setText(Html.fromHtml("vmax ≤ 10mm/s² --> <font color='green'>ok</font>"));
        }
        if (signalProcessing.getMaximum(2, true) > 10.0/1000) {
            analysisDIN_permanent[1].setText(Html.fromHtml("vmax > 10mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_permanent[1].setText(Html.fromHtml("vmax ≤ 10mm/s² --> <font color='green'>ok</font>"));
        }

        if (signalProcessing.getMaximum(0, true) > 5.0/1000 || signalProcessing.getMaximum(1, true) > 5.0/1000) {
            analysisDIN_permanent[2].setText(Html.fromHtml("vmax > 5mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_permanent[2].setText(Html.fromHtml("vmax ≤ 5mm/s² --> <font color='green'>ok</font>"));
        }
        if (signalProcessing.getMaximum(2, true) > 10.0/1000) {
            analysisDIN_permanent[3].setText(Html.fromHtml("vmax > 10mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_permanent[3].setText(Html.fromHtml("vmax ≤ 10mm/s² --> <font color='green'>ok</font>"));
        }

        if (signalProcessing.getMaximum(0, true) > 2.5/1000 || signalProcessing.getMaximum(1, true) > 2.5/1000) {
            analysisDIN_permanent[4].setText(Html.fromHtml("vmax > 2.5mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_permanent[4].setText(Html.fromHtml("vmax ≤ 2.5mm/s² --> <font color='green'>ok</font>"));
        }
        if (signalProcessing.getMaximum(2, true) > 10.0/1000) {
            analysisDIN_permanent[5].setText(Html.fromHtml("vmax > 10mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_permanent[5].setText(Html.fromHtml("vmax ≤ 10mm/s² --> <font color='green'>ok</font>"));
        }
    }

    /**
     * Same layout as the permanent check, with horizontal limits of 40, 15 and 8 and a vertical
     * limit of 20 for each odd row.
     */
    private void DIN_4150_3_shorttime() {
        //X- und Y-Achse
        if (signalProcessing.getMaximum(0, true) > 40.0/1000 || signalProcessing.getMaximum(1, true) > 40.0/1000) {
            analysisDIN_shorttime[0].setText(Html.fromHtml("vmax > 40mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_shorttime[0].setText(Html.fromHtml("vmax ≤ 40mm/s² --> <font color='green'>ok</font>"));
        }
        if (signalProcessing.getMaximum(2, true) > 20.0/1000) {
            analysisDIN_shorttime[1].setText(Html.fromHtml("vmax > 20mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_shorttime[1].setText(Html.fromHtml("vmax ≤ 20mm/s² --> <font color='green'>ok</font>"));
        }

        if (signalProcessing.getMaximum(0, true) > 15.0/1000 || signalProcessing.getMaximum(1, true) > 15.0/1000) {
            analysisDIN_shorttime[2].setText(Html.fromHtml("vmax > 15mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_shorttime[2].setText(Html.fromHtml("vmax ≤ 15mm/s² --> <font color='green'>ok</font>"));
        }
        if (signalProcessing.getMaximum(2, true) > 20.0/1000) {
            analysisDIN_shorttime[3].setText(Html.fromHtml("vmax > 20mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_shorttime[3].setText(Html.fromHtml("vmax ≤ 20mm/s² --> <font color='green'>ok</font>"));
        }

        if (signalProcessing.getMaximum(0, true) > 8.0/1000 || signalProcessing.getMaximum(1, true) > 8.0/1000) {
            analysisDIN_shorttime[4].setText(Html.fromHtml("vmax > 8mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_shorttime[4].setText(Html.fromHtml("vmax ≤ 8mm/s² --> <font color='green'>ok</font>"));
        }
        if (signalProcessing.getMaximum(2, true) > 20.0/1000) {
            analysisDIN_shorttime[5].setText(Html.fromHtml("vmax > 20mm/s² --> <font color='red'>Not ok</font>"));
        } else {
            analysisDIN_shorttime[5].setText(Html.fromHtml("vmax ≤ 20mm/s² --> <font color='green'>ok</font>"));
        }
    }


    //Getter
    public float getKBFmax(){
        // Returns the value stored by the last evaluate and computes nothing.
        return kbfmax;
    }

    /**
     * Mirrors VDI_2038 row for row, with the same thresholds, but returns "Low comfort" for the
     * top band; thresholds changed in one place must be changed in the other too, or the saved
     * text and the screen disagree. Every branch returns, so cases never fall through.
     */
    public String VDI_2038_Save(int i) {

        switch (i) {
            case 0:
                if (kbfmax >= 1) {
                    return"Low comfort";
                } else {
                    if (kbfmax>= 0.2) {
                        return"Medium comfort";
                    } else {
                        return"High comfort";
                    }
                }
            case 1:
                if (kbfmax >= 1) {
                    return"Low comfort";
                } else {
                    if (kbfmax >= 0.3) {
                        return"Medium comfort";
                    } else {
                        return"High comfort";
                    }
                }
            case 2:
                if (accelerationData.getMaximumAcceleration(2) >= 1) {
                    return"Low comfort";
                } else {
                    if (accelerationData.getMaximumAcceleration(2) >= 0.5) {
                        return"Medium comfort";
                    } else {
                        return"High comfort";
                    }
                }
            case 3:
                if (accelerationData.getMaximumAcceleration(2) >= 1) {
                    return"Low comfort";
                } else {
                    if (accelerationData.getMaximumAcceleration(2) >= 0.5) {
                        return"Medium comfort";
                    } else {
                        return"High comfort";
                    }
                }
            case 4:
                if (accelerationData.getMaximumAcceleration(0) >= 0.3|| accelerationData.getMaximumAcceleration(1) >= 0.3) {
                    return"Low comfort";
                } else {
                    if (accelerationData.getMaximumAcceleration(0) >= 0.15|| accelerationData.getMaximumAcceleration(1) >= 0.15) {
                        return"Medium comfort";
                    } else {
                        return"High comfort";
                    }
                }
            case 5:
                if (kbfmax >= 15) {
                    return"Low comfort";
                } else {
                    if (kbfmax >= 4) {
                        return"Medium comfort";
                    } else {
                        return"High comfort";
                    }
                }
        }
        // Reached only when i is outside 0 to 5.
        return"Error";
    }

    /**
     * Plain-text twin of DIN_4150_3_permanent, with the same strict comparisons and row order; any
     * i outside 0 to 5 returns "Error".
     */
    public String DIN_4150_3_perm_save(int i) {
        switch (i) {
            case 0:
                if (signalProcessing.getMaximum(0, true) > 10.0/1000 ||signalProcessing.getMaximum(1, true) > 10.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 1:
                if (signalProcessing.getMaximum(2, true) > 10.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 2:
                if (signalProcessing.getMaximum(0, true) > 5.0/1000 || signalProcessing.getMaximum(1, true) > 5.0/1000) {
                    return"Not ok";
                } else {
                    return "ok";
                }
            case 3:
                if (signalProcessing.getMaximum(2, true) > 10.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 4:
                if (signalProcessing.getMaximum(0, true) > 2.5/1000 || signalProcessing.getMaximum(1, true) > 2.5/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 5:
                if (signalProcessing.getMaximum(2, true) > 10.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
        }

        return"Error";
    }

    /**
     * Plain-text twin of DIN_4150_3_shorttime, with the same limits and row order; any i outside 0
     * to 5 returns "Error".
     */
    public String DIN_4150_3_short_save(int i) {

        switch(i) {
            case 0:
                if (signalProcessing.getMaximum(0, true) > 40.0/1000 || signalProcessing.getMaximum(1, true) > 40.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 1:
                if (signalProcessing.getMaximum(2, true) > 20.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 2:
                if (signalProcessing.getMaximum(0, true) > 15.0/1000 || signalProcessing.getMaximum(1, true) > 15.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 3:
                if (signalProcessing.getMaximum(2, true) > 20.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 4:
                if(signalProcessing.getMaximum(0, true) > 8.0/1000 || signalProcessing.getMaximum(1, true) > 8.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
            case 5:
                if (signalProcessing.getMaximum(2, true) > 20.0/1000) {
                    return"Not ok";
                } else {
                    return"ok";
                }
        }
        return"Error";
    }
}
