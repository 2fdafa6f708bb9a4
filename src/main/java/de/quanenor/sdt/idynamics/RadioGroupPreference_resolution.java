/*
 * Dialog preference that stores the spectral resolution as a string. The dialog lists the
 * resolutions from list_values_resolution up to a limit derived from the accelerometer's fastest
 * rate and checks the stored one. A resolution whose spectral step, sample rate divided by
 * resolution, exceeds 0.09765625 needs confirmation before it becomes mCurrentValue. A positive
 * close of the main dialog persists mCurrentValue.
 */
package de.quanenor.sdt.idynamics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioGroupPreference_resolution extends DialogPreference implements RadioGroup.OnCheckedChangeListener {

    private String mDefaultValue ="2048";
    private String mCurrentValue;

    public RadioGroupPreference_resolution(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {

        mCurrentValue = getPersistedString(mDefaultValue);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.radio_group, null);
        RadioGroup mRadioGroup = layout.findViewById(R.id.radioGroupPreference);

        RadioButton radioButtonCurrent = new RadioButton(getContext());

        int maxResolution;
        if( SensorService.accelerometer.getMinDelay() == 0){
            maxResolution= 50;
        } else {
            // Integer division gives the fastest rate first, which is then divided by the spectral
            // step; a minimum delay of 5000 gives 200 / 0.09765 = 2048.1, cast to 2048.
            maxResolution = (int) (1000000 / SensorService.accelerometer.getMinDelay()/0.09765);
        }

        String[] resolutions = layout.getResources().getStringArray(R.array.list_values_resolution);


        for (int j = 0; j < resolutions.length; j++) {
            Integer value = Integer.parseInt(resolutions[j]);
            // Ascending order is assumed: the first value above the limit ends the list.
            if ( value> maxResolution){
                break;
            }
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(resolutions[j]);
            // Matched as strings, so the stored value must equal the array text exactly.
            if (resolutions[j].equals(mCurrentValue)) {
                radioButtonCurrent = radioButton;
            }
            mRadioGroup.addView(radioButton);
        }

        // With no match, the unadded button has no id and the group shows nothing checked.
        mRadioGroup.check(radioButtonCurrent.getId());
        mRadioGroup.setOnCheckedChangeListener(this);

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) return;
        if (shouldPersist()) {
            // Only the resolution is stored here; the sample rate preference is left as it is.
            this.persistString(mCurrentValue);
        }

        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return String.format(super.getSummary().toString(), this.getPersistedString(mDefaultValue));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        String temp = radioButton.getText().toString();
        final int spec = Integer.parseInt(temp);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getContext());
        // The stored sample rate, or 200 when none is stored, sets the step checked below.
        int sampleRate = sharedPreferences.getInt("seekBar_sampleRate", 200);

        // For rate 200, 2048 gives exactly 0.09765625 and is taken without a prompt, while 1024
        // gives 0.1953125 and opens the confirmation.
        double acc = (double) sampleRate / spec;

        if (acc>0.09765625 ) {
            // The confirmation is built on SettingsActivity's context. Choosing no keeps
            // mCurrentValue at its earlier value while the new button stays checked.
            new AlertDialog.Builder(SettingsActivity.getContext())
                    .setTitle("Accuracy change")
                    .setMessage("The accuracy of the spectrum is approximately " + acc + " with the selected setting. Do you want to continue?")
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // no Button wurde geklickt
                            Log.d("Debug","neg answer");
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // yes Button wurde geklickt
                            mCurrentValue = temp;
                        }
                    })
                    .create().show();
        } else
            mCurrentValue = temp;
    }
}
