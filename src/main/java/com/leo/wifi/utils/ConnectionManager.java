package com.leo.wifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.leo.wifi.WMApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Wi-Fi broadcasts into callbacks. Connection events: 1001 an attempt started (associating
 * or authenticating), 1002 connected, 1003 disconnected after being connected, 1004 disconnected
 * during an attempt, 1005 authentication error.
 */
public class ConnectionManager extends BroadcastReceiver {
    private static ConnectionManager sInstance;

    public interface ConnectionListener {
        void onConnectionEvent(int event, WifiInfo wifiInfo);

        void onWifiStateChanged(int state);

        void onScanStateChanged(int state);
    }

    private final WMApplication mApp = WMApplication.getInstance();
    private final List<ConnectionListener> mListeners = new ArrayList<>();
    private boolean mAttempting;
    private boolean mConnected;

    public static synchronized ConnectionManager getInstance() {
        if (sInstance == null || sInstance.mApp != WMApplication.getInstance()) {
            sInstance = new ConnectionManager();
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            sInstance.mApp.registerReceiver(sInstance, filter);
        }
        return sInstance;
    }

    public void addListener(ConnectionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * A connected active network.
     */
    public boolean isDataTrafficOn() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        List<ConnectionListener> listeners = new ArrayList<>(mListeners);
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            for (ConnectionListener listener : listeners) {
                listener.onWifiStateChanged(state);
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            int updated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true) ? 1 : 0;
            for (ConnectionListener listener : listeners) {
                listener.onScanStateChanged(updated);
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                mAttempting = false;
                notifyEvent(listeners, 1005);
            } else if ((state == SupplicantState.ASSOCIATING || state == SupplicantState.AUTHENTICATING) && !mAttempting) {
                mAttempting = true;
                notifyEvent(listeners, 1001);
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                return;
            }
            if (info.isConnected()) {
                mConnected = true;
                mAttempting = false;
                notifyEvent(listeners, 1002);
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                if (mConnected) {
                    mConnected = false;
                    notifyEvent(listeners, 1003);
                } else if (mAttempting) {
                    mAttempting = false;
                    notifyEvent(listeners, 1004);
                }
            }
        }
    }

    private void notifyEvent(List<ConnectionListener> listeners, int event) {
        WifiInfo info = ((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        for (ConnectionListener listener : listeners) {
            listener.onConnectionEvent(event, info);
        }
    }
}
