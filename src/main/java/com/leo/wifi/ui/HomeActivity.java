package com.leo.wifi.ui;

import android.os.Bundle;

import com.leo.wifi.ui.home.HomeView;
import com.leo.wifi.ui.home.HomeViewController;
import com.lltk.wifimanager.R;

/**
 * The home screen: one of its home views, chosen by the controller.
 */
public class HomeActivity extends BaseActivity {
    private HomeViewController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mController = new HomeViewController(this, (HomeView) findViewById(R.id.home_default_view),
                (HomeView) findViewById(R.id.home_hotspot_view), (HomeView) findViewById(R.id.home_wifi_view));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
    }

    @Override
    protected void onPause() {
        mController.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mController.onDestroy();
        super.onDestroy();
    }
}
