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

import java.util.ArrayList;

public class LoadTest extends MainActivityTestBase {

    @Test
    public void savedFileIsListedReadBackAndSetsRateAndResolution() throws Exception {
        // 100 samples 10 ms apart: a file recorded at 100 Hz
        click(R.id.button_fab);
        for (int i = 0; i < 100; i++) {
            sample(i == 0 ? 0 : 10, 0.5f, -0.25f, i / 100f);
        }
        click(R.id.button_fab);
        assertEquals(activity.getString(R.string.save_successful), SaveTest.save(this, "hundred"));
        click(R.id.button_fab);
        assertEquals(null, AccelerationData.getInstance().getRawData());

        click(R.id.button_save);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();
        ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class, intent).setup();
        ListView list = load.get().findViewById(R.id.list_view_load);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("hundred unfiltered.csv"));
        list.performItemClick(null, 0, 0);
        waitFor(() -> load.get().isFinishing());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(100, preferences.getInt("seekBar_sampleRate", 0));
        assertEquals("1024", preferences.getString("list_resolution", null));

        controller.restart().resume();
        idle();
        ArrayList<Float[]> raw = AccelerationData.getInstance().getRawData();
        assertEquals(100, raw.size());
        assertEquals(990f, raw.get(99)[0], 0);
        assertEquals(0.99f, raw.get(99)[3], 0);
        assertEquals(100, MainActivity.PlaceholderFragment.aChart.getXValCount());
        assertEquals(100, MainActivity.PlaceholderFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("x: 0.500 m/s\u00B2", ((TextView) activity.findViewById(R.id.text_acceleration_x)).getText().toString());
        assertEquals("Save", ((TextView) activity.findViewById(R.id.button_save)).getText().toString());
    }
}
