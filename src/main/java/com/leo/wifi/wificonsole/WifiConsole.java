package com.leo.wifi.wificonsole;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.hotspot.HotspotManager;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.wificonsole.fetcher.APInfo;
import com.leo.wifi.wificonsole.fetcher.ApInfoFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The access points around: built from the scan results, the saved networks and the local AP store.
 * Listeners hear changes on the main looper.
 */
public class WifiConsole implements ConnectionManager.ConnectionListener {
    private static final long DIG_TIMEOUT_MS = 10 * 1000;
    private static WifiConsole sInstance;

    public interface WifiConsoleListener {
        void onDigFinished(int found, boolean timeout);

        void onWifiChanged();

        void onDigProgress(int progress);
    }

    private final WMApplication mApp = WMApplication.getInstance();
    private final WifiManager mWifiManager = WifiConsoleUtils.getWifiManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<WifiConsoleListener> mListeners = new ArrayList<>();
    private final Map<String, WifiApItem> mItems = new LinkedHashMap<>();
    private final Set<String> mAskedBssids = new HashSet<>();
    private WifiApItem mDetailAp;
    private WifiApItem mCurrentAp;
    private HotspotManager mHotspotManager;
    private Runnable mDigTimeout;

    public static synchronized WifiConsole getInstance() {
        if (sInstance == null || sInstance.mApp != WMApplication.getInstance()) {
            sInstance = new WifiConsole();
            ConnectionManager.getInstance().addListener(sInstance);
        }
        return sInstance;
    }

