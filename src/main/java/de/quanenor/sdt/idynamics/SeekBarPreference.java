package de.quanenor.sdt.idynamics;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog preference with a slider and +/- buttons for an integer setting; with no label attribute
 * it is set up as the sample rate with limits taken from the accelerometer.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

   //XML specific attributes:
    private int mMinValue = 0; //Min samplerate; Hz
    private int mMaxValue = 100; //Max possible sample rate; Hz
    private int mDefaultValue = 0; // default value, should be initialized in the xml file in the seekbar object
    private String label;

    private static final int DEFAULT_MIN_VALUE = 5; // min, when no min value is given; Hz

    //UI Elements
    private SeekBar mSeekBar;
    private TextView mTextView;
    private ImageButton mDecrementButton;
    private ImageButton mIncrementButton;

    // Current settings:
    private int mCurrentValue;

    //store screenanzeige
    private StringBuilder stringBuilder = new StringBuilder();

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void progress() { //change current value and adjust TextView
        // The slider runs from 0 to max-min, so the minimum is added back to get the real value.
        mCurrentValue = mMinValue + this.mSeekBar.getProgress();
        stringBuilder.setLength(0);
        stringBuilder.append(mCurrentValue);

        //Appends the label (unit) after the value
        if (!label.contentEquals(" ")) {
            stringBuilder.append(" ");
            if (mCurrentValue!=1){
                stringBuilder.append(label);} //weil Plural
            else
                if (label.endsWith("s")){
                // For a value of exactly 1 a trailing "s" is dropped, so "1 seconds" reads "1
                // second".
                stringBuilder.append(label.substring(0,label.length()-1));} //wenn kein Plural ist, s weg lassen!!!!
                else {
                    stringBuilder.append(label); //für mögliche andere Einheiten wie dB
                }
        }
        this.mTextView.setText(stringBuilder);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        //Deklaration und Beutzung der XML-Attribute
        this.setPersistent(true);
        mMinValue = attrs.getAttributeIntValue(null, "minimum", 0);
        mMaxValue = attrs.getAttributeIntValue(null, "maximum", 100);
        label = attrs.getAttributeValue(null,"label");


        if (label == null) //If "label" attribute not given, empty value is delivered
        {
            this.label = "";
            // set min. sample Rate
            if( android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP || SensorService.accelerometer.getMaxDelay() == 0){
                mMinValue = DEFAULT_MIN_VALUE;
            } else {
                // The longest delay gives the slowest rate, e.g. 200000 µs gives 5 Hz.
                mMinValue = 1000000/SensorService.accelerometer.getMaxDelay(); // in Hz; delay is in microseconds, getMaxDelay needs API level 21
            }
            // set max. sampleRate
            if( SensorService.accelerometer.getMinDelay() == 0){
                mMaxValue = 50;
            } else {
                mMaxValue = 1000000/SensorService.accelerometer.getMinDelay(); // in Hz; delay is in microseconds
            }
        } else if (label.startsWith("@")) { //If user gives a string resource, the resource will be used as label
            // The "@" prefix is stripped and the remaining name is looked up as a resource of type
            // "label".
            label = context.getString(context.getResources().getIdentifier(label.substring(1), "label", context.getPackageName()));
        }

        // The default is read from the attribute list by name, because "defaultValue" is not read
        // here by a fixed index.
        for (int iDefaultValue = 0; iDefaultValue<attrs.getAttributeCount(); iDefaultValue++){
            if (attrs.getAttributeName(iDefaultValue).contentEquals("defaultValue")) {
                mDefaultValue = attrs.getAttributeIntValue(iDefaultValue, 0);
            }
        }
    }

    @Override
    protected View onCreateDialogView() { //Initializes the UI with the sample rate specific values
        mCurrentValue = getPersistedInt(mDefaultValue);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_slider, null);
        // Set min and max values
        final TextView minTextView = view.findViewById(R.id.min_value);
        minTextView.setText(Integer.toString(mMinValue));

        final TextView maxTextView = view.findViewById(R.id.max_value);
        maxTextView.setText(Integer.toString(mMaxValue));

        mSeekBar = view.findViewById(R.id.seek_bar);
        mSeekBar.setMax(mMaxValue - mMinValue);
        // A saved value outside min..max is clamped by the SeekBar to its range.
        mSeekBar.setProgress(mCurrentValue - mMinValue);
        mSeekBar.setOnSeekBarChangeListener(this);

        mDecrementButton = view.findViewById(R.id.decrement_button);
        mDecrementButton.setOnClickListener(this);

        mIncrementButton = view.findViewById(R.id.increment_button);
        mIncrementButton.setOnClickListener(this);

        mTextView = view.findViewById(R.id.current_value);

        progress();
        return view;
    }

    @Override
    public void onClick(View view) {
        int value = mSeekBar.getProgress() + mMinValue;

        if (view == this.mIncrementButton) {
            //runs when user clicks on "+"
            value++;
            // Keeps +/- within the limits, because setProgress alone would only clamp it to
            // 0..max-min.
            if (value > mMaxValue) value = mMaxValue;
        } else if (view == this.mDecrementButton) {
            //runs when user clicks on "-"
            value--;
            if (value < mMinValue) value = mMinValue;
        } else return;

        mSeekBar.setProgress(value - mMinValue);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Return if change was cancelled
        if (!positiveResult) return;

        // Persist setting and notify listeners that it changed
        if (shouldPersist()) this.persistInt(mCurrentValue);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return String.format(super.getSummary().toString(), this.getPersistedInt(mDefaultValue));
    }

    //Called when a specific seekbar is changed by tuching or by user +/-
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { //parameter: fromUser -> bool argument -> showing if something was changed by user (true) or not (false)
        progress();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // unused
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // unused
    }
}
