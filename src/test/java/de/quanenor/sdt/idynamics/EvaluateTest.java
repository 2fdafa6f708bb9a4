/*
 * Runs Evaluate end to end on synthetic recordings and checks what it fills in. It then checks
 * each way an evaluation is refused with a toast, leaving the data or charts as they were. Samples
 * reach the real SensorService through the base class, so time stamps, chart lengths and the
 * evaluated window all come from the app's own processing.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EvaluateTest extends MainActivityTestBase {

    @Test
    public void evaluateFillsVelocityDisplacementAnalysisAndTable() throws Exception {
        // 12.5 s of z = 0.5 cos(2π 5 Hz t) at 200 Hz: its velocity starts at rest, and the 12 s that
        // are evaluated hold whole periods
        click(R.id.button_fab);
        // 2500 samples 5 ms apart. x and y are scaled copies of z, so z is the strongest axis.
        for (int i = 0; i < 2500; i++) {
            float z = (float) (0.5 * Math.cos(2 * Math.PI * 5 * i / 200.0));
            sample(5, 0.01f * z, 0.02f * z, z);
        }
        assertEquals(2500, MainActivity.PlaceholderFragment.aChart.getXValCount());
        // The live FFT readout is checked while still recording, because real-time mode defaults
        // to on in SensorService.
        assertEquals("z: 4.9804688 Hz", text(R.id.text_fft_z));
        click(R.id.button_fab);
        evaluate();

        // Evaluation keeps 2400 of the 2500 samples, which are the 12 s named above. The table row
        // count below matches.
        assertEquals(2400, MainActivity.PlaceholderFragment.vChart.getLineData().getDataSetByIndex(2).getEntryCount());
        assertEquals(2400, MainActivity.PlaceholderFragment.dChart.getLineData().getDataSetByIndex(2).getEntryCount());
        assertEquals(5, value(R.id.frequency_z), 0.1);
        assertEquals(0.5, value(R.id.acceleration_z), 0.05);
        // Integrating a cosine of amplitude a gives velocity a/ω and displacement a/ω². With ω =
        // 2π·5 ≈ 31.4 this is 0.5/31.4 ≈ 0.0159 m/s and 0.5/987 ≈ 0.00051 m.
        assertEquals(0.5 / (2 * Math.PI * 5), value(R.id.velocity_z), 0.001);
        // The baseline correction over a finite window leaves some drift in the displacement.
        assertEquals(0.5 / Math.pow(2 * Math.PI * 5, 2), value(R.id.displacement_z), 0.0004);
        // The RMS of a sine with amplitude 0.5 is 0.5/√2 ≈ 0.354.
        assertEquals(0.5 / Math.sqrt(2), value(R.id.rms_z), 0.01);
        assertTrue(text(R.id.rms_z1), text(R.id.rms_z1).endsWith("ok") && !text(R.id.rms_z1).contains("not ok"));
        assertEquals(6.0, Double.parseDouble(text(R.id.kbfmax)), 0.3);
        assertTrue(text(R.id.vdi_1), text(R.id.vdi_1).endsWith("Low comfort/discomfort"));
        assertTrue(text(R.id.vdi_6), text(R.id.vdi_6).endsWith("Medium comfort"));
        assertTrue(text(R.id.din_2_permanent), text(R.id.din_2_permanent).endsWith("Not ok"));
        assertTrue(text(R.id.din_2_shorttime), text(R.id.din_2_shorttime).endsWith("ok"));
        assertTrue(text(R.id.din_2_shorttime), !text(R.id.din_2_shorttime).contains("Not"));

        RecyclerView.Adapter table = ((RecyclerView) activity.findViewById(R.id.list_view_table)).getAdapter();
        assertEquals(2400, table.getItemCount());
        assertNotNull(AccelerationData.getInstance().getFilteredData());

        // The running RMS of the weighted velocity, in mm/s like the simple estimate. For a steady
        // vibration of RMS v, its maximum is v·sqrt(1 + 1/sqrt(1 + (2ωτ)²)), τ = 0.125 s.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("checkbox_kbfmax_simple", false).commit();
        evaluate();
        double omega = 2 * Math.PI * 5;
        // Worked value: 500/ω ≈ 15.9 mm/s is the velocity amplitude. Dividing by √(1+(5.6/5)²) ≈
        // 1.50 applies the weighting, and dividing by √2 turns the amplitude into an RMS of ≈ 7.50
        // mm/s.
        double weighted = 500 / omega / Math.sqrt(1 + Math.pow(5.6 / 5, 2)) / Math.sqrt(2);
        // Here 2ωτ ≈ 7.85, so the factor √(1 + 1/√(1+7.85²)) ≈ 1.061 and the expected readout is ≈
        // 7.96.
        assertEquals(weighted * Math.sqrt(1 + 1 / Math.sqrt(1 + Math.pow(2 * omega * 0.125, 2))),
                Double.parseDouble(text(R.id.kbfmax)), 0.1);
    }

    @Test
    public void evaluateIsRefusedWithoutDataWhileRecordingWithNothingLeftAfterTheCutOrZeroFrequency() throws Exception {
        // With no recording at all, Evaluate only shows the no-data toast.
        click(R.id.button_evaluate);
        assertEquals(activity.getString(R.string.noDataAvailable), ShadowToast.getTextOfLatestToast());

        click(R.id.button_fab);
        sample(0, 0, 0, 1);
        // While the listener is registered, Evaluate is refused even though samples exist.
        click(R.id.button_evaluate);
        assertEquals(activity.getString(R.string.evaluation_sensorIsRunning), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 400; i++) {
            sample(5, 0, 0, (float) Math.sin(i / 10.0));
        }
        click(R.id.button_fab);

        // The 401 samples span 0 to 2000 ms, so cutting 5000 ms would leave nothing. The
        // evaluation is refused and the raw data keeps all 401 samples.
        click(R.id.useCutter);
        ((EditText) activity.findViewById(R.id.cut1)).setText("5000");
        click(R.id.button_evaluate);
        assertEquals(activity.getString(R.string.invalidValue), ShadowToast.getTextOfLatestToast());
        assertEquals(401, AccelerationData.getInstance().getRawData().size());
        // Switches the cutter off again, so the later cases test only the filter boxes.
        click(R.id.useCutter);

        ((EditText) activity.findViewById(R.id.freq1)).setText("0");
        click(R.id.button_evaluate);
        assertEquals(activity.getString(R.string.invalidValue), ShadowToast.getTextOfLatestToast());
        // A zero cut-off frequency is refused before anything is computed, so the velocity chart
        // never gets data.
        assertEquals(null, MainActivity.PlaceholderFragment.vChart.getData());

        // A band pass needs both boxes; a high pass leaves the low-pass box unused.
        ((EditText) activity.findViewById(R.id.freq1)).setText("0.5");
        ((EditText) activity.findViewById(R.id.freq2)).setText("");
        click(R.id.bandPass);
        // Clears the earlier identical toast, so the assertion below can only pass if this click
        // shows it again.
        ShadowToast.reset();
        click(R.id.button_evaluate);
        assertEquals(activity.getString(R.string.invalidValue), ShadowToast.getTextOfLatestToast());
        // The high pass reads only the first box, 0.5 Hz, so the empty second box no longer
        // matters.
        click(R.id.highPass);
        evaluate();
        assertNotNull(MainActivity.PlaceholderFragment.vChart.getData());
    }
}
