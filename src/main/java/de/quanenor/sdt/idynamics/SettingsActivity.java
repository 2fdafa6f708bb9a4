package de.quanenor.sdt.idynamics;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, built from res/xml/preferences.xml.
 */
public class SettingsActivity extends PreferenceActivity {

    private static Context mContext;

    /**
     * The last created instance; the dialog preferences show their questions on it.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the preferences are loaded, so it is already in place while they are built
        // from the XML.
        mContext = this;
        addPreferencesFromResource(R.xml.preferences);
    }
}