    public void addListener(WifiConsoleListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(WifiConsoleListener listener) {
        mListeners.remove(listener);
    }

    public void scanWifi() {
        mWifiManager.startScan();
    }

    /**
     * Rebuilds the items from the scan results, keeping each one's state; notify tells the listeners.
     */
    public synchronized void refresh(boolean notify) {
        for (WifiApItem item : mItems.values()) {
            item.inRange = false;
        }
        List<ScanResult> results = mWifiManager.getScanResults();
        for (ScanResult result : results == null ? Collections.<ScanResult>emptyList() : results) {
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            WifiApItem item = mItems.get(result.SSID);
            if (item == null) {
                APInfo info = ApInfoFetcher.getInstance().find(result.SSID);
                if (info == null) {
                    info = new APInfo();
                    info.ssid = result.SSID;
                }
                item = new WifiApItem(info);
                mItems.put(result.SSID, item);
            } else if (item.inRange && item.rssi >= result.level) {
                continue;
            }
            item.apInfo.bssid = result.BSSID;
            item.apInfo.setCapabilities(result.capabilities);
            item.rssi = result.level;
            item.inRange = true;
        }
        for (WifiApItem item : mItems.values()) {
            refreshSavedState(item);
        }
        if (notify) {
            mHandler.post(() -> {
                for (WifiConsoleListener listener : new ArrayList<>(mListeners)) {
                    listener.onWifiChanged();
                }
            });
        }
    }

    private void refreshSavedState(WifiApItem item) {
        int networkId = -1;
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (item.apInfo.ssid.equals(WifiConsoleUtils.normalizeSsid(config.SSID))) {
                    networkId = config.networkId;
                }
            }
        }
        item.setNetworkId(networkId);
    }

    private List<WifiApItem> inRange(boolean withKey) {
        List<WifiApItem> list = new ArrayList<>();
        for (WifiApItem item : mItems.values()) {
            if (item.inRange && item.hasPassword() == withKey) {
                list.add(item);
            }
        }
        list.sort((a, b) -> Integer.compare(b.rssi, a.rssi));
        return list;
    }

    /**
     * The APs in range that can be joined, strongest first.
     */
    public synchronized List<WifiApItem> getFreeWifiList() {
        return inRange(true);
    }

    /**
     * The other APs in range, strongest first.
     */
    public synchronized List<WifiApItem> getHeaderWifiList() {
        return inRange(false);
    }

    /**
     * The strongest AP in range without a key.
     */
    public WifiApItem getPrimaryAp() {
        List<WifiApItem> list = getHeaderWifiList();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Refreshes the AP's saved state; with dig, asks the key server for the passwords of the APs in
     * range without a key that were not asked since resetDigState(), ap first.
     */
    public void refreshAp(WifiApItem ap, boolean dig) {
        if (ap != null) {
            refreshSavedState(ap);
        }
        if (!dig) {
            return;
        }
        final List<WifiApItem> targets = new ArrayList<>();
        if (ap != null) {
            targets.add(ap);
        }
        for (WifiApItem item : getHeaderWifiList()) {
            if (item != ap) {
                targets.add(item);
            }
        }
        List<String> bssids = new ArrayList<>();
        for (WifiApItem item : new ArrayList<>(targets)) {
            if (item.hasPassword() || !mAskedBssids.add(item.apInfo.bssid)) {
                targets.remove(item);
            } else {
                bssids.add(item.apInfo.bssid);
            }
        }
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                mDigTimeout = null;
                notifyDigFinished(0, true);
            }
        };
        mHandler.removeCallbacks(mDigTimeout);
        mDigTimeout = timeout;
        mHandler.postDelayed(timeout, DIG_TIMEOUT_MS);
        ApInfoFetcher.getInstance().query(bssids, passwords -> {
            if (mDigTimeout != timeout) {
                return;
            }
            mHandler.removeCallbacks(timeout);
            mDigTimeout = null;
            int found = 0;
            for (WifiApItem item : targets) {
                String password = passwords.get(item.apInfo.bssid);
                if (password != null) {
                    item.setDigResults(Collections.singletonList(password));
                    found++;
                }
            }
            if (found > 0) {
                refresh(true);
            }
            notifyDigFinished(found, false);
        });
    }

    private void notifyDigFinished(int found, boolean timeout) {
        for (WifiConsoleListener listener : new ArrayList<>(mListeners)) {
            listener.onDigFinished(found, timeout);
        }
    }

    public void resetDigState() {
        mAskedBssids.clear();
    }

    public WifiApItem getDetailAp() {
        return mDetailAp;
    }

    public void setDetailAp(WifiApItem detailAp) {
        if (detailAp != null) {
            detailAp.setNeedsConnect(false);
        }
        mDetailAp = detailAp;
    }

    public WifiApItem getCurrentAp() {
        return mCurrentAp;
    }

    public void setCurrentAp(WifiApItem currentAp) {
        mCurrentAp = currentAp;
    }

    /**
     * Keeps the AP, with the password the user typed, in the local store, marked changed for upload.
     */
    public void saveAp(WifiApItem ap) {
        ap.apInfo.setChanged(true);
        ApInfoFetcher.getInstance().save(ap.apInfo);
    }

    /**
     * The AP of this connection becomes connected and the current AP.
     */
    public synchronized void setConnectedInfo(WifiInfo info) {
        String ssid = WifiConsoleUtils.normalizeSsid(info.getSSID());
        for (WifiApItem item : mItems.values()) {
            if (item.apInfo.ssid.equals(ssid)) {
                item.state = WifiApItem.STATE_CONNECTED;
                mCurrentAp = item;
            } else if (item.isConnected()) {
                item.state = WifiApItem.STATE_IDLE;
            }
        }
        if (mCurrentAp != null && mCurrentAp.apInfo.ssid.equals(ssid)) {
            mCurrentAp.state = WifiApItem.STATE_CONNECTED; // a network the scan does not list
        }
    }

    public synchronized WifiApItem findApBySsid(String ssid) {
        return mItems.get(ssid);
    }

    /**
     * After a failed attempt: while the AP is connecting with candidates left, connects with the next
     * one; else refreshes its saved state and sets it idle.
     */
    public void refreshApBySsid(String ssid) {
        WifiApItem ap = findApBySsid(ssid);
        if (ap == null) {
            return;
        }
        if (ap.isConnecting() && ap.getRetryCount() > 1) {
            ap.connectNext();
        } else {
            refreshSavedState(ap);
            ap.reset();
        }
    }

    public synchronized HotspotManager getHotspotManager() {
        if (mHotspotManager == null) {
            mHotspotManager = new HotspotManager(mApp);
        }
        return mHotspotManager;
    }

    @Override
    public void onConnectionEvent(int event, WifiInfo wifiInfo) {
    }

    @Override
    public void onWifiStateChanged(int state) {
    }

    @Override
    public void onScanStateChanged(int state) {
        refresh(true);
    }
}
