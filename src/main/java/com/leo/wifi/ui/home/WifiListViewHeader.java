package com.leo.wifi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.wifi.wificonsole.WifiApItem;
import com.lltk.wifimanager.R;

/**
 * The list's header: the current network's name and state, and the three feature entries.
 */
public class WifiListViewHeader extends LinearLayout {
    private TextView mName;
    private TextView mStatus;

    public WifiListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mName = findViewById(R.id.wifi_list_header_wifi_name);
        mStatus = findViewById(R.id.wifi_list_header_status);
        reset();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        mName.setOnClickListener(listener);
        findViewById(R.id.home_security_detector_container).setOnClickListener(listener);
        findViewById(R.id.home_speedtest_container).setOnClickListener(listener);
        findViewById(R.id.home_singal_enhancer_container).setOnClickListener(listener);
    }

    public void bindAp(WifiApItem ap, boolean animate) {
        if (ap == null) {
            reset();
            return;
        }
        mName.setText(ap.apInfo.ssid);
        mStatus.setText(ap.isConnected() ? R.string.home_wifi_header_connected
                : ap.isConnecting() ? R.string.home_wifi_header_connecting : R.string.home_wifi_header_not_connected);
    }

    public void updateStatus(boolean connected) {
        mStatus.setText(connected ? R.string.home_wifi_header_connected : R.string.home_wifi_header_not_connected);
    }

    public void reset() {
        mName.setText(R.string.home_wifi_header_no_network);
        mStatus.setText(R.string.home_wifi_header_not_connected);
    }
}
