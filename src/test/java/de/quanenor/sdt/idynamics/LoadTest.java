/*
 * Covers reading recordings back through LoadActivity: a file saved by the app, a hand-written
 * file that breaks partway, and one with text lines and decimal commas. Each load runs off the
 * main thread, so the tests poll with waitFor. A successful load finishes LoadActivity and stores
 * the sample rate and FFT resolution in the preferences, and MainActivity shows the data once it
 * resumes.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class LoadTest extends MainActivityTestBase {

    @Test
    public void savedFileIsListedReadBackAndSetsRateAndResolution() throws Exception {
        // 100 samples 10 ms apart: a file recorded at 100 Hz
        click(R.id.button_fab);
        for (int i = 0; i < 100; i++) {
            // The first sample sets time 0 and each later one adds 10 ms, so the last time is 990
            // ms.
            sample(i == 0 ? 0 : 10, 0.5f, -0.25f, i / 100f);
        }
        click(R.id.button_fab);
        assertEquals(activity.getString(R.string.save_successful), save("hundred"));
        // A third press clears the recording, so any data seen later can only have come from the
        // file.
        click(R.id.button_fab);
        assertEquals(null, AccelerationData.getInstance().getRawData());

        // With no data the save button opens the load screen. After loading, its label reads Save
        // again, as checked at the end.
        click(R.id.button_save);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // MainActivity is paused and stopped as if the load screen covered it, then restarted
        // below to pick up what was loaded.
        controller.pause().stop();
        ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class, intent).setup();
        ListView list = load.get().findViewById(R.id.list_view_load);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("hundred unfiltered.csv"));
        list.performItemClick(null, 0, 0);
        waitFor(() -> load.get().isFinishing());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // 100 samples 10 ms apart give 100 Hz. The resolution is stored as a string.
        assertEquals(100, preferences.getInt("seekBar_sampleRate", 0));
        assertEquals("1024", preferences.getString("list_resolution", null));

        controller.restart().resume();
        idle();
        ArrayList<Float[]> raw = AccelerationData.getInstance().getRawData();
        assertEquals(100, raw.size());
        // Each raw row is time in ms followed by x, y and z.
        assertEquals(990f, raw.get(99)[0], 0);
        assertEquals(0.99f, raw.get(99)[3], 0);
        assertEquals(100, MainActivity.PlaceholderFragment.aChart.getXValCount());
        assertEquals(100, MainActivity.PlaceholderFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("x: 0.500 m/s\u00B2", ((TextView) activity.findViewById(R.id.text_acceleration_x)).getText().toString());
        assertEquals("Save", ((TextView) activity.findViewById(R.id.button_save)).getText().toString());
    }

    @Test
    public void textLinesAreSkippedAndDecimalCommasRead() throws Exception {
        dataFolder().mkdirs();
        // Ten rows, then one that is cut short: the load fails after parsing rows.
        StringBuilder broken = new StringBuilder();
        // Rows such as "1;0;1;2;3": step, time 20 ms apart, then x, y and z.
        for (int i = 0; i < 10; i++) {
            broken.append(i + 1).append(';').append(i * 20).append(";1;2;3\n");
        }
        File brokenFile = new File(dataFolder(), "broken.csv");
        // The last row has only two fields, so the load fails after ten good rows and reports it
        // with a toast.
        Files.write(brokenFile.toPath(), broken.append("11;200\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(activity).clickMenuItem(R.id.action_load);
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView files = load.findViewById(R.id.list_view_load);
        files.performItemClick(null, 0, 0);
        // A failed load leaves LoadActivity open, so the closing progress dialog marks the end.
        waitFor(() -> !LoadActivity.progress.isShowing());
        assertEquals(activity.getString(R.string.load_unsuccessful), ShadowToast.getTextOfLatestToast());
        // Deleting the broken file leaves floor.csv as the only file, again at list position 0.
        brokenFile.delete();

        // A "sep=" line, a free-text line and a quoted header come before the data, and all three
        // must be skipped.
        StringBuilder file = new StringBuilder("sep=;\nMeasured on the second floor\n\"Steps\";\"Time [ms]\";\"X\";\"Y\";\"Z\"\n");
        for (int i = 0; i < 50; i++) {
            // Values are quoted and use a decimal comma, so "0,125000" must read as 0.125.
            file.append('"').append(i + 1).append("\";\"").append(i * 20).append("\";\"0,125000\";\"-1,5\";\"9,75\"\n");
        }
        Files.write(new File(dataFolder(), "floor.csv").toPath(), file.toString().getBytes(StandardCharsets.ISO_8859_1));

        files.performItemClick(null, 0, 0);
        waitFor(load::isFinishing);

        ArrayList<Float[]> raw = AccelerationData.getInstance().getRawData();
        assertEquals(50, raw.size());
        assertEquals(980f, raw.get(49)[0], 0);
        assertEquals(0.125f, raw.get(49)[1], 0);
        assertEquals(-1.5f, raw.get(49)[2], 0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // 50 samples 20 ms apart give 50 Hz. The resolution stored is "512".
        assertEquals(50, preferences.getInt("seekBar_sampleRate", 0));
        assertEquals("512", preferences.getString("list_resolution", null));
    }
}
