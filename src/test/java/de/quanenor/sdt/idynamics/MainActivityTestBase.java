/*
 * Shared Robolectric harness for the MainActivity tests. Before each test it clears the
 * AccelerationData singleton, installs a fake accelerometer, binds a real SensorService and grants
 * storage, then builds MainActivity. Tests feed samples straight to the registered listeners,
 * drive views by click and tap, and use idle or waitFor so that posted and background work can
 * finish. After each test the data and the data folder are removed.
 */
package de.quanenor.sdt.idynamics;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Plays the host's part for MainActivity: an accelerometer (200 Hz at most), the real
 * SensorService bound to the activity, and the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityTestBase {

    protected Application application;
    protected SensorManager sensorManager;
    protected Sensor accelerometer;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private long timestamp;

    @Before
    public void startMainActivity() {
        application = RuntimeEnvironment.getApplication();
        // The singleton outlives each test, so without this one test's recording would show up in
        // the next.
        AccelerationData.getInstance().deleteAllValues();
        sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("Test accelerometer");
        // 5000 µs caps the rate at 200 Hz, because setSensorDelay keeps the larger of 1000000/rate
        // and this value. For example, 1000 Hz gives 1000 µs, which is raised to 5000.
        shadowOf(accelerometer).setMinDelay(5000);
        shadowOf(sensorManager).addSensor(accelerometer);
        // The sensor is added before the service is created, so onCreate stores this fake sensor
        // in the static accelerometer field. Binding to SensorService then returns this instance's
        // binder.
        SensorService service = Robolectric.buildService(SensorService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SensorService.class), service.onBind(null));
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start and resume; idle() then flushes what those posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void clearData() {
        AccelerationData.getInstance().deleteAllValues();
        deleteRecursively(dataFolder());
    }

    protected static File dataFolder() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "iDynamics Data");
    }

    /**
     * File.delete removes only empty folders, so children are deleted first. listFiles returns
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 rounds with 50 ms sleeps allow about 30 s. The condition is checked after each idle,
        // so work that is already done returns at once.
        for (int i = 0; i < 600; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The number in the second line of an analysis text such as "Z\n0.01592 m/s". */
    protected double value(int id) {
        // Throws if the text has no second line, for example when nothing has been evaluated yet.
        return Double.parseDouble(text(id).split("\n")[1].split(" ")[0]);
    }

    /** Presses Evaluate and waits until the processing is done. */
    protected void evaluate() throws Exception {
        click(R.id.button_evaluate);
        // The progress dialog is null before the first evaluation, so both checks are needed.
        waitFor(() -> MainActivity.PlaceholderFragment.progress != null
                && !MainActivity.PlaceholderFragment.progress.isShowing());
    }

    /** Saves under that name (blank for the default) and returns the message shown. */
    protected String save(String name) throws Exception {
        // Clears older toasts, so the wait below only ends on the message this save shows.
        ShadowToast.reset();
        click(R.id.button_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** One accelerometer sample, its time stamp in milliseconds after the previous one. */
    protected void sample(long millisAfterPrevious, float x, float y, float z) {
        // Sensor time stamps are in nanoseconds, so 5 ms adds 5,000,000. The counter keeps rising
        // across recordings in one test, and SensorService subtracts the first time stamp of each
        // recording.
        timestamp += millisAfterPrevious * 1000000L;
        // Only registered listeners receive the event, so samples sent while recording is off
        // reach nobody.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).setTimestamp(timestamp).build());
    }

    /** Records z = e^(-ζωt)·sin(ωt) at 200 Hz for the given seconds, x and y small. */
    protected void recordDecay(double frequency, double damping, double seconds) {
        click(R.id.button_fab);
        double omega = 2 * Math.PI * frequency;
        // seconds·200 samples, e.g. 5 s gives 1000 samples 5 ms apart.
        for (int i = 0; i < seconds * 200; i++) {
            double t = i / 200.0;
            float z = (float) (Math.exp(-damping * omega * t) * Math.sin(omega * t));
            sample(5, 0.01f * z, 0.02f * z, z);
        }
        click(R.id.button_fab);
    }

    protected static void tap(View view, float x) {
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a short tap; y = 10 keeps it
        // inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
