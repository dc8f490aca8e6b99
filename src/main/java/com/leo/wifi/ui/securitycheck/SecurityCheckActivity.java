package com.leo.wifi.ui.securitycheck;

import android.os.Bundle;

import com.leo.wifi.ui.BaseActivity;
import com.lltk.wifimanager.R;

public class SecurityCheckActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleScreen(R.string.security_check);
    }
}
