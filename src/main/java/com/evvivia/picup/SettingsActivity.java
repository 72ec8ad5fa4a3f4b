/*
 * Shows the preference screen from R.xml.settings and holds the key and default for the picture
 * comment setting that UploadActivity reads.
 */
package com.evvivia.picup;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
    public static final boolean DEFAULT_ENABLE_PICTURE_COMMENT = true;
    public static final String ENABLE_PICTURE_COMMENT = "enable_comment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
