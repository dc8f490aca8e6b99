package com.leo.wifi.ui;

import android.app.Activity;
import android.widget.TextView;

import com.lltk.wifimanager.R;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends Activity {
    /**
     * Shows a plain screen with this title.
     */
    protected void showTitleScreen(int title) {
        setContentView(R.layout.activity_plain);
        setTitle(title);
        ((TextView) findViewById(R.id.plain_title)).setText(title);
    }
}
