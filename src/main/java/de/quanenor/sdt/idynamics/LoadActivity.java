/*
 * Lets the user pick a file from the iDynamics Data folder on external storage and loads it as
 * acceleration data. The storage permission is confirmed first, either directly or through the
 * request callback, and then listFiles shows the folder's paths. A tap lists the folder again and
 * passes the chosen path to read, which parses the file on a worker thread behind a blocking
 * spinner. The parsed rows go to the shared AccelerationData instance, and the sample rate and
 * spectral resolution preferences are derived from the file's time stamps. On success the activity
 * returns RESULT_OK to its caller and finishes.
 */
package de.quanenor.sdt.idynamics;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LoadActivity extends AppCompatActivity {

    /**
     * Path handed from read to its worker thread.
     */
    private String fileread;
    /**
     * Rows of four floats, taken from fields 1 to 4 of each numeric line; replaced on each read
     * and passed to AccelerationData on success.
     */
    ArrayList<Float[]> data=new ArrayList<>();

    /**
     * Static access to the last created instance, used by read and its worker thread to build
     * toasts and open the default preferences.
     */
    public static Context getContext() {
        return mContext;
    }

    private static Context mContext;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST = 1;
    /**
     * Static so the worker thread can dismiss it; each call to read replaces it.
     */
    public static ProgressDialog progress;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before read runs, since getContext returns this field.
        mContext = this;
        // Either lists the files now or leaves that to onRequestPermissionsResult.
        checkPermission();
    }

    private void listFiles(){

        File files=new File(Environment.getExternalStorageDirectory(), "iDynamics Data");
        Log.i("files",files.getAbsolutePath());
        // Creating the folder first lets a first run show an empty list.
        if (!files.exists()){
            files.mkdirs();
        }
        File[] filearray = files.listFiles();
        String[] stringarray = new String[filearray.length];
        for (int i=0;i<filearray.length;i++) {
            stringarray[i] = filearray[i].getPath();
        }

        setContentView(R.layout.activity_load);

        ListView listView = findViewById(R.id.list_view_load);

        final ArrayAdapter listAdapter =new ArrayAdapter(this, R.layout.list_textview, R.id.textview_list, stringarray);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // ArrayAdapter reports each row's id as its position, so the cast gives
                        // the index into the listing.
                        readFileAt((int) id);

                    }
                });
    }

    /**
     * Lists the folder again rather than keeping the shown array, so the index matches the tapped
     * row only while the folder contents and the order from listFiles stay the same between the
     * two listings.
     */
    private void readFileAt(int position){
        File files=new File(Environment.getExternalStorageDirectory(), "iDynamics Data");
        File[] filearray = files.listFiles();
        String[] pathsarray = new String[filearray.length];
        for (int i=0;i<filearray.length;i++) {
            pathsarray[i] = filearray[i].getAbsolutePath();
        }
        this.read(pathsarray[position]);
    }




    /**
     * Parses the semicolon-separated file at path off the UI thread, then updates the preferences
     * and AccelerationData. An exception from opening, parsing or the rate step ends in the
     * unsuccessful toast, and the spinner is dismissed after either outcome.
     */
    private void read(String path){

        fileread=path;
        // Rows of an earlier, failed attempt are not carried over.
        data=new ArrayList<>();
        Toast toastload = Toast.makeText(LoadActivity.getContext(), R.string.load_successful, Toast.LENGTH_SHORT);
        Toast toastNoLoading = Toast.makeText(LoadActivity.getContext(), R.string.load_unsuccessful, Toast.LENGTH_SHORT);


        MainActivity.PlaceholderFragment.Clear();

        progress = new ProgressDialog(this);
        progress.setTitle(getResources().getString(R.string.alert_title));
        progress.setMessage(getResources().getString(R.string.alert_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Made non-cancelable, so the user waits until the worker dismisses it.
        progress.show();
        progress.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Float >time=new ArrayList<>();
                    ArrayList<Float >deltatime=new ArrayList<>();
                    AccelerationData accelerationData = AccelerationData.getInstance();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileread),"ISO_8859_1"));
                    String line = reader.readLine();
                    while (line != null) {
                        // Decimal commas become points and quotes become spaces, so a quoted field
                        // such as 1,5 reads as 1.5.
                        line=line.replace(',','.').replace('"',' ').trim();
                        String[] rowData = line.split(";");
                        // Lines whose first field is not a number, such as headers, are skipped. A
                        // kept line needs at least five fields because fields 1 to 4 are read; a
                        // shorter line throws an index error that ends the load through the outer
                        // catch.
                        if (isFloat(rowData[0])){
                            Float [] inputData = new Float[4];
                            for( int i=0; i<=3; i++ ) {
                                inputData[i] = Float.valueOf(rowData[i + 1]);
                                time.add(inputData[0]);
                            }
                            data.add(inputData);
                        }
                        line = reader.readLine();
                    }
                    // every row adds its time stamp four times, so every fourth step is the delta between two rows
                    for (int i=1;i<time.size();i++){
                        if (i%4==0){
                        deltatime.add(time.get(i)-time.get(i-1));}
                    }
                    //bestimme frequency
                    float summe=0;
                    for (int i=1;i<=deltatime.size();i++){
                        summe=summe+deltatime.get(i-1);
                    }
                    int deltaCount=deltatime.size();

                    // With fewer than two data rows there are no deltas, and summe/deltaCount is
                    // 0f/0, which is NaN; the rate then rounds to 0 and is snapped to 50 below.
                    double meandelta=summe/deltaCount;
                    try {
                        // A mean step of 5 gives round(0.2 * 1000) = 200; a step of 3.2 gives 313,
                        // which the ladder below snaps to 300.
                        int frequency=(int) Math.round(1 / meandelta * 1000);
                        //set SampleRate
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoadActivity.getContext()).edit();
                        // Snaps the measured rate to a supported rate, with bands 50 wide centred
                        // on each step from 250 up and wider bands below; for example 313 falls in
                        // 275 to 325 and becomes 300.
                        if (frequency<75){frequency=50;}
                        else if (75<=frequency && frequency<150){frequency=100;}
                        else if (150<=frequency && frequency<225){frequency=200;}
                        else if (225<=frequency && frequency<275){frequency=250;}
                        else if (275<=frequency && frequency<325){frequency=300;}
                        else if (325<=frequency && frequency<375){frequency=350;}
                        else if (375<=frequency && frequency<425){frequency=400;}
                        else if (425<=frequency && frequency<475){frequency=450;}
                        else if (475<=frequency){frequency=500;}
                    // The sensor's fastest rate is 1000000 divided by its minimum delay in
                    // microseconds. A minimum delay of 0 throws ArithmeticException here, which
                    // the inner catch reports as an unsuccessful load.
                    if (frequency<=1000000 / SensorService.accelerometer.getMinDelay()) {
                            editor.putInt("seekBar_sampleRate", frequency);
                        } else {
                        boolean accepted = false;
                        // Steps down through the supported rates from highest to lowest until one
                        // fits within the sensor limit.
                        int[] rate = new int[]{500, 450, 400, 350, 300, 250, 200, 100, 50};
                        int j=0;

                        // Example with a limit of 200: the snapped 250 fails, then 500, 450, 400,
                        // 350, 300 and 250 are tried and fail, until 200 passes and is stored. On
                        // its ninth step the loop assigns 50 and exits before checking or storing
                        // it, so the stored rate stays as it was.
                        while (!accepted&& j<9){
                        if (frequency<=1000000 / SensorService.accelerometer.getMinDelay()){
                        editor.putInt("seekBar_sampleRate", frequency);
                        accepted=true;
                        }
                        else{
                        frequency=rate[j];
                        j=j+1;}

                            }
                        }
                        //set spectral resolution
                    if (frequency == 50) {
                            // The resolution is the rate times 10.24, so every rate keeps the same
                            // spectral step of rate/resolution = 0.09765625, for example 200 Hz
                            // with 2048 points.
                            editor.putString("list_resolution", "512");
                        } else if (frequency == 100) {
                            editor.putString("list_resolution", "1024");
                        } else if (frequency == 200) {
                            editor.putString("list_resolution", "2048");
                        } else if (frequency == 250) {
                            editor.putString("list_resolution", "2560");
                        } else if (frequency == 300) {
                            editor.putString("list_resolution", "3072");
                        } else if (frequency == 350) {
                            editor.putString("list_resolution", "3584");
                        } else if (frequency == 400) {
                            editor.putString("list_resolution", "4096");
                        } else if (frequency == 450) {
                            editor.putString("list_resolution", "4608");
                        }else if (frequency == 500) {
                            editor.putString("list_resolution", "5120");
                        }
                        // commit writes synchronously, so the values are stored before the caller
                        // resumes.
                        editor.commit();
                    accelerationData.setRawData(data);

                        reader.close();
                        toastload.show();
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } catch (Exception e) {
                        // Only failures in the rate, preference and finishing steps land here;
                        // parsing errors reach the outer catch.
                        Log.e("LoadActivity", e.getMessage(), e);
                        toastNoLoading.show();
                    }
                } catch (Exception e) {
                    Log.e("LoadActivity", e.getMessage(), e);
                    toastNoLoading.show();
                }
                // Runs after success and after a caught failure, so the non-cancelable spinner
                // goes away in both cases.
                progress.dismiss();
            }
        }).start();
    }



    /**
     * Accepts anything Float.parseFloat accepts, including surrounding whitespace, NaN and
     * Infinity.
     */
    public boolean isFloat(String str)
    {
        try {
            Float.parseFloat(str);
            return true;
        }
        catch( Exception e ) {
            return false;
        }
    }
    /**
     * WRITE_EXTERNAL_STORAGE is checked before any listing, since listFiles reads the folder and
     * may create it.
     */
    private void checkPermission(){
        if (ContextCompat.checkSelfPermission(LoadActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoadActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST);
        } else {
            listFiles();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code ties this callback to checkPermission. A grant shows the file list,
        // while a denial or cancellation starts MainActivity instead.
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listFiles();
                } else {
                    Toast.makeText(this, R.string.rights_missing_load, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, MainActivity.class));
                }
                return;
            }
        }
    }
}
