/*
 * Activity that only inflates the about layout when created; it reads no extras and keeps no
 * state.
 */
package de.cynenia.pzcrettungsdienst;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's about text. Started from the about item of every screen's menu.
 */
public class AboutInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_info);
    }
}
