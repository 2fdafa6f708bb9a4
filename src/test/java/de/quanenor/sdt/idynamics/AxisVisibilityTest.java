/*
 * Checks that the x toggle in the menu hides and restores the x axis wherever it appears: data set
 * 0 on the acceleration, FFT, velocity and displacement charts and the four x readouts. A 2 Hz
 * decay is recorded and evaluated first so that every chart holds data. Each click flips the
 * state, and one helper asserts the whole set at once.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;

public class AxisVisibilityTest extends MainActivityTestBase {

    /**
     * Data set 1 must stay visible in every case, which shows the toggle touches only data set 0.
     * Hidden readouts must be GONE rather than INVISIBLE, so they give up their space in the
     * layout.
     */
    private static void assertXVisible(boolean visible) {
        for (LineChart chart : new LineChart[]{MainActivity.PlaceholderFragment.aChart, MainActivity.PlaceholderFragment.fftChart,
                MainActivity.PlaceholderFragment.vChart, MainActivity.PlaceholderFragment.dChart}) {
            assertEquals(visible, chart.getLineData().getDataSetByIndex(0).isVisible());
            assertTrue(chart.getLineData().getDataSetByIndex(1).isVisible());
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        assertEquals(visibility, MainActivity.PlaceholderFragment.textAccelerationX.getVisibility());
        assertEquals(visibility, MainActivity.PlaceholderFragment.textFrequencyX.getVisibility());
        assertEquals(visibility, MainActivity.PlaceholderFragment.textVelocityX.getVisibility());
        assertEquals(visibility, MainActivity.PlaceholderFragment.textDisplacementX.getVisibility());
    }

    @Test
    public void xItemHidesAndShowsTheXAxisOnEveryChartAndText() throws Exception {
        recordDecay(2, 0.02, 2);
        evaluate();
        assertXVisible(true);

        // The menu item's text colour carries the state: gray while x is hidden and white while it
        // is shown, in step with the static xVisible flag.
        click(R.id.action_visible_x);
        assertXVisible(false);
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.action_visible_x)).getCurrentTextColor());
        assertFalse(MainActivity.PlaceholderFragment.xVisible);

        click(R.id.action_visible_x);
        assertXVisible(true);
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.action_visible_x)).getCurrentTextColor());
    }
}
