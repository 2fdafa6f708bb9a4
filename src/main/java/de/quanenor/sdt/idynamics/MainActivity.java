/*
 * Runs the main screen that records three-axis acceleration through a bound SensorService and
 * shows it on six tabs of charts, analysis values, a data table and post-processing settings. The
 * play button steps btnState through idle, recording and stopped, and each step calls static
 * methods of PlaceholderFragment, whose static charts, text views and settings are shared by every
 * tab and by the activity. Evaluate runs SignalProcessing.setData on BackgroundThread and
 * refreshes the views on the UI thread, while SaveData saves through AccelerationData on a plain
 * thread. onStop clears the charts, and onStart and onResume rebuild them from raw data that
 * AccelerationData still holds.
 */
package de.quanenor.sdt.idynamics;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    Intent intent;
    SharedPreferences sharedPreferences;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Stays null until the binding completes in onServiceConnected and goes back to null on
     * disconnect, so every button and menu handler that calls it depends on the service being
     * connected first.
     */
    public SensorService sensorService;
    AccelerationData accelerationData;
    FFTData fftData;

    /**
     * Sensor delay read back from the service each time a recording starts; it is handed to
     * PlaceholderFragment.Start here and again when onStart or onResume rebuild the charts.
     */
    private float delay;
    private int sampleSize;
    private float sampleRate;
    private String resolution;
    private String overlap;

    /**
     * Play-button state: 0 is idle (play icon, save button labelled for loading), 1 is recording
     * (stop icon, screen kept on) and 2 is stopped with data on screen (clear icon). Several
     * handlers check it to refuse work while a recording runs.
     */
    private int btnState;

    /**
     * Static so the static fragment helpers, dialogs and toasts can reach the activity without a
     * reference; it is replaced by each new MainActivity in onCreate.
     */
    private static Context mContext;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * continue a save after the user answers.
     */
    final int WRITE_EXTERNAL_STORAGE_REQUEST = 1;

    private ViewPager mViewPager;
    private FloatingActionButton fab;

    /**
     * Returns the most recently created MainActivity; PlaceholderFragment uses it for preferences,
     * dialogs, toasts and the progress dialog.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Mirrors whether serviceConnection currently holds a bound service.
     */
    boolean isBound = false;

    Boolean xVisible = true, yVisible = true, zVisible = true;


    @Override
    public void onBackPressed(){
        // Back press asks for confirmation; answering no does nothing and answering yes finishes
        // the activity.
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        MainActivity.this.finish();
                    }
                }).create().show();
    }

    /**
     * Changes only the stored state; the fab colour, icon and save-button label are left as they
     * are, so the next btnPlay_click acts on the given state.
     */
    public void setbtnState(int state) {
        btnState = state;
    }

    /**
     * Advances the play button through its three states in a cycle, 0 to 1 to 2 and back to 0,
     * each step changing the fab tint and icon and calling the matching PlaceholderFragment
     * method.
     */
    public void btnPlay_click(View view) {
        final Button btnSave = findViewById(R.id.button_save);
        switch (btnState) {
            case 0:
                btnSave.setText(R.string.button_save_name);
                btnState = 1;
                // Recording always starts on the Acceleration tab; the page listener in onCreate
                // stops a recording as soon as any other tab becomes current.
                mViewPager.setCurrentItem(0);

                // Keeps the display awake for the length of the recording; both stop paths and
                // onStop clear the flag again.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

                // The sample-rate preference, default 200, is pushed to the service first, and
                // only then is the resulting delay read back, so delay reflects the current
                // setting.
                sensorService.setSensorDelay(sharedPreferences.getInt("seekBar_sampleRate", 200));
                delay = sensorService.getDelay();

                // Charts and their line data are prepared with this delay before the service
                // listener is started.
                PlaceholderFragment.Start(delay);
                sensorService.startListener();
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.button_stop)));
                fab.setImageResource(R.drawable.stop);
                break;
            case 1:
                btnSave.setText(R.string.button_save_name);
                btnState = 2;

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                sensorService.stopListener();
                // Runs while aChart, which Start registered as the FFT input chart, still holds
                // the recorded line data; Stop below clears aChart and fills it again from the raw
                // data.
                PlaceholderFragment.UpdateFFT();
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.button_clear)));
                fab.setImageResource(R.drawable.clear);

                PlaceholderFragment.Stop();
                break;
            case 2:
                // Back to idle: the save button becomes the load button again and Delete removes
                // the recorded values, unlike the Clear used by onStop.
                btnSave.setText(R.string.button_load_name);
                btnState = 0;
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.button_play)));
                fab.setImageResource(R.drawable.play_arrow);

                PlaceholderFragment.Delete();

                break;
        }
    }

    /**
     * In idle the save button opens LoadActivity after stopping the sensor listener; in the other
     * states it saves, first asking for write access to external storage when it is not yet
     * granted.
     */
    public void btnSave_click(View view) {
        if (btnState == 0) {
            sensorService.stopListener();
            startActivityForResult(new Intent(this, LoadActivity.class), 1);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The save does not go on here; onRequestPermissionsResult repeats the state check
                // and calls SaveData once access is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST);
            } else {
                if (btnState == 1) {
                    Toast.makeText(this, R.string.save_sensorIsRunning, Toast.LENGTH_SHORT).show();
                } else {
                    PlaceholderFragment.SaveData();
                }
            }
        }
    }

    /**
     * Continues a save that was waiting for storage permission, with the same rule as
     * btnSave_click: nothing is saved while recording.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST:
                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial and shows the missing-rights toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (btnState == 1) {
                        Toast.makeText(this, R.string.save_sensorIsRunning, Toast.LENGTH_SHORT).show();
                    } else {
                        PlaceholderFragment.SaveData();
                    }
                } else {
                    Toast.makeText(this, R.string.rights_missing_save, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Evaluation is refused during a recording; otherwise PlaceholderFragment.Evaluate checks the
     * settings and starts the background processing.
     */
    public void btnEvaluate_click(View view) {
        if (btnState == 1) {
            Toast.makeText(this, R.string.evaluation_sensorIsRunning, Toast.LENGTH_SHORT).show();
        } else {
            PlaceholderFragment.Evaluate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so that getContext returns this activity for anything run
        // during or after creation.
        mContext=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With six pages, keeping five off-screen retains every page from either end, so all
        // fragment views and the static charts they fill stay alive for the static helpers.
        mViewPager.setOffscreenPageLimit(5);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        fab = findViewById(R.id.button_fab);

        // Stops a running recording as soon as the user moves off the Acceleration tab.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Performs the same stop sequence as the recording step of btnPlay_click: listener
                // stopped, FFT updated, then Stop. Setting btnState to 2 first makes the many
                // scroll callbacks of one swipe run it only once.
                if (btnState == 1) {
                    if (mViewPager.getCurrentItem() != 0) {
                        btnState = 2;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.button_clear)));
                        fab.setImageResource(R.drawable.clear);
                        sensorService.stopListener();
                        PlaceholderFragment.UpdateFFT();
                        PlaceholderFragment.Stop();
                    }
                }
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int position) {
            }
        });

        // Started as well as bound, so the service keeps running independently of the binding
        // until onDestroy stops it; sensorService is filled in later by serviceConnection.
        intent = new Intent(this, SensorService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * When AccelerationData still has raw data, the charts are rebuilt for the stopped state;
     * otherwise the static helpers are looked up with Init.
     */
    @Override
    protected void onStart() {
        super.onStart();

        accelerationData = AccelerationData.getInstance();
        // A non-null raw data set is taken as a finished recording to restore; onStop's Clear
        // leaves it in place, while Delete removes it.
        if (accelerationData.getRawData() != null) {
            // Start recreates the line data for the acceleration and FFT charts before the raw
            // values are loaded into them below.
            PlaceholderFragment.Start(delay);
            btnState = 2;
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.button_clear)));
            fab.setImageResource(R.drawable.clear);
            Button btnSave = findViewById(R.id.button_save);
            btnSave.setText(R.string.button_save_name);

            accelerationData.EnableDrag();
            accelerationData.setTimeValues();
            SignalProcessing sp = SignalProcessing.getInstance();
            // Puts the retained acceleration back through SignalProcessing after the time values
            // are set.
            sp.reloadAcceleration();

            // The FFT data is rebuilt, drawn and written to its text views from the restored
            // acceleration.
            FFTData fft = FFTData.getInstance();
            fft.setLineData();
            fft.updateChart();
            fft.updateTextView();

            // Reapplies the per-axis visibility flags; data set index 0, 1 and 2 are the x, y and
            // z axes on every chart.
            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(0).setVisible(PlaceholderFragment.xVisible);
            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(1).setVisible(PlaceholderFragment.yVisible);
            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(2).setVisible(PlaceholderFragment.zVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(0).setVisible(PlaceholderFragment.xVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(1).setVisible(PlaceholderFragment.yVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(2).setVisible(PlaceholderFragment.zVisible);

            // The table shows the raw values here because no evaluation has run on the restored
            // data yet.
            PlaceholderFragment.updateDataTable(true);

        } else {
            // With nothing to restore, only the singleton references and the chart wiring are set
            // up.
            PlaceholderFragment.Init();
        }
    }

    /**
     * Repeats onStart's restore step by step, except that the save button label is left unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        accelerationData = AccelerationData.getInstance();
        if (accelerationData.getRawData() != null){
            PlaceholderFragment.Start(delay);
            btnState = 2;
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.button_clear)));
            fab.setImageResource(R.drawable.clear);

            accelerationData.EnableDrag();
            accelerationData.setTimeValues();
            SignalProcessing sp = SignalProcessing.getInstance();
            sp.reloadAcceleration();

            FFTData fft = FFTData.getInstance();
            fft.setLineData();
            fft.updateChart();
            fft.updateTextView();

            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(0).setVisible(PlaceholderFragment.xVisible);
            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(1).setVisible(PlaceholderFragment.yVisible);
            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(2).setVisible(PlaceholderFragment.zVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(0).setVisible(PlaceholderFragment.xVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(1).setVisible(PlaceholderFragment.yVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(2).setVisible(PlaceholderFragment.zVisible);

            PlaceholderFragment.updateDataTable(true);
        } else {
            PlaceholderFragment.Init();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends a running recording, resets the button to idle and clears the
        // charts. Clear() uses clearAllValues, not deleteAllValues, so onStart/onResume can still
        // find raw data and restore it.
        if (btnState == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            sensorService.stopListener();
        }
        btnState = 0;
        PlaceholderFragment.Clear();
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.button_play)));
        fab.setImageResource(R.drawable.play_arrow);
    }

    /**
     * The service was both started and bound, so it can stop only after stopService and
     * unbindService have both been called.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(intent);
        unbindService(serviceConnection);
    }

    /**
     * Supplies the six tab fragments and their titles to the ViewPager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers start at 1, so page 0 becomes section 1 and onCreateView picks its
            // layout from that number.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Must match the six titles below and the six branches in onCreateView.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Acceleration";
                case 1:
                    return "Velocity";
                case 2:
                    return "Displacement";
                case 3:
                    return "Analysis";
                case 4:
                    return "Data Table";
                case 5:
                    return "Post-Processing";
            }
            // Any position outside 0 to 5 gets no title.
            return null;
        }
    }

    /**
     * Runs signal processing off the UI thread, then refreshes charts, analysis values and the
     * table back on the UI thread.
     */
    public static class BackgroundThread extends AsyncTask<Object, Void, Void> {

        /**
         * Both singletons are fetched when the task is constructed, which Evaluate does on the UI
         * thread.
         */
        SignalProcessing signalProcessing = SignalProcessing.getInstance();
        SignalEvaluation signalEvaluation = SignalEvaluation.getInstance();


        @Override
        protected Void doInBackground(Object... params) {

            // The single parameter is the sample rate that Evaluate boxed into the Object array;
            // the cast unboxes it back to int.
            signalProcessing.setData((int) params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread once doInBackground has returned, so chart and text view
            // updates happen here rather than in the worker.
            signalProcessing.updateUI();
            signalProcessing.updateAnalysisTextView();

            // The evaluation mode comes from the checkbox_kbfmax_simple preference, default true,
            // and the factor from list_kbfmax, a string preference parsed as a float with default
            // 0.8.
            signalEvaluation.evaluate(PlaceholderFragment.sharedPreferences.getBoolean("checkbox_kbfmax_simple", true), Float.parseFloat(PlaceholderFragment.sharedPreferences.getString("list_kbfmax", "0.8")));

            // The processing replaces the chart data, so the x, y and z visibility flags are
            // applied again to all four charts.
            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(0).setVisible(PlaceholderFragment.xVisible);
            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(1).setVisible(PlaceholderFragment.yVisible);
            PlaceholderFragment.aChart.getLineData().getDataSetByIndex(2).setVisible(PlaceholderFragment.zVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(0).setVisible(PlaceholderFragment.xVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(1).setVisible(PlaceholderFragment.yVisible);
            PlaceholderFragment.fftChart.getLineData().getDataSetByIndex(2).setVisible(PlaceholderFragment.zVisible);
            PlaceholderFragment.vChart.getLineData().getDataSetByIndex(0).setVisible(PlaceholderFragment.xVisible);
            PlaceholderFragment.vChart.getLineData().getDataSetByIndex(1).setVisible(PlaceholderFragment.yVisible);
            PlaceholderFragment.vChart.getLineData().getDataSetByIndex(2).setVisible(PlaceholderFragment.zVisible);
            PlaceholderFragment.dChart.getLineData().getDataSetByIndex(0).setVisible(PlaceholderFragment.xVisible);
            PlaceholderFragment.dChart.getLineData().getDataSetByIndex(1).setVisible(PlaceholderFragment.yVisible);
            PlaceholderFragment.dChart.getLineData().getDataSetByIndex(2).setVisible(PlaceholderFragment.zVisible);

            PlaceholderFragment.updateAccMenu();
            // After an evaluation the table shows the filtered values instead of the raw ones.
            PlaceholderFragment.updateDataTable(false);

            // Closes the dialog that Evaluate opened before starting this task.
            PlaceholderFragment.progress.dismiss();
        }
    }

    /**
     * Each of the six tab pages is an instance of this fragment, while the charts, text views and
     * settings live in static fields so the activity and BackgroundThread can drive them through
     * static methods.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Name typed in the save dialog, read on the save worker thread.
         */
        private static String filenamesave;
        static RadioGroup rgFilter, rgSmoothing;
        /**
         * True once Evaluate has passed its checks and started processing, so SaveData also writes
         * filtered data; Clear and Delete set it back to false.
         */
        static Boolean isFiltered;
        /**
         * Context of the data table page, used to build its adapter and layout manager.
         */
        static Context context;
        /**
         * Root view of the post-processing page; Stop and Delete look up the cut2 field through
         * it.
         */
        static View rootView;
        /**
         * Shared progress dialog, used both by Evaluate with BackgroundThread and by the save
         * worker thread.
         */
        public static ProgressDialog progress;

        // Every new fragment instance resets the shared view arrays and post-processing settings
        public PlaceholderFragment() {
            analysisFrequency = new TextView[3];
            analysisAcceleration = new TextView[3];
            analysisVelocity = new TextView[3];
            analysisDisplacement = new TextView[3];
            analysisRMS = new TextView[3];
            analysisRMS1 = new TextView[3];
            analysisRMS10 = new TextView[3];
            analysisVDI = new TextView[6];
            analysisDIN_permanent = new TextView[6];
            analysisDIN_shorttime = new TextView[6];
            xVisible = true;
            yVisible = true;
            zVisible = true;
            isActivated = true;
            isActivatedCut = false;
            isHPF = true;
            isLPF = false;
            isBPF = false;
            freq1 = "0.5";
            freq2 = "50";
            cut1 = "0";
            cut2 = "0";
            smoothing = "none";
            isFiltered = false;
        }

        //Variablendeklaration
        static LineChart aChart, fftChart, vChart, dChart;
        static TextView textAccelerationX, textAccelerationY, textAccelerationZ, textDamping, textVelocityX, textVelocityY, textVelocityZ, textDisplacementX, textDisplacementY, textDisplacementZ, textFrequencyX, textFrequencyY, textFrequencyZ;
        static TextView[] analysisFrequency; //{frequencyX, frequencyY, frequencyZ}
        static TextView[] analysisAcceleration; //{accelerationX, accelerationY, accelerationZ}
        static TextView[] analysisVelocity; //{velocityX, velocityY, velocityZ}
        static TextView[] analysisDisplacement; //{displacementX, displacementY, displacementZ}
        static TextView[] analysisRMS; //{rmsX, rmsY, rmsZ}
        static TextView[] analysisRMS1; //{rmsX1, rmsY1, rmsZ1}
        static TextView[] analysisRMS10; //{rmsX10, rmsY10, rmsZ10}
        static TextView analysisKBFMax;
        /**
         * Six entries, filled from vdi_1 to vdi_6 on the analysis page; the two DIN arrays below
         * have six entries in the same way.
         */
        static TextView[] analysisVDI;
        static TextView[] analysisDIN_permanent;
        static TextView[] analysisDIN_shorttime;
        static AccelerationData accelerationData;
        static FFTData fftData;
        static RecyclerView recyclerView;

        /**
         * Per-axis visibility shared by all charts and axis text views; UpdateVisibility toggles
         * them and every rebuild reapplies them.
         */
        static Boolean xVisible, yVisible, zVisible;

        LinearLayout llcut1, llcut2, llfreq1, llfreq2;
        EditText tbCut1, tbCut2, tbFreq1, tbFreq2;

        static SharedPreferences sharedPreferences;

        static SignalEvaluation signalEvaluation;
        static SignalProcessing signalProcessing;
        /**
         * Post-processing choices read by Evaluate and getFilterSettings. Exactly one of the three
         * filter flags is set by the radio group, and isActivated mirrors the filter checkbox.
         */
        static Boolean isActivated, isActivatedCut, isHPF, isLPF, isBPF;
        /**
         * Raw text of the input boxes: freq1 is the high-pass or lower band edge, freq2 the
         * low-pass or upper band edge; cut1 is the start cut, and cut2 is derived from the second
         * cut box as shown in its text watchers.
         */
        static String freq1, freq2, cut1, cut2;
        static String smoothing;

        /**
         * Returns one of "none", "1x", "2x" or "3x", as set by the smoothing radio group.
         */
        static public String getSmoothing(){
            return smoothing;
        }


        /**
         * Keeps the section number in the fragment arguments, where onCreateView reads it to
         * choose the page.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the page for the section number and stores its views in the static fields. The
         * acceleration, velocity, displacement and analysis branches hand their views to helpers
         * that Init assigns, so Init must have run before these pages are created.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                View aRootView = inflater.inflate(R.layout.fragment_acceleration, container, false);

                aChart = aRootView.findViewById(R.id.chart_a_data);
                fftChart = aRootView.findViewById(R.id.chart_fft_data);

                textAccelerationX = aRootView.findViewById(R.id.text_acceleration_x);
                textAccelerationY = aRootView.findViewById(R.id.text_acceleration_y);
                textAccelerationZ = aRootView.findViewById(R.id.text_acceleration_z);
                textDamping = aRootView.findViewById(R.id.text_damping);
                textFrequencyX = aRootView.findViewById(R.id.text_fft_x);
                textFrequencyY = aRootView.findViewById(R.id.text_fft_y);
                textFrequencyZ = aRootView.findViewById(R.id.text_fft_z);
                // Text views are registered with every helper that writes to them;
                // SignalProcessing gets the acceleration views as well as AccelerationData.
                accelerationData.setTextView(textAccelerationX, textAccelerationY, textAccelerationZ);
                signalProcessing.setAccTextView(textAccelerationX, textAccelerationY, textAccelerationZ);
                fftData.setTextView(textFrequencyX, textFrequencyY, textFrequencyZ);

                // Gestures on the acceleration chart are reported to a listener that writes into
                // the damping text view.
                ChartGestureListener chartGestureListener = new ChartGestureListener(aChart, textDamping);
                aChart.setOnChartGestureListener(chartGestureListener);

                return aRootView;
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                View vRootView = inflater.inflate(R.layout.fragment_velocity, container, false);

                vChart = vRootView.findViewById(R.id.chart_v_data);
                textVelocityX = vRootView.findViewById(R.id.text_velocity_x);
                textVelocityY = vRootView.findViewById(R.id.text_velocity_y);
                textVelocityZ = vRootView.findViewById(R.id.text_velocity_z);
                // The same setTextView call serves both integrated pages; the last argument is
                // true for velocity and false for displacement.
                signalProcessing.setTextView(textVelocityX, textVelocityY, textVelocityZ, true);

                return vRootView;
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {
                View dRootView = inflater.inflate(R.layout.fragment_displacement, container, false);

                dChart = dRootView.findViewById(R.id.chart_d_data);
                textDisplacementX = dRootView.findViewById(R.id.text_displacement_x);
                textDisplacementY = dRootView.findViewById(R.id.text_displacement_y);
                textDisplacementZ = dRootView.findViewById(R.id.text_displacement_z);
                signalProcessing.setTextView(textDisplacementX, textDisplacementY, textDisplacementZ, false);

                return dRootView;
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 4) {
                View analysisRootView = inflater.inflate(R.layout.fragment_analysis, container, false);

                // Fills the arrays that the constructor created, in x, y, z order.
                analysisFrequency[0] = analysisRootView.findViewById(R.id.frequency_x);
                analysisFrequency[1] = analysisRootView.findViewById(R.id.frequency_y);
                analysisFrequency[2] = analysisRootView.findViewById(R.id.frequency_z);
                analysisAcceleration[0] = analysisRootView.findViewById(R.id.acceleration_x);
                analysisAcceleration[1] = analysisRootView.findViewById(R.id.acceleration_y);
                analysisAcceleration[2] = analysisRootView.findViewById(R.id.acceleration_z);
                analysisVelocity[0] = analysisRootView.findViewById(R.id.velocity_x);
                analysisVelocity[1] = analysisRootView.findViewById(R.id.velocity_y);
                analysisVelocity[2] = analysisRootView.findViewById(R.id.velocity_z);
                analysisDisplacement[0] = analysisRootView.findViewById(R.id.displacement_x);
                analysisDisplacement[1] = analysisRootView.findViewById(R.id.displacement_y);
                analysisDisplacement[2] = analysisRootView.findViewById(R.id.displacement_z);
                analysisRMS[0] = analysisRootView.findViewById(R.id.rms_x);
                analysisRMS[1] = analysisRootView.findViewById(R.id.rms_y);
                analysisRMS[2] = analysisRootView.findViewById(R.id.rms_z);
                analysisRMS1[0] = analysisRootView.findViewById(R.id.rms_x1);
                analysisRMS1[1] = analysisRootView.findViewById(R.id.rms_y1);
                analysisRMS1[2] = analysisRootView.findViewById(R.id.rms_z1);
                analysisRMS10[0] = analysisRootView.findViewById(R.id.rms_x10);
                analysisRMS10[1] = analysisRootView.findViewById(R.id.rms_y10);
                analysisRMS10[2] = analysisRootView.findViewById(R.id.rms_z10);
                analysisKBFMax = analysisRootView.findViewById(R.id.kbfmax);
                analysisVDI[0] = analysisRootView.findViewById(R.id.vdi_1);
                analysisVDI[1] = analysisRootView.findViewById(R.id.vdi_2);
                analysisVDI[2] = analysisRootView.findViewById(R.id.vdi_3);
                analysisVDI[3] = analysisRootView.findViewById(R.id.vdi_4);
                analysisVDI[4] = analysisRootView.findViewById(R.id.vdi_5);
                analysisVDI[5] = analysisRootView.findViewById(R.id.vdi_6);
                analysisDIN_permanent[0] = analysisRootView.findViewById(R.id.din_1_permanent);
                analysisDIN_permanent[1] = analysisRootView.findViewById(R.id.din_2_permanent);
                analysisDIN_permanent[2] = analysisRootView.findViewById(R.id.din_3_permanent);
                analysisDIN_permanent[3] = analysisRootView.findViewById(R.id.din_4_permanent);
                analysisDIN_permanent[4] = analysisRootView.findViewById(R.id.din_5_permanent);
                analysisDIN_permanent[5] = analysisRootView.findViewById(R.id.din_6_permanent);
                analysisDIN_shorttime[0] = analysisRootView.findViewById(R.id.din_1_shorttime);
                analysisDIN_shorttime[1] = analysisRootView.findViewById(R.id.din_2_shorttime);
                analysisDIN_shorttime[2] = analysisRootView.findViewById(R.id.din_3_shorttime);
                analysisDIN_shorttime[3] = analysisRootView.findViewById(R.id.din_4_shorttime);
                analysisDIN_shorttime[4] = analysisRootView.findViewById(R.id.din_5_shorttime);
                analysisDIN_shorttime[5] = analysisRootView.findViewById(R.id.din_6_shorttime);

                // Registers the analysis views with all four helpers and then lets each write its
                // initial text.
                fftData.setAnalysisTextView(analysisFrequency);
                accelerationData.setAnalysisTextView(analysisAcceleration);
                signalProcessing.setAnalysisTextView(analysisAcceleration, analysisVelocity, analysisDisplacement, analysisRMS, analysisRMS1, analysisRMS10);
                signalEvaluation.setAnalysisTextView(analysisKBFMax, analysisVDI, analysisDIN_permanent, analysisDIN_shorttime);

                fftData.initTextView();
                accelerationData.initTextView();
                signalProcessing.initTextView();
                signalEvaluation.initTextView();

                return analysisRootView;
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 5) {
                View tableRootView = inflater.inflate(R.layout.fragment_table, container, false);

                recyclerView = tableRootView.findViewById(R.id.list_view_table);
                // This context is kept for the table adapters that Stop and updateDataTable create
                // later.
                context = tableRootView.getContext();

                return tableRootView;
            } else {
                // Section 6, and any other number, gets the post-processing page with filter,
                // smoothing and cutter controls.
                View posRootView = inflater.inflate(R.layout.fragment_postprocessing, container, false);

                llfreq1 = posRootView.findViewById(R.id.llfreq1);
                llfreq2 = posRootView.findViewById(R.id.llfreq2);
                rgFilter = posRootView.findViewById(R.id.radioGroupFilter);
                rgSmoothing = posRootView.findViewById(R.id.radioGroupSmoothing);
                CheckBox checkBoxFilter = posRootView.findViewById(R.id.useFilter);
                rootView = posRootView;


                // Filter

                tbFreq1 = posRootView.findViewById(R.id.freq1);
                tbFreq2 = posRootView.findViewById(R.id.freq2);

                // Only the first frequency box is shown initially, matching the high-pass default
                // the constructor sets.
                llfreq2.setVisibility(View.GONE);

                // Keeps the filter flags and the shown frequency boxes in step with the chosen
                // radio button: high-pass uses the first box, low-pass the second and band-pass
                // both.
                rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (((RadioButton) group.findViewById(R.id.highPass)).isChecked()) {
                            isHPF = true;
                            isLPF = false;
                            isBPF = false;
                            llfreq1.setVisibility(View.VISIBLE);
                            llfreq2.setVisibility(View.GONE);
                        } else if (((RadioButton) group.findViewById(R.id.lowPass)).isChecked()) {
                            isHPF = false;
                            isLPF = true;
                            isBPF = false;
                            llfreq1.setVisibility(View.GONE);
                            llfreq2.setVisibility(View.VISIBLE);
                        } else if (((RadioButton) group.findViewById(R.id.bandPass)).isChecked()) {
                            isHPF = false;
                            isLPF = false;
                            isBPF = true;
                            llfreq1.setVisibility(View.VISIBLE);
                            llfreq2.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Enables or disables the filter radio buttons and every TextView child, which
                // includes the EditText boxes, of both frequency rows together with the checkbox.
                checkBoxFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isActivated = buttonView.isChecked();
                        for(int i = 0; i < rgFilter.getChildCount(); i++){
                            View view = rgFilter.getChildAt(i);
                            if (view instanceof RadioButton){
                                view.setEnabled(buttonView.isChecked());
                            }
                        }
                        for(int i = 0; i < llfreq1.getChildCount(); i++){
                            View view = llfreq1.getChildAt(i);
                            if (view instanceof TextView){
                                view.setEnabled(buttonView.isChecked());
                            }
                        }
                        for(int i = 0; i < llfreq2.getChildCount(); i++){
                            View view = llfreq2.getChildAt(i);
                            if (view instanceof TextView){
                                view.setEnabled(buttonView.isChecked());
                            }
                        }

                    }
                });
                // Both frequency watchers copy both boxes, so freq1 and freq2 always hold the
                // current text of both after either one changes.
                tbFreq1.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        freq1 = tbFreq1.getText().toString();
                        freq2 = tbFreq2.getText().toString();
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
                tbFreq2.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        freq1 = tbFreq1.getText().toString();
                        freq2 = tbFreq2.getText().toString();
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                // Glättungsverfahren

                rgSmoothing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (((RadioButton) group.findViewById(R.id.rbNone)).isChecked()) {
                            smoothing = "none";
                        } else if (((RadioButton) group.findViewById(R.id.rb1x)).isChecked()) {
                            smoothing = "1x";
                        } else if (((RadioButton) group.findViewById(R.id.rb2x)).isChecked()) {
                            smoothing = "2x";
                        } else if (((RadioButton) group.findViewById(R.id.rb3x)).isChecked()) {
                            smoothing = "3x";
                        }

                    }
                });
                // Cutter

                CheckBox checkBoxCut = posRootView.findViewById(R.id.useCutter);

                tbCut1 = posRootView.findViewById(R.id.cut1);
                tbCut2 = posRootView.findViewById(R.id.cut2);
                llcut1 = posRootView.findViewById(R.id.llcut1);
                llcut2 = posRootView.findViewById(R.id.llcut2);

                // Turning the cutter on or off also resets the second cut box to the recording
                // length in milliseconds and enables or disables both cut rows.
                checkBoxCut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isActivatedCut = buttonView.isChecked();
                        try {
                            // The last x label of the acceleration chart is taken as seconds and
                            // turned into milliseconds: a label of "12.34" gives 12340. With no
                            // chart data, get(-1) or the parse throws and the box gets "0".
                            tbCut2.setText(String.valueOf(Math.round(Float.parseFloat(aChart.getLineData().getXVals().get(aChart.getLineData().getXValCount() - 1)) * 1000)));
                        } catch (Exception ex) {
                            tbCut2.setText("0");
                        }
                        for(int i = 0; i < llcut1.getChildCount(); i++){
                            View view = llcut1.getChildAt(i);
                            if (view instanceof TextView){
                                view.setEnabled(buttonView.isChecked());
                            }
                        }
                        for(int i = 0; i < llcut2.getChildCount(); i++){
                            View view = llcut2.getChildAt(i);
                            if (view instanceof TextView){
                                view.setEnabled(buttonView.isChecked());
                            }
                        }
                    }



                });

                // Both cut watchers store cut1 as typed and derive cut2 as the recording length in
                // milliseconds minus the second box.
                tbCut1.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        cut1 = tbCut1.getText().toString();
                        try {
                            // Example: a last x label of "12.34" gives 12340, and a second box of
                            // "10000" makes cut2 "2340". An empty or non-integer box or missing
                            // chart data leaves cut2 as a single space, which Evaluate treats as
                            // blank and then skips cutting.
                            cut2 = String.valueOf(Math.round(Float.parseFloat(aChart.getLineData().getXVals().get(aChart.getLineData().getXValCount() - 1)) * 1000) - Integer.parseInt(tbCut2.getText().toString()));
                        } catch (Exception ex) {
                            cut2 = " ";
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                tbCut2.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        cut1 = tbCut1.getText().toString();
                        try {
                            cut2 = String.valueOf(Math.round(Float.parseFloat(aChart.getLineData().getXVals().get(aChart.getLineData().getXValCount() - 1)) * 1000) - Integer.parseInt(tbCut2.getText().toString()));
                        } catch (Exception ex) {
                            cut2 = " ";
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                return posRootView;
            }
        }

        /**
         * Marks all three axes visible again and shows every per-axis text view; the chart data
         * sets are not changed here.
         */
        public static void resetVisibility(){
            xVisible = true;
            yVisible = true;
            zVisible = true;
            textAccelerationX.setVisibility(View.VISIBLE);
            textAccelerationY.setVisibility(View.VISIBLE);
            textAccelerationZ.setVisibility(View.VISIBLE);
            textFrequencyX.setVisibility(View.VISIBLE);
            textFrequencyY.setVisibility(View.VISIBLE);
            textFrequencyZ.setVisibility(View.VISIBLE);
            textVelocityX.setVisibility(View.VISIBLE);
            textVelocityY.setVisibility(View.VISIBLE);
            textVelocityZ.setVisibility(View.VISIBLE);
            textDisplacementX.setVisibility(View.VISIBLE);
            textDisplacementY.setVisibility(View.VISIBLE);
            textDisplacementZ.setVisibility(View.VISIBLE);
        }

        /**
         * Assigns the singleton helpers that the other static methods and onCreateView use, and
         * hands the three time-domain charts to SignalProcessing.
         */
        public static void Init() {
            accelerationData = AccelerationData.getInstance();
            fftData = FFTData.getInstance();
            signalProcessing = SignalProcessing.getInstance();
            signalEvaluation = SignalEvaluation.getInstance();

            signalProcessing.setCharts(aChart, vChart, dChart);
        }

        /**
         * Prepares the acceleration and FFT charts for new data from the current preferences and
         * the given sensor delay.
         */
        public static void Start(float delay) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.getContext());
            // Sample rate defaults to 200 and sample size to 10; resolution and overlap are stored
            // as strings and parsed, with defaults "2048" and "50".
            accelerationData.setSampleRate(sharedPreferences.getInt("seekBar_sampleRate", 200));
            accelerationData.setSensorDelay(delay);
            accelerationData.setLineChart(aChart);
            fftData.setLineChart(fftChart);
            fftData.setInputChart(aChart);
            signalProcessing.setCharts(aChart, vChart, dChart);
            signalProcessing.initCharts();

            fftData.setSampleRate(sharedPreferences.getInt("seekBar_sampleRate", 200));
            fftData.setSampleSize(sharedPreferences.getInt("seekBar_sampleSize", 10));
            fftData.setResolution(Integer.parseInt(sharedPreferences.getString("list_resolution", "2048")));
            fftData.setOverlap(Float.parseFloat(sharedPreferences.getString("list_overlap", "50")));


            // The acceleration chart gets fresh line data from AccelerationData and the FFT chart
            // an initial FFT data set.
            LineData aData = accelerationData.setLineData();
            aChart.setData(aData);
            LineData fftLineData = fftData.initLineData();
            fftChart.setData(fftLineData);

            // The casts depend on setLineData returning three LineDataSets in x, y, z order.
            LineDataSet lineDataSetX = (LineDataSet) aData.getDataSetByIndex(0);
            LineDataSet lineDataSetY = (LineDataSet) aData.getDataSetByIndex(1);
            LineDataSet lineDataSetZ = (LineDataSet) aData.getDataSetByIndex(2);

            lineDataSetX.setVisible(xVisible);
            lineDataSetY.setVisible(yVisible);
            lineDataSetZ.setVisible(zVisible);
            fftData.setVisible(xVisible, yVisible, zVisible);

            // Auto-scaling is on while recording; Stop turns it off and resets the axis limits.
            aChart.setAutoScaleMinMaxEnabled(true);
            aChart.invalidate();
            fftChart.invalidate();
        }

        /**
         * Finishes a recording: fixes the raw data, fills the analysis values and table, and
         * reloads the acceleration chart from the raw data through SignalProcessing.
         */
        public static void Stop() {
            accelerationData.setRawData();
            accelerationData.EnableDrag();
            accelerationData.updateAnalysisTextView();
            fftData.updateAnalysisTextView();

            //Update RecylcerView
            AccelerationDataAdapter adapter = new AccelerationDataAdapter(accelerationData.getAllValues(), context);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            aChart.setAutoScaleMinMaxEnabled(false);
            aChart.getAxisLeft().resetAxisMinValue();
            aChart.getAxisLeft().resetAxisMaxValue();

            // Reset and update Chart

            aChart.clear();
            signalProcessing.setLineData(aChart, accelerationData.getRawData());

            EditText etCut2 = rootView.findViewById(R.id.cut2);
            try {
                // After the reload, the second cut box shows the recording length in milliseconds,
                // the same way the cutter checkbox computes it; the log lines report which branch
                // ran.
                etCut2.setText(String.valueOf(Math.round(Float.parseFloat(aChart.getLineData().getXVals().get(aChart.getLineData().getXValCount() - 1)) * 1000)));
                Log.i("Debug", "try: true");
            } catch (Exception ex) {
                etCut2.setText("0");
                Log.i("Debug", "try: false");
            }

        }

        /**
         * Replaces the table adapter with raw or filtered value strings; passing true shows the
         * raw data.
         */
        public static void updateDataTable(boolean raw) {
            AccelerationDataAdapter adapter = raw ? new AccelerationDataAdapter(accelerationData.getRawDataString(), context) : new AccelerationDataAdapter(accelerationData.getFilteredDataString(), context);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        /**
         * Checks the filter and cutter settings, passes them to SignalProcessing and starts
         * BackgroundThread behind a progress dialog; without chart data, or with invalid settings,
         * it only shows a toast.
         */
        public static void Evaluate() {
            if (aChart.getData() != null) {
                // Reset and update Chart
                boolean filterIsValid;
                aChart.setAutoScaleMinMaxEnabled(false);
                aChart.getAxisLeft().resetAxisMinValue();
                aChart.getAxisLeft().resetAxisMaxValue();

                // A filter counts as valid when its frequencies are neither empty nor zero; an
                // inactive filter, or no filter type, always passes.
                if (isActivated) {
                    if (isHPF) {
                        // The empty-string check comes first so parseFloat never sees an empty
                        // box. "0.00" passes both string checks but parses to 0, so it is rejected
                        // as well.
                        filterIsValid = !freq1.equals("") && !freq1.equals("0") && !(Float.parseFloat(freq1) == 0);
                    } else if (isLPF) {
                        filterIsValid = !freq2.equals("") && !freq2.equals("0") && !(Float.parseFloat(freq2) == 0);
                    } else if (isBPF) {
                        // Band-pass frequencies are swapped into ascending order, so 50 and 0.5
                        // become 0.5 and 50. The swap also changes the stored fields. An empty
                        // box is left for the check below.
                        if (!freq1.equals("") && !freq2.equals("") && Float.parseFloat(freq1) > Float.parseFloat(freq2)) {
                            String temp = freq1;
                            freq1 = freq2;
                            freq2 = temp;
                        }
                        filterIsValid = !freq1.equals("") && !freq1.equals("0") && !(Float.parseFloat(freq1) == 0) && !freq2.equals("") && !freq2.equals("0") && !(Float.parseFloat(freq2) == 0);
                    } else {
                        filterIsValid = true;
                    }
                } else {
                    filterIsValid = true;
                }

                boolean cutterIsValid = true;

                // Cuts are passed on only when the cutter is on and both values are non-blank; a
                // number that fails to parse makes the whole evaluation invalid.
                if (isActivatedCut && !cut1.trim().equals("") && !cut2.trim().equals("")) {
                    try {
                        signalProcessing.setCuts(isActivatedCut, Float.parseFloat(cut1), Float.parseFloat(cut2));
                    } catch (Exception ex) {
                        cutterIsValid = false;
                    }
                }

                // isFiltered is set before processing starts, so SaveData writes filtered data
                // from this point on.
                if (filterIsValid && cutterIsValid) {
                    isFiltered = true;
                    // Both frequencies are passed even when the chosen filter uses only one; an
                    // empty box, which the check above allows only where it is unused, counts as 0.
                    signalProcessing.setFilter(isActivated, isHPF, isLPF, isBPF, freq1.equals("") ? 0 : Float.parseFloat(freq1), freq2.equals("") ? 0 : Float.parseFloat(freq2));

                    // Opened on the activity context; BackgroundThread dismisses it in
                    // onPostExecute.
                    progress = ProgressDialog.show(MainActivity.getContext(), MainActivity.getContext().getString(R.string.alert_title), MainActivity.getContext().getResources().getString(R.string.alert_processing));

                    // The sample rate is read again from the preferences (default 200) and boxed
                    // into the task's Object parameter array.
                    new BackgroundThread().execute(sharedPreferences.getInt("seekBar_sampleRate", 200));
                } else {
                    Toast.makeText(MainActivity.getContext(), R.string.invalidValue, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.getContext(), R.string.noDataAvailable, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Empties the four charts, the analysis texts and the table and marks the data unfiltered,
         * while AccelerationData keeps its raw values through clearAllValues.
         */
        public static void Clear() {
            aChart.clear();
            fftChart.clear();
            vChart.clear();
            dChart.clear();

            accelerationData.clearAllValues();
            accelerationData.initTextView();
            fftData.initTextView();
            signalProcessing.initTextView();
            signalEvaluation.initTextView();
            textDamping.setText("");

            recyclerView.setAdapter(null);
            isFiltered = false;
        }

        /**
         * Like Clear, but AccelerationData drops its values with deleteAllValues and the second
         * cut box is reset to "0", so onStart and onResume find nothing to restore.
         */
        public static void Delete() {
            aChart.clear();
            fftChart.clear();
            vChart.clear();
            dChart.clear();

            accelerationData.deleteAllValues();
            accelerationData.initTextView();
            fftData.initTextView();
            signalProcessing.initTextView();
            signalEvaluation.initTextView();
            textDamping.setText("");

            recyclerView.setAdapter(null);
            isFiltered = false;
            EditText etCut2 = rootView.findViewById(R.id.cut2);
            etCut2.setText("0");
        }


        /**
         * Builds the label and value rows that describe the filter and smoothing for the filtered
         * save. Example for band-pass with 0.5 and 50: "Filter:, Bandpass Filter", "Frequency:,
         * 0.5Hz to 50Hz", "Smoothing:, none". An active filter with no type flag set gives only
         * the smoothing row.
         */
        private static List<String[]> getFilterSettings() {
            List<String[]> settings = new ArrayList<String[]>();

            if (isActivated) {
                if (isHPF) {
                    settings.add(new String[]{"Filter:", "Highpass Filter"});
                    settings.add(new String[]{"Frequency:", freq1 + "Hz"});
                } else {
                    if (isLPF) {
                        settings.add(new String[]{"Filter:", "Lowpass Filter"});
                        settings.add(new String[]{"Frequency:", freq2 + "Hz"});
                    } else {
                        if (isBPF) {
                            settings.add(new String[]{"Filter:", "Bandpass Filter"});
                            settings.add(new String[]{"Frequency:", freq1 + "Hz to " + freq2 + "Hz"});
                        }
                    }
                }
            } else {
                settings.add(new String[]{"Filter:", "no filter used"});
            }
            settings.add(new String[]{"Smoothing:", smoothing});

            return settings;
        }

        /**
         * Asks for a file name and saves the raw data, plus the filtered data when an evaluation
         * has run, on a separate thread behind a non-cancelable progress dialog.
         */
        public static void SaveData() {

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.getContext());
            alertDialog.setTitle(R.string.save_alert);
            alertDialog.setMessage(R.string.save_text);

            final EditText filename = new EditText(MainActivity.getContext());

            // The current time, formatted without colons, is only a hint; hint text is not part of
            // the EditText content.
            String date = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(new Date());

            filename.setHint(date);
            alertDialog.setView(filename);

            alertDialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(MainActivity.getContext(), R.string.save_canceled, Toast.LENGTH_SHORT).show();
                        }
                    });


            alertDialog.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            // All four toasts are built up front so the worker below only has to
                            // pick one and show it.
                            final Toast successful = Toast.makeText(MainActivity.getContext(), R.string.save_successful, Toast.LENGTH_SHORT);
                            final Toast unsuccessful = Toast.makeText(MainActivity.getContext(), R.string.save_unsuccessful, Toast.LENGTH_SHORT);
                            final Toast filenameExists = Toast.makeText(MainActivity.getContext(), R.string.filename_exists, Toast.LENGTH_SHORT);
                            final Toast canceled = Toast.makeText(MainActivity.getContext(), R.string.save_canceled, Toast.LENGTH_SHORT);

                            progress = new ProgressDialog(MainActivity.getContext());
                            progress.setTitle(MainActivity.getContext().getResources().getString(R.string.alert_title));
                            progress.setMessage(MainActivity.getContext().getResources().getString(R.string.alert_saveing));
                            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progress.show();
                            progress.setCancelable(false);
                            // Saving runs off the UI thread; the progress dialog is dismissed at
                            // the end of run whichever branch was taken.
                            new Thread(new Runnable() {
                                public void run() {
                                    filenamesave = filename.getText().toString();
                                    // An empty or whitespace-only name, including when the hint
                                    // was left showing, falls back to the saves that choose their
                                    // own names.
                                    if (filenamesave.trim().matches("")) {
                                        if (isFiltered) {
                                            // The filtered file is written first; because of the
                                            // short-circuit, a failed filtered save skips the raw
                                            // save and reports failure.
                                            if (accelerationData.SaveFilteredData(PlaceholderFragment.getFilterSettings()) && accelerationData.SaveRawData()) {
                                                successful.show();
                                            } else {
                                                unsuccessful.show();
                                            }
                                        } else {
                                            if (accelerationData.SaveRawData()) {
                                                successful.show();
                                            } else {
                                                unsuccessful.show();
                                            }
                                        }
                                    } else {
                                        // Named saves check for an existing file in the "iDynamics
                                        // Data" folder at the root of external storage and write
                                        // nothing if it exists.
                                        File folder = new File(Environment.getExternalStorageDirectory(), "iDynamics Data");
                                        if (isFiltered) {
                                            // With filtered data the check looks for "<name>
                                            // filtered.csv", otherwise for "<name>
                                            // unfiltered.csv"; only that one file name is checked
                                            // before saving.
                                            File path = new File(folder, filenamesave + " filtered.csv");
                                            if (!path.exists()) {
                                                if (accelerationData.SaveFilteredDataName(PlaceholderFragment.getFilterSettings(), filenamesave) && accelerationData.SaveRawDataName(filenamesave)) {
                                                    successful.show();
                                                } else {
                                                    unsuccessful.show();
                                                }
                                            } else {
                                                filenameExists.show();
                                            }
                                        } else {
                                            File path = new File(folder, filenamesave + " unfiltered.csv");
                                            if (!path.exists()) {
                                                if (accelerationData.SaveRawDataName(filenamesave)) {
                                                    successful.show();
                                                } else {
                                                    unsuccessful.show();
                                                }
                                            } else {
                                                filenameExists.show();
                                            }
                                        }
                                    }
                                    progress.dismiss();
                                }
                            }).start();
                        }
                    });
            alertDialog.create().show();
        }

        /**
         * Toggles one axis, given as 'x', 'y' or 'z', on every chart that has data (data set 0, 1
         * or 2) and shows or hides that axis's text views; any other character changes no flag but
         * still refreshes the charts.
         */
        public static void UpdateVisibility(char axis) {
            switch (axis) {
                case 'x':
                    xVisible = !xVisible;
                    if (aChart.getData() != null) {
                        aChart.getLineData().getDataSetByIndex(0).setVisible(xVisible);
                    }
                    if (fftChart.getData() != null) {
                        fftChart.getLineData().getDataSetByIndex(0).setVisible(xVisible);
                    }
                    if (vChart.getData() != null) {
                        vChart.getLineData().getDataSetByIndex(0).setVisible(xVisible);
                    }
                    if (dChart.getData() != null) {
                        dChart.getLineData().getDataSetByIndex(0).setVisible(xVisible);
                    }
                    if (xVisible) {
                        textAccelerationX.setVisibility(View.VISIBLE);
                        textFrequencyX.setVisibility(View.VISIBLE);
                        textVelocityX.setVisibility(View.VISIBLE);
                        textDisplacementX.setVisibility(View.VISIBLE);
                    } else {
                        textAccelerationX.setVisibility(View.GONE);
                        textFrequencyX.setVisibility(View.GONE);
                        textVelocityX.setVisibility(View.GONE);
                        textDisplacementX.setVisibility(View.GONE);
                    }
                    break;
                case 'y':
                    yVisible = !yVisible;
                    if (aChart.getData() != null) {
                        aChart.getLineData().getDataSetByIndex(1).setVisible(yVisible);
                    }
                    if (fftChart.getData() != null) {
                        fftChart.getLineData().getDataSetByIndex(1).setVisible(yVisible);
                    }
                    if (vChart.getData() != null) {
                        vChart.getLineData().getDataSetByIndex(1).setVisible(yVisible);
                    }
                    if (dChart.getData() != null) {
                        dChart.getLineData().getDataSetByIndex(1).setVisible(yVisible);
                    }
                    if (yVisible) {
                        textAccelerationY.setVisibility(View.VISIBLE);
                        textFrequencyY.setVisibility(View.VISIBLE);
                        textVelocityY.setVisibility(View.VISIBLE);
                        textDisplacementY.setVisibility(View.VISIBLE);
                    } else {
                        textAccelerationY.setVisibility(View.GONE);
                        textFrequencyY.setVisibility(View.GONE);
                        textVelocityY.setVisibility(View.GONE);
                        textDisplacementY.setVisibility(View.GONE);
                    }
                    break;
                case 'z':
                    zVisible = !zVisible;
                    if (aChart.getData() != null) {
                        aChart.getLineData().getDataSetByIndex(2).setVisible(zVisible);
                    }
                    if (fftChart.getData() != null) {
                        fftChart.getLineData().getDataSetByIndex(2).setVisible(zVisible);
                    }
                    if (vChart.getData() != null) {
                        vChart.getLineData().getDataSetByIndex(2).setVisible(zVisible);
                    }
                    if (dChart.getData() != null) {
                        dChart.getLineData().getDataSetByIndex(2).setVisible(zVisible);
                    }
                    if (zVisible) {
                        textAccelerationZ.setVisibility(View.VISIBLE);
                        textFrequencyZ.setVisibility(View.VISIBLE);
                        textVelocityZ.setVisibility(View.VISIBLE);
                        textDisplacementZ.setVisibility(View.VISIBLE);
                    } else {
                        textAccelerationZ.setVisibility(View.GONE);
                        textFrequencyZ.setVisibility(View.GONE);
                        textVelocityZ.setVisibility(View.GONE);
                        textDisplacementZ.setVisibility(View.GONE);
                    }
                    break;
            }
            // FFTData receives all three flags after the switch, and all four charts are redrawn
            // so the change shows at once.
            fftData.setVisible(xVisible, yVisible, zVisible);
            aChart.invalidate();
            fftChart.invalidate();
            vChart.invalidate();
            dChart.invalidate();
        }

        /**
         * With real-time FFT turned off (the preference defaults to on), the FFT is computed and
         * shown once, here, after recording stops.
         */
        public static void UpdateFFT() {
            if (!sharedPreferences.getBoolean("checkbox_realTime", true)) {
                fftData.updateData();
                fftData.updateChart();
                fftData.updateTextView();
            }
        }

        /**
         * Rebuilds the FFT line data after processing and refreshes its chart, text views and
         * analysis values.
         */
        public static void updateAccMenu() {
            fftData.setLineData();
            fftData.updateChart();
            fftData.updateTextView();
            fftData.updateAnalysisTextView();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Settings, info and load stop the sensor listener before leaving this screen. The other items
     * fall through to the checkable handling and then the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            sensorService.stopListener();
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (id == R.id.action_infos) {
            sensorService.stopListener();
            startActivity(new Intent(this, InfoActivity.class));
            return true;
        }
        if (id == R.id.action_load) {
            sensorService.stopListener();
            // Uses the same request code 1 as the load path in btnSave_click.
            startActivityForResult(new Intent(this, LoadActivity.class), 1);
            return true;
        }
        if (id == R.id.action_impressum) {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.impressum_text);
            alertDialogBuilder.setTitle(R.string.impressum);
            alertDialogBuilder.setPositiveButton(R.string.ok, null);
            // Not cancelable, so the dialog closes only through its OK button.
            alertDialogBuilder.setCancelable(false);
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
        if (id == R.id.action_about) {
            View mView = getLayoutInflater().inflate(R.layout.fragment_about, null);

            TextView licenseTextview = mView.findViewById(R.id.LicenseTextView);
            // Makes links inside the license text clickable.
            licenseTextview.setMovementMethod(LinkMovementMethod.getInstance());
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setView(mView);
            alertDialogBuilder.setTitle(R.string.about);
            alertDialogBuilder.setPositiveButton(R.string.ok, null);
            alertDialogBuilder.setCancelable(false);
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        if (id == R.id.action_close) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getContext());
            builder.setTitle(R.string.close_title)
                    .setMessage(R.string.close_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        // Finishes the activity and then ends the whole process with System.exit.
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            System.exit(0);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        if (id == R.id.action_visible_x) {
            PlaceholderFragment.UpdateVisibility('x');
        }
        if (id == R.id.action_visible_y) {
            PlaceholderFragment.UpdateVisibility('y');
        }
        if (id == R.id.action_visible_z) {
            PlaceholderFragment.UpdateVisibility('z');
        }
        // Checkable items, such as the axis toggles, flip their checked state and colour their
        // action-bar view, found under the item's own id, white when checked and grey when not.
        if (item.isCheckable()) {
            if (item.isChecked()) {
                item.setChecked(false);
                TextView t = findViewById(item.getItemId());
                t.setTextColor(Color.GRAY);
            } else {
                item.setChecked(true);
                TextView t = findViewById(item.getItemId());
                t.setTextColor(Color.WHITE);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets all three axes visible again through the fragment helper and looks up the three axis
     * action views.
     */
    private void resetVisibility() {
        PlaceholderFragment.resetVisibility();
        ActionMenuItemView[] mv = {(ActionMenuItemView) findViewById(R.id.action_visible_x), (ActionMenuItemView) findViewById(R.id.action_visible_y), (ActionMenuItemView) findViewById(R.id.action_visible_z)};

        for (int i = 0; i < mv.length; i++) {
        }
    }


    /**
     * Stores the service from the local binder when the binding completes and clears it again when
     * the service disconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because SensorService returns a LocalBinder from its binding.
            SensorService.LocalBinder dataBinder = (SensorService.LocalBinder) service;
            sensorService = dataBinder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            sensorService = null;
            isBound = false;
        }
    };

}
