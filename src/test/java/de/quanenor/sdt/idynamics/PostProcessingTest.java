/*
 * Records a 2 Hz plus 40 Hz signal and checks how each post-processing option changes the
 * evaluated z amplitude. Settings accumulate: each case keeps everything set before it.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class PostProcessingTest extends MainActivityTestBase {

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void filterSmoothingAndCutShapeTheEvaluatedData() throws Exception {
        // 2.5 s of z = sin(2π 2 Hz t) + 0.5 sin(2π 40 Hz t) at 200 Hz
        click(R.id.button_fab);
        for (int i = 0; i < 500; i++) {
            double t = i / 200.0;
            sample(5, 0, 0, (float) (Math.sin(2 * Math.PI * 2 * t) + 0.5 * Math.sin(2 * Math.PI * 40 * t)));
        }
        click(R.id.button_fab);

        evaluate();
        // Both parts together peak near 1 + 0.5 = 1.5.
        assertEquals("high pass 0.5 Hz keeps both", 1.5, value(R.id.acceleration_z), 0.15);

        click(R.id.lowPass);
        setText(R.id.freq2, "10");
        evaluate();
        assertEquals("low pass 10 Hz takes out 40 Hz", 1.0, value(R.id.acceleration_z), 0.2);

        click(R.id.bandPass);
        setText(R.id.freq1, "50");
        setText(R.id.freq2, "20");
        evaluate();
        // The boxes are filled with the higher frequency first, and the band pass still keeps only
        // the 40 Hz part.
        assertEquals("band pass 20 to 50 Hz takes out 2 Hz", 0.5, value(R.id.acceleration_z), 0.1);

        click(R.id.useFilter);
        click(R.id.rb1x);
        evaluate();
        // At 200 Hz one 40 Hz period is exactly five samples, so their mean cancels it.
        assertEquals("five-sample average takes out 40 Hz", 1.0, value(R.id.acceleration_z), 0.15);

        // 1000 ms cut from the start at the default 200 Hz, none from the end
        click(R.id.useCutter);
        setText(R.id.cut1, "1000");
        evaluate();
        // 1000 ms at 200 Hz is 200 samples, and 500 − 200 = 300 raw samples remain.
        assertEquals(300, AccelerationData.getInstance().getRawData().size());
        assertEquals(200, MainActivity.PlaceholderFragment.vChart.getXValCount());
    }
}
