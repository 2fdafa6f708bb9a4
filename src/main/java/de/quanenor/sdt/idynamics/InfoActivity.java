/*
 * Shows a vertical list of the entries returned by SensorService.getSensorInfoList(). The list
 * goes to a SensorInfoAdapter that binds each entry's name and value into a two-line row, and the
 * adapter's DividerItemDecoration draws a line under every row.
 */
package de.quanenor.sdt.idynamics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        SensorService sensorService = new SensorService();
        List<SensorService.SensorInfoData> sensorInfoDataList= sensorService.getSensorInfoList();

        RecyclerView recyclerView = findViewById(R.id.list_view_info);
        RecyclerView.Adapter adapter = new SensorInfoAdapter(sensorInfoDataList,this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SensorInfoAdapter.DividerItemDecoration(this));
    }
}
