/*
 * Checks the menu's dialogs and the back-key question without letting any of them end the test
 * run. Imprint, about and close are opened in turn on one activity, each read from the dialog
 * Robolectric recorded last. Only the back-key question is confirmed, since that just finishes the
 * activity.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MenuDialogTest extends MainActivityTestBase {

    @Test
    public void imprintAboutAndCloseShowTheirDialogs() {
        shadowOf(activity).clickMenuItem(R.id.action_impressum);
        idle();
        // The imprint is a plain dialog, so its text is read from the standard message view.
        Dialog imprint = ShadowDialog.getLatestDialog();
        assertTrue(imprint.isShowing());
        assertEquals(activity.getString(R.string.impressum_text),
                ((TextView) imprint.findViewById(android.R.id.message)).getText().toString());
        imprint.dismiss();

        shadowOf(activity).clickMenuItem(R.id.action_about);
        idle();
        TextView license = ShadowDialog.getLatestDialog().findViewById(R.id.LicenseTextView);
        assertTrue(license.getMovementMethod() instanceof LinkMovementMethod);
        // The about text must carry at least four links. They are clickable only because of the
        // LinkMovementMethod checked above.
        URLSpan[] links = ((Spanned) license.getText()).getSpans(0, license.length(), URLSpan.class);
        assertTrue(links.length >= 4);

        // Confirming would end the process through System.exit, so the test stops at the question.
        shadowOf(activity).clickMenuItem(R.id.action_close);
        idle();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(close.isShowing());
        assertEquals(activity.getString(R.string.close_title), shadowOf(close).getTitle().toString());
        // Opening the question alone must not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeFinishing() {
        activity.onBackPressed();
        idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Really Exit?", shadowOf(question).getTitle().toString());
        assertFalse(activity.isFinishing());
        // Confirming the question finishes the activity.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
