package com.leo.wifi.wificonsole;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.leo.wifi.wificonsole.fetcher.APInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An access point in the lists, with its saved network, signal, dig results and connection state.
 */
public class WifiApItem {
    static final int STATE_IDLE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_STARTED = 2;
    static final int STATE_CONNECTED = 3;

    public APInfo apInfo;
    public long connectStartTime;

    private int networkId = -1;
    int rssi = Integer.MIN_VALUE;
    boolean inRange;
    private List<String> digResults;
    int state = STATE_IDLE;
    private boolean needsConnect;
    /**
     * The passwords still to try, the current one first.
     */
    private final List<String> candidates = new ArrayList<>();

    public WifiApItem(APInfo apInfo) {
        this.apInfo = apInfo;
    }

    public boolean hasPassword() {
        return isOpen() || networkId > -1 || !TextUtils.isEmpty(apInfo.password)
                || (digResults != null && !digResults.isEmpty());
    }

    public boolean isOpen() {
        return apInfo.sec_level == 2;
    }

    public boolean needsSave() {
        return networkId == -1;
    }

    public boolean needsConnect() {
        return needsConnect;
    }

    public void setNeedsConnect(boolean needsConnect) {
        this.needsConnect = needsConnect;
    }

    /**
     * Seen in the last scan.
     */
    public boolean isHeaderEligible() {
        return inRange;
    }

    public int getSignalLevel() {
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    public void setDigResults(List<String> digResults) {
        this.digResults = digResults;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * Idle again, with every candidate password to try.
     */
    public void reset() {
        state = STATE_IDLE;
        candidates.clear();
        if (!TextUtils.isEmpty(apInfo.password)) {
            candidates.add(apInfo.password);
        }
        if (digResults != null) {
            for (String password : digResults) {
                if (!candidates.contains(password)) {
                    candidates.add(password);
                }
            }
        }
    }

    /**
     * Connects with the best key it has: the saved network, open, then the candidate passwords in turn.
     */
    public void markConnecting() {
        state = STATE_CONNECTING;
        WifiManager wifiManager = WifiConsoleUtils.getWifiManager();
        if (networkId > -1) {
            wifiManager.enableNetwork(networkId, true);
        } else if (isOpen()) {
            networkId = WifiConsoleUtils.addNetwork(wifiManager, "2", null, apInfo.ssid);
        } else if (!candidates.isEmpty()) {
            connectWithPassword(candidates.get(0), new ArrayList<>(candidates.subList(1, candidates.size())));
        }
    }

    /**
     * Drops the failed password and connects with the next one.
     */
    void connectNext() {
        candidates.remove(0);
        connectWithPassword(candidates.get(0), new ArrayList<>(candidates.subList(1, candidates.size())));
    }

    public void markConnectStarted() {
        state = STATE_STARTED;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING || state == STATE_STARTED;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /**
     * The candidate passwords left, the current one included.
     */
    public int getRetryCount() {
        return candidates.size();
    }

    /**
     * Adds or updates the network with this password and enables it; more are the candidates after it.
     */
    public void connectWithPassword(String password, List<String> more) {
        candidates.clear();
        candidates.add(password);
        if (more != null) {
            candidates.addAll(more);
        }
        state = STATE_CONNECTING;
        WifiManager wifiManager = WifiConsoleUtils.getWifiManager();
        WifiConfiguration config = WifiConsoleUtils.buildConfig(String.valueOf(apInfo.sec_level), password, apInfo.ssid);
        int id;
        if (networkId > -1) {
            config.networkId = networkId;
            id = wifiManager.updateNetwork(config);
        } else {
            id = wifiManager.addNetwork(config);
        }
        if (id > -1) {
            networkId = id;
            wifiManager.enableNetwork(id, true);
        }
    }

    @Override
    public String toString() {
        return "WifiApItem{ssid=" + apInfo.ssid + ", bssid=" + apInfo.bssid + ", sec=" + apInfo.sec_level
                + ", networkId=" + networkId + ", rssi=" + rssi + ", state=" + state + ", retry=" + candidates.size() + "}";
    }
}
