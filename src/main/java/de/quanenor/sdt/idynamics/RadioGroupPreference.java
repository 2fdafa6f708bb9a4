/*
 * Dialog preference that stores the sample rate as an int. Opening the dialog reads the stored
 * value, fills the radio group with the rates from the frequencies array up to the accelerometer's
 * fastest rate, and checks the stored one. Each check change parses the chosen button's text into
 * mCurrentValue. A positive close persists that value and also writes the matching spectral
 * resolution.
 */
package de.quanenor.sdt.idynamics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioGroupPreference extends DialogPreference implements RadioGroup.OnCheckedChangeListener {

    /**
     * Used when nothing is stored, both in the dialog and in the summary.
     */
    private int mDefaultValue = 200;
    private int mCurrentValue;

    public RadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {

        mCurrentValue = getPersistedInt(mDefaultValue);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.radio_group, null);
        RadioGroup mRadioGroup = layout.findViewById(R.id.radioGroupPreference);

        RadioButton radioButtonCurrent = new RadioButton(getContext());

        int maxRate;
        // A minimum delay of 0 limits the choices to 50 and below; otherwise the limit is 1000000
        // divided by the delay in microseconds, so 2500 gives 400.
        if( SensorService.accelerometer.getMinDelay() == 0){
            maxRate= 50;
        } else {
            maxRate = 1000000 / SensorService.accelerometer.getMinDelay();
        }

        int[] frequencies = layout.getResources().getIntArray(R.array.frequencies);


        for (int j = 0; j < frequencies.length; j++) {
            Integer value = frequencies[j];
            // The break relies on the array being ascending: the first rate above the limit ends
            // the list.
            if ( value> maxRate){
                break;
            }
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(value + "");
            if (mCurrentValue == value) {
                radioButtonCurrent = radioButton;
            }
            mRadioGroup.addView(radioButton);
        }

        // If the stored rate was not listed, radioButtonCurrent is the never-added button with no
        // id, and checking View.NO_ID leaves nothing checked.
        mRadioGroup.check(radioButtonCurrent.getId());
        mRadioGroup.setOnCheckedChangeListener(this);

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) return;
        if (shouldPersist()) {
            this.persistInt(mCurrentValue);
            // Writes list_resolution as rate × 10.24 (300 gives 3072) through the context
            // SettingsActivity provides, keeping the resolution in step with the rate.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getContext()).edit();

            if (mCurrentValue == 50) {
                editor.putString("list_resolution", "512");
            } else if (mCurrentValue == 100) {
                editor.putString("list_resolution", "1024");
            } else if (mCurrentValue == 200) {
                editor.putString("list_resolution", "2048");
            } else if (mCurrentValue == 250) {
                editor.putString("list_resolution", "2560");
            } else if (mCurrentValue == 300) {
                editor.putString("list_resolution", "3072");
            } else if (mCurrentValue == 350) {
                editor.putString("list_resolution", "3584");
            } else if (mCurrentValue == 400) {
                editor.putString("list_resolution", "4096");
            } else if (mCurrentValue == 450) {
                editor.putString("list_resolution", "4608");
            }else if (mCurrentValue == 500) {
                editor.putString("list_resolution", "5120");
            }

            editor.commit();
        }

        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        // The summary resource text is used as a format pattern and filled with the stored rate.
        return String.format(super.getSummary().toString(), this.getPersistedInt(mDefaultValue));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        // Relies on each button's text being the plain rate number written in onCreateDialogView.
        mCurrentValue = Integer.parseInt(radioButton.getText().toString());
    }
}
