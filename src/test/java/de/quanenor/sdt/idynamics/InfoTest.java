/*
 * Opens the sensor info screen from the menu and checks its list against the accelerometer the
 * base class installs. The menu click only queues an intent, so the test builds InfoActivity from
 * that intent and binds rows by hand. The eight rows are the ones SensorService.getSensorInfoList
 * builds.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InfoTest extends MainActivityTestBase {

    @Test
    public void sensorInfoListsTheAccelerometer() {
        shadowOf(activity).clickMenuItem(R.id.action_infos);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        idle();
        RecyclerView.Adapter adapter = ((RecyclerView) info.findViewById(R.id.list_view_info)).getAdapter();
        assertEquals(8, adapter.getItemCount());
        // The view holder is made on a bare FrameLayout because the row is only bound and read,
        // never shown.
        SensorInfoAdapter.ViewHolder row = (SensorInfoAdapter.ViewHolder) adapter.createViewHolder(new FrameLayout(info), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Name", row.name.getText().toString());
        assertEquals("Test accelerometer", row.value.getText().toString());
        // Row 6 is the minimum delay; its 5000 µs is the value set in the base class's setup.
        adapter.bindViewHolder(row, 6);
        assertEquals("Minimum delay", row.name.getText().toString());
        assertEquals("5000 \u00B5s", row.value.getText().toString());
    }
}
