package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;

public class DampingTest extends MainActivityTestBase {

    @Test
    public void twoTapsOnTheAccelerationChartShowTheDampingOfTheStrongestAxis() {
        recordDecay(2, 0.02, 5);
        LineChart chart = MainActivity.PlaceholderFragment.aChart;
        int count = chart.getXValCount();
        assertEquals(1000, count);
        assertTrue(chart.getWidth() > 0);

        tap(chart, 10.5f * chart.getWidth() / count);
        tap(chart, 900.5f * chart.getWidth() / count);

        String damping = ((TextView) activity.findViewById(R.id.text_damping)).getText().toString();
        assertTrue(damping, damping.matches("Dz: \\d+\\.\\d\\d%"));
        assertEquals(2.0, Double.parseDouble(damping.substring(4, damping.length() - 1)), 0.1);

        // With z hidden, y is the strongest visible axis.
        click(R.id.action_visible_z);
        tap(chart, 10.5f * chart.getWidth() / count);
        tap(chart, 900.5f * chart.getWidth() / count);
        damping = ((TextView) activity.findViewById(R.id.text_damping)).getText().toString();
        assertTrue(damping, damping.startsWith("Dy: "));
        assertEquals(2.0, Double.parseDouble(damping.substring(4, damping.length() - 1)), 0.1);

        // Samples 60 to 90 lie in the first negative half-wave: no peak, so no readout.
        tap(chart, 60.5f * chart.getWidth() / count);
        tap(chart, 90.5f * chart.getWidth() / count);
        assertEquals("", ((TextView) activity.findViewById(R.id.text_damping)).getText().toString());

        // A decaying cosine: the range starts at sample 0, which is its highest value.
        click(R.id.button_fab);
        click(R.id.button_fab);
        for (int i = 0; i < 1000; i++) {
            double t = i / 200.0;
            sample(5, 0, (float) (Math.exp(-0.02 * 4 * Math.PI * t) * Math.cos(4 * Math.PI * t)), 0);
        }
        click(R.id.button_fab);
        tap(chart, 0.5f * chart.getWidth() / count);
        tap(chart, 900.5f * chart.getWidth() / count);
        damping = ((TextView) activity.findViewById(R.id.text_damping)).getText().toString();
        assertTrue(damping, damping.startsWith("Dy: "));
        assertEquals(2.0, Double.parseDouble(damping.substring(4, damping.length() - 1)), 0.1);
    }
}
