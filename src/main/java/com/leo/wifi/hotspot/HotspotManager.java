/*
 * Reports on the phone's Wi-Fi hotspot: its enabled state, its configured name, a photo whose path
 * is kept in preferences, and the devices listed in the ARP table. The constructor registers the
 * object itself for the AP state broadcast, and each broadcast stores the state and tells every
 * listener. Adding the first listener starts a main-thread poll of the ARP table every three
 * seconds. The poll notifies listeners only when the client list's text changes, and removing the
 * last listener stops it.
 */
package com.leo.wifi.hotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's hotspot: its state (from the WIFI_AP_STATE_CHANGED broadcast), name, photo and clients.
 * While it has listeners it checks the clients every few seconds and tells them of a change.
 */
public class HotspotManager extends BroadcastReceiver {
    private static final String AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * Compared with the broadcast's "wifi_state" extra; any other value, including the 0 held
     * before a broadcast arrives, reads as not enabled.
     */
    private static final int AP_STATE_ENABLED = 13;
    private static final long CLIENT_CHECK_MS = 3000;

    /**
     * The ARP table that lists the clients.
     */
    public static String arpPath = "/proc/net/arp";

    public interface HotspotListener {
        void onClientsChanged(List<HotspotClientScanResult> clients);

        void onStateChanged();
    }

    public Bitmap photoBitmap;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<HotspotListener> mListeners = new ArrayList<>();
    private final String mPhoto;
    /**
     * Text form of the client list last reported, which the poll compares against to detect a
     * change.
     */
    private String mLastClients = "";
    private int mApState;

    private final Runnable mClientCheck = new Runnable() {
        @Override
        public void run() {
            List<HotspotClientScanResult> clients = getClients();
            // Lists are compared by their text, each client printing as "ip mac", so a change of
            // order also counts as a change.
            if (!clients.toString().equals(mLastClients)) {
                mLastClients = clients.toString();
                // Iterating over a copy lets a listener add or remove listeners from inside its
                // callback without disturbing this loop.
                for (HotspotListener listener : new ArrayList<>(mListeners)) {
                    listener.onClientsChanged(clients);
                }
            }
            // Reschedules itself, so polling goes on until removeListener takes it off the
            // handler.
            mHandler.postDelayed(this, CLIENT_CHECK_MS);
        }
    };

    public HotspotManager(Context context) {
        mContext = context;
        // The saved photo path is decoded once here; photoBitmap stays null when no path is saved
        // or the file can't be decoded.
        mPhoto = PreferenceUtils.getString(context, "hotspot_photo", null);
        if (mPhoto != null) {
            photoBitmap = BitmapFactory.decodeFile(mPhoto);
        }
        context.registerReceiver(this, new IntentFilter(AP_STATE_CHANGED));
    }

    private WifiManager wifiManager() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public HotspotInfo getHotspotInfo() {
        HotspotInfo info = new HotspotInfo();
        WifiConfiguration config = wifiManager().getWifiApConfiguration();
        // No AP configuration gives an empty name rather than null.
        info.name = config == null ? "" : config.SSID;
        info.photo = mPhoto;
        return info;
    }

    /**
     * The complete entries of the ARP table.
     */
    public List<HotspotClientScanResult> getClients() {
        List<HotspotClientScanResult> clients = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(arpPath))) {
            // Skips the header row of the table.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4 && "0x2".equals(fields[2]) && !"00:00:00:00:00:00".equals(fields[3])) {
                    HotspotClientScanResult client = new HotspotClientScanResult();
                    client.ip = fields[0];
                    client.mac = fields[3];
                    clients.add(client);
                }
            }
        } catch (Exception e) {
            // A read failure is logged, and the method returns the clients parsed so far, possibly
            // none.
            DebugLog.error("HotspotManager", "read arp failed: " + e);
        }
        return clients;
    }

    public boolean isHotspotEnabled() {
        return mApState == AP_STATE_ENABLED;
    }

    public void setHotspotEnabled(boolean enabled) {
        if (enabled) {
            wifiManager().startSoftAp(null);
        } else {
            wifiManager().stopSoftAp();
        }
    }

    public void addListener(HotspotListener listener) {
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        // Only the first listener starts polling. Priming the last text here means the first
        // callback reports a change made after the listener joined, not the list as it already
        // was.
        if (mListeners.size() == 1) {
            mLastClients = getClients().toString();
            mHandler.postDelayed(mClientCheck, CLIENT_CHECK_MS);
        }
    }

    public void removeListener(HotspotListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty()) {
            mHandler.removeCallbacks(mClientCheck);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mApState = intent.getIntExtra("wifi_state", 0);
        for (HotspotListener listener : new ArrayList<>(mListeners)) {
            listener.onStateChanged();
        }
    }
}
