/*
 * Checks the state right after the main activity starts: six tabs titled in order, the toolbar,
 * the static chart and table views of the fragments, and the labels before any recording.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends MainActivityTestBase {

    @Test
    public void mainActivityShowsSixTabsWithEveryPageBound() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Acceleration", "Velocity", "Displacement", "Analysis", "Data Table", "Post-Processing"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertNotNull(activity.findViewById(R.id.toolbar));
        // The fragments' static views must already be set at start, before any other tab is
        // selected.
        assertNotNull(MainActivity.PlaceholderFragment.aChart);
        assertNotNull(MainActivity.PlaceholderFragment.vChart);
        assertNotNull(MainActivity.PlaceholderFragment.dChart);
        assertNotNull(MainActivity.PlaceholderFragment.recyclerView);
        // Before any data, each value label shows only its axis letter, and the save button reads
        // "Load" just as it does after a clear.
        assertEquals("X", ((TextView) activity.findViewById(R.id.frequency_x)).getText().toString());
        assertEquals("Y", ((TextView) activity.findViewById(R.id.acceleration_y)).getText().toString());
        assertEquals("Z", ((TextView) activity.findViewById(R.id.rms_z10)).getText().toString());
        assertEquals("0.5", ((TextView) activity.findViewById(R.id.freq1)).getText().toString());
        assertEquals("Load", ((TextView) activity.findViewById(R.id.button_save)).getText().toString());
    }
}
