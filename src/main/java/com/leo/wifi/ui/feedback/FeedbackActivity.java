/*
 * Opens the feedback screen, a plain page from BaseActivity titled with the feedback string.
 */
package com.leo.wifi.ui.feedback;

import android.os.Bundle;

import com.leo.wifi.ui.BaseActivity;
import com.lltk.wifimanager.R;

public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleScreen(R.string.feedback);
    }
}
