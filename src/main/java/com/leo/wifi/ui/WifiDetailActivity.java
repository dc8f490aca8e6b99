/*
 * Shows the access point that WifiConsole holds as its detail item and lets the user mark it to be
 * connected. Without such an item the screen closes before any layout is set.
 */
package com.leo.wifi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.wificonsole.WifiApItem;
import com.leo.wifi.wificonsole.WifiConsole;
import com.lltk.wifimanager.R;

/**
 * The detail AP's name, security, signal and state; connect marks it to connect and closes the screen.
 */
public class WifiDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WifiApItem ap = WifiConsole.getInstance().getDetailAp();
        if (ap == null) {
            finish();
            return;
        }
        // The fields below are filled from the item: security picks the wifi_security_array entry
        // at sec_level, which must be a valid index into that array, and the state text puts
        // connected ahead of connecting.
        setContentView(R.layout.activity_wifi_detail);
        ((TextView) findViewById(R.id.detail_name)).setText(ap.apInfo.ssid);
        ((TextView) findViewById(R.id.detail_security)).setText(getResources().getStringArray(R.array.wifi_security_array)[ap.apInfo.sec_level]);
        ((TextView) findViewById(R.id.detail_signal)).setText(getString(R.string.wifi_detail_signal, ap.getSignalLevel()));
        ((TextView) findViewById(R.id.detail_state)).setText(ap.isConnected() ? R.string.home_wifi_header_connected
                : ap.isConnecting() ? R.string.home_wifi_header_connecting : R.string.home_wifi_header_not_connected);
        View connect = findViewById(R.id.detail_connect);
        // Connect is hidden for a network that is already connected.
        connect.setVisibility(ap.isConnected() ? View.GONE : View.VISIBLE);
        connect.setOnClickListener(v -> {
            // Only sets the item's flag and closes; this screen starts no connection itself.
            ap.setNeedsConnect(true);
            finish();
        });
    }
}
