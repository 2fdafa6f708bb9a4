/*
 * Checks that leaving the recording page for another tab stops an active recording but keeps what
 * was recorded. The next fab press then clears the data instead of recording more.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;

import java.time.Duration;

public class PageChangeTest extends MainActivityTestBase {

    @Test
    public void changingThePageWhileRecordingStopsTheRecording() {
        click(R.id.button_fab);
        for (int i = 0; i < 20; i++) {
            sample(5, 0, 0, i);
        }
        // The activity's sensorService is the registered listener while recording.
        assertTrue(shadowOf(sensorManager).hasListener(activity.sensorService));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        // Runs the tab selection's posted and timed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames by itself; the pager scrolls to the tab in a drawn one.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

        assertFalse(shadowOf(sensorManager).hasListener(activity.sensorService));
        // All 20 samples survive the stop, both in the data and in the table.
        assertEquals(20, AccelerationData.getInstance().getRawData().size());
        assertEquals(20, MainActivity.PlaceholderFragment.recyclerView.getAdapter().getItemCount());
        // With recording stopped and data kept, this press clears the data rather than starting a
        // new recording.
        click(R.id.button_fab);
        assertEquals(null, AccelerationData.getInstance().getRawData());
    }
}
