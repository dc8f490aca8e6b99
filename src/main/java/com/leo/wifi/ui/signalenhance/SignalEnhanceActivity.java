package com.leo.wifi.ui.signalenhance;

import android.os.Bundle;

import com.leo.wifi.ui.BaseActivity;
import com.lltk.wifimanager.R;

public class SignalEnhanceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleScreen(R.string.signal_enhance);
    }
}
