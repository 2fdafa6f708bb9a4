/*
 * Drives the main screen under Robolectric through one recording button whose presses cycle start,
 * stop and clear. Accelerometer samples are fed through the base class helpers. The tests then
 * check the shared AccelerationData instance, the table adapter, the summary labels and the
 * spectrum texts. Every test relies on that order of presses: a stray press shifts each later step
 * of the cycle. With real-time analysis off, the dominant z frequency is read only after the
 * stopping press.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.function.IntToDoubleFunction;

public class RecordTest extends MainActivityTestBase {

    @Test
    public void playRecordsStopFreezesAndThirdPressClears() {
        click(R.id.button_fab);
        assertTrue(shadowOf(sensorManager).hasListener(activity.sensorService));
        // The first argument of sample adds up as a time step: 0, 5 and 5 give the stored times 0,
        // 5 and 10 checked below.
        sample(0, 0.1f, 0.2f, 9.8f);
        sample(5, -0.3f, 0.2f, 9.7f);
        sample(5, 0.2f, -0.4f, 9.9f);
        assertEquals("z: 9.900 m/s\u00B2", text(R.id.text_acceleration_z));

        click(R.id.button_fab);
        // Stopping releases the sensor but keeps the samples; only the third press clears them.
        assertFalse(shadowOf(sensorManager).hasListener(activity.sensorService));
        ArrayList<Float[]> raw = AccelerationData.getInstance().getRawData();
        assertEquals(3, raw.size());
        float[][] expected = {{0, 0.1f, 0.2f, 9.8f}, {5, -0.3f, 0.2f, 9.7f}, {10, 0.2f, -0.4f, 9.9f}};
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(expected[i][j], raw.get(i)[j], 0);
            }
        }
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.list_view_table)).getAdapter();
        assertEquals(3, adapter.getItemCount());
        AccelerationDataAdapter.ViewHolder row = (AccelerationDataAdapter.ViewHolder)
                adapter.createViewHolder(MainActivity.PlaceholderFragment.recyclerView, 0);
        // Position 2 is the third sample, so the row index reads "3", counted from one, and its
        // time reads "10".
        adapter.bindViewHolder(row, 2);
        assertEquals("3", row.i.getText().toString());
        assertEquals("10", row.t.getText().toString());
        assertEquals("-0.40000", row.y.getText().toString());
        // The expected labels are the largest absolute value on each axis: x samples 0.1, -0.3 and
        // 0.2 give 0.30000, and y samples 0.2, 0.2 and -0.4 give 0.40000.
        assertEquals("X\n0.30000 m/s\u00B2", text(R.id.acceleration_x));
        assertEquals("Y\n0.40000 m/s\u00B2", text(R.id.acceleration_y));
        assertEquals("Z\n9.90000 m/s\u00B2", text(R.id.acceleration_z));

        click(R.id.button_fab);
        assertNull(AccelerationData.getInstance().getRawData());
        assertNull(MainActivity.PlaceholderFragment.aChart.getData());
        assertEquals("X", text(R.id.acceleration_x));
        // With no data left, the save button reads "Load" again.
        assertEquals("Load", text(R.id.button_save));
    }

    @Test
    public void leavingTheScreenWhileRecordingStopsTheSensorAndPlayStartsItAgain() {
        click(R.id.button_fab);
        sample(0, 0, 0, 9.8f);
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        // Pausing and stopping the activity must release the sensor and drop the keep-screen-on
        // flag that the running recording had set.
        controller.pause().stop();
        assertFalse(shadowOf(sensorManager).hasListener(activity.sensorService));
        assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        controller.restart().resume();
        idle();
        // After coming back, one press starts a new recording, so leaving the screen did not move
        // the cycle on to clear.
        click(R.id.button_fab);
        assertTrue(shadowOf(sensorManager).hasListener(activity.sensorService));
    }

    /** Records z(i) at 200 Hz without real time, stops, and returns the dominant z frequency. */
    private double spectrumPeak(int samples, IntToDoubleFunction z) {
        click(R.id.button_fab);
        // Steps of 5 ms mean 200 samples per second, the rate the frequencies below assume.
        for (int i = 0; i < samples; i++) {
            sample(5, 0, 0, (float) z.applyAsDouble(i));
        }
        click(R.id.button_fab);
        double peak = value(R.id.frequency_z);
        // The third press clears, so the next call starts from an empty recording.
        click(R.id.button_fab);
        return peak;
    }

    @Test
    public void withoutRealTimeTheSpectrumIsComputedOnStop() {
        // commit writes at once, so real time is already off before the first press.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("checkbox_realTime", false).commit();
        click(R.id.button_fab);
        for (int i = 0; i < 400; i++) {
            sample(5, 0, 0, (float) Math.sin(2 * Math.PI * 5 * i / 200.0));
        }
        // While recording without real time, the z frequency text stays empty.
        assertEquals("", text(R.id.text_fft_z));
        click(R.id.button_fab);
        assertEquals("z: 4.9804688 Hz", text(R.id.text_fft_z));
        assertEquals("Z\n4.9804688 Hz", text(R.id.frequency_z));
        click(R.id.button_fab);

        // The strong 50 Hz part outweighs a weak 1 Hz part at every bin.
        assertEquals(50, spectrumPeak(2048, i -> Math.sin(2 * Math.PI * 50 * i / 200.0)
                + 0.3 * Math.sin(2 * Math.PI * i / 200.0)), 0.1);
        // 20 s: the stronger 20 Hz half comes after the 10 s of the fixed sample size.
        assertEquals(20, spectrumPeak(4000, i -> (i < 2000 ? 1 : 2)
                * Math.sin(2 * Math.PI * (i < 2000 ? 5 : 20) * i / 200.0)), 0.1);
    }
}
