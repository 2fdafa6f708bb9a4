package de.quanenor.sdt.idynamics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the accelerometer while MainActivity asks for it and hands every sample to
 * AccelerationData and, in real-time mode, to FFTData.
 */
public class SensorService extends Service implements SensorEventListener {

    /**
     * The default accelerometer, set when the service is created; the settings and LoadActivity
     * read its delays from here.
     */
    static Sensor accelerometer;

    /**
     * Clients bound in the same process get this binder back from onBind and reach the service
     * object through it.
     */
    private final IBinder binder = new LocalBinder();
    private SensorManager sensorManager;
    private int delay;
    private long startTimestamp;
    private boolean realTime;

    /**
     * Gives in-process clients the service itself, so they can call its package-private methods
     * directly.
     */
    public class LocalBinder extends Binder {
        SensorService getService() {
            return SensorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The sample rate in Hz becomes a delay in microseconds, not shorter than the sensor allows.
     */
    void setSensorDelay(int sampleRate) {
        // 200 Hz gives 1 000 000 / 200 = 5000 µs, and with a 5000 µs minimum, 400 Hz gives 5000 µs
        // as well. A rate of 0 throws ArithmeticException. The accelerometer is set in onCreate,
        // so this must run after it.
        delay = Math.max(1000000 / sampleRate, accelerometer.getMinDelay());
    }

    /** The accepted delay in microseconds. */
    int getDelay() {
        return delay;
    }

    void startListener() {
        // -1 means no sample yet, so the first event of each recording becomes time 0.
        startTimestamp = -1;
        // Read once per recording: the settings screen can only be opened with the listener off.
        realTime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkbox_realTime", true);
        // The delay is in microseconds and is only a hint: the sensor may deliver at another rate.
        sensorManager.registerListener(this, accelerometer, delay);
    }

    void stopListener() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (startTimestamp < 0) {
            startTimestamp = event.timestamp;
        }
        // Event time stamps are in nanoseconds; the recording's time base is milliseconds since
        // its first sample.
        long time = (event.timestamp - startTimestamp) / 1000000;

        // The sample is stored before the chart and text are refreshed, so both show it.
        AccelerationData accelerationData = AccelerationData.getInstance();
        accelerationData.updateData(time, event.values[0], event.values[1], event.values[2]);
        accelerationData.updateChart();
        accelerationData.updateTextView();

        // With real-time off, only the acceleration view changes while recording.
        if (realTime) {
            FFTData fftData = FFTData.getInstance();
            fftData.updateData();
            fftData.updateChart();
            fftData.updateTextView();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Eight rows in this order. The info screen shows them by position, and row 6 is the minimum
     * delay in µs.
     */
    List<SensorInfoData> getSensorInfoList() {
        List<SensorInfoData> list = new ArrayList<>();
        list.add(new SensorInfoData("Name", accelerometer.getName()));
        list.add(new SensorInfoData("Vendor", accelerometer.getVendor()));
        list.add(new SensorInfoData("Version", String.valueOf(accelerometer.getVersion())));
        list.add(new SensorInfoData("Maximum range", accelerometer.getMaximumRange() + " m/s\u00B2"));
        list.add(new SensorInfoData("Resolution", accelerometer.getResolution() + " m/s\u00B2"));
        list.add(new SensorInfoData("Power", accelerometer.getPower() + " mA"));
        list.add(new SensorInfoData("Minimum delay", accelerometer.getMinDelay() + " \u00B5s"));
        list.add(new SensorInfoData("Maximum delay", accelerometer.getMaxDelay() + " \u00B5s"));
        return list;
    }

    /**
     * One row of the sensor info list.
     */
    static class SensorInfoData {
        String name;
        String value;

        SensorInfoData(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
