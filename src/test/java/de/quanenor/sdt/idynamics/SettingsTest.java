/*
 * Opens the settings screen from the main menu and edits three preferences through their dialogs,
 * checking what lands in the default shared preferences. Each preference is opened by clicking its
 * list position and changed through radio buttons or increment buttons. A value is stored only
 * when the dialog's positive button is pressed. Choosing a coarser resolution first raises a
 * second dialog, which has to be confirmed before the first.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends MainActivityTestBase {

    /**
     * Set by the test before open is called, because open clicks in its list view.
     */
    private SettingsActivity settings;

    /** Clicks the preference at that position and returns its dialog. */
    private AlertDialog open(int position) {
        settings.getListView().performItemClick(null, position, position);
        idle();
        // The dialog is taken as the newest one shown, so it must have opened from this click.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(Dialog dialog, String value) {
        RadioGroup group = dialog.findViewById(R.id.radioGroupPreference);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // Every button whose label matches is clicked; a value that matches no label leaves
            // the choice unchanged.
            if (button.getText().toString().equals(value)) {
                button.performClick();
            }
        }
        idle();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsStoreRateWithResolutionSampleSizeAndAskBeforeCoarseResolution() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // setup runs create, start and resume, so the list is filled before its items are clicked.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);

        AlertDialog rate = open(0);
        RadioGroup rates = rate.findViewById(R.id.radioGroupPreference);
        assertEquals(3, rates.getChildCount());
        choose(rate, "100");
        confirm(rate);
        assertEquals(100, preferences.getInt("seekBar_sampleRate", 0));
        // Choosing a rate also stores a resolution, here "1024" together with rate 100.
        assertEquals("1024", preferences.getString("list_resolution", null));

        AlertDialog size = open(1);
        size.findViewById(R.id.increment_button).performClick();
        size.findViewById(R.id.increment_button).performClick();
        size.findViewById(R.id.decrement_button).performClick();
        // Two increments and one decrement give 11, so the dialog opened at 10.
        assertEquals("11 seconds", ((TextView) size.findViewById(R.id.current_value)).getText().toString());
        confirm(size);
        assertEquals(11, preferences.getInt("seekBar_sampleSize", 0));

        AlertDialog resolution = open(2);
        choose(resolution, "512");
        // Choosing 512 opens a question dialog on top, so it is confirmed first and the resolution
        // dialog after it.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(resolution, question);
        confirm(question);
        confirm(resolution);
        assertEquals("512", preferences.getString("list_resolution", null));
    }
}
