package com.leo.wifi.ui.speedtest;

import android.os.Bundle;

import com.leo.wifi.ui.BaseActivity;
import com.lltk.wifimanager.R;

public class SpeedTestActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleScreen(R.string.speed_test);
    }
}
