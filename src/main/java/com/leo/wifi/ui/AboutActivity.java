/*
 * Opens the about screen, a plain page from BaseActivity titled with the about string.
 */
package com.leo.wifi.ui;

import android.os.Bundle;

import com.lltk.wifimanager.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleScreen(R.string.about);
    }
}
