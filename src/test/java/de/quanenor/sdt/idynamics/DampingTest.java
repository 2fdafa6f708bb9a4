package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;

public class DampingTest extends MainActivityTestBase {

    /** Taps two samples on the acceleration chart and returns the damping readout. */
    private String dampingBetween(int from, int to) {
        LineChart chart = MainActivity.PlaceholderFragment.aChart;
        // Taps the middle of the sample's slot: (10 + 0.5) × width / 1000. This relies on each
        // sample taking an equal share of the chart width.
        tap(chart, (from + 0.5f) * chart.getWidth() / chart.getXValCount());
        tap(chart, (to + 0.5f) * chart.getWidth() / chart.getXValCount());
        return text(R.id.text_damping);
    }

    @Test
    public void twoTapsOnTheAccelerationChartShowTheDampingOfTheStrongestAxis() {
        recordDecay(2, 0.02, 5);
        LineChart chart = MainActivity.PlaceholderFragment.aChart;
        // 5 s at 200 Hz is 1000 samples.
        assertEquals(1000, chart.getXValCount());
        assertTrue(chart.getWidth() > 0);

        String damping = dampingBetween(10, 900);
        assertTrue(damping, damping.matches("Dz: \\d+\\.\\d\\d%"));
        // Strips "Dz: " and "%". 2 % is the damping ratio 0.02 that recordDecay used.
        assertEquals(2.0, Double.parseDouble(damping.substring(4, damping.length() - 1)), 0.1);

        // With z hidden, y is the strongest visible axis.
        click(R.id.action_visible_z);
        damping = dampingBetween(10, 900);
        assertTrue(damping, damping.startsWith("Dy: "));
        assertEquals(2.0, Double.parseDouble(damping.substring(4, damping.length() - 1)), 0.1);

        // Samples 60 to 90 lie in the first negative half-wave: no peak, so no readout.
        assertEquals("", dampingBetween(60, 90));

        // A decaying cosine: the range starts at sample 0, which is its highest value.
        click(R.id.button_fab);
        click(R.id.button_fab);
        for (int i = 0; i < 1000; i++) {
            // 4πt is a 2 Hz cosine, decaying with the same ratio 0.02.
            double t = i / 200.0;
            sample(5, 0, (float) (Math.exp(-0.02 * 4 * Math.PI * t) * Math.cos(4 * Math.PI * t)), 0);
        }
        click(R.id.button_fab);
        damping = dampingBetween(0, 900);
        assertTrue(damping, damping.startsWith("Dy: "));
        assertEquals(2.0, Double.parseDouble(damping.substring(4, damping.length() - 1)), 0.1);
    }
}
