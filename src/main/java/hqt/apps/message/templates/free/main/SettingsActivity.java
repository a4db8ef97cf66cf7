/*
 * Shows the app's settings screen built from a preference resource, and defines the key strings
 * under which its preference values are stored.
 */
package hqt.apps.message.templates.free.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import hqt.apps.message.templates.free.R;

public class SettingsActivity extends PreferenceActivity {

    /**
     * Other code can read these saved preference values by these shared key strings.
     */
    public static final String KEY_PREF_SORT_OPTION = "pref_sort_option";
    public static final String KEY_PREF_SHOW_DATE = "pref_show_date";
    public static final String KEY_PREF_SHOW_FOLDERS_FIRST = "pref_show_folders_first";
    public static final String KEY_PREF_SHOW_NOTIFICATION = "pref_show_notification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the preference screen from the settings XML resource after the base setup.
        addPreferencesFromResource(R.xml.settings);
    }

}
